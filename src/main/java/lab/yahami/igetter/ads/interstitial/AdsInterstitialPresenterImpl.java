/*
 * Connects the interstitial view to the interactor. The constructor gives the interactor a
 * listener that turns load success, load failure and close events into View calls, while open and
 * left-application events are only logged. Load and show requests pass straight through to the
 * interactor.
 */
package lab.yahami.igetter.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import lab.yahami.igetter.utils.AppLog;

public class AdsInterstitialPresenterImpl implements AdsInterstitialContract.Presenter {
	
	private static final String TAG = AdsInterstitialPresenterImpl.class.getSimpleName();

	private AdsInterstitialContract.View iView;
	
	private AdsInterstitialInteractor iAdsInteractor;

	public AdsInterstitialPresenterImpl(AdsInterstitialContract.View view, Context context) {
        iView = view;
        iAdsInteractor = new AdsInterstitialInteractorImpl(context, new AdListener(){

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if(iView != null){
					iView.onAdInterstitialClosed();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if(iView != null){
					iView.onAdInterstitialFailedToLoad(errorCode);
				}
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				AppLog.i(TAG,"onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				AppLog.i(TAG,"onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if(iView != null){
					iView.onAdInterstitialLoadSuccess();
				}
			}
        });
    }


	@Override
	public void onDestroy() {
		 // After this the null checks skip every view callback, but the interactor keeps its
		 // listener and still reloads after a close.
		 iView = null;
	}


	@Override
	public void loadAdInterstitial() {
		iAdsInteractor.loadInterstitial();
	}


	@Override
	public boolean showAdInterstitial() {
		// Returns false when no loaded ad exists yet.
		return iAdsInteractor.showInterstitial();
	}
}
