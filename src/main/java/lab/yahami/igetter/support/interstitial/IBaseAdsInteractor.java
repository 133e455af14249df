/*
 * Declares loading an interstitial and showing it, with show returning a boolean.
 */
package lab.yahami.igetter.support.interstitial;

public interface IBaseAdsInteractor {
    void loadInterstitial();
    boolean showInterstitial();
}
