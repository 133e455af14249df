/*
 * Connects a view to a MoPub interstitial: the constructor builds the interactor with a listener
 * that turns SDK callbacks into view calls, and the public methods pass load, show and lifecycle
 * requests straight to the interactor. The view is the only shared state; onDestroy clears it, so
 * each callback that uses it checks it for null first. Shown and clicked events are only logged.
 */
package lab.yahami.igetter.support.interstitial.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import lab.yahami.igetter.utils.AppLog;

public class MopubInterstitialPresenter implements MopubInterstitialContract.Presenter {

    private static final String TAG = MopubInterstitialPresenter.class.getSimpleName();

    private MopubInterstitialContract.View iView;
    private MopubInterstitialContract.Interactor iAdsInteractor;


    public MopubInterstitialPresenter(MopubInterstitialContract.View iView, Activity activity) {

        this.iView = iView;

        // The anonymous listener reads the view through the outer instance at event time, so
        // clearing the field in onDestroy stops later callbacks from reaching the screen.
        iAdsInteractor = new MopubInterstitialInteractor(activity, new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {

                AppLog.i(TAG, "onInterstitialLoaded");

                if (MopubInterstitialPresenter.this.iView != null) {
                    MopubInterstitialPresenter.this.iView.onMopubInterstitialLoadSuccess();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

                AppLog.i(TAG, "onInterstitialFailed");

                if (MopubInterstitialPresenter.this.iView != null) {
                    // The view gets the SDK's numeric error code rather than the enum.
                    MopubInterstitialPresenter.this.iView.onMopubInterstitialFailedToLoad(moPubErrorCode.getIntCode());
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

                AppLog.i(TAG, "onInterstitialShown");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

                AppLog.i(TAG, "onInterstitialClicked");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                if (MopubInterstitialPresenter.this.iView != null) {
                    MopubInterstitialPresenter.this.iView.onMopubInterstitialClosed();
                }
            }
        });
    }

    @Override
    public void loadAdInterstitial() {
        iAdsInteractor.loadInterstitial();
    }

    @Override
    public boolean showAdInterstitial() {

        return iAdsInteractor.showInterstitial();
    }

    /**
     * Destroys the ad first, then drops the view reference so any later callbacks are ignored.
     */
    @Override
    public void onDestroy() {

        iAdsInteractor.onDestroy();
        iView = null;
    }

    @Override
    public void onResume(Activity activity) {

        iAdsInteractor.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {

        iAdsInteractor.onPause(activity);
    }
}
