/*
 * Shows a MoPub banner inside a LinearLayout and switches the layout's visibility by load result.
 * initBanner starts the SDK through initMopub. The MoPubView is created and added to the holder
 * only after initialization finishes, and isAdInitialized is set after that. loadBanner loads at
 * once when the SDK is initialized, or tries once more after a delay. loadAdsBanner attaches the
 * listener that records success in mAdLoaded. onDestroy releases the view, while onPause and
 * onResume do nothing here.
 */
package lab.yahami.igetter.support.banner

import android.content.Context
import android.os.Handler
import android.widget.LinearLayout
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import lab.yahami.igetter.utils.AppLog
import lab.yahami.igetter.utils.ViewUtils

class MopubBannerStrategyImpl : BannerStrategy {

    /**
     * Created only inside the init callback, so it is null until the SDK reports ready and again
     * after onDestroy.
     */
    private var mAdView: MoPubView? = null
    private var mAdLoaded: Boolean = false
    private var isAdInitialized: Boolean = false

    companion object {
        private val TAG = MopubBannerStrategyImpl::class.java.simpleName
    }

    /**
     * The holder receives the view only from the callback, so nothing is attached if
     * initialization never finishes.
     */
    override fun initBanner(context: Context, holderLayout: LinearLayout) {
        initMopub(context, object : OnAdsInitializationListener {
            override fun onInitializationFinished() {
                mAdView = MoPubView(context).also {
                    it.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID")
                    it.setAdSize(MoPubView.MoPubAdSize.MATCH_VIEW)
                }
                holderLayout.addView(mAdView)
            }
        })
    }

    private fun initMopub(context: Context, listener: OnAdsInitializationListener) {
        // The SDK configuration uses the same id string as the banner view and logs at INFO level.
        val sdkConfiguration = SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
            .withLogLevel(MoPubLog.LogLevel.INFO)
            .build()

        MoPub.initializeSdk(context, sdkConfiguration, initMopubSdkListener(listener))

    }

    private fun initMopubSdkListener(listener: OnAdsInitializationListener): SdkInitializationListener {
        return object : SdkInitializationListener {
            /**
             * The view is built before the flag is set, so any load that sees isAdInitialized as
             * true finds mAdView ready.
             */
            override fun onInitializationFinished() {
                AppLog.i(TAG, "Mopub onInitializationFinished")
                listener.onInitializationFinished()
                isAdInitialized = true
            }
        }
    }

    override fun loadBanner(holderLayout: LinearLayout) {
        if (mAdLoaded) {
            AppLog.i(TAG, "do not load more causes mAdLoaded is already $mAdLoaded")
            return
        }

        // The delayed retry runs once, 5000 ms later, on the calling thread's Looper; if the view
        // still does not exist by then, loadAdsBanner does nothing.
        if (isAdInitialized) {
            loadAdsBanner(holderLayout)
        } else {
            // SDK not ready yet, retry after a delay
            Handler().postDelayed({
                loadAdsBanner(holderLayout)
            }, 5000)
        }
    }

    private fun loadAdsBanner(holderLayout: LinearLayout) {
        // Does nothing while mAdView is null, which covers loads before init finishes and loads
        // after onDestroy.
        mAdView?.let { adView ->
            adView.bannerAdListener = object : MoPubView.BannerAdListener {

                override fun onBannerLoaded(banner: MoPubView) {
                    AppLog.i(TAG, "onAdLoaded banner")
                    mAdLoaded = true
                    ViewUtils.setLayoutVisibility(TAG, true, holderLayout)
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                    AppLog.i(TAG, "onBannerFailed error = $errorCode")
                    // Clearing the flag on failure lets the next loadBanner call try again.
                    mAdLoaded = false
                    ViewUtils.setLayoutVisibility(TAG, false, holderLayout)
                }

                override fun onBannerClicked(banner: MoPubView?) {
                    AppLog.i(TAG, "onBannerClicked")
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    AppLog.i(TAG, "onBannerExpanded")
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    AppLog.i(TAG, "onBannerCollapsed")
                }
            }

            // The listener is set before loadAd so that the load's outcome reaches it.
            adView.loadAd()
        }
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * With the reference cleared, later loads do nothing until initBanner runs again; the new view
     * then loads.
     */
    override fun onDestroy() {
        mAdView?.destroy()
        mAdView = null
        mAdLoaded = false
    }

}
