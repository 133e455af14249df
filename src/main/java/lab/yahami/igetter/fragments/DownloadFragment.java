/*
 * Turns a post URL (typed, taken from the clipboard, picked from a saved queue, or replayed from
 * history) into media rows, and saves images, videos and profile pictures from them. The URL is
 * loaded in a hidden WebView. A JavaScript bridge receives the page HTML, extracts JSON with regex
 * patterns from remote config, and inserts the parsed media into mMediaList, where row 0 is the
 * URL/queue header and blank rows stand in for native ads. Saving goes through a folder-picker
 * activity; the picker result becomes a SavingObject that either the download presenter handles
 * (images, profile pictures) or DownloadFileManager downloads in a service (videos). Video
 * progress arrives over EventBus and is routed through mDownloadingProgressMap, whose row indexes
 * are shifted whenever rows are inserted or removed so updates land on the right row. The host
 * must implement the download listener, presenters are dropped in onDetach, and EventBus delivery
 * only happens between onStart and onStop.
 */
package lab.yahami.igetter.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lab.yahami.downloader.manager.DownloadFileManager;
import lab.yahami.downloader.model.DownloadFile;
import lab.yahami.downloader.model.OnDownloadProgressUpdateEvent;
import lab.yahami.downloader.service.download.DownloadRunnable;
import lab.yahami.igetter.R;
import lab.yahami.igetter.adapter.PostAdapter;
import lab.yahami.igetter.adapter.post_viewholder.OnItemClickListener;
import lab.yahami.igetter.database.model.data.SavingObject;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IGMediaJsonObj;
import lab.yahami.igetter.database.model.igmodel.IG_2_PostPage;
import lab.yahami.igetter.database.model.igmodel.IG_3_Graphql;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.database.model.igmodel.IG_5_Owner;
import lab.yahami.igetter.database.model.igmodel.sidecar_multiple.IG_5_EdgeSidecarToChildren;
import lab.yahami.igetter.database.model.igmodel.sidecar_multiple.IG_7_Node;
import lab.yahami.igetter.database.model.profile_model.User;
import lab.yahami.igetter.database.sharepref.DownloadBackgroundDataInteractor;
import lab.yahami.igetter.def.DelegateAction;
import lab.yahami.igetter.features.fetcher.CheckUrlContract;
import lab.yahami.igetter.features.fetcher.FetcherError;
import lab.yahami.igetter.features.imageviewer.ZoomableImageActivity;
import lab.yahami.igetter.features.profile_api.ProfileContract;
import lab.yahami.igetter.features.profile_api.ProfilePresenter;
import lab.yahami.igetter.features.scan_gallery.SingleMediaScanner;
import lab.yahami.igetter.mvp.download.DownloadContract;
import lab.yahami.igetter.mvp.download.DownloadPresenterImpl;
import lab.yahami.igetter.mvp.queue.QueueContract;
import lab.yahami.igetter.mvp.queue.QueuePresenterImpl;
import lab.yahami.igetter.support.firebase.cloudmessage.FcmInteractor;
import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper;
import lab.yahami.igetter.support.firebase.remoteconfig.FirebaseConfigService;
import lab.yahami.igetter.support.firebase.remoteconfig.model.FilterPattern;
import lab.yahami.igetter.support.firebase.remoteconfig.model.ParsedPattern;
import lab.yahami.igetter.utils.ActivityUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.FileUtils;
import lab.yahami.igetter.utils.PermissionsUtils;
import lab.yahami.igetter.utils.Utils;
import lab.yahami.igetter.utils.ViewUtils;
import lab.yahami.igetter.utils.extention.ActivityExtensionsKt;
import lab.yahami.igetter.views.spinner.QueueSpinnerAdapter;
import lab.yahami.libfilemanager.ui.SaveFileDialogActivity;
import lab.yahami.utils.SharedPref;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFragment extends Fragment implements CheckUrlContract.View, DownloadContract.View,
		QueueContract.View, ProfileContract.View {
	private static final String TAG = DownloadFragment.class.getSimpleName();

	/**
	 * Appended to saved file names. onActivityResult also compares the returned extension against
	 * EXT_IMAGE to mark a SavingObject as an image.
	 */
	private static final String EXT_IMAGE = ".jpg";
	private static final String EXT_VIDEO = ".mp4";
	/**
	 * Request codes for the folder picker. onActivityResult uses them to choose the image
	 * presenter, the video download service, or the profile-picture presenter.
	 */
	public static final int REQUEST_CODE_CHOOSE_IMAGE_FILE_PATH = 54321;
	public static final int REQUEST_CODE_CHOOSE_VIDEO_FILE_PATH = 54322;
	public static final int REQUEST_CODE_CHOOSE_PROFILE_FILE_PATH = 54323;

	/**
	 * Created lazily the first time a fetch or history replay logs an analytics event.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	private WebView mWebView;
	/**
	 * Host activity, set in onAttach and nulled in onDetach; most callbacks below dereference it
	 * without a null check.
	 */
	private FragmentListener.DownloadFragmentListener mListener;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	/**
	 * Row 0 is a blank HistoryData that carries the URL text and the queue list for the header.
	 * Fetched media rows start at index 1, and ad rows are HistoryData objects with no insta
	 * media, which is how later code tells them apart.
	 */
	private List<HistoryData> mMediaList;
	private PostAdapter mAdapter;
	private OnItemClickListener mPostClickListener;

	/**
	 * Number of post rows between ad rows. The default is replaced in onCreateView by the value
	 * stored in SharedPref.
	 */
	private int RATE_ADD_NATIVE_ADS = 5;
	/**
	 * Row index of the most recently inserted ad. Each new post goes in at row 1 and pushes that
	 * ad down one row, so the counter is incremented per post. Once it reaches
	 * RATE_ADD_NATIVE_ADS, the next post causes a new ad near the top and the counter restarts at
	 * 1 or 2.
	 */
	private int mLatestAddedAdsId = 5;
	/**
	 * Makes triggerAutoFetchPromotionPost act once per created view; onCreateView clears it.
	 */
	private boolean mIsPromotionPostAlreadyLoaded;

	/**
	 * Copy of the list taken by refreshList so the undo action can bring it back; null when there
	 * is nothing to undo.
	 */
	private List<HistoryData> mRestoreMediaList = null;
	/**
	 * In-flight video downloads, keyed by the download URL in its https: form. Each SavingObject
	 * carries the row index that progress and completion update. onDetach sets this to null.
	 */
	private ArrayMap<String, SavingObject> mDownloadingProgressMap = new ArrayMap<>();
	/**
	 * URL of the fetch in progress. addItemToList stamps it on every row it creates, so it must be
	 * set before the fetch result arrives.
	 */
	private String mCurrentPostUrl = "";
	/**
	 * Records whether the pending save is an image or a video, so
	 * executeToSaveAfterPermissionGrant resumes the right kind.
	 */
	private boolean mIsDownloadingImage = true;
	/**
	 * Set when the user asks to share an item that is not saved yet. The next successful save then
	 * opens the share flow instead of the "saved" snackbar; errors clear it.
	 */
	private boolean mIsSharingInProgress = false;

	/**
	 * Item most recently handed to the folder picker. onActivityResult reads it to build the
	 * SavingObject, so it must still be set when the picker returns.
	 */
	private HistoryData mCurrentSavingMedia = null;
	/**
	 * Indefinite snackbar shown when the page yields no media; updateWebViewVisibility dismisses
	 * it when the WebView is hidden with the host notified.
	 */
	private Snackbar mLoginSnackBar;

	private MyJavaScriptInterface mMyJavaScriptInterface;
	private CheckUrlContract.Presenter iCheckUrlPresenter;
	private DownloadContract.Presenter iDownloadPresenter;
	private QueueContract.Presenter iQueuePresenter;
	private ProfileContract.Presenter iProfilePresenter;

	/**
	 * Read once in onCreateView. It supplies the JavaScript bridge name, the script injected after
	 * each page load, and the filter patterns the bridge tries in order.
	 */
	private ParsedPattern mParsedPatternConfig;
	/**
	 * Position of a save waiting for the storage permission; -1 means nothing is pending.
	 */
	private int mPositionTobeSavedAfterGranted = -1;

	public DownloadFragment() {
		// Required empty public constructor
	}

	public static DownloadFragment newInstance() {
		return new DownloadFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The order matters here: the pattern config is read before setupWebView, which needs it, and
	 * the header row exists before setupList hands the list to the adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_download, container, false);

		mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_history);
		mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		// Pull-to-refresh clears the fetched rows through refreshList, which also decides when to
		// stop the spinner.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			mSwipeRefreshLayout.setRefreshing(true);
			refreshList();
		});
		mRecyclerView = view.findViewById(R.id.posts_recycler_view);
		mParsedPatternConfig = FirebaseConfigService.getInstance().getParsedPatternConfig();
		setupWebView(view);
		mMediaList = new ArrayList<>();
		// Blank header row at index 0; every media index in this class starts counting after it.
		mMediaList.add(new HistoryData());
		setupList();

		mIsPromotionPostAlreadyLoaded = false;
		RATE_ADD_NATIVE_ADS = SharedPref.getInstance(getActivity()).getRateBannerAddNative();
		// Starting the counter equal to the rate makes the very first fetched post insert an ad
		// row.
		mLatestAddedAdsId = RATE_ADD_NATIVE_ADS;

		return view;
	}

	/**
	 * Registers the bridge under the name from config and enables JavaScript for the page. When a
	 * page finishes, the loading indicator is hidden and, if the configured injection string is
	 * non-empty, it is run through loadUrl in the same WebView.
	 */
	private void setupWebView(View view) {
		mMyJavaScriptInterface = new MyJavaScriptInterface();
		mWebView = view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(mMyJavaScriptInterface, mParsedPatternConfig.getJsInterface().getJsInterface());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				onHideLoading();
				String jsInjectionStr = mParsedPatternConfig.getJsInterface().getInjection();
				if (!jsInjectionStr.isEmpty()) {
					mWebView.loadUrl(jsInjectionStr);
				}
			}

		});
		// The WebView starts hidden, and the host is not told, because at this point nothing has
		// been fetched.
		updateWebViewVisibility(View.GONE, false);
	}

	/**
	 * Null-safe because the JavaScript bridge and save callbacks can call it after onDetach has
	 * cleared the listener.
	 */
	private void onHideLoading() {
		if (null != mListener) {
			mListener.onHideLoading();
		}
	}

	/**
	 * Clearing mPostClickListener makes getOnItemClickListener build a new listener when the view
	 * is created again, instead of reusing one tied to the old view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mPostClickListener = null;
		if (mAdapter != null) {
			mAdapter.releaseListener();
		}
	}

	/**
	 * Presenters are created on first use and recreated after onDetach has destroyed and nulled
	 * them.
	 */
	private DownloadContract.Presenter getDownloadPresenter() {
		if (iDownloadPresenter == null) {
			iDownloadPresenter = new DownloadPresenterImpl(this, getContext());
		}
		return iDownloadPresenter;
	}

	private QueueContract.Presenter getQueuePresenter() {
		if (iQueuePresenter == null) {
			iQueuePresenter = new QueuePresenterImpl(this);
		}
		return iQueuePresenter;
	}

	private ProfileContract.Presenter getProfilePresenter() {
		if (iProfilePresenter == null) {
			iProfilePresenter = new ProfilePresenter(this);
		}
		return iProfilePresenter;
	}

	/**
	 * Builds a new adapter over whatever list mMediaList currently refers to. The undo in
	 * refreshList depends on this, because it replaces mMediaList with a new list object. The
	 * layout manager is set in a posted runnable, so it takes effect when the RecyclerView's queue
	 * runs it.
	 */
	private void setupList() {
		LinearLayoutManager linearLayoutManager;
		mAdapter = new PostAdapter(mMediaList);
		mAdapter.setOnItemClickListener(getOnItemClickListener());
		mRecyclerView.setAdapter(mAdapter);
		linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		linearLayoutManager.scrollToPosition(0);
		mRecyclerView.post(() -> mRecyclerView.setLayoutManager(linearLayoutManager));
	}

	/**
	 * Clears every fetched row back to the header alone and offers an undo. Nothing happens when
	 * only the header exists.
	 */
	private void refreshList() {
		if (mMediaList != null && mMediaList.size() > 1) {
			// Refresh is refused while any video download is in flight, because those downloads
			// refer to rows by index and clearing the list would leave them pointing at nothing.
			if (mDownloadingProgressMap != null && mDownloadingProgressMap.size() >= 1) {
				mSwipeRefreshLayout.setRefreshing(false);
				Snackbar.make(mRecyclerView, getString(R.string.snackbar_refresh_not_available), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Resetting the counter to the rate makes the first post fetched after a refresh
			// insert an ad again.
			mLatestAddedAdsId = RATE_ADD_NATIVE_ADS;
			mRestoreMediaList = new ArrayList<>(mMediaList);
			mMediaList.clear();
			mMediaList.add(new HistoryData());
			mAdapter.notifyDataSetChanged();
			mSwipeRefreshLayout.setRefreshing(false);
			Snackbar.make(mRecyclerView, getString(R.string.snackbar_restore_latest_posts), Snackbar.LENGTH_LONG).setAction(getString(R.string.action_undo), view -> {
				if (mRestoreMediaList != null) {
					// Undo restores the snapshot as a new list and rebuilds the adapter. With a
					// rate of 5, the counter becomes 4, so the next post raises it to 5 without an
					// ad and the post after that inserts one.
					mMediaList = new ArrayList<>(mRestoreMediaList);
					mRestoreMediaList = null;
					mLatestAddedAdsId = RATE_ADD_NATIVE_ADS - 1;
					setupList();
				}
			}).show();
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * When the host reports it is not handling a promotion post, the clipboard and the saved queue
	 * are checked instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!mListener.triggerCheckForPromotionPost()) {
			autoFetchUrl();
		}
	}

	/**
	 * Runs at most once per created view. It skips the list, history and network checks that
	 * executeToCheckUrl performs and goes straight to the WebView.
	 */
	public void triggerAutoFetchPromotionPost(String currentPostUrl) {
		if (mIsPromotionPostAlreadyLoaded) {
			return;
		}
		mIsPromotionPostAlreadyLoaded = true;
		AppLog.i(TAG, "Load promotion " + currentPostUrl);
		mCurrentPostUrl = currentPostUrl;
		fetchUrlWithWebBrowser(currentPostUrl);
	}

	/**
	 * Runs on every resume. It loads the saved queue first, then decides whether clipboard text
	 * should be fetched. The text is fetched only if the still-in-app flag is not set, the text is
	 * non-empty, it contains an allowed domain, the ask-last-url flag is not set, and it is not
	 * the last fetched URL. A match with the last URL only offers a one-off snackbar.
	 */
	private void autoFetchUrl() {
		getQueuePresenter().loadQueueUrlList(SharedPref.getInstance(getContext()));

		// avoid auto run clipboard when user create dialog
		if (SharedPref.getInstance(getContext()).isOnResumeButStillInApp()) {
			// The flag is set before the app opens its own viewer or player; it is cleared here so
			// only the first resume after that is skipped.
			SharedPref.getInstance(getContext()).setOnResumeButStillInapp(false);
			AppLog.i(TAG, "Just going around in app");
			return;
		}

		String clipboardUrlText = Utils.pasteClipboard(getActivity());
		// show text paste suggestion
		if (clipboardUrlText.isEmpty()) {
			// An empty clipboard is copied into the header's URL text and nothing is fetched.
			mMediaList.get(0).setPostUrl(clipboardUrlText);
			mAdapter.notifyItemChanged(0);
			return;
		}

		if (!isDomainIncluded(SharedPref.getInstance(getContext()).getCopiedPastAllowanceDomains(), clipboardUrlText)) {
			return;
		}

		// While the ask-last-url flag stays set, this method fetches no clipboard text at all.
		if (SharedPref.getInstance(getActivity()).getAskLastUrl()) {
			return;
		}

		// The comparison ignores case. The stored last URL is written by addItemToList after every
		// added post.
		if (clipboardUrlText.equalsIgnoreCase(SharedPref.getInstance(getActivity()).getLastPostUrl())) {
			//show last post action
			if (mMediaList != null && mMediaList.size() > 1) {
				//dont show due user already has downloaded
			} else {
				Snackbar.make(mRecyclerView, R.string.action_load_last_post, Snackbar.LENGTH_LONG)
						.setAction(getString(R.string.action_load), view -> executeToCheckUrl(clipboardUrlText))
						.show();
				// The flag is stored so the load-last-post prompt is offered only once.
				SharedPref.getInstance(getActivity()).setAskLastUrl(true);
			}
		} else {
			executeToCheckUrl(clipboardUrlText);
		}
	}

	private boolean isDomainIncluded(List<String> originalDomains, String urlToCheck) {
		if (urlToCheck.isEmpty()) {
			return false;
		}
		boolean isIncluded = false;
		for (String domain : originalDomains) {
			if (urlToCheck.contains(domain)) {
				isIncluded = true;
				break;
			}
		}
		return isIncluded;
	}

	private void executeToCheckUrl(String postUrl) {
		executeToCheckUrl(postUrl, true);
	}

	/**
	 * Checks run in order: the URL is trimmed; if it is already in the list, the list scrolls to
	 * it; if history is allowed and has it, the stored media is replayed; without a network
	 * connection a snackbar is shown; otherwise the page is loaded in the WebView. Only the
	 * history replay and the online fetch count a click and log an analytics event.
	 */
	public void executeToCheckUrl(String postUrl, boolean needToCheckHistoryBefore) {
		postUrl = Utils.trim(postUrl);

		// check if url in list
		int position = findIfUrlAlreadyInList(postUrl);
		// 0 means "not found", because row 0 is always the header and findIfUrlAlreadyInList never
		// returns it as a match.
		if (position > 0) {
			mListener.onDoneFetchingUrl();
			mRecyclerView.scrollToPosition(position);
			return;
		}

		// check if url in history
		if (needToCheckHistoryBefore) {
			HistoryData historyData = mListener.checkToGetUrlFromHistory(postUrl);
			if (historyData != null) {
				mListener.onIncreaseClickCounter(7, true);
				onTriggerRefetchFromHistory(historyData);
				AppLog.i(TAG, "load from history");
				return;
			}
		}

		//fetch online
		AppLog.i(TAG, "search online " + postUrl);
		if (!Utils.isNetworkAvailable(getActivity())) {
			Snackbar.make(mRecyclerView, getActivity().getResources().getString(R.string.internet_fail)
					, Snackbar.LENGTH_SHORT).show();
			return;
		}

		// Set before loading so the rows created from this page carry this URL.
		mCurrentPostUrl = postUrl;
		fetchUrlWithWebBrowser(postUrl);
		mListener.onIncreaseClickCounter(7, true);

		// Send firebase metric
		if (mFirebaseAnalytics == null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		}
		Bundle data = new Bundle();
		data.putString("INFO_FETCH_URL_FCM_TOKEN", FcmInteractor.getToken(getContext()));
		data.putString("INFO_FETCH_URL_THE_URL", mCurrentPostUrl);
		// The event name is the fixed prefix joined to the event label; the event records the
		// messaging token and the fetched URL.
		mFirebaseAnalytics.logEvent("40390" + "EVENT_FETCH_URL", data);
	}

	/**
	 * Scans from row 1 to skip the header, and skips rows whose insta media is null, which are the
	 * ad rows. The given URL is compared, ignoring case, with each row's media image URL. It
	 * returns 0 both for "not found" and when the list, view or adapter is not ready.
	 */
	private int findIfUrlAlreadyInList(String postUrl) {
		if (postUrl == null || "".equals(postUrl)
				|| mMediaList == null || mMediaList.size() <= 1
				|| mRecyclerView == null || mAdapter == null) {
			return 0;
		}

		for (int i = 1; i < mMediaList.size(); i++) {
			if (mMediaList.get(i).getInstaMedia() != null
					&& postUrl.equalsIgnoreCase(mMediaList.get(i).getInstaMedia().getImageUrl())) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * The host must implement the download listener; any other context fails fast with a
	 * RuntimeException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentListener.DownloadFragmentListener) {
			mListener = (FragmentListener.DownloadFragmentListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * After this, mDownloadingProgressMap is null, so any later download callback must cope with
	 * that; onUpdatingSavingVideo checks for it. Each presenter is destroyed and nulled so its
	 * getter builds a fresh one on the next use.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		mRestoreMediaList = null;
		mDownloadingProgressMap = null;

		if (iCheckUrlPresenter != null) {
			iCheckUrlPresenter.onDestroy();
			iCheckUrlPresenter = null;
		}

		if (iDownloadPresenter != null) {
			iDownloadPresenter.onDestroy();
			iDownloadPresenter = null;
		}

		if (iQueuePresenter != null) {
			iQueuePresenter.onDestroy();
			iQueuePresenter = null;
		}

		if (iProfilePresenter != null) {
			iProfilePresenter.onDestroy();
			iProfilePresenter = null;
		}
	}

	@Override
	public void onCheckingUrl(String postUrl) {
		mSwipeRefreshLayout.setRefreshing(true);
	}

	/**
	 * Also called from the JavaScript bridge and from onGetResult. Clearing the current URL keeps
	 * a failed fetch from tagging later rows.
	 */
	@Override
	public void onCheckUrlError(String errorMessage) {
		Snackbar.make(mRecyclerView, errorMessage, Snackbar.LENGTH_LONG).show();
		mSwipeRefreshLayout.setRefreshing(false);
		mCurrentPostUrl = "";
	}

	/**
	 * Replays media stored in history without loading the page. A missing or empty post URL stops
	 * it with a snackbar. If the media is already in the list, the list scrolls to it and the URL
	 * is copied again. Otherwise the media is added with isFromHistoryMedia set to true, so no
	 * duplicate history entry is written. The analytics event uses a different key for the URL.
	 */
	public void onTriggerRefetchFromHistory(HistoryData historyData) {
		if (historyData == null || historyData.getPostUrl() == null || "".equals(historyData.getPostUrl())) {
			Snackbar.make(mRecyclerView, "Lack of URL to load the post", Snackbar.LENGTH_SHORT).show();
			return;
		}

		mCurrentPostUrl = historyData.getPostUrl();

		// check if url in list
		int position = findIfUrlAlreadyInList(historyData.getInstaMedia().getImageUrl());
		if (position > 0) {
			mListener.onDoneFetchingUrl();
			mRecyclerView.scrollToPosition(position);
			Utils.copyToClipboard(getContext(), mCurrentPostUrl, "");
		} else {
			new ArrayList<IG_4_ShortcodeMedia>();
			onCheckUrlSuccess(true, historyData.getInstaMedia());
		}

		// Send firebase metric
		if (mFirebaseAnalytics == null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		}
		Bundle data = new Bundle();
		data.putString("INFO_FETCH_URL_FCM_TOKEN", FcmInteractor.getToken(getContext()));
		data.putString("REFETCH_URL_HISTORY_URL", mCurrentPostUrl);
		mFirebaseAnalytics.logEvent("40390" + "EVENT_FETCH_URL", data);
	}

	/**
	 * Inserts fetched media under the header and interleaves ad rows. For example, with a rate of
	 * 5 and an empty list, one post gives [H, P1]. If the first-ad-before-post flag is set, an ad
	 * goes to row 1, giving [H, Ad, P1], and the counter becomes 1; otherwise the ad goes to row
	 * 2, giving [H, P1, Ad], and the counter becomes 2. Every later post raises the counter until
	 * it reaches 5, and the next post then puts a new ad at row 1.
	 */
	@Override
	public void onCheckUrlSuccess(boolean isFromHistoryMedia, IG_4_ShortcodeMedia... mediaList) {
		if (mediaList == null || mediaList.length == 0) {
			Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
			return;
		}

		// add post instagram item to list
		if (mediaList.length == 1) { // solo post
			addItemToList(isFromHistoryMedia, mediaList[0]);
			if (mLatestAddedAdsId >= RATE_ADD_NATIVE_ADS) {
				// More than two rows means earlier posts exist, so the new ad goes right under the
				// header, at row 1.
				if (mMediaList.size() > 2) {
					mLatestAddedAdsId = 1;
					addAdsToList(mLatestAddedAdsId);
					scrollToPosition(mLatestAddedAdsId + 1);
				} else { // first post
					if (SharedPref.getInstance(getContext()).isFirstAdsBeforePost()) {
						mLatestAddedAdsId = 1;
						addAdsToList(mLatestAddedAdsId);
						scrollToPosition(mLatestAddedAdsId + 1);
					} else {
						mLatestAddedAdsId = 2;
						addAdsToList(mLatestAddedAdsId);
						scrollToPosition(mLatestAddedAdsId - 1);
					}
				}
			} else {
				mLatestAddedAdsId++;
				scrollToPosition(1);
			}
		} else { // grid post
			// Children are inserted from last to first, each at row 1, so the first child ends up
			// on top. With three children the order of insertion is c3, c2, c1, and the list reads
			// [H, c1, c2, c3, ...]. The ad check runs after every child, so a large grid can
			// receive several ads.
			for (int i = mediaList.length - 1; i >= 0; i--) {
				addItemToList(isFromHistoryMedia, mediaList[i]);
				if (mLatestAddedAdsId >= RATE_ADD_NATIVE_ADS) {
					if (mMediaList.size() > 2) {
						mLatestAddedAdsId = 1;
						addAdsToList(mLatestAddedAdsId);
					} else {
						mLatestAddedAdsId = 2;
						addAdsToList(mLatestAddedAdsId);
					}
				} else {
					mLatestAddedAdsId++;
				}
			}
			// A counter of 1 means the last step put an ad at row 1, so the scroll target is one
			// row below it.
			if (mLatestAddedAdsId == 1) {
				scrollToPosition(mLatestAddedAdsId + 1);
			} else {
				scrollToPosition(1);
			}
		}
		// Tells the host the fetch is done, stops the spinner, and hides the WebView with the host
		// notified, which also dismisses the login snackbar.
		mListener.onDoneFetchingUrl();
		mSwipeRefreshLayout.setRefreshing(false);
		hideWebView(); // make sure WebView gone
	}

	/**
	 * Appends when position equals the list size. Otherwise it inserts and shifts the row index of
	 * any download at or after that row. A position beyond the size adds nothing.
	 */
	private void addAdsToList(int position) {
		if (mMediaList.size() == position) {
			AppLog.i(TAG, "insert ads at id = " + position);
			mMediaList.add(new HistoryData());
			mAdapter.notifyItemChanged(position);
		} else if (mMediaList.size() > position) {
			mMediaList.add(position, new HistoryData());
			mAdapter.notifyItemRangeChanged(position, position + 1);
			// downloads in flight on the rows pushed down follow them
			updateSavingIndexInListCaseAdd(position);
		}
	}

	/**
	 * The file name is the media id plus the image or video extension. If a file with that name
	 * already exists, the row is marked as downloaded and the host records it. The row is inserted
	 * at index 1, the header shows the URL, and the URL is stored as the last post URL that
	 * autoFetchUrl compares the clipboard against.
	 */
	private void addItemToList(boolean isFromHistoryMedia, IG_4_ShortcodeMedia instaMedia) {
		String destinationFileName = instaMedia.getId() + (instaMedia.isVideo() ? EXT_VIDEO : EXT_IMAGE);
		String downloadedPath = FileUtils.alreadyExists(destinationFileName);
		Utils.copyToClipboard(getContext(), mCurrentPostUrl, "");

		HistoryData historyData = new HistoryData(mCurrentPostUrl, instaMedia);
		if (downloadedPath != null && !"".equals(downloadedPath)) {
			historyData.setDownloadedPath(downloadedPath);
			mListener.onTriggerAddingDownloadToList(historyData, downloadedPath);
		}

		// insert this item to left behind Queue block
		mMediaList.add(1, historyData);

		mAdapter.notifyItemChanged(1);
		updateSavingIndexInListCaseAdd(1);// inserted to second position

		// insert to history database when it is from the web
		if (!isFromHistoryMedia) {
			mListener.onTriggerAddingHistoryToList(mCurrentPostUrl, instaMedia);
		}

		// update post url text input
		mMediaList.get(0).setPostUrl(mCurrentPostUrl);
		mAdapter.notifyItemChanged(0);

		SharedPref.getInstance(getActivity()).setLastPostUrl(mCurrentPostUrl);
	}

	/**
	 * The argument only decides whether row 1 is pinned to the top. For any position before the
	 * last index, the new layout manager starts at row 1 with no offset; otherwise it starts at
	 * its default, the top. The new layout manager replaces the old one in a posted runnable.
	 */
	private void scrollToPosition(int position) {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		//get position of item
		if (position < mMediaList.size() - 1) {
			//scroll
			linearLayoutManager.scrollToPositionWithOffset(1, 0);
		}

		try {
			mRecyclerView.post(() -> mRecyclerView.setLayoutManager(linearLayoutManager));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/*
	* client trigger to scroll to the TOP screen
	*/
	public void triggerScrollTop() {
		// Null check for calls from the host before the view is created.
		if (mRecyclerView != null) {
			mRecyclerView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Builds the row-action listener once and caches it. Every adapter built by setupList receives
	 * this same instance until onDestroyView clears it.
	 */
	private OnItemClickListener getOnItemClickListener() {
		if (null != mPostClickListener) {
			return mPostClickListener;
		}
		mPostClickListener = new OnItemClickListener() {
			@Override
			public void onClickedDownloadImage(int position) {
				onDownloadImage(position);
			}

			@Override
			public void onClickedDownloadVideo(int position) {
				onDownloadVideo(position);
			}

			@Override
			public void onClickedBackPost(int position) {
				// The size check keeps a stale position from reading past the end; the row's post
				// URL is handed to the host.
				if (mMediaList != null && mMediaList.size() - 1 >= position) {
					mListener.onTriggerActionFromDownload(DelegateAction.ACTION_BACK_POST, mMediaList.get(position).getPostUrl());
				}
			}

			@Override
			public void onClickedOpenProfile(int position) {
				String username = getUsername(position);
				if (null != username) {
					mListener.onTriggerActionFromDownload(DelegateAction.ACTION_OPEN_PROFILE, username);
				}
			}

			@Override
			public void onClickedDownloadProfileIcon(int position) {
				// A NullPointerException covers a row with no loaded profile user, for example an
				// ad row or a post whose profile was never fetched.
				try {
					String urlProfile = mMediaList.get(position).getProfileUser().getProfilePicUrlHd();
					if (TextUtils.isEmpty(urlProfile)) {
						AppLog.e(TAG, "Not found profile to download");
					} else {
						executeToSaveProfile(position, urlProfile);
					}
				} catch (NullPointerException error) {
					error.printStackTrace();
					AppLog.e(TAG, error.toString());
				}
			}

			@Override
			public void onClickedLoadProfile(int position) {
				try {
					// A cached profile is shown again through the same callback the presenter
					// uses. Otherwise the presenter loads it from the base URL string followed by
					// the username.
					User profile = mMediaList.get(position).getProfileUser();
					if (profile != null) {
						onCheckUrlSuccess(position, profile);
					} else {
						String username = getUsername(position);
						if (null != username) {
							getProfilePresenter().loadProfile(position,
									getString(R.string.http_instagram_com) + username);
						}
					}
				} catch (NullPointerException error) {
					error.printStackTrace();
					AppLog.e(TAG, error.toString());
				}
			}

			// Returns null for an out-of-range position or a row without media or owner, such as
			// an ad or header row; callers then do nothing.
			private String getUsername(int position) {
				String username = null;
				if (mMediaList != null && mMediaList.size() - 1 >= position) {
					IG_4_ShortcodeMedia media = mMediaList.get(position).getInstaMedia();
					if (media != null) {
						IG_5_Owner owner = media.getOwner();
						if (owner != null) {
							username = owner.getUsername();
						}
					}
				}
				return username;
			}

			@Override
			public void onClickedSearchButton(EditText edtUrl) {
				AppLog.i(TAG, "onClickedSearchButton");
				ViewUtils.hideKeyboard(getContext(), edtUrl);
				edtUrl.setError(null);

				// When the field is empty, the clipboard is used instead. Text containing
				// "instagram.com" is filled in and fetched at once. Any other non-empty text is
				// shown with a "fetch anyway" action. An empty clipboard does nothing.
				if (edtUrl == null || "".equals(Utils.trim(edtUrl.getText().toString()))) {
					// search clipboard and show it if it is URL, why: to ask user
					String clipboardUrl = Utils.pasteClipboard(getActivity());
					if (null != clipboardUrl && clipboardUrl.contains("instagram.com")) {
						edtUrl.setText(clipboardUrl);
						// auto go fetching
						executeToCheckUrl(clipboardUrl);
					} else if (null != clipboardUrl && !"".equals(Utils.trim(clipboardUrl))) {
						edtUrl.setError(getString(R.string.hint_paste_to_fetch));
						Snackbar.make(edtUrl, clipboardUrl, Snackbar.LENGTH_LONG)
								.setAction(getString(R.string.action_fetch_anyway), view -> {
									edtUrl.setError(null);
									edtUrl.setText(clipboardUrl);
									executeToCheckUrl(clipboardUrl);
								}).show();
					}
				} else {
					executeToCheckUrl(Utils.trim(edtUrl.getText().toString()));
				}
				AppLog.i(TAG, Utils.trim(edtUrl.getText().toString()));
			}

			@Override
			public void onClickedOpenDownloadedFile(boolean isVideo, int pos) {
				if (mMediaList != null && mMediaList.size() - 1 >= pos) {
					// A file that no longer exists on disk is treated as not downloaded, so the
					// tap starts a new save instead of opening a viewer.
					String downloadedPath = FileUtils.alreadyExists(mMediaList.get(pos).getDownloadedPath());
					if (downloadedPath == null) { // save first
						if (isVideo) {
							onClickedDownloadVideo(pos);
						} else {// image
							onClickedDownloadImage(pos);
						}
					} else { // go view
						mListener.onIncreaseClickCounter(4, false);
						// Setting this flag makes the next resume skip the clipboard check, so
						// returning from the viewer does not trigger a fetch.
						SharedPref.getInstance(getContext()).setOnResumeButStillInapp(true);
						if (isVideo) {
							ActivityUtils.openExoPlayer(getActivity(),
									mMediaList.get(pos).getDownloadedPath());
						} else {
							ActivityUtils.openZoomableImage(getActivity(),
									mMediaList.get(pos).getDownloadedPath());
						}
					}
				}
			}

			@Override
			public void onClickedShare(int position) {
				shareWithOtherApps(position);
			}

			// Removes a post row and, if the row that moves into its place is an ad, removes that
			// ad too. For example, [H, P1, Ad, P2] with position 1 deleted becomes [H, Ad, P2],
			// then [H, P2], and the ad counter drops by one but not below 1. Rows with a video
			// download in flight cannot be deleted.
			@Override
			public void onClickedDelete(int position) {
				if (isItemInProgressOfDownload(position)) {
					Snackbar.make(mRecyclerView, getString(R.string.snackbar_refresh_not_available), Snackbar.LENGTH_LONG).show();
					return;
				}

				if (mAdapter == null || mMediaList == null || mMediaList.size() <= position) {
					return;
				}

				mMediaList.remove(position);

				// move downloading item to previous
				updateSavingIndexInListCaseRemove(position);

				if (mMediaList.size() > position
						&& mMediaList.get(position).getInstaMedia() == null) {
					mMediaList.remove(position);// remove Ads
					mLatestAddedAdsId = mLatestAddedAdsId > 1 ? mLatestAddedAdsId - 1 : 1;

					// move downloading item to previous
					updateSavingIndexInListCaseRemove(position);
				}

				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSelectFromQueueList(List<HashMap<String, Object>> queueList, HashMap<String, Object> selectedUrl, int id) {
				// id indexes queueList. A URL from an unsupported domain is still marked as
				// checked before the toast, so it counts as used.
				String url = (String) selectedUrl.get("Url");
				if (url == null || "".equals(url)) {
					return;
				}

				List<String> copiedPastAllowanceDomains = SharedPref.getInstance(getContext()).getCopiedPastAllowanceDomains();
				if (!isDomainIncluded(copiedPastAllowanceDomains, url)){
					updateQueueList(queueList, url, id);
					Toast.makeText(getContext(), "Domain not supported", Toast.LENGTH_SHORT).show();
					return;
				}

				AppLog.i(TAG, "select queue: " + url + ", id: " + id);
				updateQueueList(queueList, url, id);
				executeToCheckUrl(url);
			}

			@Override
			public void onSelectMoreOptionFromQueueList(Spinner spinner, QueueSpinnerAdapter adapter,
														List<HashMap<String, Object>> queueList,
														HashMap<String, Object> selectedUrl, int id) {

				new AlertDialog.Builder(getActivity())
						.setTitle("Queue options")
						.setMessage("Load this post or delete from list?")
						.setPositiveButton(getString(R.string.action_load), (dialog, which) -> {
							String url = (String) selectedUrl.get("Url");
							if (url != null && !"".equals(url)) {
								AppLog.i(TAG, "select queue: " + url + ", id: " + id);
								updateQueueList(queueList, url, id);
								executeToCheckUrl(url);
							}
						})
						.setNegativeButton(getString(R.string.action_remove), (dialog, which) -> {
							// A count of 2 means the "Clear All" entry plus one URL, so removing
							// that URL clears the whole stored queue instead.
							if (adapter.getItemCount() == 2) { // remove all
								executeClearQueueUrls();
							} else {
								adapter.removeItem(id);
								spinner.setAdapter(adapter); // simple trick to refresh current spinner instance
							}
						})
						.create()
						.show();
			}

			@Override
			public void onSelectClearQueueList() {
				// The dialog is shown only if the activity is not finishing, avoiding a dialog on
				// a closing window.
				ActivityExtensionsKt.isActivityNotFinished(getContext(), context -> {
					showConfirmDialog(context);
					return null;
				});
			}

			private void showConfirmDialog(Context context) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getString(R.string.dialog_queue_tittle));
				builder.setMessage(getString(R.string.dialog_queue_content_clear));
				builder.setPositiveButton(R.string.button_ok, (dialog, which) -> executeClearQueueUrls());
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.show();
			}
		};

		return mPostClickListener;
	}

	/**
	 * Clears the stored queue and the header's copy, so the header row no longer shows a queue.
	 */
	private void executeClearQueueUrls() {
		SharedPref.getInstance(getContext()).clearListOfUrl();
		HistoryData firstItem = mMediaList.get(0);
		if (null != firstItem) {
			firstItem.setUrlQueueList(null);
			mAdapter.notifyItemChanged(0);
		}
	}

	/**
	 * Shown on each resume that finds queued URLs. The count is the size of the stored list,
	 * without the "Clear All" entry that initQueueList adds.
	 */
	@Override
	public void onQueueLoaded(List<HashMap<String, Object>> queueList) {
		initQueueList(queueList);
		triggerScrollTop();
		Snackbar.make(mRecyclerView, "Copied urls in queue: " + queueList.size(), Snackbar.LENGTH_LONG).show();
	}

	@Deprecated
	private void loadAllUrlsInQueue(List<HashMap<String, Object>> queueList) {
		for (int i = 0; i < queueList.size(); i++) {
			HashMap<String, Object> post = queueList.get(i);
			String url = (String) post.get("Url");
			if (url == null || "".equals(url)) {
				break;
			}
			AppLog.i(TAG, "Auto select from queue: " + url + ", id: " + i);
			updateQueueList(queueList, url, android.R.attr.id);
			executeToCheckUrl(url);
		}
	}

	/**
	 * Builds a new list for the header: a synthetic "< Clear All >" entry, marked unchecked, goes
	 * first, followed by the stored entries in their original order.
	 */
	private void initQueueList(List<HashMap<String, Object>> queueData) {
		List<HashMap<String, Object>> newQueueData = new ArrayList<>();
		HashMap<String, Object> post = new HashMap<>();
		post.put("Url", "< Clear All >");
		post.put("Checked", false);
		newQueueData.add(0, post);
		for (HashMap<String, Object> item : queueData) {
			newQueueData.add(item);
		}
		// get first item and update new queue list
		HistoryData firstItem = mMediaList.get(0);
		if (null != firstItem) {
			firstItem.setUrlQueueList(newQueueData);
			mAdapter.notifyItemChanged(0);
		}
	}

	/**
	 * Ignores a null list or an id past the end. Otherwise the entry is marked checked both in
	 * memory and in stored preferences, so it shows as used next time, and the header shows the
	 * selected URL with the updated list.
	 */
	private void updateQueueList(List<HashMap<String, Object>> queueList, String selectedUrl, int selectedId) {
		if (queueList == null) {
			AppLog.e(TAG, "queue list is null");
			return;
		}

		if (selectedId >= queueList.size()) {
			AppLog.e(TAG, selectedId + "id is out of queue size | " + queueList.size());
			return;
		}

		HashMap<String, Object> post = queueList.get(selectedId);
		if (post == null) {
			AppLog.e(TAG, "queue list at id is null " + selectedId);
			return;
		}
		post.put("Checked", true);
		SharedPref.getInstance(getContext()).updateUrlInList(selectedUrl, true); // update to use next time later

		// get first item and update new queue list
		HistoryData firstItem = mMediaList.get(0);
		if (null != firstItem) {
			firstItem.setPostUrl(selectedUrl);
			firstItem.setUrlQueueList(queueList);
			mAdapter.notifyItemChanged(0);
		}
	}

	/**
	 * The kind of save is recorded before the permission check. When permission is already
	 * granted, the save starts at once; otherwise the position is kept for
	 * executeToSaveAfterPermissionGrant.
	 */
	public void onDownloadImage(int pos) {
		mIsDownloadingImage = true;
		if (PermissionsUtils.checkAndRequest(getActivity()
				, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1
				, getString(R.string.permission_why_dialog_message), null)) {
			executeToSaveImage(pos);
		} else {
			mPositionTobeSavedAfterGranted = pos;
		}
	}

	/**
	 * Video saves need a network connection before anything else; image saves are not checked
	 * here.
	 */
	public void onDownloadVideo(int pos) {
		if (!Utils.isNetworkAvailable(getContext())) {
			Snackbar.make(mRecyclerView, getString(R.string.internet_fail), Snackbar.LENGTH_SHORT).show();
			return;
		}

		mIsDownloadingImage = false;
		if (PermissionsUtils.checkAndRequest(getActivity()
				, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1
				, getString(R.string.permission_why_dialog_message), null)) {
			executeToSaveVideo(pos);
		} else {
			mPositionTobeSavedAfterGranted = pos;
		}
	}

	/**
	 * A saved item is shared with a caption built from the post URL, the owner's username and the
	 * account stored in preferences. If any of those is missing, a shorter caption without the
	 * owner is used. An unsaved item gets a snackbar whose save action sets the sharing flag, so
	 * the completed save leads back here.
	 */
	private void shareWithOtherApps(int pos) {
		if (mMediaList == null || mMediaList.size() - 1 < pos)
			return;

		mListener.onIncreaseClickCounter(6, false);

		String shareFilePath = mMediaList.get(pos).getDownloadedPath();
		if (shareFilePath != null && !"".equals(shareFilePath)) {
			try {
				String shareText = String.format("%s\nRepost from @%s \nvia @%s #igetter"
						, mMediaList.get(pos).getPostUrl()
						, mMediaList.get(pos).getInstaMedia().getOwner().getUsername()
						, SharedPref.getInstance(getContext()).getIGetterAccount());
				ActivityUtils.repostToInstagram(getContext(), shareFilePath, shareText);
			} catch (NullPointerException error) {
				error.printStackTrace();
				CrashlyticsHelper.report(TAG, "shareWithOtherApps", error.toString());
				String shareText = String.format("Repost via @%s #igetter"
						, SharedPref.getInstance(getContext()).getIGetterAccount());
				ActivityUtils.repostToInstagram(getContext(), shareFilePath, shareText);
			}
		} else {
			Snackbar.make(mRecyclerView, getString(R.string.snackbar_share_must_download_first), Snackbar.LENGTH_LONG)
					.setAction(R.string.action_save, view -> {
						mIsSharingInProgress = true;
						if (mMediaList.get(pos).getInstaMedia().isVideo()) {
							onDownloadVideo(pos);
						} else {
							onDownloadImage(pos);
						}
					}).show();
		}

	}

	/**
	 * Position 0 is the header and is rejected; negative values are rejected too.
	 */
	private void executeToSaveVideo(final int pos) {
		if (pos <= 0) {
			return;
		}

		HistoryData data = mMediaList.get(pos);
		if (data == null) {
			AppLog.e(TAG, "null with pos = " + pos);
			return;
		}
		mCurrentSavingMedia = data;
		askLocationToSaveVideo(pos, data);
	}

	/**
	 * A Gson round trip makes a copy, so zeroing the dimensions and swapping in the profile
	 * picture URL never change the row shown in the list. Each dimension is cleared in its own try
	 * so that missing dimensions do not stop the save.
	 */
	private void executeToSaveProfile(final int pos, String profileUrl) {
		AppLog.i(TAG, "executeToSaveProfile " + profileUrl);
		if (mMediaList == null || pos >= mMediaList.size())
			return;

		HistoryData data = mMediaList.get(pos);
		if (data == null) {
			AppLog.e(TAG, "null with pos = " + pos);
			return;
		}
		Gson gson = new Gson();
		String json = gson.toJson(data);
		HistoryData photo = gson.fromJson(json, HistoryData.class);

		try {
			photo.getInstaMedia().getDimensions().setWidth(0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			photo.getInstaMedia().getDimensions().setHeight(0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			photo.getInstaMedia().setImageUrl(profileUrl);
			photo.getInstaMedia().setIsVideo(false);
			photo.setIsVideo(false);
			askLocationToSaveProfile(pos, photo);
		} catch (NullPointerException e) {
			e.printStackTrace();
			AppLog.e(TAG, "Failed to start saving profile image");
		}
	}

	private void executeToSaveImage(final int pos) {
		if (mMediaList == null || pos >= mMediaList.size())
			return;

		HistoryData data = mMediaList.get(pos);
		if (data == null) {
			AppLog.e(TAG, "null with pos = " + pos);
			return;
		}

		askLocationToSaveImage(pos, data);
	}

	/**
	 * The picker is started through the host activity with this request code; the chosen folder
	 * and name come back to onActivityResult.
	 */
	private void askLocationToSaveImage(final int pos, HistoryData photoObj) {
		mCurrentSavingMedia = photoObj;
		Intent data = setIntentValues(pos, photoObj);
		data.putExtra("BUNDLE_FILE_EXTENSION", EXT_IMAGE);
		data.putExtra("BUNDLE_DIALOG_TITLE", "Saving image");
		getActivity().startActivityForResult(data, REQUEST_CODE_CHOOSE_IMAGE_FILE_PATH);
	}

	private void askLocationToSaveProfile(final int pos, HistoryData photoObj) {
		mCurrentSavingMedia = photoObj;
		Intent data = setIntentValues(pos, photoObj);
		data.putExtra("BUNDLE_FILE_EXTENSION", EXT_IMAGE);
		data.putExtra("BUNDLE_DIALOG_TITLE", "Saving profile image");
		getActivity().startActivityForResult(data, REQUEST_CODE_CHOOSE_PROFILE_FILE_PATH);
	}

	private void askLocationToSaveVideo(final int pos, HistoryData videoObj) {
		Intent data = setIntentValues(pos, videoObj);
		data.putExtra("BUNDLE_FILE_EXTENSION", EXT_VIDEO);
		data.putExtra("BUNDLE_DIALOG_TITLE", "Saving video");
		getActivity().startActivityForResult(data, REQUEST_CODE_CHOOSE_VIDEO_FILE_PATH);

	}

	/**
	 * Prepares the picker intent. The default file name is the owner's username, or the app name
	 * when the owner is missing, followed by a readable timestamp. The default folder is the last
	 * stored folder, or the "InstaDownloader" folder when none is stored. The row position travels
	 * with the intent and comes back as the saving index.
	 */
	private Intent setIntentValues(int pos, HistoryData videoObj) {
		mCurrentSavingMedia = videoObj;
		String username = getString(R.string.app_name);
		try {
			username = videoObj.getInstaMedia().getOwner().getUsername();
		} catch (NullPointerException error) {
			error.printStackTrace();
			CrashlyticsHelper.report(TAG, "[Solved] askLocationToSaveVideo, with username = " + username,
					error.getMessage());
		}
		Intent data = new Intent(getActivity(), SaveFileDialogActivity.class);
		data.putExtra("BUNDLE_PATH_REMMBER", false);
		data.putExtra("BUNDLE_SAVING_INDEX", pos);
		data.putExtra("BUNDLE_FILE_NAME", username + Utils.getCurrentReadableTime());
		String lastPathStorage = SharedPref.getInstance(getContext()).getPathStorage();
		data.putExtra("BUNDLE_FOLDER_PATH",
				lastPathStorage == null || lastPathStorage.isEmpty() ?
						FileUtils.getAbsoluteFolderPath("InstaDownloader")
						: lastPathStorage);
		return data;
	}

	@Override
	public void inProgressSavingImage() {
		AppLog.i(TAG, "start to save image");
	}

	@Override
	public void inProgressSavingVideo() {
		AppLog.i(TAG, "start to save video");
	}

	/**
	 * Clears the sharing flag so a later unrelated save does not open the share flow.
	 */
	@Override
	public void onSavingImageError(SavingObject savingObject, String message) {
		Snackbar.make(mRecyclerView, String.format(getString(R.string.download_failed_message)
				, message), Snackbar.LENGTH_LONG).show();
		mIsSharingInProgress = false;
		onHideLoading();
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * The host records the download and the gallery is told about the file first. The row is
	 * updated only when the saving index is still inside the list. In that case either the pending
	 * share runs or an "open" snackbar is offered, and the click counter is only increased then.
	 */
	@Override
	public void onSavingImageDone(SavingObject savingObject) {
		String saveLocalPath = savingObject.getSavedPath();
		mListener.onTriggerAddingDownloadToList(savingObject.getCurrentSavingMedia(), saveLocalPath);

		// send local
		addFileToProviderGallery(saveLocalPath);

		int savingIndex = savingObject.getIndexInList();
		if (savingIndex >= 0 && savingIndex < mMediaList.size()) {
			mMediaList.get(savingIndex).setDownloadedPath(saveLocalPath);
			mAdapter.notifyItemChanged(savingIndex);
			if (mIsSharingInProgress) {
				mIsSharingInProgress = false;
				shareWithOtherApps(savingIndex);
			} else {
				Snackbar.make(mRecyclerView, getActivity().getResources().getString(R.string.save_image_successful),
						Snackbar.LENGTH_LONG).setAction(getString(R.string.action_open), view -> {
					mListener.onIncreaseClickCounter(4, false);
					SharedPref.getInstance(getContext()).setOnResumeButStillInapp(true);
					Intent i = new Intent(getActivity(), ZoomableImageActivity.class);
					i.putExtra("image_uri", saveLocalPath);
					getActivity().startActivity(i);
				}).show();
			}
			mSwipeRefreshLayout.setRefreshing(false);
			mListener.onIncreaseClickCounter(1, true);
		}
	}

	/**
	 * The profile save works on a copy, so no row is updated; the host record, gallery scan and
	 * "open" snackbar are the only effects.
	 */
	@Override
	public void onSavingProfileDone(SavingObject savingObject) {
		String saveLocalPath = savingObject.getSavedPath();

		mListener.onTriggerAddingDownloadToList(savingObject.getCurrentSavingMedia(), saveLocalPath);

		// send local
		addFileToProviderGallery(saveLocalPath);

		Snackbar.make(mRecyclerView, getActivity().getResources().getString(R.string.save_image_successful),
				Snackbar.LENGTH_LONG).setAction(getString(R.string.action_open), view -> {
			mListener.onIncreaseClickCounter(4, false);
			SharedPref.getInstance(getContext()).setOnResumeButStillInapp(true);
			Intent i = new Intent(getActivity(), ZoomableImageActivity.class);
			i.putExtra("image_uri", saveLocalPath);
			getActivity().startActivity(i);
		}).show();
		mListener.onIncreaseClickCounter(1, true);
	}

	@Override
	public void onSavingProfileError(SavingObject savingObject, String message) {
		Snackbar.make(mRecyclerView, "Failed to save profile (" + message + ")",
				Snackbar.LENGTH_LONG).show();
	}

	/**
	 * A stored scan method of 0 sends the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with a file
	 * Uri; any other value uses SingleMediaScanner.
	 */
	private void addFileToProviderGallery(String saveLocalPath) {
		// make the saved file visible in the gallery
		if (SharedPref.getInstance(getContext()).getMethodScanGallery() == 0) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(saveLocalPath);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			getActivity().sendBroadcast(intent);
		} else {
			SingleMediaScanner singleMediaScanner = new SingleMediaScanner(null);
			singleMediaScanner.scan(getContext(), saveLocalPath);
		}
	}

	/**
	 * The row's progress is set to 0, then onUpdatingSavingVideo runs while the map entry still
	 * exists and writes -1 over it for rows above 0. Only after that are the background record and
	 * the map entry removed. A message equal to the path-storage error gets an action that resets
	 * the folder to the default.
	 */
	@Override
	public void onSavingVideoError(SavingObject savingObject, String message) {
		mIsSharingInProgress = false;
		if (null != savingObject) {
			if (savingObject.getIndexInList() < mMediaList.size()) {
				mMediaList.get(savingObject.getIndexInList()).setDownloadProgress(0);
			}
			onUpdatingSavingVideo(savingObject.getDownloadUrl().replace("http:", "https:"), -1, 0);
			DownloadBackgroundDataInteractor.delete(getActivity(), savingObject.getSavedPath());
			mDownloadingProgressMap.remove(savingObject.getDownloadUrl().replace("http:", "https:"));
		}
		Utils.printMapKeys(mDownloadingProgressMap);
		mSwipeRefreshLayout.setRefreshing(false);

		// solve download path storage
		if (getString(R.string.download_failed_error_path_storage).equals(message)) {
			Snackbar.make(mRecyclerView, String.format(getString(R.string.download_failed_message), message), Snackbar.LENGTH_LONG)
					.setAction(R.string.download_failed_error_fix, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setDownloadFolderToDefault();
						}

						private void setDownloadFolderToDefault() {
							SharedPref.getInstance(getContext()).setPathStorage(FileUtils.getAbsoluteFolderPath("InstaDownloader"));
							Snackbar.make(mRecyclerView, R.string.download_failed_retry, Snackbar.LENGTH_LONG).show();
						}
					}).show();
		} else {
			Snackbar.make(mRecyclerView, String.format(getString(R.string.download_failed_message), message), Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * The URL is rewritten to its https: form before the lookup, matching how the map is keyed.
	 * Progress is written only for rows above the header and inside the list, and the progress
	 * value is passed as an adapter payload for a partial redraw.
	 */
	@Override
	public void onUpdatingSavingVideo(String downloadUrl, int progress, int total) {
		AppLog.i(TAG, "onUpdatingSavingVideo " + progress + "% of " + total);
		if (null == mDownloadingProgressMap) {
			AppLog.e(TAG, "why mDownloadMap null with " + downloadUrl);
			return;
		}
		AppLog.i(TAG, "mDownloadingProgressMap size: " + mDownloadingProgressMap.size());
		Utils.printMapKeys(mDownloadingProgressMap);
		SavingObject savingObject = mDownloadingProgressMap.get(downloadUrl.replace("http:", "https:"));
		if (null != savingObject) {
			if (savingObject.getIndexInList() > 0 && savingObject.getIndexInList() < mMediaList.size()) {
				AppLog.i(TAG, "progress " + progress);
				mMediaList.get(savingObject.getIndexInList()).setDownloadProgress(progress);
				mAdapter.notifyItemChanged(savingObject.getIndexInList(), progress);// update with payload
			}
		} else {
			AppLog.e(TAG, "not found downloadingPos from mDownloadingProgressMap");
		}
	}

	/**
	 * A null argument happens when updateUiDownloadDone finds no map entry for the URL. An index
	 * past the end of the list stops here with only the host record and gallery scan done.
	 */
	@Override
	public void onSavingVideoDone(SavingObject savingObject) {
		if (savingObject == null) {
			AppLog.d(TAG, "onSavingVideoDone savingObj is null");
			return;
		}
		String saveLocalPath = savingObject.getSavedPath();
		int savingIndex = savingObject.getIndexInList();

		mListener.onTriggerAddingDownloadToList(savingObject.getCurrentSavingMedia(), saveLocalPath);

		// send local
		addFileToProviderGallery(saveLocalPath);

		// video layout
		if (savingIndex >= mMediaList.size()) {
			mSwipeRefreshLayout.setRefreshing(false);
			return;
		}
		mMediaList.get(savingIndex).setDownloadedPath(saveLocalPath);
		mAdapter.notifyItemChanged(savingIndex);
		if (mIsSharingInProgress) {
			mIsSharingInProgress = false;
			shareWithOtherApps(savingIndex);
			mListener.onIncreaseClickCounter(5, false);
		} else {
			Snackbar.make(mRecyclerView, getActivity().getResources().getString(R.string.save_video_successful),
					Snackbar.LENGTH_LONG).setAction(getString(R.string.action_open), view -> {
				mListener.onIncreaseClickCounter(3, false);
				SharedPref.getInstance(getContext()).setOnResumeButStillInapp(true);
				ActivityUtils.openExoPlayer(getActivity(), saveLocalPath);
			}).show();
			mListener.onIncreaseClickCounter(0, true);
		}
		// remove to remove used downloading data
		DownloadBackgroundDataInteractor.delete(getActivity(), saveLocalPath);
		mDownloadingProgressMap.remove(savingObject.getDownloadUrl().replace("http:", "https:"));
		Utils.printMapKeys(mDownloadingProgressMap);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Called after the storage permission is granted. It resumes whichever kind of save was
	 * requested, then resets the position so a repeat call does nothing.
	 */
	public void executeToSaveAfterPermissionGrant() {
		if (mPositionTobeSavedAfterGranted <= -1) {
			AppLog.e(TAG, "executeToSaveAfterPermissionGrant, but mPositionTobeSavedAfterGranted is "
					+ mPositionTobeSavedAfterGranted);
			return;
		}

		if (mIsDownloadingImage) {
			executeToSaveImage(mPositionTobeSavedAfterGranted);
		} else {
			executeToSaveVideo(mPositionTobeSavedAfterGranted);
		}
		mPositionTobeSavedAfterGranted = -1;
	}

	/**
	 * Only RESULT_OK results are used. The save path joins the folder, a separator if one is
	 * missing, the file name and the extension. For example, "/x/InstaDownloader" with "name" and
	 * ".jpg" gives "/x/InstaDownloader/name.jpg". The image/video flag of the SavingObject comes
	 * from comparing the extension with EXT_IMAGE.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.i(TAG, "onActivityResult: " + requestCode + "/" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			String folderPathInput, fileNameInput, downloadSavePath, fileExtension;
			int savingIndex;
			if (requestCode == REQUEST_CODE_CHOOSE_IMAGE_FILE_PATH
					|| requestCode == REQUEST_CODE_CHOOSE_VIDEO_FILE_PATH) {
				try {
					Bundle bundle = data.getExtras();
					savingIndex = bundle.getInt("BUNDLE_SAVING_INDEX");
					folderPathInput = bundle.getString("BUNDLE_FOLDER_PATH");
					fileNameInput = bundle.getString("BUNDLE_FILE_NAME");
					fileExtension = bundle.getString("BUNDLE_FILE_EXTENSION");
					boolean isRemember = bundle.getBoolean("BUNDLE_PATH_REMMBER");
					downloadSavePath = folderPathInput + (folderPathInput.endsWith(File.separator) ? "" : File.separator)
							+ fileNameInput + fileExtension;

					// mCurrentSavingMedia is whatever the picker was opened for. If it is null,
					// for instance after the fragment has been recreated, the NullPointerException
					// handler below shows a refetch message.
					mCurrentSavingMedia.setDownloadedPath(downloadSavePath);

					SavingObject savingObject = new SavingObject(savingIndex, EXT_IMAGE.equalsIgnoreCase(fileExtension)
							, downloadSavePath, folderPathInput, fileNameInput + fileExtension, mCurrentSavingMedia);
					AppLog.i(TAG, "folder: " + folderPathInput);
					AppLog.i(TAG, "file: " + fileNameInput);
					AppLog.i(TAG, "path: " + downloadSavePath);
					AppLog.i(TAG, "id: " + savingIndex);
					AppLog.i(TAG, "urlToSave: " + savingObject.getDownloadUrl());
					AppLog.i(TAG, "remember: " + isRemember);
					// Only a remembered folder is stored, and it becomes the default that
					// setIntentValues offers next time.
					if (isRemember) {
						SharedPref.getInstance(getContext()).setPathStorage(folderPathInput);
					}
					if (requestCode == REQUEST_CODE_CHOOSE_IMAGE_FILE_PATH) {
						getDownloadPresenter().saveImage(savingObject);
					} else {
						executeMultiDownloadVideo(savingObject);
					}
				} catch (NullPointerException error) {
					error.printStackTrace();
					CrashlyticsHelper.report(TAG, "onActivityResult [mCurrentSavingMedia why null?]", error.toString());
					Toast.makeText(getContext(), "Resource not found, please fetch URL again. Thanks!", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == REQUEST_CODE_CHOOSE_PROFILE_FILE_PATH) {
				Bundle bundle = data.getExtras();
				savingIndex = bundle.getInt("BUNDLE_SAVING_INDEX");
				folderPathInput = bundle.getString("BUNDLE_FOLDER_PATH");
				fileNameInput = bundle.getString("BUNDLE_FILE_NAME");
				fileExtension = bundle.getString("BUNDLE_FILE_EXTENSION");
				boolean isRemember = bundle.getBoolean("BUNDLE_PATH_REMMBER");
				downloadSavePath = folderPathInput + (folderPathInput.endsWith(File.separator) ? "" : File.separator)
						+ fileNameInput + fileExtension;

				mCurrentSavingMedia.setDownloadedPath(downloadSavePath);
				SavingObject savingObject = new SavingObject(savingIndex, EXT_IMAGE.equalsIgnoreCase(fileExtension),
						downloadSavePath, folderPathInput, fileNameInput + fileExtension, mCurrentSavingMedia);

				if (isRemember) {
					SharedPref.getInstance(getContext()).setPathStorage(folderPathInput);
				}

				getDownloadPresenter().saveImageProfile(savingObject);
			}
		} else if (requestCode == 0) {
			AppLog.i(TAG, requestCode + "error, use first value");
		} else if (requestCode == 1) {
			AppLog.i(TAG, requestCode + "use first values");
		}
	}


	private void executeMultiDownloadVideo(SavingObject savingObject) {
		// The downloader gets the URL rewritten to http, while the progress map below is keyed by
		// its https form, which the event handlers convert back to before looking it up.
		DownloadFile downloadFile = new DownloadFile(
				savingObject.getDownloadUrl().replace("https:", "http:"),
				savingObject.getSavedPath(),
				savingObject.getFileNameWithExt(),
				savingObject.getDownloadUrl().replace("https:", "http:"),
				"image cache path",
				0,
				String.valueOf(System.currentTimeMillis() / 1000) // timestamp in seconds
		);
		// Nothing is tracked unless the manager accepts the download. The map entry is added
		// before the service starts, so the first progress events can find it. Progress 1 is shown
		// at once, and the save is also written to the background list.
		boolean isDownloadAdded = DownloadFileManager.getInstance(getContext()).addDownloadToList(downloadFile);

		if (isDownloadAdded) {
			mDownloadingProgressMap.put(savingObject.getDownloadUrl().replace("http:", "https:"), savingObject);
			Utils.printMapKeys(mDownloadingProgressMap);
			DownloadFileManager.getInstance(getContext()).startDownloadService(downloadFile.getUrl());
			onUpdatingSavingVideo(savingObject.getDownloadUrl().replace("http:", "https:"), 1, 0);
			DownloadBackgroundDataInteractor.insertHistoryDataToBackgroundList(getContext(), savingObject);
			AppLog.d(TAG, "OK inserted download item to background list");
		} else {
			Snackbar.make(mRecyclerView, "Failed to start download", Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Download events reach this fragment only between onStart and onStop; events posted while it
	 * is stopped are not delivered here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Runs on the main thread. It maps each download status to a handler: 0 is progress, 1 is
	 * done, 2 and 4 are pause, 3 is start, and 5 only shows a toast. Each negative status attaches
	 * its own error message before going to updateUiError.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final OnDownloadProgressUpdateEvent event) {
		AppLog.i(TAG, "returnBroadcastCode: " + event.getDownloadStatus());
		switch (event.getDownloadStatus()) {
			case 0:
				updateUiNewProgress(event);
				break;
			case -1:
				updateUiError(event.setMessage(getString(R.string.download_failed_error)));
				break;
			case -2:
				updateUiError(event.setMessage(getString(R.string.download_failed_error_invalid_storage)));
				break;
			case -4:
				// The path-storage message set here is the one onSavingVideoError compares against
				// to offer resetting the download folder.
				updateUiError(event.setMessage(getString(R.string.download_failed_error_path_storage)));
				break;
			case -3:
				updateUiError(event.setMessage(getString(R.string.download_failed_error_network_error)));
				break;
			case 1:
				updateUiDownloadDone(event);
				break;
			case 2:
			case 4:
				updateUiPauseDownload(event);
				break;
			case 3:
				updateUiStartProgress(event);
				break;
			case 5:
				Toast.makeText(getContext(), "Continuing download ...", Toast.LENGTH_SHORT).show();
				break;
			default:
				AppLog.e(TAG, "Undefined @DownloadStatus");
				break;
		}
	}

	/**
	 * Only checks that the runnable exists and logs; pausing changes nothing on screen.
	 */
	private void updateUiPauseDownload(OnDownloadProgressUpdateEvent event) {
		DownloadRunnable thread = event.getDownloadRunnable();
		if (thread == null) {
			AppLog.e(TAG, "updateUiPauseDownload thread null");
			return;
		}
		AppLog.i(TAG, "This feature will be update later updateUiPauseDownload");
	}

	private void updateUiDownloadDone(OnDownloadProgressUpdateEvent event) {
		DownloadRunnable thread = event.getDownloadRunnable();
		if (thread == null) {
			AppLog.e(TAG, "updateUiDownloadDone thread null");
			return;
		}
		// The runnable's URL is turned back into its https: key; an unknown URL yields null, which
		// onSavingVideoDone ignores.
		onSavingVideoDone(mDownloadingProgressMap.get(thread.getUrl().replace("http:", "https:")));
	}

	private void updateUiStartProgress(OnDownloadProgressUpdateEvent event) {
		DownloadRunnable thread = event.getDownloadRunnable();
		if (thread == null) {
			AppLog.e(TAG, "updateUiStartProgress thread null");
			return;
		}
		// Start events show progress 1 and pass the download size as the total.
		onUpdatingSavingVideo(thread.getUrl().replace("http:", "https:"), 1, (int) thread.getDownloadSize());
	}

	private void updateUiNewProgress(OnDownloadProgressUpdateEvent event) {
		DownloadRunnable thread = event.getDownloadRunnable();
		if (thread == null) {
			AppLog.e(TAG, "updateUiNewProgress thread null");
			return;
		}
		// The raw runnable URL is passed on, because onUpdatingSavingVideo does the https: rewrite
		// itself.
		onUpdatingSavingVideo(thread.getUrl(), (int) thread.getDownloadPercent(), (int) thread.getDownloadSize());
	}

	/**
	 * Uses the URL carried by the event rather than the runnable; an empty URL cannot be matched
	 * to a row and is dropped.
	 */
	private void updateUiError(OnDownloadProgressUpdateEvent event) {
		String url = event.getDownloadUrl();
		if (TextUtils.isEmpty(url)) {
			AppLog.e(TAG, "updateUiError id not found of url:" + url);
			return;
		}
		onSavingVideoError(mDownloadingProgressMap.get(url.replace("http:", "https:")), event.getMessage());
	}

	/**
	 * Moves every download whose row is at or after the insertion point one row down. For example,
	 * downloads on rows 1 and 3 with an insert at 1 become rows 2 and 4.
	 */
	private void updateSavingIndexInListCaseAdd(int addingPosition) {
		if (mDownloadingProgressMap == null || mDownloadingProgressMap.size() == 0) {
			return;
		}

		Set<String> keys = mDownloadingProgressMap.keySet();
		for (String url : keys) {
			SavingObject savingObject = mDownloadingProgressMap.get(url);
			AppLog.i(TAG, savingObject.getIndexInList() + " before");
			int indexInList = savingObject.getIndexInList();
			if (indexInList >= addingPosition) {
				savingObject.setIndexInList(++indexInList);
			}
		}

		// log for debug
		for (String url : keys) {
			SavingObject savingObject = mDownloadingProgressMap.get(url);
			AppLog.i(TAG, savingObject.getIndexInList() + " after");
		}
	}

	/**
	 * Only rows strictly after the deleted one move up. For example, with row 2 deleted, a
	 * download on row 4 becomes 3 and one on row 1 stays at 1.
	 */
	private void updateSavingIndexInListCaseRemove(int deletingPosition) {
		if (mDownloadingProgressMap == null || mDownloadingProgressMap.size() == 0) {
			return;
		}

		for (String url : mDownloadingProgressMap.keySet()) {
			SavingObject savingObject = mDownloadingProgressMap.get(url);
			int indexInList = savingObject.getIndexInList();
			if (indexInList > deletingPosition) {
				savingObject.setIndexInList(--indexInList);
			}
		}
	}

	/**
	 * Blocks deletion of any row that a video download still points at.
	 */
	private boolean isItemInProgressOfDownload(int position) {
		if (mDownloadingProgressMap == null || mDownloadingProgressMap.size() == 0) {
			return false;
		}

		for (String url : mDownloadingProgressMap.keySet()) {
			SavingObject savingObject = mDownloadingProgressMap.get(url);
			if (null != savingObject) {
				if (savingObject.getIndexInList() == position) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onGettingProfile(int position, String profileUrl) {
	}

	@Override
	public void onCheckUrlSuccess(int position, User user) {
		if (mMediaList == null || mAdapter == null
				|| mMediaList.isEmpty() || position >= mMediaList.size()) {
			return;
		}

		hideWebView();
		mMediaList.get(position).setProfileUser(user);
		mAdapter.notifyItemChanged(position);
	}

	@Override
	public void onGetProfileFailed(int position, Throwable throwable) {
	}

	@Override
	public void onQueueNoData() {
		// ignore it
	}

	@Override
	public boolean isWebViewVisible() {
		return null != mWebView && mWebView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void hideWebView() {
		updateWebViewVisibility(View.GONE, true);
	}

	@Override
	public void signOutWebView() {
		// The sign-out dialog appears only while the activity is not finishing, and only OK clears
		// the cookies.
		ActivityExtensionsKt.isActivityNotFinished(getContext(), context -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getString(R.string.dialog_signout_title));
			builder.setMessage(getString(R.string.dialog_signout_content));
			builder.setPositiveButton(R.string.button_ok, (dialog, which) -> clearWebViewCache());
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.show();
			return null;
		});
	}

	/**
	 * API 22 and later remove every cookie and flush them to storage. Older versions do the same
	 * through CookieSyncManager, including session cookies, then sync.
	 */
	public void clearWebViewCache() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getContext());
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	/**
	 * The bridge's stored result is reset first, so the next processHTML call parses this page
	 * instead of returning early. The load is posted to the WebView's own queue.
	 */
	private void fetchUrlWithWebBrowser(String url) {
		if (mWebView == null) {
			return;
		}

		if (mMyJavaScriptInterface != null) {
			mMyJavaScriptInterface.resetData();
		}

		mListener.onShowLoading();
		AppLog.i("webview Ig", url);
		mWebView.post(() -> mWebView.loadUrl(url));
	}

	private class MyJavaScriptInterface {

		/**
		 * Limits the login snackbar to two showings per bridge instance: counts 0 and 1 pass the
		 * check, and after that it stays hidden.
		 */
		private int countSnackBar = 0;
		/**
		 * Parsed result of the current page; non-null means the page has been handled.
		 * fetchUrlWithWebBrowser clears it through resetData.
		 */
		private IG_3_Graphql graphql;

		MyJavaScriptInterface() {

		}

		public void resetData() {
			graphql = null;
		}

		@JavascriptInterface
		public void processHTML(final String html) {
			// With no activity there is no UI thread to post to, so the fetch is reported as a
			// resource-not-found error.
			if (getActivity() == null) {
				onHideLoading();
				onCheckUrlError(FetcherError.ERR_103_RESOURCE_NOT_FOUND.toString());
				return;
			}

			if (graphql != null) {
				onHideLoading();
				return;
			}

			getActivity().runOnUiThread(() -> {
				// A call posted before an earlier one for this load found the post has nothing left
				// to add.
				if (graphql != null) {
					return;
				}
				updateWebViewVisibility(View.GONE, false);
				AppLog.e("webview Ig", "MyJavaScriptInterface raw:\n" + html);
				// Tries each configured pattern in order and stops at the first that yields data.
				// "shared_data" and "additional_data" choose the parser; other class names are
				// logged and skipped.
				for (FilterPattern filterPattern : mParsedPatternConfig.getFilterPatterns()) {
					if ("shared_data".equalsIgnoreCase(filterPattern.getClassName())) {
						graphql = parseSharedDataForGraphql(html, filterPattern);
					} else if ("additional_data".equalsIgnoreCase(filterPattern.getClassName())) {
						graphql = parseAdditionalDataForGraphql(html, filterPattern);
					} else {
						AppLog.w("webview Ig", "unknown filterPattern.getClassName() " + filterPattern.getClassName());
					}
					if (graphql != null) {
						AppLog.w("webview Ig", "found parseDataForGraphql");
						onGetResult(graphql);
						onHideLoading();
						return;
					}
				}

				// No pattern matched, so the WebView is shown to the user with the host notified,
				// and the login snackbar is raised.
				onHideLoading();

				mWebView.post(() -> updateWebViewVisibility(View.VISIBLE, true));

				if (countSnackBar <= 1) {
					countSnackBar += 1;
					try {
						mLoginSnackBar = Snackbar
								.make(mRecyclerView, getString(R.string.login_toast_1_times), Snackbar.LENGTH_INDEFINITE)
								.setAction(getString(R.string.button_ok), view -> {
								});
						mLoginSnackBar.show();
					} catch (IllegalStateException error) {
						error.printStackTrace();
					}
				}
			});
		}

		/**
		 * The matched text is parsed directly as IG_2_PostPage. Malformed JSON or a null parse
		 * result gives null, and the next pattern is tried.
		 */
		private IG_3_Graphql parseAdditionalDataForGraphql(String html, FilterPattern filterPattern) {
			String jsonStr = findString(html, filterPattern.getPattern(), filterPattern.getMatchId());
			AppLog.w("webview Ig", "MyJavaScriptInterface parseAdditionalDataForGraphql " + jsonStr);
			try {
				Gson gson = new Gson();
				IG_2_PostPage mediaJsonObj = gson.fromJson(jsonStr, IG_2_PostPage.class);
				if (mediaJsonObj != null) {
					return mediaJsonObj.getGraphql();
				}
			} catch (JsonSyntaxException error) {
				error.printStackTrace();
			}
			return null;
		}

		/**
		 * The matched JSON is parsed as IGMediaJsonObj, and the graphql of the first post page is
		 * returned. A missing entry data or post page, or malformed JSON, gives null.
		 */
		private IG_3_Graphql parseSharedDataForGraphql(String html, FilterPattern filterPattern) {
			String jsonStr = findString(html, filterPattern.getPattern(), filterPattern.getMatchId());
			AppLog.w("webview Ig", "MyJavaScriptInterface parseSharedDataForGraphql " + jsonStr);
			try {
				Gson gson = new Gson();
				IGMediaJsonObj mediaJsonObj = gson.fromJson(jsonStr, IGMediaJsonObj.class);
				if (mediaJsonObj != null && mediaJsonObj.getEntryData() != null
						&& mediaJsonObj.getEntryData().getPostPage() != null) {
					List<IG_2_PostPage> postPage = mediaJsonObj.getEntryData().getPostPage();
					if (postPage != null) {
						return postPage.get(0).getGraphql();
					}
				}
			} catch (JsonSyntaxException error) {
				error.printStackTrace();
			}
			return null;
		}

		/**
		 * DOTALL lets "." match across the newlines in page HTML. The loop keeps overwriting the
		 * result, so the last match's group is returned; for example, two matches return the
		 * second one's group, and no match returns "".
		 */
		private String findString(String content, String pattern, int group) {
			Pattern compiledPattern = Pattern.compile(pattern, Pattern.DOTALL);
			Matcher matcher = compiledPattern.matcher(content);
			String result = "";
			while (matcher.find()) {
				result = matcher.group(group);
			}
			return result;
		}
	}

	/**
	 * A post with sidecar children becomes one media object per child. Each child gets its own id,
	 * video flag and URLs, but shares the parent's owner. A post without children is passed on as
	 * one media. Any missing piece raises a NullPointerException, which is reported as broken
	 * media information.
	 */
	public void onGetResult(IG_3_Graphql graphql) {
		AppLog.i("devlog", graphql.toString());

		IG_4_ShortcodeMedia[] media;
		try {
			IG_5_EdgeSidecarToChildren multiMedia = graphql.getMedia().getEdgeSidecarToChildren();
			if (multiMedia != null && multiMedia.getEdges() != null && multiMedia.getEdges().size() != 0) {
				media = new IG_4_ShortcodeMedia[multiMedia.getEdges().size()];
				IG_4_ShortcodeMedia ownerMedia = graphql.getMedia();
				IG_7_Node multiMediaNode;
				IG_4_ShortcodeMedia childMedia;
				for (int i = 0; i < media.length; i++) {
					multiMediaNode = multiMedia.getEdges().get(i).getNode();
					childMedia = new IG_4_ShortcodeMedia(multiMediaNode.getId(),
							multiMediaNode.isVideo(),
							multiMediaNode.getVideoUrl(),
							ownerMedia.getOwner());
					childMedia.setImageUrlManually(multiMediaNode.getImageUrl());
					media[i] = childMedia;
				}
				onCheckUrlSuccess(false, media);
			} else {
				onCheckUrlSuccess(false, graphql.getMedia());
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			onCheckUrlError(FetcherError.ERR_107_MEDIA_INFORMATION_BROKEN.toString());
		}
	}

	/**
	 * Only some callers notify the host: the initial hide in setupWebView and the hide at the
	 * start of processHTML do not. Since the login snackbar is dismissed only when hiding with the
	 * host notified, those two hides leave it on screen.
	 */
	private void updateWebViewVisibility(int visibility, boolean needToUpdateStateInActivity) {
		if (mWebView != null) {
			mWebView.setVisibility(visibility);

			// if you don't care to update its parent state
			if (mListener != null && needToUpdateStateInActivity) {
				mListener.onWebViewVisibilityChanged(visibility);
			}
		}

		// hide signout menu
		if (visibility == View.GONE && needToUpdateStateInActivity) {
			if (mLoginSnackBar != null) {
				mLoginSnackBar.dismiss();
			}
		}
	}


}
