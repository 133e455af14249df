/*
 * Groups the three roles of the MoPub interstitial flow: a presenter that screens drive, an
 * interactor that owns the ad, and a view that receives load, failure and close events.
 */
package lab.yahami.igetter.support.interstitial.mopub;

import android.app.Activity;

import lab.yahami.igetter.support.interstitial.IBaseAdsInteractor;
import lab.yahami.igetter.support.interstitial.IBaseAdsPresenter;
import lab.yahami.igetter.support.interstitial.IBaseAdsView;

public class MopubInterstitialContract {

    interface Presenter extends IBaseAdsPresenter {

        void onResume(Activity activity);
        void onPause(Activity activity);
    }

    interface Interactor extends IBaseAdsInteractor {

        void onDestroy();
        void onResume(Activity activity);
        void onPause(Activity activity);
    }


    /**
     * Public, unlike the other two, so screens outside this package can implement it.
     */
    public interface View extends IBaseAdsView {

        void onMopubInterstitialLoadSuccess();
        void onMopubInterstitialFailedToLoad(int errorCode);
        void onMopubInterstitialClosed();
    }
}
