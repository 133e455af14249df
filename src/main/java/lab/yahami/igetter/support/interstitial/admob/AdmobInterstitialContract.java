/*
 * Groups the view, presenter and interactor interfaces for the AdMob interstitial; only the view
 * adds methods, the three callbacks the presenter sends for load success, load failure and close.
 */
package lab.yahami.igetter.support.interstitial.admob;

import lab.yahami.igetter.support.interstitial.IBaseAdsInteractor;
import lab.yahami.igetter.support.interstitial.IBaseAdsPresenter;
import lab.yahami.igetter.support.interstitial.IBaseAdsView;

public interface AdmobInterstitialContract {

    interface View extends IBaseAdsView {
        void onAdmobInterstitialLoadSuccess();

        void onAdmobInterstitialFailedToLoad(int errCode);

        void onAdmobInterstitialClosed();
    }

    interface Presenter extends IBaseAdsPresenter {

    }

    interface Interactor extends IBaseAdsInteractor {

    }
}
