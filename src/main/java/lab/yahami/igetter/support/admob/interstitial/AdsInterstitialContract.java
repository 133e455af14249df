/*
 * Pairs the interstitial presenter's load and show calls with the view callbacks it reports
 * through.
 */
package lab.yahami.igetter.support.admob.interstitial;

import lab.yahami.igetter.mvp.IBasePresenter;

public interface AdsInterstitialContract {

    interface Presenter extends IBasePresenter {
        void loadAdInterstitial();

        /**
         * Returns whether an ad was actually shown.
         */
        boolean showAdInterstitial();
    }

    interface View {
        void onAdInterstitialLoadSuccess();

        void onAdInterstitialClosed();

        void onAdInterstitialFailedToLoad(int errorCode);
    }
}
