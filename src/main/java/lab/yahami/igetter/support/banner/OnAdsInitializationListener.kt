/*
 * Callback a banner strategy receives when its ad SDK finishes initializing.
 */
package lab.yahami.igetter.support.banner

interface OnAdsInitializationListener {
    fun onInitializationFinished()
}
