/*
 * Shows the locally stored download history as a two-column staggered grid and routes each item
 * action to presenters or to the hosting activity. refreshList either asks the host to sync older
 * data, when a SharedPref flag says that has not happened, or asks StoragePresenterImpl to load
 * the full storage. The presenter answers through the StorageContract.View callbacks, which post
 * to the UI thread and keep mDownloadList and the adapter in step. An empty load starts a one-time
 * DataSyncPresenterImpl sync, whose success calls refreshList again. A banner container is shown
 * or hidden by list contents and scroll direction, and the host must implement
 * FragmentListener.StorageFragmentListener or onAttach throws.
 */
package lab.yahami.igetter.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import lab.yahami.igetter.R;
import lab.yahami.igetter.adapter.storage.StorageListAdapter;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.def.DelegateAction;
import lab.yahami.igetter.features.imageviewer.ZoomableImageActivity;
import lab.yahami.igetter.features.sync_old_data.DataSyncContract;
import lab.yahami.igetter.features.sync_old_data.DataSyncPresenterImpl;
import lab.yahami.igetter.mvp.storage.StorageContract;
import lab.yahami.igetter.mvp.storage.StoragePresenterImpl;
import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper;
import lab.yahami.igetter.utils.ActivityUtils;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;
import lab.yahami.utils.SharedPref;

/**
 * Acts as the view for two presenters, the storage one and the old-data sync one, and holds the
 * click callbacks it hands to the list adapter.
 */
public class StorageFragment extends Fragment implements StorageContract.View, DataSyncContract.View, MenuItem.OnMenuItemClickListener {

    private static final String TAG = StorageFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so refreshList and the click callbacks that use it
     * expect the fragment to be attached.
     */
    private FragmentListener.StorageFragmentListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private StorageListAdapter mAdapter;

    //============ ADS ================
    LinearLayout mAdViewLayout;
    /**
     * Created once on the first call to loadAdsBanner and released and nulled in onDestroy.
     */
    private AdView mAdView;
    /**
     * Builder kept across calls so its test devices are registered only once.
     */
    private AdRequest.Builder mAdRequest;
    /**
     * Set by the ad listener after a successful load, after which loadAdsBanner stops requesting
     * ads.
     */
    private boolean mAdLoaded = false;

    //================= new added media
    private StoragePresenterImpl mStoragePresenter;
    /**
     * Set when a new download is inserted at the top and consumed by
     * triggerStorageScrollTopWhenNewAdded, so the list scrolls up once per addition.
     */
    private boolean mFlagNewAdded = false;

    //=== sync old version data ===
    private DataSyncPresenterImpl mOldDataSyncPresenter;
    /**
     * Becomes true once a sync has ended, whether it succeeded or failed, so a later empty load
     * only stops the spinner instead of syncing again and looping.
     */
    private boolean mAlreadySyncOldIfLoadNoData = false;
    //==============================


    //media list loaded from the local database
    private List<HistoryData> mDownloadList;

    public StorageFragment() {

    }

