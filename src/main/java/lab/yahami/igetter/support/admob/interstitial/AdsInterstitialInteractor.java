/*
 * Loads and shows one interstitial ad on behalf of the presenter.
 */
package lab.yahami.igetter.support.admob.interstitial;

public interface AdsInterstitialInteractor {
    void loadInterstitial();

    boolean showInterstitial();
}
