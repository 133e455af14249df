/*
 * Hosts a three-page tabbed screen (History, Download, Storage) with a navigation drawer, a
 * floating action button and a global progress bar, and acts as the hub through which the page
 * fragments reach one another. Each fragment calls back through its FragmentListener interface,
 * and the activity looks up the target page's fragment from the pager adapter and forwards the
 * call; for example, a fetched post is added to History and a saved file to Storage. It also adds
 * up weighted user actions and shows an interstitial ad once the total reaches a stored threshold.
 * That total is written to SharedPref in onDestroy and read back in onStart. Old-data sync and
 * file saving wait on permission results, which are routed back by request code.
 */
package lab.yahami.igetter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import lab.yahami.igetter.ads.interstitial.AdsInterstitialContract;
import lab.yahami.igetter.ads.interstitial.AdsInterstitialPresenterImpl;
import lab.yahami.igetter.firebase.cloudmessage.FcmInteractor;
import lab.yahami.igetter.firebase.remoteconfig.FirebaseRemoteConfigInteractor;
import lab.yahami.igetter.fragments.DownloadFragment;
import lab.yahami.igetter.fragments.FragmentListener;
import lab.yahami.igetter.fragments.HistoryFragment;
import lab.yahami.igetter.fragments.StorageFragment;
import lab.yahami.igetter.model.database.Injection;
import lab.yahami.igetter.model.history.HistoryData;
import lab.yahami.igetter.model.instamodel.InstaMedia;
import lab.yahami.igetter.notification.NotificationHelper;
import lab.yahami.igetter.sync_old_data.DataSyncContract;
import lab.yahami.igetter.sync_old_data.DataSyncPresenterImpl;
import lab.yahami.igetter.utils.ActivityUtils;
import lab.yahami.igetter.utils.AdsUtils;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;
import lab.yahami.igetter.utils.PermissionsUtils;
import lab.yahami.igetter.utils.SharedPref;
import lab.yahami.igetter.utils.Utils;

