/*
 * Requests, loads and shows interstitials through the com.brandio.ads SDK for one hard-coded
 * placement. Loading runs in stages: loadAd asks the Controller for the placement and sends an ad
 * request. When a provider is received, loadAd sets a load listener on it and tells it to load.
 * Only a successful load stores the Ad in mLoadedInterstitialAd, while a load failure and a
 * no-fill both reach the outer listener as onFailedToLoad. The constructor starts the first load,
 * and showInterstitial needs both a loaded ad and a live activity.
 */
package lab.yahami.igetter.support.interstitial.displayio;

import android.app.Activity;

import com.brandio.ads.AdProvider;
import com.brandio.ads.AdRequest;
import com.brandio.ads.Controller;
import com.brandio.ads.Placement;
import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.exceptions.DioSdkException;
import com.brandio.ads.listeners.AdEventListener;
import com.brandio.ads.listeners.AdLoadListener;
import com.brandio.ads.listeners.AdRequestListener;

import java.lang.ref.WeakReference;

import lab.yahami.igetter.utils.AppLog;

public class DisplayioInterstitialInteractor implements DisplayioInterstitialContract.Interactor {
    private static final String TAG = DisplayioInterstitialInteractor.class.getSimpleName();
    private AdLoadListener mAdListener;
    private Ad mLoadedInterstitialAd; /** is not null when there is a loaded interstitial ad */
    /**
     * Weak, so this object does not keep the activity alive; once the activity is collected,
     * showInterstitial returns false.
     */
    private WeakReference<Activity> weakReference;

    public DisplayioInterstitialInteractor(Activity activity, AdLoadListener adListener) {
        mAdListener = adListener;
        weakReference = new WeakReference<>(activity);
        loadAd();
    }

    @Override
    public void loadInterstitial() {
        loadAd();
    }

    @Override
    public boolean showInterstitial() {
        if (mLoadedInterstitialAd != null && mLoadedInterstitialAd.isLoaded()) {
            // The event listener is attached just before showing, and its callbacks only log.
            mLoadedInterstitialAd.setEventListener(new AdEventListener() {
                @Override
                public void onShown(Ad ad) {
                    AppLog.e(TAG, "onShown");
                }

                @Override
                public void onFailedToShow(Ad ad) {
                    AppLog.e(TAG, "onFailedToShow");
                }

                @Override
                public void onClicked(Ad ad) {
                    AppLog.e(TAG, "onClicked");
                }

                @Override
                public void onClosed(Ad ad) {
                    AppLog.e(TAG, "onClosed");
                }

                @Override
                public void onAdCompleted(Ad ad) {
                    AppLog.e(TAG, "onAdCompleted");
                }
            });
            // get() is checked because the activity may be gone; in that case false is returned
            // even though an ad is loaded.
            if (weakReference != null && weakReference.get() != null) {
                mLoadedInterstitialAd.showAd(weakReference.get());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Dropping the listener stops later load results from reaching the presenter, but a
        // request still in flight can still finish and store an ad here.
        mLoadedInterstitialAd = null;
        mAdListener = null;
    }

    private void loadAd() {
        Placement placement;
        try {
            // If getPlacement throws, the load is abandoned with only a log line, and the listener
            // gets no callback.
            placement = Controller.getInstance().getPlacement("7531");
        } catch (DioSdkException exception) {
            AppLog.e(TAG, exception.getMessage());
            return;
        }
        AdRequest adRequest = placement.newAdRequest();
        adRequest.setAdRequestListener(new AdRequestListener() {
            @Override
            public void onAdReceived(AdProvider provider) {
                provider.setAdLoadListener(new AdLoadListener() {

                    @Override
                    public void onLoaded(Ad ad) {
                        // The ad is stored before the listener is notified, so a show triggered
                        // from that callback finds it.
                        mLoadedInterstitialAd = ad;
                        if (mAdListener != null) {
                            mAdListener.onLoaded(ad);
                        }
                    }

                    @Override
                    public void onFailedToLoad(DIOError e) {
                        if (mAdListener != null) {
                            mAdListener.onFailedToLoad(e);
                        }
                        AppLog.e(TAG, "Ad for placement " + "7531" + " failed to load " + e.toString());
                    }
                });

                try {
                    // A DioSdkException here is only logged, so the listener hears of neither
                    // success nor failure for this request.
                    provider.loadAd();
                } catch (DioSdkException e) {
                    AppLog.e(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onNoAds(DIOError e) {
                // No fill is a failed load for the listener too.
                if (mAdListener != null) {
                    mAdListener.onFailedToLoad(e);
                }
                AppLog.e(TAG, "No Ads" + " placement " + "7531" + " failed to load " + e.toString());
            }
        });

        // Results come back through the listeners set above.
        adRequest.requestAd();
    }
}
