/*
 * Wraps one MoPub interstitial built for a given activity, loading and showing it on request and
 * forwarding activity resume and pause to the MoPub SDK; ad events reach the listener passed in at
 * construction.
 */
package lab.yahami.igetter.support.interstitial.mopub;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialInteractor implements MopubInterstitialContract.Interactor {

    MoPubInterstitial mInterstitialAd;

    public MopubInterstitialInteractor(Activity activity, MoPubInterstitial.InterstitialAdListener listener) {

        mInterstitialAd = new MoPubInterstitial(activity, "YOUR_MOPUB_AD_UNIT_ID");
        mInterstitialAd.setInterstitialAdListener(listener);
    }

    @Override
    public void loadInterstitial() {

        mInterstitialAd.load();
    }

    /**
     * Shows only when the ad reports ready; the returned value comes from a second readiness check
     * made after any show call.
     */
    @Override
    public boolean showInterstitial() {

        if (mInterstitialAd.isReady()) {
            mInterstitialAd.show();
        }

        return mInterstitialAd.isReady();
    }

    @Override
    public void onDestroy() {

        mInterstitialAd.destroy();
    }

    @Override
    public void onResume(Activity activity) {

        MoPub.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {

        MoPub.onPause(activity);
    }
}
