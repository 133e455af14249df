/*
 * Wraps one interstitial ad. loadInterstitial builds a fresh ad object with its own listener and
 * starts a network load that marks the emulator and the configured devices as test devices, and
 * showInterstitial shows the ad only once it has loaded. Load, failure and close events go to the
 * callback given to the constructor. Closing an ad starts a new load, so another ad can be ready
 * for the next show.
 */
package lab.yahami.igetter.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;

public class AdsInterstitialInteractorImpl implements AdsInterstitialInteractor {

	private static final String TAG = AdsInterstitialInteractorImpl.class.getSimpleName();
	
	private Context mContext;
	
	private InterstitialAd mInterstitialAd;
	
	/**
	 * Counts loads started by closing an ad; it begins at START_LEVEL and is only written to the
	 * log.
	 */
	private int mLevel;
	private static final int START_LEVEL = 1;
	
	
	private AdListener mAdListener;
	public AdsInterstitialInteractorImpl(Context context, AdListener callback) {
		mContext = context;
		mLevel = START_LEVEL;
		this.mAdListener = callback;
	}

	@Override
	public void loadInterstitial() {
		//Reset interstitialAd
		mInterstitialAd = newInterstitialAd();		
		// Each request marks the emulator and every id in Configs.TEST_DEVICES as a test device,
		// so those devices get test ads instead of live ones.
		AdRequest.Builder adRequest = new AdRequest.Builder();
		adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		for(String id : Configs.TEST_DEVICES){
			adRequest.addTestDevice(id);
		}
		mInterstitialAd.loadAd(adRequest.build());
	}


	/**
	 * Returns true only when an ad object exists and has finished loading; before loadInterstitial
	 * or before onAdLoaded it returns false and shows nothing.
	 */
	@Override
	public boolean showInterstitial() {
		boolean isLoaded = false;
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
		    mInterstitialAd.show();
		    isLoaded = true;
		} else {
			AppLog.i(TAG,"Ad did not load for ready");
		}
		return isLoaded;
	}
	
	
	
	
	
	
	private InterstitialAd newInterstitialAd() {
	        InterstitialAd interstitialAd = new InterstitialAd(mContext);
	        // The unit id is read at index START_LEVEL, so it stays the same however far mLevel
	        // climbs.
	        interstitialAd.setAdUnitId(Configs.ADMOB_INTERSTITIAL[START_LEVEL]);
	        interstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	AppLog.i(TAG,"onAdLoaded ready to show");
	                if(mAdListener != null){
	                	mAdListener.onAdLoaded();
	                }
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	            	AppLog.i(TAG,"onAdFailedToLoad "+errorCode);
	            	if(mAdListener != null){
	                	mAdListener.onAdFailedToLoad(errorCode);
	                }
	            }

	            @Override
	            public void onAdClosed() {
	            	// The reload runs before the close is forwarded, so a new ad object has
	            	// already replaced the closed one when the callback runs.
	            	requestNewAds();
					if (mAdListener != null) {
						mAdListener.onAdClosed();
	                }
	            }
	        });
	        return interstitialAd;
	 }

	 private void requestNewAds() {
		 // Pre-increment, so the first reload after a close logs Level 2.
		 AppLog.i(TAG,"Level "+ (++mLevel));
		 loadInterstitial();
	 }
	
}
