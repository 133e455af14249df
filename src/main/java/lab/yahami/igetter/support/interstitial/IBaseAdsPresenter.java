/*
 * Presenter contract adding interstitial load and show to IBasePresenter's members.
 */
package lab.yahami.igetter.support.interstitial;

import lab.yahami.igetter.mvp.IBasePresenter;

public interface IBaseAdsPresenter extends IBasePresenter {

    void loadAdInterstitial();

    boolean showAdInterstitial();
}
