/*
 * Connects a Display.io interstitial view to its interactor, whose construction starts the first
 * ad load. Load results become the view's success and failure callbacks and are logged. Load and
 * show requests pass straight through. onDestroy first releases the interactor's ad and listener,
 * then drops the view.
 */
package lab.yahami.igetter.support.interstitial.displayio;

import android.app.Activity;

import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.listeners.AdLoadListener;

import lab.yahami.igetter.utils.AppLog;

public class DisplayioInterstitialPresenter implements DisplayioInterstitialContract.Presenter {
    private static final String TAG = DisplayioInterstitialPresenter.class.getSimpleName();
    private DisplayioInterstitialContract.View iView;
    private DisplayioInterstitialContract.Interactor iAdsInteractor;

    public DisplayioInterstitialPresenter(DisplayioInterstitialContract.View iAdsView, Activity activity) {
        iView = iAdsView;
        iAdsInteractor = new DisplayioInterstitialInteractor(activity, new AdLoadListener() {
            @Override
            public void onLoaded(Ad ad) {
                iView.onDisplayioInterstitialLoadedSuccess();
                AppLog.e(TAG, "onLoaded");
            }

            @Override
            public void onFailedToLoad(DIOError e) {
                iView.onDisplayioInterstitialFailToLoad();
                AppLog.e(TAG, "Ad for placement " + "failed to load " + e.toString());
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

    @Override
    public void onDestroy() {
        // Clearing the interactor first detaches this presenter's listener, so later load results
        // no longer call into the view that is nulled next.
        iAdsInteractor.onDestroy();
        iView = null;
    }
}
