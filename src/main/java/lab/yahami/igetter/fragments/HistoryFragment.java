/*
 * Shows saved post history in a two-column staggered grid and serves as the view for a history
 * presenter. User actions and lifecycle events call into the presenter, and the presenter answers
 * through the success and error callbacks below, which change mHistoryList and resubmit it to the
 * adapter. Item taps go to the host activity through the listener captured in onAttach, except
 * share, which builds its text here. A banner container is shown only while the list has rows; its
 * strategy comes from a stored setting, follows the fragment's resume, pause and destroy, and
 * HistoryScrollListener fades it while scrolling.
 */
package lab.yahami.igetter.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import lab.yahami.igetter.R;
import lab.yahami.igetter.adapter.history.HistoryListAdapter;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.def.DelegateAction;
import lab.yahami.igetter.mvp.history.HistoryContract;
import lab.yahami.igetter.mvp.history.HistoryPresenterImpl;
import lab.yahami.igetter.support.banner.AdmobBannerStrategyImpl;
import lab.yahami.igetter.support.banner.BannerStrategy;
import lab.yahami.igetter.support.banner.DisplayIoBannerStrategyImpl;
import lab.yahami.igetter.support.banner.MopubBannerStrategyImpl;
import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper;
import lab.yahami.igetter.utils.ActivityUtils;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.extention.ActivityExtensionsKt;
import lab.yahami.utils.SharedPref;

public class HistoryFragment extends Fragment implements HistoryContract.View {
    private static final String TAG = HistoryFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; the click handlers use it without a null check, so
     * they rely on the fragment being attached.
     */
    private FragmentListener.HistoryFragmentListener mListener;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Package-private so HistoryScrollListener can change its visibility directly.
     */
    LinearLayout mAdViewLayout;

    private HistoryListAdapter mAdapter;

    private HistoryPresenterImpl mHistoryPresenter;

    /**
     * Set by onAddPostSuccess and consumed by triggerStorageReloadWhenNewAdded, so one add causes
     * at most one reload.
     */
    private boolean mFlagNewAdded = false;

    /**
     * Created on the first non-empty load and released and nulled in onDestroy.
     */
    private BannerStrategy mAdsBanner;

    /**
     * Null until a non-empty load or an add; it is the same list instance last handed to the
     * adapter, so it is edited in place and resubmitted.
     */
    private List<HistoryData> mHistoryList;

