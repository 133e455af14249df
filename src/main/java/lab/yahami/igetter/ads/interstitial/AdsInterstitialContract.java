package lab.yahami.igetter.ads.interstitial;

import lab.yahami.igetter.mvp.IBasePresenter;

/**
 * This specifies the contract between the view and the presenter. 
 */
public interface AdsInterstitialContract {
	/**
	 * Callbacks the presenter forwards from its ad listener; they stop arriving once the
	 * presenter's onDestroy has run.
	 */
	interface View {
    	
    	/**
		 * Call when ad loads successfully
		 */
		void onAdInterstitialLoadSuccess();
		/**
		 * Load ad failed
		 * @param errorCode
		 */
		void onAdInterstitialFailedToLoad(int errorCode);		
		/**
		 * Call when ad closes
		 */
		void onAdInterstitialClosed();
    }

    /**
     * Loaded ads are kept by the interactor, so showAdInterstitial only works after a load has
     * succeeded.
     */
    interface Presenter extends IBasePresenter {
		/**
		 * Load ads's data over the network
		 */
		void loadAdInterstitial();
		
		/**
		 * Show ads if ads loads data successfully over the network
		 * @return <code>true</code> if ad was showed.
		 * 		   <code>false</code> if ad not loads data yet or loads ad failed.
		 */
		boolean showAdInterstitial();
    }
}
