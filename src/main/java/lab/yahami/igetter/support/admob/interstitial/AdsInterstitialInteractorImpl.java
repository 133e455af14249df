/*
 * Wraps an AdMob InterstitialAd so the presenter only calls load and show. Each load creates a
 * fresh ad object whose own listener logs events and forwards loaded, failed and closed to the
 * listener given in the constructor. Closing an ad bumps a level counter and immediately starts
 * the next load. As a result, after a first loadInterstitial call a new ad is always being
 * prepared once the previous one is dismissed.
 */
package lab.yahami.igetter.support.admob.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;

public class AdsInterstitialInteractorImpl implements AdsInterstitialInteractor {

    private static final String TAG = AdsInterstitialInteractorImpl.class.getSimpleName();

    /**
     * Starting value of mLevel, which is only used in a log line.
     */
    private static final int START_LEVEL = 1;

    private Context mContext;
    private int mLevel;

    private AdListener mAdListener;
    private InterstitialAd mInterstitialAd;

    public AdsInterstitialInteractorImpl(Context context, AdListener listener) {
        mContext = context;
        mLevel = START_LEVEL;
        // The listener may be null; each forwarding call below checks for it.
        mAdListener = listener;
    }

    @Override
    public void loadInterstitial() {
        // Replaces any previous ad object, loaded or not, with a new one before requesting.
        mInterstitialAd = newInterstitialAd();

        final AdRequest.Builder adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        for (String idDevice : Configs.TEST_DEVICES) {
            adRequest.addTestDevice(idDevice);
        }

        mInterstitialAd.loadAd(adRequest.build());
    }

    @Override
    public boolean showInterstitial() {
        // mInterstitialAd is null until loadInterstitial runs and isLoaded stays false until the
        // load finishes. In either case nothing is shown and false lets the caller carry on.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            AppLog.i(TAG, "Ad did not load for ready");
            return false;
        }
    }

    private InterstitialAd newInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(mContext);
        // Only the first interstitial unit id in Configs is used.
        interstitialAd.setAdUnitId(Configs.ADMOB_INTERSTITIAL[0]);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLog.i(TAG, "onAdLoaded ready to show");
                if (mAdListener != null) mAdListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                AppLog.i(TAG, "onAdFailedToLoad " + i);
                if (mAdListener != null) mAdListener.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                // Reload starts before the close is forwarded, so a new ad is already loading when
                // the caller hears of the close.
                requestNewAds();
                if (mAdListener != null) mAdListener.onAdClosed();
            }
        });

        return interstitialAd;
    }

    private void requestNewAds() {
        // Pre-increment: the first close logs "Level 2" because mLevel starts at 1.
        AppLog.i(TAG, "Level " + (++mLevel));
        loadInterstitial();
    }
}
