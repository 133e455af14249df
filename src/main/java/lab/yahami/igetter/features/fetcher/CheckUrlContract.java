package lab.yahami.igetter.features.fetcher;

import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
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
		  * @param isFromHistoryMedia true when the media come from the history, not the web
		  * @param mediaList the post's media, one per image or video
		  */
		 void onCheckUrlSuccess(boolean isFromHistoryMedia, IG_4_ShortcodeMedia... mediaList);

		 /**
		  * Fetch url error
		  * @param errorMessage
		  */
		 void onCheckUrlError(String errorMessage);

		 /**
		  * The page is read in a web view, which is shown when the post needs a sign-in.
		  */
		 boolean isWebViewVisible();

		 void hideWebView();

		 void signOutWebView();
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
