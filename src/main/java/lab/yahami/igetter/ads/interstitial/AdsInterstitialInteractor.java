package lab.yahami.igetter.ads.interstitial;

/**
 * This specifies the contract between the presenter and the interactor inside Model. 
 */
public interface AdsInterstitialInteractor {
	/**
	 * Load ads's data over the network
	 */
	void loadInterstitial();
	
	/**
	 * Show ads if ads loads data successfully over the network
	 * @return <code>true</code> if ad was showed.
	 * 		   <code>false</code> if ad not loads data yet or loads ad failed.
	 */
	boolean showInterstitial();
}
