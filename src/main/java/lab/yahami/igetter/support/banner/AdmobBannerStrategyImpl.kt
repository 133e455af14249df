/*
 * Shows an AdMob smart banner inside a LinearLayout supplied by the caller, and shows or hides
 * that layout depending on how the load ends. initBanner creates one AdView and attaches it.
 * loadBanner builds the request once and starts the load, and the listener's callbacks set
 * mAdLoaded and the holder's visibility. initBanner has to run first, because loadBanner does
 * nothing while mAdView is null. Pause, resume and destroy are passed on to the view.
 */
package lab.yahami.igetter.support.banner

import android.content.Context
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import lab.yahami.igetter.utils.AppLog
import lab.yahami.igetter.utils.Configs
import lab.yahami.igetter.utils.ViewUtils

class AdmobBannerStrategyImpl : BannerStrategy {

    /**
     * Built on the first load and reused afterwards, so the test-device list is set up only once.
     */
    private var mAdRequest: AdRequest.Builder? = null
    private var mAdView: AdView? = null
    /**
     * Set true only by onAdLoaded; while it is true, loadBanner returns without requesting another
     * ad.
     */
    private var mAdLoaded: Boolean = false

    companion object {
        private val TAG = AdmobBannerStrategyImpl::class.java.simpleName
    }

    override fun initBanner(context: Context, holderLayout: LinearLayout) {
        // Repeat calls keep the existing view, so they add no second view to the holder.
        if (mAdView == null) {
            mAdView = AdView(context).also {
                it.adSize = AdSize.SMART_BANNER
                it.adUnitId = Configs.ADMOB_BANNER_FRAGMENT_HISTORY[0]
            }
            holderLayout.addView(mAdView)
        }
    }

    override fun loadBanner(holderLayout: LinearLayout) {
        if (mAdLoaded) {
            AppLog.i(TAG, "do not load more causes mAdLoaded is already $mAdLoaded")
            return
        }
        if (mAdRequest == null) {
            AppLog.i(TAG, "Ads item load new request")
            mAdRequest = AdRequest.Builder()
            mAdRequest!!.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            // Configured test devices are added only when that list is non-null.
            Configs.TEST_DEVICES?.forEach { mAdRequest!!.addTestDevice(it) }
        } else {
            AppLog.i(TAG, "Ads item use old request instance")
        }
        mAdView?.let { adView ->
            adView.loadAd(mAdRequest?.build())
            adView.adListener = object : AdListener() {
                // Clearing the flag lets the next loadBanner call request again.
                override fun onAdFailedToLoad(errorCode: Int) {
                    AppLog.i(TAG, "onAdFailedToLoad error = $errorCode")
                    mAdLoaded = false
                    ViewUtils.setLayoutVisibility(TAG, false, holderLayout)
                }

                override fun onAdLoaded() {
                    AppLog.i(TAG, "onAdLoaded banner")
                    mAdLoaded = true
                    ViewUtils.setLayoutVisibility(TAG, true, holderLayout)
                }
            }
        }
    }

    override fun onPause() {
        mAdView?.pause()
    }

    override fun onResume() {
        mAdView?.resume()
    }

    /**
     * Clearing the reference and the loaded flag lets a later initBanner build, attach and load a
     * fresh view.
     */
    override fun onDestroy() {
        mAdView?.destroy()
        mAdView = null
        mAdLoaded = false
    }

}