    /**
     * Takes no arguments and puts nothing in the fragment's bundle.
     */
    public static StorageFragment newInstance() {
        StorageFragment fragment = new StorageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_history);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // A pull gesture shows the spinner and reloads; every load path turns the spinner off
        // again once it finishes.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshList();
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Two vertical columns, where items of different heights pack into whichever column is
        // shorter.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        //Prevent Refresh RecyclerView Flickering
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator)
                mRecyclerView.getItemAnimator();
        // getItemAnimator can return null or a non-simple animator; turning off change animations
        // keeps rebound items from cross-fading when a list is resubmitted.
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // The callback fields are initialised when the fragment is constructed, so they already
        // exist when the adapter is built here.
        mAdapter = new StorageListAdapter(mOnClickedOpenImage, mOnClickedOpenVideo, mOnClickOpenProfile, mOnClickedDropDown);
        mRecyclerView.setAdapter(mAdapter);

        //admob
        mAdViewLayout = view.findViewById(R.id.adViewContainer);
        // Stays hidden until a non-empty list loads and the scroll listener brings it in.
        mAdViewLayout.setVisibility(View.GONE);
        // Runs on every view creation, so returning to the fragment reloads the list.
        refreshList();
        return view;
    }

    /**
     * Until the old data has been synced, the host is asked to run that sync instead of loading,
     * so the presenter is only used after the flag is set.
     */
    public void refreshList() {
        if (!SharedPref.getInstance(getContext()).getAlreadySyncOldData()) {
            mListener.onTriggerSyncOldData();
            AppLog.i(TAG, "onTriggerSyncOldData");
        } else {
            getStoragePresenter();
            mStoragePresenter.loadFullStorage(getContext());
            AppLog.i(TAG, "loadFullStorage");
        }
    }


    /**
     * Lazily creates the presenter and reuses it until onDetach destroys it; every caller runs
     * this before touching mStoragePresenter.
     */
    private void getStoragePresenter() {
        if (mStoragePresenter == null) {
            mStoragePresenter = new StoragePresenterImpl(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive storage actions, since several callbacks
        // dereference mListener without a check.
        if (context instanceof FragmentListener.StorageFragmentListener) {
            mListener = (FragmentListener.StorageFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentListener.StorageFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        // Both presenters are destroyed and nulled, and getStoragePresenter and executeSyncOldData
        // create new ones on next use.
        super.onDetach();
        mListener = null;
        if (mStoragePresenter != null) {
            mStoragePresenter.onDestroy();
            mStoragePresenter = null;
        }
        if (mOldDataSyncPresenter != null) {
            mOldDataSyncPresenter.onDestroy();
            mOldDataSyncPresenter = null;
        }
    }

    /**
     * Either null argument is logged to both Crashlytics and the app log and the call does
     * nothing; otherwise the path is set on the media object, which is then passed to the
     * presenter.
     */
    public void addNewDownload(HistoryData media, String savedPath) {
        if (media == null) {
            CrashlyticsHelper.log(TAG + "addNewDownload failed | media is null");
            AppLog.e(TAG, "addNewDownload failed | media is null");
            return;
        }
        if (savedPath == null) {
            CrashlyticsHelper.log(TAG + "addNewDownload failed | savedPath is null");
            AppLog.e(TAG, "addNewDownload failed | savedPath is null");
            return;
        }
        getStoragePresenter();
        mStoragePresenter.addNewDownload(getContext(), media.setDownloadedPath(savedPath));
    }

    @Override
    public void onListLoadedNoData() {
        // Callbacks can arrive after the fragment has left its activity, so they stop here; the UI
        // work is posted because the presenter may call from another thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            mAdapter.submitList(null);
            mDownloadList = null;
            // The first empty load triggers the sync of older data; after any sync has ended, an
            // empty load only stops the spinner.
            if (!mAlreadySyncOldIfLoadNoData) {
                executeSyncOldData();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onLoadListError(String err) {
        // Fades the ad out if it is showing, and only shows the message while the fragment is
        // visible so no snackbar is attached to a hidden view.
        if (mAdViewLayout.getVisibility() == View.VISIBLE) {
            AnimUtils.showAnimationFadeOut(mAdViewLayout);
        }
        if (isVisible()) {
            Snackbar.make(mRecyclerView, getString(R.string.load_list_error) + err, Snackbar.LENGTH_LONG
            ).show();
        }
        CrashlyticsHelper.report(TAG, "onLoadListError()", err);
    }

    @Override
    public void onLoadingList() {
    }

    /**
     * A null or empty list leaves the adapter and mDownloadList as they were, shows a message and
     * hides the ad, using INVISIBLE so its space is kept; a non-empty list replaces both and shows
     * the ad.
     */
    @Override
    public void onLoadListSuccess(List<HistoryData> downloadList) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (downloadList == null || downloadList.size() == 0) {
                if (isVisible()) {
                    Snackbar.make(mRecyclerView, "No media has been saved", Snackbar.LENGTH_LONG
                    ).show();
                }
                if (mAdViewLayout.getVisibility() == View.VISIBLE) {
                    mAdViewLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                mDownloadList = downloadList;
                mAdapter.submitList(mDownloadList);
                mAdViewLayout.setVisibility(View.VISIBLE);
                // Scrolling down fades the ad in and scrolling up removes it from the layout. The
                // listener of an earlier load is replaced, not added to.
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // A positive dy means the content moved toward its end, and the fade-in
                        // runs only when the ad is not already visible.
                        if (dy > 0) {
                            if (mAdViewLayout.getVisibility() != View.VISIBLE)
                                AnimUtils.showAnimationFadeIn(mAdViewLayout);
                        } else if (dy < 0) {
                            mAdViewLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Runs for both the empty and the non-empty branch, so any refresh ends the spinner.
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    public void onAddDownloadSuccess(String savedPath, HistoryData insideData) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            //prevent duplicate entries for the same saved path
            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator<HistoryData> iterator = mDownloadList.iterator();
                // Removing through the iterator lets every matching entry go during one pass
                // without a ConcurrentModificationException.
                while (iterator.hasNext()) {
                    HistoryData data = iterator.next();
                    if (savedPath.equalsIgnoreCase(data.getDownloadedPath())) {
                        iterator.remove();
                    }
                }
            } else mDownloadList = new ArrayList<>();
            // New downloads go to position 0 so they show first, which is the spot
            // triggerStorageScrollTopWhenNewAdded scrolls to.
            mDownloadList.add(0, insideData);
            mAdapter.submitList(mDownloadList);
            mFlagNewAdded = true;
        });
    }

    @Override
    public void onAddDownloadError(String err) {
        // Shows the error only while the fragment is visible, and reports it in either case.
        if (isVisible()) {
            Snackbar.make(mRecyclerView, "Fail to add download " + err, Snackbar.LENGTH_LONG
            ).show();
        }
        CrashlyticsHelper.report(TAG, "onAddDownloadError", "Fail to add downnload " + err);
    }

    /**
     * Returns the index of the first entry whose path matches ignoring case, or -1 when the path
     * is null or empty, the list is empty, or the view or adapter has not been created yet.
     */
    private int findIfUrlAlreadyInList(String savedPath) {
        if (savedPath == null || "".equals(savedPath)) return -1;
        if (mDownloadList == null || mDownloadList.size() == 0 || mRecyclerView == null ||
                mAdapter == null) return -1;
        for (int i = 0; i < mDownloadList.size(); i++) {
            if (savedPath.equalsIgnoreCase(mDownloadList.get(i).getDownloadedPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDeleteDownloadSuccess(String savedPath) {
        int index = findIfUrlAlreadyInList(savedPath);
        // A path not found in the list leaves the adapter untouched.
        if (index > -1) {
            mDownloadList.remove(index);
            mAdapter.submitList(mDownloadList);
        }
        // Once the last item is deleted the ad is hidden with INVISIBLE, which keeps its space, as
        // the empty-load branch does.
        if (mDownloadList.size() == 0) {
            if (mAdViewLayout.getVisibility() == View.VISIBLE) {
                mAdViewLayout.setVisibility(View.INVISIBLE);
            }
        }
        AppLog.i(TAG, "File deleted " + savedPath);
    }

    @Override
    public void onDeleteDownloadError(String err) {
        // Unlike the other error callbacks, this one shows the message without checking whether
        // the fragment is visible.
        Snackbar.make(mRecyclerView, "Failed to delete due to " + err, Snackbar.LENGTH_LONG).show();
        CrashlyticsHelper.report(TAG, "onDeleteDownloadError", "Failed to delete due to " + err);
    }

    /**
     * Builds the AdView once and adds it to the container, returns if an ad has already loaded,
     * and otherwise sends a request built from the kept builder.
     */
    private void loadAdsBanner() {
        if (mAdView == null) {
            mAdView = new AdView(getContext());
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(Configs.ADMOB_BANNER_FRAGMENT_STORAGE[0]);
            mAdViewLayout.addView(mAdView);
        }
        if (mAdLoaded) {
            AppLog.i(TAG, "do not load causes mAdLoaded is" + mAdLoaded);
            return;
        }

        // Test devices from Configs are added only when the builder is first created; later calls
        // reuse it as it is.
        if (mAdRequest == null) {
            AppLog.i(TAG, "Ads item load new request");
            mAdRequest = new AdRequest.Builder();
            mAdRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            for (String device : Configs.TEST_DEVICES) {
                mAdRequest.addTestDevice(device);
            }
        } else {
            AppLog.i(TAG, "Ads item use old request instance");
        }
        mAdView.loadAd(mAdRequest.build());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AppLog.i(TAG, "onAdFailedToLoad error = " + i);
                // A failed load hides the container with INVISIBLE and leaves mAdLoaded false, so
                // the next call asks for an ad again.
                mAdViewLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppLog.i(TAG, "onAdLoaded banner");
                // Marking success here is what makes loadAdsBanner skip any later request.
                mAdLoaded = true;
                AnimUtils.showAnimationFadeIn(mAdViewLayout);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the view after destroy means a later loadAdsBanner would build a new one.
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }


    public void triggerStorageFab() {
        triggerScrollTop();
    }

    /**
     * Scrolls only if a download was added since the last call, then clears the flag so repeated
     * calls do not keep jumping to the top.
     */
    public void triggerStorageScrollTopWhenNewAdded() {
        if (mFlagNewAdded) {
            triggerScrollTop();
            mFlagNewAdded = false;
        }
    }

    public void triggerScrollTop() {
        // Does nothing before the view exists.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Creates the sync presenter lazily and passes it the activity and a fixed name; the result
     * arrives in onDataSyncError or onDataSyncSuccess.
     */
    private void executeSyncOldData() {
        if (mOldDataSyncPresenter == null) {
            mOldDataSyncPresenter = new DataSyncPresenterImpl(this);
        }
        mOldDataSyncPresenter.syncOldData(getActivity(), "InstaDownloader");
    }

    /**
     * Marks the sync as ended so the next empty load does not retry, and stops the spinner on the
     * UI thread.
     */
    @Override
    public void onDataSyncError(String err) {
        AppLog.e(TAG, "Sync old data error " + err);
        mAlreadySyncOldIfLoadNoData = true;
        getActivity().runOnUiThread(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * The reload that follows sees the ended flag, so an empty result just stops the spinner.
     */
    @Override
    public void onDataSyncSuccess() {
        mAlreadySyncOldIfLoadNoData = true;
        refreshList();
    }

    /**
     * Returning false marks the item as not handled; the popup menus set their own listener in
     * loadDropDownMenu.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }


    /**
     * Sends the item to the host with ACTION_OPEN_PROFILE; the fragment does no handling of its
     * own.
     */
    private Function1<HistoryData, Unit> mOnClickOpenProfile = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData historyData) {
            mListener.onTriggerActionFromStorage(DelegateAction.ACTION_OPEN_PROFILE, historyData);
            return null;
        }
    };

    /**
     * Reports a click to the host counter with the argument 4, sets the in-app resume flag before
     * leaving, and opens the image viewer with the saved path as the "image_uri" extra.
     */
    private Function1<HistoryData, Unit> mOnClickedOpenImage = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData historyData) {
            mListener.onIncreaseClickCounter(4, false);
            SharedPref.getInstance(getContext()).setOnResumeButStillInapp(true);
            Intent intent = new Intent(getActivity(), ZoomableImageActivity.class);
            intent.putExtra("image_uri", historyData.getDownloadedPath());
            getActivity().startActivity(intent);
            return null;
        }
    };

    /**
     * Same steps as the image callback, but with the argument 3 and the saved path opened in the
     * video player.
     */
    private Function1<HistoryData, Unit> mOnClickedOpenVideo = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData historyData) {
            mListener.onIncreaseClickCounter(3, false);
            SharedPref.getInstance(getContext()).setOnResumeButStillInapp(true);
            ActivityUtils.openExoPlayer(getActivity(), historyData.getDownloadedPath());
            return null;
        }
    };

    /**
     * Each tap builds a new popup bound to the tapped item, so a menu never acts on another item.
     */
    private Function2<HistoryData, View, Unit> mOnClickedDropDown = new Function2<HistoryData, View, Unit>() {
        @Override
        public Unit invoke(HistoryData historyData, View view) {
            loadDropDownMenu(historyData, view);
            return null;
        }

        private void loadDropDownMenu(HistoryData historyData, View view) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.storage_menu, popupMenu.getMenu());
            setForceShowIcon(popupMenu);
            popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                AppLog.i(TAG, "You have clicked " + item.getOrder());
                // Actions are chosen by the order number given to each item in storage_menu: 100
                // back-post, 101 open with chooser, 102 repost, 103 share, 104 remove; any other
                // order does nothing but still consumes the click.
                switch (item.getOrder()) {
                    case 101:
                        ActivityUtils.openFileSelectChooser(getContext(), historyData.getDownloadedPath());
                        break;
                    case 102:
                        repostToInstagram(historyData);
                        break;
                    case 103:
                        onClickedShareImageOrVideo(historyData);
                        break;
                    case 104:
                        onClickedRemove(historyData);
                        break;
                    case 100:
                        onClickedBackPost(historyData);
                        break;
                }
                return true;
            });
            popupMenu.show();
        }

        // reflectively asks the popup helper to show menu icons
        private void setForceShowIcon(PopupMenu popupMenu) {
            // Any failure, such as a missing field or method, is caught here, and the menu then
            // shows without icons.
            try {
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    // Looks up the declared field by name on the runtime class and stops after the
                    // first match.
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The caption uses the post URL, the owner's username and the stored account; a null
        // anywhere in that chain throws, and the catch retries with a caption built only from the
        // account.
        private void repostToInstagram(HistoryData historyData) {
            mListener.onIncreaseClickCounter(6, false);
            try {
                ActivityUtils.repostToInstagram(getContext(), historyData.getDownloadedPath(),
                        String.format("%s\n#repost from @%s via @%s\n#iGetter #instaGetter #instaDownloader",
                                historyData.getPostUrl(),
                                historyData.getInstaMedia().getOwner().getUsername(),
                                SharedPref.getInstance(getContext()).getIGetterAccount())
                );
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                CrashlyticsHelper.report(TAG, "repostToInstagram", exception.toString());
                ActivityUtils.repostToInstagram(getContext(), historyData.getDownloadedPath(),
                        String.format("#repost via %s", SharedPref.getInstance(getContext()).getIGetterAccount()));
            }
        }

        // Forwarded to the host as ACTION_BACK_POST along with the tapped item.
        private void onClickedBackPost(HistoryData historyData) {
            mListener.onTriggerActionFromStorage(DelegateAction.ACTION_BACK_POST, historyData);
        }

        // Removal runs through the presenter, and its result comes back in onDeleteDownloadSuccess
        // or onDeleteDownloadError.
        private void onClickedRemove(HistoryData historyData) {
            getStoragePresenter();
            mStoragePresenter.deleteDownload(getContext(), historyData.getDownloadedPath());
        }

        // With a post URL, the caption puts that URL before the owner's username; without one, a
        // fixed caption is used. A missing media or owner throws, and the catch shares again with
        // a caption naming only the stored account.
        private void onClickedShareImageOrVideo(HistoryData historyData) {
            mListener.onIncreaseClickCounter(6, false);
            try {
                if (historyData.getPostUrl() == null) {
                    ActivityUtils.shareFileWithChooser(getContext(),
                            historyData.getDownloadedPath(),
                            String.format("Share via https://instagram.com/sample.account\n#iGetter #instaGetter #instaDownloader",
                                    historyData.getInstaMedia().getOwner().getUsername()));
                } else {
                    ActivityUtils.shareFileWithChooser(getContext(),
                            historyData.getDownloadedPath(),
                            String.format("%s by @%s\n\nvia https://instagram.com/sample.account\n#iGetter #instaGetter #instaDownloader",
                                    historyData.getPostUrl(),
                                    historyData.getInstaMedia().getOwner().getUsername()));
                }
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                CrashlyticsHelper.report(TAG, "onClickedShareImageOrVideo", exception.toString());
                ActivityUtils.shareFileWithChooser(getContext(), historyData.getDownloadedPath(), String.format("#repost via %s", SharedPref.getInstance(getContext()).getIGetterAccount()));
            }
        }

    };
}