public class MainFragmentActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        FragmentListener.DownloadFragmentListener,
        FragmentListener.HistoryFragmentListener, FragmentListener.StorageFragmentListener,
        DataSyncContract.View, AdsInterstitialContract.View {

    private static final String TAG = MainFragmentActivity.class.getSimpleName();
    /**
     * The FA_ constants serve as analytics event names or as bundle keys within those events, so
     * renaming one changes what is reported.
     */
    private static final String FA_EVENT_FAB = "FA_EVENT_FAB";
    private static final String FA_EVENT_APP_OPEN = "FA_EVENT_APP_OPEN";
    private static final String FA_EVENT_FAB_BACKPOST = "FA_EVENT_FAB_BACKPOST";
    private static final String FA_EVENT_FAB_PROFILE = "FA_EVENT_FAB_PROFILE";
    private static final String FA_APP_OPEN_FCM_TOKEN = "APP_OPEN_FCM_TOKEN";
    private static final String FA_FAB_OPEN_FCM_TOKEN = "FAB_OPEN_FCM_TOKEN";
    private static final String FA_FAB_OPEN_FROM_FRAGMENT = "FAB_OPEN_FR_FRAGMENT";
    private static final String FA_APP_OPEN_APP_VERSION = "APP_OPEN_APP_VERSION";

    // Fragment id when go with FAB
    private static final int FRAG_HISTORY = 0;
    /**
     * These ids are also the pager positions: they must match the order in MyPagerAdapter.getItem
     * and the pagers title array.
     */
    private static final int FRAG_DOWNLOAD = 1;
    private static final int FRAG_STORAGE = 2;

    // Listener's Action id
    public static final int ACTION_FETCH_HISTORY = 0;
    /**
     * Action ids are passed in by the fragments through the onTriggerActionFrom* callbacks, so
     * their values must stay in step with the callers.
     */
    public static final int ACTION_BACK_POST = 1;
    public static final int ACTION_OPEN_PROFILE = 2;
    public static final int ACTION_ADS_INTERSTITIAL = 3;

    // Action types counted toward showing ads
    public static final int TYPE_DOWNLOAD_VIDEO = 0;
    /**
     * Each type carries a weight in onIncreaseClickCounter: video download and video open add 3;
     * video share, image share and URL fetch add 1; the rest add 2.
     */
    public static final int TYPE_DOWNLOAD_IMAGE = 1;
    public static final int TYPE_PREVIEW_VIDEO = 2;
    public static final int TYPE_OPEN_VIDEO = 3;
    public static final int TYPE_OPEN_IMAGE = 4;
    public static final int TYPE_SHARE_VIDEO = 5;
    public static final int TYPE_SHARE_IMAGE = 6;
    public static final int TYPE_FETCH_URL = 7;

    private ViewPager mViewPager;
    private FloatingActionButton mFab;
    /**
     * Shared loading indicator that fragments show and hide through onShowLoading and
     * onHideLoading.
     */
    private ProgressBar mGlobalLoading;
    /**
     * Kept from onCreateOptionsMenu so the page listener can reach the action_open_insta item; it
     * stays null until the menu is created.
     */
    private Menu mMenu;

    /**
     * Created lazily on the first sync and released in onDestroy.
     */
    private DataSyncPresenterImpl idsPresenter;
    /**
     * The activity is passed in as the view, so load results come back through
     * onAdInterstitialLoadSuccess and onAdInterstitialFailedToLoad.
     */
    private AdsInterstitialPresenterImpl iAdsInterstitialPresenter;
    /**
     * Set only by the load callbacks; showAdsInterstitial reads it to decide between showing and
     * requesting a new load.
     */
    private boolean mIsAdInterstitialReadyToShow = false;
    /**
     * Assigned in onCreate only on the non-launch-ad path; openInstagramFromFab creates it lazily
     * when it is still null.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * One FAB state per pager page, indexed by the current item; the FAB click handler and
     * onPageSelected both read it.
     */
    private int[] mFabState = {AnimUtils.FAB_DOWNLOAD_OFFICIAL_ICON, AnimUtils.FAB_DOWNLOAD_OFFICIAL_ICON,
            AnimUtils.FAB_DOWNLOAD_OFFICIAL_ICON};

    /**
     * Running weighted total of counted actions since the last ad; it is compared against
     * mThreadsholdClickOfAds.
     */
    private int mTotalClickToShowAds = 0;
    /**
     * The default of 6 is replaced in onCreate by the value stored in SharedPref.
     */
    private int mThreadsholdClickOfAds = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The FAB starts with the download icon, which matches the initial state of every entry in
        // mFabState.
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        AnimUtils.animateFab(mFab, AnimUtils.FAB_DOWNLOAD_OFFICIAL_ICON);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action depends on the state stored for the page currently shown, not on the
                // page alone. States 0 and 2 go to the History and Storage handlers; state 3 picks
                // a handler by page and does nothing on the Download page; any other state opens
                // the app.
                switch (mFabState[mViewPager.getCurrentItem()]) {
                    case 0:
                        triggerHistoryFab();
                        break;
                    case 2:
                        triggerStorageFab();
                        break;
                    case 3:
                        if (mViewPager.getCurrentItem() == FRAG_HISTORY) {
                            triggerHistoryFab();
                        } else if (mViewPager.getCurrentItem() == FRAG_STORAGE) {
                            triggerStorageFab();
                        }
                        break;
                    default:
                        openInstagramFromFab(FA_EVENT_FAB);
                        break;
                }
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener and synced so the toolbar icon matches
        // the drawer's open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before the TabLayout is attached so the tabs can take their titles
        // from getPageTitle.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 3 keeps every page's fragment alive, so getFragmentInstance
        // can reach History or Storage while Download is shown.
        mViewPager.setOffscreenPageLimit(3);
        // Opens on the Download page, position 1.
        mViewPager.setCurrentItem(1);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The whole update is skipped while the menu is not yet created, including the FAB
                // animation.
                MenuItem item = getActionInstaOnActionBar();
                if (item != null) {
                    AnimUtils.animateFab(mFab, mFabState[position]);
                    // A page whose FAB state is 1 hides the action-bar item; any other state shows
                    // it again if it is hidden.
                    if (mFabState[position] == 1) {
                        item.setVisible(false);
                    } else if (!item.isVisible()) {
                        item.setVisible(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mGlobalLoading = (ProgressBar) findViewById(R.id.global_progress_bar);
        // Hidden at start; showLoading and hideLoading toggle it later.
        mGlobalLoading.setVisibility(View.GONE);

        // Admob initialization
        MobileAds.initialize(getApplicationContext(), Configs.ABMOB_APP_ID[1]);

        if(iAdsInterstitialPresenter == null) {
            iAdsInterstitialPresenter = new AdsInterstitialPresenterImpl(this, getApplicationContext());
        }
        // Starts loading early so an ad may be ready when the first action threshold is reached.
        iAdsInterstitialPresenter.loadAdInterstitial();
        mThreadsholdClickOfAds = SharedPref.getInstance(getApplicationContext()).getThreadsholdClickOfAds();

        // When the launch-ad setting is off, the open is reported: a remote config fetch, an
        // optional crash log line, and an app-open analytics event carrying the version and the
        // messaging token.
        if (!SharedPref.getInstance(getApplicationContext()).getShowAdOnLaunching()) {
            new FirebaseRemoteConfigInteractor(getApplicationContext()).fetch();
            if (SharedPref.getInstance(getApplicationContext()).getFirebaseCrashLog()) {
                FirebaseCrash.log(String.format("%s | %s", Utils.getAppVersionName(getApplicationContext()), getString(R.string.log_new_open)));
            }

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FA_APP_OPEN_APP_VERSION, Utils.getAppVersionName(getApplicationContext()));
            bundle.putString(FA_APP_OPEN_FCM_TOKEN, FcmInteractor.getToken(getApplicationContext()));
            mFirebaseAnalytics.logEvent(FA_EVENT_APP_OPEN, bundle);
        } else {
            // Interrupting user with AD when launching app
            if(!AdsUtils.isAdsShowLocked(SharedPref.getInstance(getApplicationContext()).getLastTimeShowAds())) {
                if (showAdsInterstitial()) {
                    mTotalClickToShowAds = 0;
                } else {
                    // Ads not loaded
                    mTotalClickToShowAds = mThreadsholdClickOfAds; // then lock the click total
                }
                // Clearing the stored total means onStart reads 0, which is not greater than the
                // in-memory total, so the value set just above is kept.
                SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(0);
            }
        }
    }

    /**
     * The analytics event is logged only when the crash-log setting is on. The queued notification
     * and the app launch happen in every case, so the back-post and profile actions reach this
     * before they open their own target.
     */
    private void openInstagramFromFab(String fabEventName) {
        if (SharedPref.getInstance(getApplicationContext()).getFirebaseCrashLog()) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            }
            Bundle bundle = new Bundle();
            bundle.putString(FA_FAB_OPEN_FCM_TOKEN, FcmInteractor.getToken(getApplicationContext()));
            // Records which page the action came from, e.g. "fragment 1" for Download.
            bundle.putString(FA_FAB_OPEN_FROM_FRAGMENT, "fragment " + mViewPager.getCurrentItem());
            mFirebaseAnalytics.logEvent(fabEventName, bundle);
        }
        NotificationHelper.showNotificationWithQueue(getApplicationContext());
        ActivityUtils.openInstaApp(getApplicationContext());
    }

    /**
     * Reuses the presenter on later calls; results come back through onDataSyncSuccess or
     * onDataSyncError.
     */
    private void executeSyncOldData() {
        if (idsPresenter == null) {
            idsPresenter = new DataSyncPresenterImpl(this,
                    Injection.provideDatabaseInteractor(getApplicationContext()));
        }
        idsPresenter.syncOldData("InstaDownloader");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the unspent action total so a later instance can pick it up in onStart.
        SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);
        if (idsPresenter != null) {
            // Presenters are released and nulled after the count is saved.
            idsPresenter.onDestroy();
            idsPresenter = null;
        }
        if(iAdsInterstitialPresenter != null) {
            iAdsInterstitialPresenter.onDestroy();
            iAdsInterstitialPresenter = null;
        }
    }

    private void showLoading() {
        if (mGlobalLoading != null) {
            mGlobalLoading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        // The visibility check avoids redundant updates when the bar is already gone.
        if (mGlobalLoading != null && mGlobalLoading.getVisibility() == View.VISIBLE) {
            mGlobalLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open drawer and only otherwise falls through to the default
        // behaviour.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The item starts hidden; onPageSelected shows it on pages whose FAB state is not 1.
        menu.findItem(R.id.action_open_insta).setVisible(false);
        menu.findItem(R.id.action_open_insta).setIcon(R.drawable.ic_insta_orange);
        // Stored for getActionInstaOnActionBar; until this runs, page changes leave the menu
        // untouched.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_settings_clear_history) {
            clearHistory();
        } else if (id == R.id.action_open_insta) {
            ActivityUtils.openInstaApp(getApplicationContext());
        } else {
            // Items not handled here fall back to the superclass result.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private MenuItem getActionInstaOnActionBar() {
        // Returns null before the options menu exists, and callers must check for that.
        return mMenu == null ? null : mMenu.findItem(R.id.action_open_insta);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item maps to one private handler; unknown ids only close the drawer.
        if (id == R.id.nav_official) {
            onMenuNavigateInstaApp();
        } else if (id == R.id.nav_igetter_app) {
            onMenuNavIgetterPage();
        } else if (id == R.id.nav_rate) {
            onMenuNavigateRateApp();
        } else if (id == R.id.nav_share) {
            onMenuNavigateShareApp();
        } else if (id == R.id.nav_feedback) {
            onMenuNavigateFeedback();
        } else if (id == R.id.nav_bug_report) {
            onMenuNavigateSendBugReport();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the drawer item as selected.
        return true;
    }

    private void onMenuNavigateInstaApp() {
        ActivityUtils.openInstaApp(getApplicationContext());
    }

    private void onMenuNavIgetterPage() {
        // Opens the profile whose account name is stored in SharedPref.
        ActivityUtils.openInstagramProfile(getApplicationContext(),
                SharedPref.getInstance(getApplicationContext()).getIGetterAccount());
    }

    private void onMenuNavigateRateApp() {
        ActivityUtils.openIgetterToRate(getApplicationContext());
    }

    private void onMenuNavigateShareApp() {
        // Builds the share text from a store prefix and this app's package name.
        ActivityUtils.shareTextWithChooser(this,
                String.format("%s%s\nCheckout this handy app for grabbing image from Instagram ^_^",
                        "https://play.google.com/store/apps/details?id=", getPackageName().toString()));
    }

    private void onMenuNavigateFeedback() {
        // Feedback and bug reports differ only in the subject suffix and body strings; both prefix
        // the app version.
        ActivityUtils.sendMail(this,
                String.format("[iGetter] v%s%s", getString(R.string.app_version), getString(R.string.feedback_subject_advices)),
                getString(R.string.feedback_content_advices));
    }

    private void onMenuNavigateSendBugReport() {
        ActivityUtils.sendMail(this,
                String.format("[iGetter] v%s%s", getString(R.string.app_version), getString(R.string.feedback_subject_bug)),
                getString(R.string.feedback_content_bug));
    }

    private void clearHistory() {
        // Looks up the History page through the adapter and shows a Snackbar instead of failing
        // when no fragment comes back.
        HistoryFragment frag = (HistoryFragment) getFragmentInstance(mViewPager, FRAG_HISTORY);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.clearHistory();
        }
    }

    public void triggerHistoryFab() {
        HistoryFragment frag = (HistoryFragment) getFragmentInstance(mViewPager, FRAG_HISTORY);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.triggerHistoryFab();
        }
    }

    /**
     * The Storage lookup reuses the History wording in its Snackbar text.
     */
    public void triggerStorageFab() {
        StorageFragment frag = (StorageFragment) getFragmentInstance(mViewPager, FRAG_STORAGE);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.triggerStorageFab();
        }
    }

    @Override
    public void onTriggerAddingHistoryToList(String url, InstaMedia media) {
        HistoryFragment fragHistory = (HistoryFragment) getFragmentInstance(mViewPager, FRAG_HISTORY);
        if (fragHistory == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            HistoryData hd = new HistoryData();
            hd.setPostUrl(url);
            hd.setInstaMedia(media);
            fragHistory.addNewHistory(hd);
        }
    }

    @Override
    public void onTriggerAddingDownloadToList(HistoryData media, String savedPath) {
        StorageFragment fragStorage = (StorageFragment) getFragmentInstance(mViewPager, FRAG_STORAGE);
        if (fragStorage == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            fragStorage.addNewDownload(media, savedPath);
        }
    }

    @Override
    public void onDoneFetchingUrl() {
        // After a fetch, the loader is hidden and the pager returns to Download so the result is
        // visible.
        onHideLoading();
        if (mViewPager.getCurrentItem() != FRAG_DOWNLOAD) {
            mViewPager.setCurrentItem(FRAG_DOWNLOAD);
        }
    }

    @Override
    public void onShowLoading() {
        showLoading();
    }

    @Override
    public void onHideLoading() {
        hideLoading();
    }

    @Override
    public void onTriggerActionFromDownload(int actionId, String value) {
        switch (actionId) {
            case ACTION_ADS_INTERSTITIAL:
                showAdsInterstitial();
                break;
            case ACTION_BACK_POST:
                openInstagramFromFab(FA_EVENT_FAB_BACKPOST);
                ActivityUtils.openInstagramUrl(getApplicationContext(), value);
                break;
            case ACTION_OPEN_PROFILE:
                openInstagramFromFab(FA_EVENT_FAB_PROFILE);
                ActivityUtils.openInstagramProfile(getApplicationContext(), value);
                break;
        }
    }

    @Override
    public void onTriggerActionFromHistory(int actionId, HistoryData historyData) {
        switch (actionId) {
            case ACTION_ADS_INTERSTITIAL:
                showAdsInterstitial();
                break;
            // Refetch the post from history
            case ACTION_FETCH_HISTORY:
                // Refetching is handed to the Download page and counts as a URL fetch, weight 1,
                // with an immediate threshold check.
                DownloadFragment fragment = (DownloadFragment) getFragmentInstance(mViewPager, FRAG_DOWNLOAD);
                if (fragment == null) {
                    Snackbar.make(mViewPager, "Not able to load history", Snackbar.LENGTH_SHORT).show();
                } else {
                    fragment.onTriggerRefetchFromHistory(historyData);
                    onIncreaseClickCounter(TYPE_FETCH_URL, true);
                }
                break;
            // Go to post url from history
            case ACTION_BACK_POST:
                openInstagramFromFab(FA_EVENT_FAB_BACKPOST);
                // The analytics event, notification and app launch in openInstagramFromFab come
                // before the post URL is opened.
                ActivityUtils.openInstagramUrl(getApplicationContext(), historyData.getPostUrl());
                break;
            case ACTION_OPEN_PROFILE:
                openInstagramFromFab(FA_EVENT_FAB_PROFILE);
                // This assumes the stored media has an owner with a username.
                ActivityUtils.openInstagramProfile(getApplicationContext(), historyData.getInstaMedia().getOwner().getUsername());
                break;
        }
    }

    @Override
    public HistoryData checkToGetUrlFromHistory(String postUrl) {
        HistoryFragment fragment = (HistoryFragment) getFragmentInstance(mViewPager, FRAG_HISTORY);
        return fragment == null ? null : fragment.onTriggerFindUrlInHistoryList(postUrl);
    }

    /**
     * Relies on FragmentStatePagerAdapter.instantiateItem, which returns the fragment already held
     * for that position or creates one through getItem. An unknown type returns null.
     */
    private Fragment getFragmentInstance(ViewPager viewpager, int fragmentType) {
        Fragment fragment = null;
        // The cast holds because onCreate always installs a MyPagerAdapter.
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewpager.getAdapter();
        switch (fragmentType) {
            case FRAG_HISTORY:
                fragment = (HistoryFragment) adapter.instantiateItem(mViewPager, FRAG_HISTORY);
                break;
            case FRAG_DOWNLOAD:
                fragment = (DownloadFragment) adapter.instantiateItem(mViewPager, FRAG_DOWNLOAD);
                break;
            case FRAG_STORAGE:
                fragment = (StorageFragment) adapter.instantiateItem(mViewPager, FRAG_STORAGE);
                break;
        }
        return fragment;
    }

    @Override
    public void onTriggerActionFromStorage(int actionId, HistoryData historyData) {
        switch (actionId) {
            case ACTION_ADS_INTERSTITIAL:
                showAdsInterstitial();
                break;
            case ACTION_BACK_POST:
                String url = historyData.getPostUrl();
                // A Storage entry with no post URL falls back to the promotion post stored in
                // SharedPref.
                if (url == null || "".equals(url)) {
                    url = SharedPref.getInstance(getApplicationContext()).getPromotionPost();
                }
                openInstagramFromFab(FA_EVENT_FAB_BACKPOST);
                ActivityUtils.openInstagramUrl(getApplicationContext(), url);
                break;
            case ACTION_OPEN_PROFILE:
                openInstagramFromFab(FA_EVENT_FAB_PROFILE);
                ActivityUtils.openInstagramProfile(getApplicationContext(),
                        historyData.getInstaMedia().getOwner().getUsername());
                break;
        }
    }

    @Override
    public void onTriggerSyncOldData() {
        // The sync runs at once only if the permission is already held; otherwise the request
        // result arrives in onRequestPermissionsResult with code 2.
        if (PermissionsUtils.checkAndRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                2,
                getString(R.string.dialog_message_why_permission), null)) {
            executeSyncOldData();
        }
    }

    @Override
    public void onDataSyncError(String error) {
        AppLog.e(TAG, error);
    }

    @Override
    public void onDataSyncSuccess() {
        AppLog.e(TAG, "Done old data sync");
        // The flag is written before the list refresh, so it is set even when the Storage fragment
        // cannot be reached.
        SharedPref.getInstance(getApplicationContext()).setAlreadySyncOldData(true);
        StorageFragment fragStorage = (StorageFragment) getFragmentInstance(mViewPager, FRAG_STORAGE);
        if (fragStorage == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            fragStorage.refreshList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.i(TAG, "requestCode " + requestCode);
        switch (requestCode) {
            // Code 1 resumes a pending save in the Download page only when the first result is
            // granted.
            case 1:
                AppLog.i(TAG, "grantResults.length: " + grantResults.length);
                // The length check guards against an empty result array, which can occur when the
                // request is interrupted.
                if (grantResults.length > 0) {
                    AppLog.i(TAG, "grantResults[0]: " + grantResults[0]);
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownloadFragment frag = (DownloadFragment) getFragmentInstance(mViewPager, FRAG_DOWNLOAD);
                    if (frag != null) {
                        frag.executeToSaveAfterPermissionGrant();
                    }
                }
                break;
            // Code 2 is the request code passed to checkAndRequest in onTriggerSyncOldData; the
            // sync runs only when that permission was granted.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executeSyncOldData();
                }
                break;
        }
    }

    /**
     * Returns true only when a loaded ad is shown. If none is ready, it requests a new load and
     * returns false, so callers can keep the action total and retry later.
     */
    private boolean showAdsInterstitial() {
        boolean shown = true;
        if (mIsAdInterstitialReadyToShow) {
            iAdsInterstitialPresenter.showAdInterstitial();
            // Stores the show time that AdsUtils.isAdsShowLocked checks on the next launch.
            SharedPref.getInstance(getApplicationContext()).setLastTimeShowAds(Utils.getCurrentTime());
            if (SharedPref.getInstance(getApplicationContext()).getFirebaseCrashLog()) {
                FirebaseCrash.log(String.format("%s | %s", Utils.getAppVersionName(getApplicationContext()), getString(R.string.log_interstitial_shown)));
            }
        } else {
            iAdsInterstitialPresenter.loadAdInterstitial();
            shown = false;
        }
        return shown;
    }

    @Override
    public void onAdInterstitialLoadSuccess() {
        AppLog.i(TAG, "onAdInterstitialLoadSuccess");
        // Only a successful load makes showAdsInterstitial show rather than reload.
        mIsAdInterstitialReadyToShow = true;
    }

    @Override
    public void onAdInterstitialFailedToLoad(int error) {
        AppLog.i(TAG, "onAdInterstitialFailedToLoad " + error);
        mIsAdInterstitialReadyToShow = false;
    }

    /**
     * The total resets only when the threshold is reached and an ad is actually shown. For
     * example, with a threshold of 6, two video downloads give 3 + 3 = 6 and show the ad; if none
     * is loaded, the total stays at 6 and the next check tries again.
     */
    private void checkToShowInterstitial() {
        AppLog.i(TAG, "mTotalClickToShowAds " + mTotalClickToShowAds + " vs " + mThreadsholdClickOfAds);
        if (mTotalClickToShowAds >= mThreadsholdClickOfAds && showAdsInterstitial()) {
            mTotalClickToShowAds = 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.i(TAG, "onStart");
        // Takes over a larger stored total left by an earlier instance and clears the stored copy
        // so it is not counted twice.
        int totalClick = SharedPref.getInstance(getApplicationContext()).getTotalClickToShowAds();
        if (totalClick > mTotalClickToShowAds) {
            mTotalClickToShowAds = totalClick;
            SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.i(TAG, "onResume");
        // Each return to the foreground rechecks the threshold, which also retries an ad that was
        // not ready.
        checkToShowInterstitial();
    }

    @Override
    public void onAdInterstitialClosed() {
        AppLog.i(TAG, "onAdInterstitialClosed");
    }

    @Override
    public void onIncreaseClickCounter(int type, boolean showNow) {
        switch (type) {
            case TYPE_DOWNLOAD_VIDEO:
            case TYPE_OPEN_VIDEO:
                mTotalClickToShowAds = mTotalClickToShowAds + 3;
                break;
            case TYPE_SHARE_VIDEO:
            case TYPE_SHARE_IMAGE:
            case TYPE_FETCH_URL:
                mTotalClickToShowAds = mTotalClickToShowAds + 1;
                break;
            // TYPE_DOWNLOAD_IMAGE, TYPE_PREVIEW_VIDEO, TYPE_OPEN_IMAGE and any unlisted type add
            // 2.
            default:
                mTotalClickToShowAds = mTotalClickToShowAds + 2;
                break;
        }
        if (showNow) {
            checkToShowInterstitial();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int returnCode, Intent data) {
        AppLog.i(TAG, "onActivityResult: " + requestCode + "/" + returnCode);
        // Only these two request codes are forwarded to the Download page; any other result is
        // logged and dropped.
        if (requestCode == 54321 || requestCode == 54322) {
            DownloadFragment frag = (DownloadFragment) getFragmentInstance(mViewPager, FRAG_DOWNLOAD);
            if (frag != null) {
                frag.onActivityResult(requestCode, returnCode, data);
            }
        }
    }

    /**
     * Creates the three page fragments; the positions match the FRAG_ constants and the pagers
     * titles.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The title order must follow getItem, and its length sets the page count.
         */
        public String[] pagers = {"History", "Download", "Storage"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called by the state adapter only when it has no fragment for the position; positions
            // outside 0 to 2 return null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = HistoryFragment.newInstance();
                    break;
                case 1:
                    fragment = DownloadFragment.newInstance();
                    break;
                case 2:
                    fragment = StorageFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pagers.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagers[position];
        }
    }
}
