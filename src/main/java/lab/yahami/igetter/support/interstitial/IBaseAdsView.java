/*
 * Empty marker type for ad views; the controller casts it to each network's View contract.
 */
package lab.yahami.igetter.support.interstitial;

public interface IBaseAdsView {
}
