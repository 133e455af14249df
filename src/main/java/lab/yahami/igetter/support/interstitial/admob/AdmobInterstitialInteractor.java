/*
 * Loads and shows AdMob interstitial ads, and loads again after each close. loadInterstitial
 * builds a fresh InterstitialAd bound to the first configured ad unit and requests it. The
 * internal listener logs each event and passes load, failure and close on to the listener given to
 * the constructor. Closing an ad starts the next load before the outer listener hears of the
 * close, so showInterstitial can succeed again once that load finishes.
 */
package lab.yahami.igetter.support.interstitial.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;

public class AdmobInterstitialInteractor implements AdmobInterstitialContract.Interactor {
    private static final String TAG = AdmobInterstitialInteractor.class.getSimpleName();

    private static final int START_LEVEL = 1;
    private Context mContext;
    private AdListener mAdListener;
    private InterstitialAd mInterstitialAd;
    /**
     * Starts at START_LEVEL and grows by one per reload after a close; it is only written to the
     * log.
     */
    private int mLevel;

    public AdmobInterstitialInteractor(Context context, AdListener adListener) {
        mContext = context;
        mLevel = START_LEVEL;
        mAdListener = adListener;
    }


    /**
     * Load ad
     */
    @Override
    public void loadInterstitial() {
        // Each call replaces the previous instance, so the ad that was just closed is dropped when
        // the reload begins.
        mInterstitialAd = newInterstitialAd();
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        for (String deviceId : Configs.TEST_DEVICES) {
            adRequestBuilder.addTestDevice(deviceId);
        }
        AdRequest adRequest = adRequestBuilder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Show ad if one is loaded
     */
    @Override
    public boolean showInterstitial() {
        // False before the first load, while a request is still pending, or after a load failed;
        // the caller then gets false and nothing is shown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            AppLog.i(TAG, "Ad did not load for ready");
            return false;
        }
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(Configs.ADMOB_INTERSTITIAL[0]);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLog.i(TAG, "onAdLoaded ready to show");
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.i(TAG, "onAdFailedToLoad " + errorCode);
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdClosed() {
                // Reloading first means a new request is already pending when the outer listener
                // reacts to the close.
                requestNewAds();
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
        return interstitialAd;
    }

    private void requestNewAds() {
        AppLog.i(TAG, "Level " + (++mLevel));
        loadInterstitial();
    }
}
