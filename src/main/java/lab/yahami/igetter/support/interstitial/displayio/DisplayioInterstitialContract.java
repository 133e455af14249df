/*
 * Holds the view, presenter and interactor interfaces for the Display.io interstitial; the
 * interactor adds onDestroy so the presenter can release its stored ad and listener.
 */
package lab.yahami.igetter.support.interstitial.displayio;

import lab.yahami.igetter.support.interstitial.IBaseAdsInteractor;
import lab.yahami.igetter.support.interstitial.IBaseAdsPresenter;
import lab.yahami.igetter.support.interstitial.IBaseAdsView;

public class DisplayioInterstitialContract {

    interface Interactor extends IBaseAdsInteractor {
        void onDestroy();
    }

    interface Presenter extends IBaseAdsPresenter {

    }

    public interface View extends IBaseAdsView {
        void onDisplayioInterstitialLoadedSuccess();

        void onDisplayioInterstitialFailToLoad();
    }
}
