package lab.yahami.igetter.fetcher;

import lab.yahami.igetter.model.instamodel.InstaData;
import lab.yahami.igetter.mvp.IBasePresenter;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface CheckUrlContract {
	 /**
	  * onCheckingUrl fires for every request, including one that is dropped because another fetch
	  * is still running.
	  */
	 interface View{
	    	
		 /**
		  * Check url is processing
		  * @param inputUrl
		  */
		 void onCheckingUrl(String inputUrl);

		 /**
		  * Fetch url success
		  * @param isValid
		  * @param data
		  */
		 void onCheckUrlSuccess(boolean isValid, InstaData data);

		 /**
		  * Fetch url error
		  * @param errorMessage
		  */
		 void onCheckUrlError(String errorMessage);
	 }
	    
	 /**
	  * At most one fetch runs at a time; calls made while one is running are not queued.
	  */
	 interface Presenter extends IBasePresenter {
		/**
		 * Fetch the url and report its data to the view
		 * @param inputUrl
		 */
		void fetchUrl(final String inputUrl);
	 }
}
