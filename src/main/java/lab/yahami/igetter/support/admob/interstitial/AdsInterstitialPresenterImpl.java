/*
 * Mediates between an interstitial view and the interactor, turning SDK ad events into view
 * callbacks. The constructor builds the interactor with a listener that forwards closed, failed
 * and loaded events to the view, and only logs open and leave-application events. Load and show
 * calls are passed straight through. onDestroy clears the view so late callbacks are dropped.
 */
package lab.yahami.igetter.support.admob.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import lab.yahami.igetter.utils.AppLog;

public class AdsInterstitialPresenterImpl implements AdsInterstitialContract.Presenter {

    private static final String TAG = AdsInterstitialPresenterImpl.class.getSimpleName();

    private AdsInterstitialContract.View iView;
    private AdsInterstitialInteractor iAdsInteractor;

    public AdsInterstitialPresenterImpl(AdsInterstitialContract.View view, Context context) {
        iView = view;
        // The interactor calls this listener from the ad's callbacks, which may arrive after
        // onDestroy.
        iAdsInteractor = new AdsInterstitialInteractorImpl(context, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // iView is nulled in onDestroy, so each forward checks it first.
                if (iView != null) iView.onAdInterstitialClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (iView != null) iView.onAdInterstitialFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                AppLog.i(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                AppLog.i(TAG, "onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (iView != null) iView.onAdInterstitialLoadSuccess();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the view reference is dropped; the interactor and any load in progress keep
        // running.
        iView = null;
    }

    @Override
    public void loadAdInterstitial() {
        iAdsInteractor.loadInterstitial();
    }

    @Override
    public boolean showAdInterstitial() {
        // True only when a loaded ad was shown; false means no ad was ready.
        return iAdsInteractor.showInterstitial();
    }
}