    public HistoryFragment() {

    }


    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_history, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_history);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // The spinner started here is stopped by onLoadListSuccess, onNodataLoaded or
        // onLoadListError.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshList();
            }
        });


        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The handler fields are set by their initializers when the fragment is constructed, so
        // they are non-null by the time onCreateView runs.
        mAdapter = new HistoryListAdapter(mOnClickedDelete, mOnClickedFetchUrl, mOnClickedBackPost, mOnClickedShareUrl, mOnClickedOpenProfile);
        mRecyclerView.setAdapter(mAdapter);

        mAdViewLayout = rootView.findViewById(R.id.adViewContainer);

        // The first load starts as soon as the views exist, because every callback it triggers
        // touches these views.
        refreshList();

        return rootView;
    }

    /**
     * Creates the presenter lazily. onDetach nulls it, so each path that calls the presenter first
     * passes through here and gets a fresh one.
     */
    private void getHistoryPresenter() {
        if (mHistoryPresenter == null) {
            mHistoryPresenter = new HistoryPresenterImpl(this);
        }
    }

    private void refreshList() {
        getHistoryPresenter();
        mHistoryPresenter.loadHistoryList(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time rather than on the
        // first tap.
        if (context instanceof FragmentListener.HistoryFragmentListener) {
            mListener = (FragmentListener.HistoryFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentListener.HistoryFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // The presenter is released on detach; the next refresh or add builds a new one through
        // getHistoryPresenter.
        if (mHistoryPresenter != null) {
            mHistoryPresenter.onDestroy();
            mHistoryPresenter = null;
        }
    }

    @Override
    public void onDeleteError(String errorMsg) {
        // The snackbar is shown only while visible, but the report is sent either way.
        if (isVisible()) {
            Snackbar.make(mRecyclerView, "Fail to delete " + errorMsg, Snackbar.LENGTH_LONG).show();
        }
        CrashlyticsHelper.report(TAG, "onDeleteError", "Fail to delete " + errorMsg);
    }

    @Override
    public void onDeleteSuccess(int position) {
        // A position outside the current list is ignored: with three rows, position 3 or -1
        // changes nothing.
        if (mAdapter != null && mHistoryList != null && position >= 0 && position < mHistoryList.size()) {
            mHistoryList.remove(position);
            mAdapter.submitList(mHistoryList);

            // Once the last row is removed the banner is hidden, matching the rule that ads show
            // only when there is data.
            if ((mHistoryList.size() == 0) && mAdViewLayout.getVisibility() == View.VISIBLE) {
                mAdViewLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAddPostError(String errorMsg) {
        if (isVisible()) {
            Snackbar.make(mRecyclerView, "Fail to add post " + errorMsg, Snackbar.LENGTH_LONG).show();
        }
        CrashlyticsHelper.report(TAG, "onAddPostError", "Fail to add post " + errorMsg);
    }

    @Override
    public void onAddPostSuccess(HistoryData instaPost) {
        // Every existing entry whose URL equals the new one ignoring case is removed, so a list
        // [x, X, y] given post x becomes [x, y] with the new post first.
        if (mHistoryList != null) {
            // drop entries that already have this post url
            for (Iterator<HistoryData> iterator = mHistoryList.iterator(); iterator.hasNext();) {
                HistoryData data = iterator.next();
                if (instaPost.getPostUrl().equalsIgnoreCase(data.getPostUrl())) {
                    iterator.remove();
                }
            }
        } else {
            mHistoryList = new ArrayList<>();
        }

        mHistoryList.add(0, instaPost);

        mAdapter.submitList(mHistoryList);
        mFlagNewAdded = true;
    }

    @Override
    public void onLoadListSuccess(List<HistoryData> instaPostList) {
        // The callback can arrive after the fragment has left its activity; otherwise the view
        // work is moved onto the main thread.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            AppLog.i(TAG, "onLoadListSuccess " + instaPostList.size());

            // On an empty result, mHistoryList and the adapter keep their previous contents; only
            // the message and the banner change.
            if (instaPostList.size() == 0) {
                if (isVisible()) {
                    Snackbar.make(mSwipeRefreshLayout, "No data of history to show", Snackbar.LENGTH_LONG).show();
                }

                // no data, hide ad
                if (mAdViewLayout.getVisibility() == View.VISIBLE) {
                    mAdViewLayout.setVisibility(View.GONE);
                }

            } else {
                mAdapter.submitList(instaPostList);
                // Stored after submission so later deletes and adds edit the list the adapter
                // holds.
                mHistoryList = instaPostList;
                // Each non-empty load initializes and loads the banner again.
                loadAdsBanner();
                // it has data, show ad
                mAdViewLayout.setVisibility(View.VISIBLE);

                // onScrollListener, for show & hide ads; it replaces the one of an earlier load
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.addOnScrollListener(new HistoryScrollListener(this));
            }

            // Runs for both empty and non-empty results.
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    public void onNodataLoaded() {
        // Only stops the spinner; the list and banner stay as they are.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadListError(String errorMsg) {
        mSwipeRefreshLayout.setRefreshing(false);

        if (mAdViewLayout.getVisibility() == View.VISIBLE) {
            // Fades the banner out instead of hiding it at once.
            AnimUtils.showAnimationFadeOut(mAdViewLayout);
        }

        if (isVisible()) {
            Snackbar.make(mRecyclerView, getString(R.string.load_list_error) + errorMsg, Snackbar.LENGTH_LONG).show();
        }

        CrashlyticsHelper.report(TAG, "onLoadListError()", errorMsg);
    }

    @Override
    public void onClearHistoryError(String errorMsg) {
        if (isVisible()) {
            Snackbar.make(mRecyclerView, "onClearHistoryError " + errorMsg, Snackbar.LENGTH_LONG).show();
        }

        CrashlyticsHelper.report(TAG, "onClearHistoryError()", errorMsg);
    }

    @Override
    public void onClearHistorySuccess() {
        // Before any load there is nothing to clear, and the adapter is left alone.
        if (mHistoryList != null) {
            mHistoryList.clear();

            mAdapter.submitList(mHistoryList);
        }
    }

    private Function2<Integer, HistoryData, Unit> mOnClickedDelete = new Function2<Integer, HistoryData, Unit>() {
        @Override
        public Unit invoke(Integer position, HistoryData data) {
            // The row position and the media id are both passed to the presenter.
            if (mHistoryList != null && position < mHistoryList.size()) {
                mHistoryPresenter.deleteHistory(getContext(), position, data.getInstaMedia().getId());
            }

            return null;
        }
    };

    private Function1<HistoryData, Unit> mOnClickedFetchUrl = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData data) {
            // The fetch, back and profile handlers differ only in the action constant sent to the
            // host along with the tapped entry.
            mListener.onTriggerActionFromHistory(DelegateAction.ACTION_FETCH_HISTORY, data);
            return null;
        }
    };

    private Function1<HistoryData, Unit> mOnClickedBackPost = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData data) {
            mListener.onTriggerActionFromHistory(DelegateAction.ACTION_BACK_POST, data);
            return null;
        }
    };

    private Function1<HistoryData, Unit> mOnClickedOpenProfile = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData data) {
            mListener.onTriggerActionFromHistory(DelegateAction.ACTION_OPEN_PROFILE, data);
            return null;
        }
    };

    private Function1<HistoryData, Unit> mOnClickedShareUrl = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData data) {
            // The username and the post URL fill the two %s slots in that order; null is returned
            // to satisfy the Kotlin Unit return type.
            ActivityUtils.shareTextWithChooser(getContext(),
                    String.format("Awesome by @%s\n%s\n\n" +
                                    "via https://instagram.com/igetter.app\n" +
                                    "#iGetter #instaGetter #instaDownloader",
                            data.getInstaMedia().getOwner().getUsername(),
                            data.getPostUrl()));

            return null;
        }
    };

    /**
     * Returns the first entry whose URL matches ignoring case, or null when the list is empty or
     * has no match.
     */
    public HistoryData onTriggerFindUrlInHistoryList(String url) {
        if (mHistoryList == null || mHistoryList.size() == 0) {
            return null;
        }

        int index = findIfUrlAlreadyInList(url, mHistoryList);
        if (index < 0) {
            return null;
        } else {
            return mHistoryList.get(index);
        }
    }

    /**
     * Linear scan that stops at the first match: for "b" over ["a", "B", "b"] it returns 1; a null
     * or empty url returns -1.
     */
    private int findIfUrlAlreadyInList(String url, List<HistoryData> urlList) {
        int index = -1;

        if (url == null || "".equals(url) || urlList == null || urlList.size() == 0) {
            return index;
        }

        for (int i = 0; i < urlList.size(); i++) {
            if (url.equalsIgnoreCase(urlList.get(i).getPostUrl())) {
                index = i;
                break;
            }
        }

        return index;
    }

    public void clearHistory() {
        // The dialog is built inside the callback using the activity it receives; nothing is
        // cleared until the positive button is pressed.
        ActivityExtensionsKt.isActivityNotFinished(getContext(), (activity) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_history_clear_title));
            builder.setMessage(getString(R.string.dialog_history_clear_content));

            // positive
            builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                // The presenter may have been dropped by onDetach while the dialog was open, so
                // one is ensured here.
                getHistoryPresenter();
                mHistoryPresenter.clearHistory(activity);
            });

            // negative
            builder.setNegativeButton(R.string.button_cancel, null);

            builder.show();
            return null;
        });
    }

    public void triggerHistoryFab() {
        // Row 0 is where new entries are inserted.
        mRecyclerView.smoothScrollToPosition(0);
    }

    public void addNewHistory(HistoryData instaPost) {
        getHistoryPresenter();
        // The save goes through the presenter, whose answer arrives in onAddPostSuccess or
        // onAddPostError.
        mHistoryPresenter.addNewPost(getContext(), instaPost);
    }

    private void loadAdsBanner() {
        // load ads
        if (mAdsBanner == null) {
            // The strategy is picked once from the stored setting; later changes to that setting
            // take effect only after onDestroy nulls it.
            mAdsBanner = getAdsBannerFactory(SharedPref.getInstance(getContext()).getAdsPartyBanner1());
        }
        // Initialization and loading both run on each call and use the same container.
        mAdsBanner.initBanner(getContext(), mAdViewLayout);
        mAdsBanner.loadBanner(mAdViewLayout);
    }

    /**
     * factory to initialized ad banner
     * @return ad strategy
     */
    private BannerStrategy getAdsBannerFactory(String partyName) {
        // if partyName is null, use admob, otherwise use argument
        String name = partyName == null ? "admob" : partyName;
        // Comparison ignores case, so any capitalization of either name matches; null or any other
        // name gets the strategy in the final branch.
        if ("mopub".equalsIgnoreCase(name)) {
            return new MopubBannerStrategyImpl();
        } else if ("displayio".equalsIgnoreCase(name)) {
            return new DisplayIoBannerStrategyImpl();
        } else {
            return new AdmobBannerStrategyImpl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle is forwarded only if a non-empty load has created a banner.
        if (mAdsBanner != null) {
            mAdsBanner.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdsBanner != null) {
            mAdsBanner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdsBanner != null) {
            // Nulled so a later load builds a fresh banner instead of reusing a destroyed one.
            mAdsBanner.onDestroy();
            mAdsBanner = null;
        }
    }

    public void triggerScrollTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    public void triggerStorageReloadWhenNewAdded() {
        // Reloads only if a post was added since the last call, then resets the flag so repeated
        // calls do nothing.
        if (mFlagNewAdded) {
            refreshList();
            mFlagNewAdded = false;
        }
    }
}
