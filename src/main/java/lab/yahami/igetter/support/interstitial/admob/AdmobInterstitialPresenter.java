/*
 * Connects an AdMob interstitial view to its interactor. The constructor builds the interactor
 * with a listener that turns load success, load failure and close into the view's callbacks, and
 * logs open and leave-application events. Load and show requests are passed straight to the
 * interactor. After onDestroy clears the view, later ad events are dropped instead of reaching it.
 */
package lab.yahami.igetter.support.interstitial.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import lab.yahami.igetter.utils.AppLog;

public class AdmobInterstitialPresenter implements AdmobInterstitialContract.Presenter {
    private static final String TAG = AdmobInterstitialPresenter.class.getSimpleName();
    private AdmobInterstitialContract.View iView;
    private AdmobInterstitialContract.Interactor iAdsInteractor;

    public AdmobInterstitialPresenter(AdmobInterstitialContract.View iAdsView, Context context) {
        iView = iAdsView;
        iAdsInteractor = new AdmobInterstitialInteractor(context, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // iView is null after onDestroy, but the interactor can still fire callbacks then,
                // for example from the reload it starts after a close.
                if (iView != null) {
                    iView.onAdmobInterstitialClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (iView != null) {
                    iView.onAdmobInterstitialFailedToLoad(i);
                }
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
                if (iView != null) {
                    iView.onAdmobInterstitialLoadSuccess();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        iView = null;
    }

    @Override
    public void loadAdInterstitial() {
        iAdsInteractor.loadInterstitial();
    }

    @Override
    public boolean showAdInterstitial() {
        // False when no ad has finished loading, so the caller can carry on without one.
        return iAdsInteractor.showInterstitial();
    }
}
