/*
 * Shows a DisplayIo banner placement inside a LinearLayout and hides the layout when no ad
 * arrives. initBanner starts the shared SDK Controller only if it is not already initialized, and
 * the Controller's init callback sets isAdInitialized. loadBanner then creates an ad request for
 * the fixed placement, either at once or after a delay. The request listener hands back a
 * provider, and that provider's load listener builds the banner view, adds it to the holder and
 * marks it loaded. onPause, onResume and onDestroy find the live ad again through the request id
 * kept in requestId.
 */
package lab.yahami.igetter.support.banner

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import com.brandio.ads.AdProvider
import com.brandio.ads.AdRequest
import com.brandio.ads.BannerPlacement
import com.brandio.ads.Controller
import com.brandio.ads.ads.Ad
import com.brandio.ads.exceptions.DIOError
import com.brandio.ads.exceptions.DioSdkException
import com.brandio.ads.listeners.AdLoadListener
import com.brandio.ads.listeners.AdRequestListener
import com.brandio.ads.listeners.SdkInitListener
import lab.yahami.igetter.utils.AppLog
import lab.yahami.igetter.utils.Configs
import lab.yahami.igetter.utils.ViewUtils

class DisplayIoBannerStrategyImpl : BannerStrategy {

    /**
     * Banner view built on a successful load; it is added to the holder each time onLoaded fires
     * with a non-null view.
     */
    private var mAdView: View? = null
    /**
     * Set only from the SDK init callback, so it stays false if this instance finds the Controller
     * already initialized; loadBanner then always takes the delayed path.
     */
    private var isAdInitialized: Boolean = false
    private var isAdLoaded: Boolean = false
    private var mAdRequest: AdRequest? = null
    /**
     * onLoaded reads this with !!, so initBanner must run before any load completes.
     */
    private var mContext: Context? = null
    private val placementId = "7532"
    /**
     * Empty until a request is created; while it is empty, onPause, onResume and onDestroy skip
     * the SDK lookup entirely.
     */
    private var requestId = ""

    companion object {
        private val TAG = DisplayIoBannerStrategyImpl::class.java.simpleName
    }


    override fun initBanner(context: Context, holderLayout: LinearLayout) {
        mContext = context
        val controller = Controller.getInstance()
        // The listener and init call are skipped when the shared Controller is already
        // initialized, so a second instance does not start the SDK again.
        if (!controller.isInitialized) {
            controller.setSdkInitListener(object: SdkInitListener {
                override fun onInit() {
                    AppLog.i(TAG, "DisplayIo onInit")
                    isAdInitialized = true
                }

                override fun onInitError(err: DIOError) {
                    AppLog.e(TAG, "DisplayIo failed to init $err")
                }
            })

            // Uses the first app id in the configured list.
            controller.init(context, null, Configs.DISPLAYIO_APP_ID[0])
        }
    }

    /**
     * Looks up the placement and asks it for the banner tied to requestId; returns null when the
     * lookup throws the SDK exception.
     */
    private fun getBannerView(context: Context, placementId: String, requestId: String): View? {
        var flow: BannerPlacement? = null
        try {
            flow = Controller.getInstance().getPlacement(placementId) as BannerPlacement
        } catch (err: DioSdkException) {
            err.printStackTrace()
        }

        return flow?.getBanner(context, requestId)
    }

    override fun loadBanner(holderLayout: LinearLayout) {
        if (isAdLoaded) {
            AppLog.i(TAG, "do not load more causes mAdLoaded is already $isAdLoaded")
            return
        }

        // When the SDK is not ready, one retry runs 5000 ms later without checking isAdInitialized
        // again. The no-argument Handler uses the calling thread's Looper, so loadBanner needs a
        // thread that has one, such as the main thread.
        if (isAdInitialized) {
            createAdRequest(holderLayout)
        } else {
            // SDK not ready yet, retry after a delay
            Handler().postDelayed({
                createAdRequest(holderLayout)
            }, 5000)
        }
    }

    private fun createAdRequest(holderLayout: LinearLayout) {
        val controller = Controller.getInstance()

        // A missing placement ends the call with a log and leaves mAdRequest and requestId as they
        // were.
        val placement = try {
            controller.getPlacement(placementId)
        } catch (e: DioSdkException) {
            AppLog.e(TAG,"createAdRequest ${e.message}")
            return
        }

        // Each call makes a new request and replaces the previous mAdRequest.
        mAdRequest = placement.newAdRequest()
        mAdRequest?.apply {
            requestId = id
        }

        mAdRequest?.setAdRequestListener(object : AdRequestListener {
            // Receiving an ad only means one is available; the flag stays false until the
            // provider's ad loads and a view is built.
            override fun onAdReceived(adProvider: AdProvider?) {
                AppLog.i(TAG, "onAdReceived adProvider")
                isAdLoaded = false
                adProvider?.apply {
                    setAdLoadListener(object: AdLoadListener {
                        override fun onLoaded(ad: Ad?) {
                            AppLog.i( TAG,"onLoaded banner")
                            // Passing requestId ties the banner to the request that produced this
                            // provider; if the view comes back null, nothing else changes.
                            mAdView = getBannerView(mContext!!, placementId, requestId)
                            if (mAdView != null) {
                                holderLayout.addView(mAdView)
                                isAdLoaded = true
                                ViewUtils.setLayoutVisibility(TAG, true, holderLayout)
                            }
                        }

                        override fun onFailedToLoad(err: DIOError?) {
                            AppLog.e(TAG, "onFailedToLoad banner $err")
                            ViewUtils.setLayoutVisibility(TAG, false, holderLayout)
                        }

                    })
                    // Exceptions thrown while starting the load are only logged, so the holder
                    // keeps its current visibility.
                    try {
                        loadAd()
                    } catch (e: DioSdkException) {
                        e.printStackTrace()
                        AppLog.e(TAG, "onAdLoaded banner $e")
                    }
                }
            }

            override fun onNoAds(err: DIOError?) {
                AppLog.e(TAG, "No Ads placement $placementId failed to load $err")
                isAdLoaded = false
                ViewUtils.setLayoutVisibility(TAG, false, holderLayout)
            }
        })

        // Results arrive through the listener set above, so that listener has to be attached
        // before this call.
        mAdRequest?.requestAd()
    }

    /**
     * Any exception from the lookup chain, including a missing request, provider or ad, is caught
     * and logged instead of thrown.
     */
    override fun onPause() {
        try {
            if (requestId.isNotEmpty()) {
                val adRequest = Controller.getInstance()
                    .getPlacement(placementId).getAdRequestById(requestId)
                val adProvider: AdProvider = adRequest.adProvider
                adProvider.ad.activityPaused()
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "onPause $e")
        }
    }

    override fun onResume() {
        try {
            if (requestId.isNotEmpty()) {
                val adRequest = Controller.getInstance()
                    .getPlacement(placementId).getAdRequestById(requestId)
                val adProvider: AdProvider = adRequest.adProvider
                adProvider.ad.activityResumed()
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "onResume $e")
        }
    }

    /**
     * Closes the ad but leaves isAdLoaded and requestId set, so a later loadBanner on this
     * instance returns early.
     */
    override fun onDestroy() {
        try {
            if (requestId.isNotEmpty()) {
                val adRequest = Controller.getInstance()
                    .getPlacement(placementId).getAdRequestById(requestId)
                val adProvider: AdProvider = adRequest.adProvider
                adProvider.ad.close()
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "onDestroy $e")
        }
    }

}
