/*
 * Fetches a URL through the interactor one request at a time. lockKey is set when a fetch starts
 * and cleared by either result callback, and the view hears of each request and then of its result
 * or error message.
 */
package lab.yahami.igetter.fetcher;

import lab.yahami.igetter.fetcher.model.FetchUrlInteractor;
import lab.yahami.igetter.fetcher.model.IFetchUrlInteractor;
import lab.yahami.igetter.model.instamodel.InstaData;
import lab.yahami.igetter.utils.AppLog;

public class CheckUrlPresenterImpl implements CheckUrlContract.Presenter {

	private static final String TAG = CheckUrlPresenterImpl.class.getSimpleName();
	/**
	 * True while a fetch is running.
	 */
	private boolean lockKey = false;

	private CheckUrlContract.View iView;
	
	private IFetchUrlInteractor iFetcherInteractor;

	public CheckUrlPresenterImpl(CheckUrlContract.View view) {
        iView = view;
        iFetcherInteractor = new FetchUrlInteractor();
        lockKey = false;
    }


	@Override
	public void onDestroy() {
		 iView = null;
	}

	@Override
	public void fetchUrl(String inputUrl) {
		// The view is told before the lock check, so a request dropped by the lock still reaches
		// it.
		iView.onCheckingUrl(inputUrl);
		// A second request during a fetch is dropped, not queued.
		if(lockKey){
			AppLog.i(TAG,"Locked on pregress of fetching another URL");
		}else{
			lockKey = true;
			iFetcherInteractor.fetchUrl(inputUrl, new IFetchUrlInteractor.OnFetchListener(){

				@Override
				public void onGetResult(InstaData result) {
					// The lock is cleared before the view is told, so the view can start another
					// fetch from its callback.
					lockKey = false;
					if(iView != null){
						// False marks the result as fetched, not taken from history.
						iView.onCheckUrlSuccess(false, result);
					}
				}

				@Override
				public void onGetError(String message) {
					lockKey = false;
					if(iView != null){
						iView.onCheckUrlError(message);
					}
				}
			});
		}
		
	}

	
	
	
}
