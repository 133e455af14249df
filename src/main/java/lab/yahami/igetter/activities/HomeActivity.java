/*
 * Hosts a three-page tabbed screen (history, download, storage) and acts as the go-between for
 * those page fragments, the navigation drawer, the options menu and the floating action button.
 * Fragments report events through the listener interfaces this class implements, and it routes
 * each one to the page it concerns by looking the fragment up through the pager adapter. The class
 * also keeps a click counter that gates interstitial ads: events add weighted points, the counter
 * is saved in SharedPref on pause and destroy and reloaded on resume, and an ad is scheduled once
 * the counter reaches a threshold read from preferences. Each ad provider's load callbacks feed a
 * shared readiness flag that decides whether a show is scheduled or a new load is requested.
 */
package lab.yahami.igetter.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import lab.yahami.igetter.R;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.def.DelegateAction;
import lab.yahami.igetter.features.notification.NotificationHelper;
import lab.yahami.igetter.features.sync_old_data.DataSyncContract;
import lab.yahami.igetter.features.sync_old_data.DataSyncPresenterImpl;
import lab.yahami.igetter.fragments.DownloadFragment;
import lab.yahami.igetter.fragments.FragmentListener;
import lab.yahami.igetter.fragments.HistoryFragment;
import lab.yahami.igetter.fragments.StorageFragment;
import lab.yahami.igetter.support.firebase.cloudmessage.FcmInteractor;
import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper;
import lab.yahami.igetter.support.firebase.remoteconfig.FirebaseRemoteConfigInteractor;
import lab.yahami.igetter.support.interstitial.AdsInterstitialController;
import lab.yahami.igetter.support.interstitial.admob.AdmobInterstitialContract;
import lab.yahami.igetter.support.interstitial.displayio.DisplayioInterstitialContract;
import lab.yahami.igetter.support.interstitial.mopub.MopubInterstitialContract;
import lab.yahami.igetter.utils.ActivityUtils;
import lab.yahami.igetter.utils.AdsUtils;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.PermissionsUtils;
import lab.yahami.igetter.utils.Utils;
import lab.yahami.igetter.utils.extention.ActivityExtensionsKt;
import lab.yahami.utils.SharedPref;

/**
 * Every page lookup goes through getFragmentInstance, so the FRAG_* indices, the adapter's getItem
 * order and mFabState must all stay in the same order.
 */
public class HomeActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, FragmentListener.DownloadFragmentListener,
        FragmentListener.HistoryFragmentListener, FragmentListener.StorageFragmentListener, DataSyncContract.View,
        AdmobInterstitialContract.View, MopubInterstitialContract.View,
        DisplayioInterstitialContract.View {


    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Page indices used as ViewPager positions and as indices into mFabState and the adapter's
     * title array.
     */
    private static final int FRAG_HISTORY = 0;
    private static final int FRAG_DOWNLOAD = 1;
    private static final int FRAG_STORAGE = 2;

    private FirebaseAnalytics mFirebaseAnalytics;

    private ViewPager mViewPager;

    /**
     * Kept so lambdas such as the update dialog's button can reach the activity as a Context.
     */
    private Context mContext = this;
    private AlertDialog mUpdateDialog;
    private ProgressBar mGlobalLoading;
    private AdsInterstitialController mAdsController;
    /**
     * Set to true by any provider's load-success callback and to false by its load-failure
     * callback; showAdsInterstitial reads it to choose between scheduling a show and requesting a
     * load.
     */
    private boolean mIsAdInterstitialReadyToShow = false;
    /**
     * Created lazily by showLoadingAds and set back to null by hideLoadingAds, so each show after
     * a hide builds a new dialog.
     */
    private ProgressDialog mLoadingAd;

    private FloatingActionButton mFab;

    private Menu mMenu;

    /**
     * FAB action per page, indexed by ViewPager position: position 0 gives the history action, 2
     * the storage action, and 1 falls to the default branch in the click listener.
     */
    private int[] mFabState = new int[]{AnimUtils.FAB_PAGE_HISTORY,
            AnimUtils.FAB_PAGE_DOWNLOAD_OFFICIAL_ICON, AnimUtils.FAB_PAGE_STORAGE};
    /**
     * Weighted click count toward the next interstitial; reloaded from SharedPref in onResume,
     * saved in onPause and onDestroy, and reset to 0 whenever a show is scheduled.
     */
    private int mTotalClickToShowAds = 0;
    /**
     * Default of 9 is replaced in onCreate by the threshold stored in preferences.
     */
    private int mThresholdClickOfAds = 9;

    /**
     * Read from preferences in onCreate; gates the Crashlytics log lines and the analytics event
     * sent before opening the external app.
     */
    private boolean mIsFirebaseCrash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Floating action button
        mFab = findViewById(R.id.fab);
        // Starts with the download icon because the pager is moved to the download page further
        // down.
        AnimUtils.updateFabIcon(mFab, AnimUtils.FAB_PAGE_DOWNLOAD_OFFICIAL_ICON);
        mFab.setOnClickListener(view -> {
            // The position is read when the button is clicked, not captured at setup, so the
            // action follows whichever page is showing.
            final int currentItem = mViewPager.getCurrentItem();
            // Every state but history and storage takes the default branch, which closes the
            // download page's web view or opens the external app.
            final int action = mFabState[currentItem];
            switch (action) {
                case AnimUtils.FAB_PAGE_HISTORY:
                    triggerHistoryFab();
                    break;
                case AnimUtils.FAB_PAGE_STORAGE:
                    triggerStorageFab();
                    break;
                default:
                    if (isWebViewVisible(currentItem)) {
                        hideWebView();
                        // After the web view closes, the current page index is passed as the icon
                        // key, which puts back the page's normal icon.
                        AnimUtils.updateFabIcon(mFab, currentItem);
                    } else {
                        openInstagramWithNotification("ACTION_FAB");
                    }
                    break;
            }
        });

        // Navigation Drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
        };
        // The toggle is registered as the drawer listener and syncState aligns the hamburger icon
        // with the drawer's current open state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);

        // ViewPager & Tabs
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 3 keeps every fragment alive, so getFragmentInstance gets
        // the live instance rather than a freshly created one.
        mViewPager.setOffscreenPageLimit(3);
        // Opens on the download page instead of the first tab.
        mViewPager.setCurrentItem(FRAG_DOWNLOAD);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab of the page already showing scrolls that page's list back to the
            // top.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                smoothScrollListToTop(tab.getPosition());
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The download page can show a web view; while it is visible the FAB shows the
                // close icon instead of the page icon.
                if (isWebViewVisible(position)) {
                    AnimUtils.updateFabIcon(mFab, AnimUtils.FAB_CLOSE_WEBVIEW);
                } else {
                    AnimUtils.updateFabIcon(mFab, position);
                }

                // Moving to storage scrolls its list to the top for new items; moving to history
                // asks the history page to reload.
                if (position == FRAG_STORAGE) {
                    triggerStorageScrollTopWhenNewAdded();
                } else if (position == FRAG_HISTORY) {
                    triggerStorageReloadWhenNewAdded();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mGlobalLoading = findViewById(R.id.global_progress_bar);
        mGlobalLoading.setVisibility(View.GONE);

        // Interstitial ads controller
        if (mAdsController == null) {
            // Created only once; the provider to use comes from the interstitial setting stored in
            // preferences.
            mAdsController = new AdsInterstitialController(this,
                    this, SharedPref.getInstance(getApplicationContext()).getAdsPartyInterstitial());
        }
        mThresholdClickOfAds = SharedPref.getInstance(getApplicationContext()).getThreadsholdClickOfAds();

        // The flag is read once per onCreate, so a change in preferences takes effect on the next
        // creation of the activity.
        mIsFirebaseCrash = SharedPref.getInstance(getApplicationContext()).getFirebaseCrashLog();
        if (mIsFirebaseCrash) {
            CrashlyticsHelper.log(TAG + String.format("%s | %s", Utils.getAppVersionName(getApplicationContext()),
                    getString(R.string.log_new_open)));
        }

        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("INFO_APP_VERSION", Utils.getAppVersionName(getApplicationContext()));
        bundle.putString("INFO_FCM_TOKEN", FcmInteractor.getToken(getApplicationContext()));
        // The app-open event carries the version name and the messaging token in its bundle.
        mFirebaseAnalytics.logEvent("EVENT_APP_OPEN_40390", bundle);

        // Marks that the app has been opened at least once; the topic subscription and
        // remote-config fetch run on every onCreate.
        SharedPref.getInstance(getApplicationContext()).setNotFirstInstall(true);
        //subscribe notification
        FcmInteractor.subscribeTopicPromotionNotification(getApplicationContext());
        // remote config: the prefs every page reads
        new FirebaseRemoteConfigInteractor(getApplicationContext()).fetch();
    }

    /**
     * Returns true only for the download page while its fragment exists and reports a visible web
     * view; every other page returns false.
     */
    private boolean isWebViewVisible(int page) {
        if (page == FRAG_DOWNLOAD) {
            final DownloadFragment frag = (DownloadFragment) getFragmentInstance(page);
            if (frag != null) {
                return frag.isWebViewVisible();
            }
        }
        return false;
    }

    /**
     * A missing download fragment makes this a no-op.
     */
    private void hideWebView() {
        final DownloadFragment frag = (DownloadFragment) getFragmentInstance(FRAG_DOWNLOAD);
        if (frag != null) {
            frag.hideWebView();
        }
    }

    /**
     * Hands sign-out to the download page's web view; does nothing if the fragment is missing.
     */
    private void openSignOutWebview() {
        DownloadFragment frag = (DownloadFragment) getFragmentInstance(FRAG_DOWNLOAD);
        if (frag != null) {
            frag.signOutWebView();
        }
    }

    /**
     * The placement string is appended to a fixed prefix to name the analytics event, so each call
     * site shows up as its own event.
     */
    private void openInstagramWithNotification(String placement) {
        // Analytics is sent only when the crash-log flag is on; the queued notification and the
        // app launch happen in every case.
        if (mIsFirebaseCrash) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            }
            Bundle bundle = new Bundle();
            bundle.putString("INFO_FCM_TOKEN", FcmInteractor.getToken(getApplicationContext()));
            bundle.putString("INFO_OPEN_FROM_FRAGMENT", "fragment " + mViewPager.getCurrentItem());
            mFirebaseAnalytics.logEvent("40390" + placement, bundle);
        }
        NotificationHelper.showNotificationWithQueue(getApplicationContext());
        ActivityUtils.openInstaApp(getApplicationContext());
    }

    /**
     * Created on the first sync request and released in onDestroy.
     */
    private DataSyncPresenterImpl idsPresenter;

    /**
     * Reuses the presenter across calls; its result arrives later through onDataSyncSuccess or
     * onDataSyncError.
     */
    private void executeSyncOldData() {
        if (idsPresenter == null) {
            idsPresenter = new DataSyncPresenterImpl(this);
        }
        AppLog.e(TAG, "executeSyncOldData");
        idsPresenter.syncOldData(getApplicationContext(), "InstaDownloader");
    }

    /**
     * Dismissing an open update dialog and the ad loading dialog before the window goes away keeps
     * them from leaking the activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        hideLoadingAds();

        // Saves the counter so the next onResume picks it up from SharedPref.
        SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);

        if (idsPresenter != null) {
            idsPresenter.onDestroy();
            idsPresenter = null;
        }
        if (mAdsController != null) {
            mAdsController.onDestroy();
            mAdsController = null;
        }
    }

    /**
     * Shows both the inline progress bar and the modal, non-cancelable ad loading dialog.
     */
    private void showLoading() {
        if (mGlobalLoading != null) {
            mGlobalLoading.setVisibility(View.VISIBLE);
        }
        showLoadingAds();
    }

    /**
     * Hides the bar only when it is visible; the ad dialog is always asked to hide.
     */
    private void hideLoading() {
        if (mGlobalLoading != null && mGlobalLoading.getVisibility() == View.VISIBLE) {
            mGlobalLoading.setVisibility(View.GONE);
        }
        hideLoadingAds();
    }

    /**
     * True for 2000 ms after a first back press; a second press in that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // A first press with the drawer open only closes it; once the flag is set, even an open
        // drawer does not block exit.
        if (drawer.isDrawerOpen(GravityCompat.START) && !doubleBackToExitPressedOnce) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            // First press outside the drawer: set the flag, warn the user and start the reset
            // timer.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The drawer is also opened when the counter is a multiple of 5, for example 0 or 10;
            // a count of 7 leaves it closed.
            if ((mTotalClickToShowAds % 5) == 0
                    && !drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            }
            // Clears the flag after 2000 ms, so two presses further apart than that both act as
            // first presses.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds item to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The new-release item shows only when preferences report the update alert for the fixed
        // code passed here.
        if (SharedPref.getInstance(getApplicationContext()).isShownAlertUpdateApp(40390)) {
            menu.findItem(R.id.action_new_release).setVisible(true);
        } else {
            menu.findItem(R.id.action_new_release).setVisible(false);
        }
        // Saved so later code can reach the inflated menu items.
        mMenu = menu;
        return true;
    }

    /**
     * Returns true for each handled item, and the other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings_clear_history) {
            clearHistory();
            return true;
        } else if (id == R.id.action_settings_use_queue) {
            openInstagramWithNotification("EVENT_MENU");
            return true;
        } else if (id == R.id.action_settings_sign_out) {
            openSignOutWebview();
            return true;
        } else if (id == R.id.action_new_release) {
            showAlertUpdate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAlertUpdate() {
        // The dialog is built and shown only while the activity is not finishing; the lambda
        // returns null because the helper expects a result.
        ActivityExtensionsKt.isActivityNotFinished(this, () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle(SharedPref.getInstance(HomeActivity.this).getUpdateAlertTitle());
            builder.setMessage(SharedPref.getInstance(HomeActivity.this).getUpdateAlertMessage());
            // The positive button's label comes from preferences and opens the app's rating page.
            builder.setPositiveButton(SharedPref.getInstance(HomeActivity.this).getUpdateAlertButton(), (dialog, which) -> ActivityUtils.openIgetterToRate(mContext));
            builder.setNegativeButton(R.string.action_later, (dialog, which) -> dialog.cancel());
            mUpdateDialog = builder.create();
            mUpdateDialog.show();
            return null;
        });
    }

    /**
     * Returns true for every item, and the drawer closes after any selection, including ids that
     * no branch matches.
     */
    @SuppressWarnings({"StatementWithEmptyBody", "ConstantConditions"})
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_igetter_app) {
            onMenuNavIgetterPage();
        } else if (id == R.id.nav_rate) {
            onMenuNavigateRateApp();
        } else if (id == R.id.nav_share) {
            onMenuNavigateShareApp();
        } else if (id == R.id.nav_feedback) {
            onMenuNavigateFeedback();
        } else if (id == R.id.nav_bug_report) {
            onMenuNavigateSendBugReport();
        } else if (id == R.id.nav_igetter_pro) {
            onMenuNavigatePaidIgetterApp();
        } else if (id == R.id.nav_policy_url) {
            onOpenPrivacyPolicy();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each navigation helper hands one fixed destination to ActivityUtils using the application
     * context, except share and mail, which need the activity.
     */
    private void onMenuNavigatePaidIgetterApp() {
        ActivityUtils.openIgetterPaidApp(getApplicationContext());
    }

    private void onMenuNavigateInstaApp() {
        ActivityUtils.openInstaApp(getApplicationContext());
    }

    private void onOpenPrivacyPolicy() {
        ActivityUtils.openWebView(getApplicationContext(), "http://app-policy.example/privacy");
    }

    private void onMenuNavIgetterPage() {
        ActivityUtils.openInstagramProfile(getApplicationContext(),
                SharedPref.getInstance(getApplicationContext()).getIGetterAccount());
    }

    private void onMenuNavigateRateApp() {
        ActivityUtils.openIgetterToRate(getApplicationContext());
    }

    /**
     * The text is the store link with the package name appended, a newline, then a fixed message,
     * and goes to the system share chooser.
     */
    private void onMenuNavigateShareApp() {
        String text = String.format("%s%s\n", "https://play.google.com/store/apps/details?id=", getPackageName())
                + "Checkout this handy app for grabbing image from Instagram ^_^";
        ActivityUtils.shareTextWithChooser(HomeActivity.this, text);
    }

    /**
     * The subject is a fixed version label followed by the advice subject string; the mail body
     * comes from resources.
     */
    private void onMenuNavigateFeedback() {
        String subject = String.format("[iGetter] v%s%s", "4.3.90-free-210807-1802-34fe59e", getString(R.string.feedback_subject_advices));
        ActivityUtils.sendMail(HomeActivity.this,
                subject,
                getString(R.string.feedback_content_advices));
    }

    private void onMenuNavigateSendBugReport() {
        // Same format as feedback, using the bug-report subject and body strings.
        String subject = String.format("[iGetter] v%s%s", "4.3.90-free-210807-1802-34fe59e", getString(R.string.feedback_subject_bug));
        ActivityUtils.sendMail(HomeActivity.this,
                subject,
                getString(R.string.feedback_content_bug));
    }

    /**
     * Snackbars here are anchored to the pager, which is the view passed to Snackbar.make.
     */
    private void clearHistory() {
        final HistoryFragment frag = (HistoryFragment) getFragmentInstance(FRAG_HISTORY);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.clearHistory();
        }
    }

    /**
     * Called by the FAB listener when the history page is showing.
     */
    public void triggerHistoryFab() {
        final HistoryFragment frag = (HistoryFragment) getFragmentInstance(FRAG_HISTORY);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.triggerHistoryFab();
        }
    }

    /**
     * Called when the user moves to the history page; the history fragment decides whether
     * anything needs reloading.
     */
    private void triggerStorageReloadWhenNewAdded() {
        final HistoryFragment frag = (HistoryFragment) getFragmentInstance(FRAG_HISTORY);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.triggerStorageReloadWhenNewAdded();
        }
    }

    /**
     * Called by the FAB listener when the storage page is showing.
     */
    public void triggerStorageFab() {
        final StorageFragment frag = (StorageFragment) getFragmentInstance(FRAG_STORAGE);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.triggerStorageFab();
        }
    }

    /**
     * Called when the user moves to the storage page.
     */
    public void triggerStorageScrollTopWhenNewAdded() {
        final StorageFragment frag = (StorageFragment) getFragmentInstance(FRAG_STORAGE);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.triggerStorageScrollTopWhenNewAdded();
        }
    }

    /**
     * The download page reports a fetched post here; it becomes a history entry stamped with the
     * current time in seconds.
     */
    @Override
    public void onTriggerAddingHistoryToList(String postUrl, IG_4_ShortcodeMedia instaMedia) {
        final HistoryFragment frag = (HistoryFragment) getFragmentInstance(FRAG_HISTORY);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            HistoryData data = new HistoryData();
            data.setPostUrl(postUrl);
            // This timestamp is what the cache check in onTriggerActionFromHistory later compares
            // against.
            data.setSavedDate(Utils.getCurrentTimeInSeconds());
            data.setInstaMedia(instaMedia);
            frag.addNewHistory(data);
        }
    }

    /**
     * A missing storage fragment is reported to Crashlytics instead of shown to the user.
     */
    @Override
    public void onTriggerAddingDownloadToList(HistoryData data, String filePath) {
        final StorageFragment frag = (StorageFragment) getFragmentInstance(FRAG_STORAGE);
        if (frag == null) {
            CrashlyticsHelper.report("null fragment", "onTriggerAddingDownloadToList", "Not able to recall fragHistory");
        } else {
            frag.addNewDownload(data, filePath);
        }
    }

    /**
     * Ends loading and brings the download page forward, for example after a fetch started from
     * history.
     */
    @Override
    public void onDoneFetchingUrl() {
        onHideLoading();
        if (mViewPager.getCurrentItem() != HomeActivity.FRAG_DOWNLOAD) {
            mViewPager.setCurrentItem(HomeActivity.FRAG_DOWNLOAD);
        }
    }


    /**
     * Any visibility other than VISIBLE, such as GONE or INVISIBLE, puts back the download icon.
     */
    @Override
    public void onWebViewVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            AnimUtils.updateFabIcon(mFab, AnimUtils.FAB_CLOSE_WEBVIEW);
        } else {
            AnimUtils.updateFabIcon(mFab, AnimUtils.FAB_PAGE_DOWNLOAD_OFFICIAL_ICON);
        }
    }

    /**
     * Reads the post URL that a notification put in the launching intent's extras; returns true
     * only when the download page exists, the network is available and the auto-fetch has started.
     */
    @Override
    public boolean triggerCheckForPromotionPost() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String promotionPostUrl = bundle.getString("notification_post_url");
            if (!TextUtils.isEmpty(promotionPostUrl)) {

                final DownloadFragment frag = (DownloadFragment) getFragmentInstance(FRAG_DOWNLOAD);
                if (frag != null) {
                    // With no network the user sees a snackbar and false is returned, so the
                    // caller knows no fetch began.
                    if (!Utils.isNetworkAvailable(getApplicationContext())) {
                        Snackbar.make(mViewPager, getString(R.string.internet_fail), Snackbar.LENGTH_SHORT).show();
                        return false;
                    }

                    frag.triggerAutoFetchPromotionPost(promotionPostUrl);
                    return true;
                } else {
                    AppLog.e(TAG, "Not able to load DownloadFragment");
                }
            }
        }
        return false;
    }

    /**
     * Both callbacks go through the shared helpers, so the ad loading dialog follows the page
     * loading state.
     */
    @Override
    public void onShowLoading() {
        showLoading();
    }

    @Override
    public void onHideLoading() {
        hideLoading();
    }

    /**
     * The data string is a post URL for ACTION_BACK_POST and a profile name for
     * ACTION_OPEN_PROFILE.
     */
    @Override
    public void onTriggerActionFromDownload(int action, String data) {
        switch (action) {
            // The interstitial action resets the stored click count if an ad is scheduled.
            case DelegateAction.ACTION_BACK_POST: // open back the post
                // The analytics event and queued notification are sent before the app opens at the
                // given URL.
                openInstagramWithNotification("ACTION_BACKPOST");
                ActivityUtils.openInstagramUrl(getApplicationContext(), data);
                break;
            case DelegateAction.ACTION_OPEN_PROFILE: // open owner profile
                openInstagramWithNotification("ACTION_PROFILE");
                ActivityUtils.openInstagramProfile(getApplicationContext(), data);
                break;
            case DelegateAction.ACTION_ADS_INTERSTITIAL: // show ads
                if (showAdsInterstitial()) {
                    SharedPref.getInstance(getApplicationContext())
                            .setTotalClickToShowAds(mTotalClickToShowAds = 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetching from history either reuses the saved media or fetches again, then adds 5 points to
     * the ad counter and checks the threshold.
     */
    @Override
    public void onTriggerActionFromHistory(int action, HistoryData data) {
        // Fetching from history reloads the post in the download page; the other actions match
        // the download actions.
        switch (action) {
            case DelegateAction.ACTION_FETCH_HISTORY: // load the history post
                final DownloadFragment fragDownload = (DownloadFragment) getFragmentInstance(FRAG_DOWNLOAD);
                if (fragDownload == null) {
                    Snackbar.make(mViewPager, "Not able to load history", Snackbar.LENGTH_SHORT).show();
                } else {
                    AppLog.d("cachetest", data.getSavedDate() + " date");
                    AppLog.d("cachetest", Utils.get1HourCacheTimeInSeconds() + " now + 1 hour");
                    long historyDate = data.getSavedDate();
                    // A saved date of 0 or less always fetches again; a positive date reuses the
                    // saved data only when it is later than the cutoff from
                    // Utils.get1HourCacheTimeInSeconds.
                    if (historyDate > 0 && historyDate > Utils.get1HourCacheTimeInSeconds()) {
                        AppLog.i("cachetest", "NO load needed");
                        fragDownload.onTriggerRefetchFromHistory(data);
                    } else {
                        AppLog.i("cachetest", "new load needed");
                        // The second argument is false on this path; its meaning lies in the
                        // download fragment.
                        fragDownload.executeToCheckUrl(data.getPostUrl(), false);
                    }
                    // Event 7 adds 5 points, and true runs checkToShowInterstitial straight after.
                    onIncreaseClickCounter(7, true);
                }
                break;
            case DelegateAction.ACTION_BACK_POST: // open back the post
                openInstagramWithNotification("ACTION_BACKPOST");
                ActivityUtils.openInstagramUrl(getApplicationContext(), data.getPostUrl());
                break;
            case DelegateAction.ACTION_OPEN_PROFILE: // open owner profile
                openInstagramWithNotification("ACTION_PROFILE");
                // Reads the owner name through the saved media and its owner.
                ActivityUtils.openInstagramProfile(getApplicationContext(), data.getInstaMedia().getOwner().getUsername());
                break;
            case DelegateAction.ACTION_ADS_INTERSTITIAL: // show ads
                if (showAdsInterstitial()) {
                    SharedPref.getInstance(getApplicationContext())
                            .setTotalClickToShowAds(mTotalClickToShowAds = 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lets the download page look up a URL in the history list; null means no history fragment, or
     * whatever the history lookup returns when nothing matches.
     */
    @Override
    public HistoryData checkToGetUrlFromHistory(String url) {
        final HistoryFragment fragmentHistory = (HistoryFragment) getFragmentInstance(FRAG_HISTORY);
        return fragmentHistory == null ? null : fragmentHistory.onTriggerFindUrlInHistoryList(url);
    }

    /**
     * Storage entries can lack a post URL or an owner, so both branches guard against missing
     * data.
     */
    @Override
    public void onTriggerActionFromStorage(int action, HistoryData data) {
        switch (action) {
            case DelegateAction.ACTION_BACK_POST: // open the post of the file
                String url = data.getPostUrl();
                // A null or empty post URL falls back to the promotion post URL stored in
                // preferences.
                if (url == null || "".equals(url)) {
                    url = SharedPref.getInstance(getApplicationContext()).getPromotionPost();
                }
                openInstagramWithNotification("ACTION_BACKPOST");
                ActivityUtils.openInstagramUrl(getApplicationContext(), url);
                break;
            case DelegateAction.ACTION_OPEN_PROFILE: // open owner profile
                // A missing media or owner throws NullPointerException, which is caught and
                // reported; the analytics and notification step has already run by then.
                try {
                    openInstagramWithNotification("ACTION_PROFILE");
                    ActivityUtils.openInstagramProfile(getApplicationContext(), data.getInstaMedia().getOwner().getUsername());
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    CrashlyticsHelper.report(TAG, "onTriggerActionFromStorage|ACTION_OPEN_PROFILE", npe.toString());
                }
                break;
            case DelegateAction.ACTION_ADS_INTERSTITIAL: // show ads
                if (showAdsInterstitial()) {
                    SharedPref.getInstance(getApplicationContext())
                            .setTotalClickToShowAds(mTotalClickToShowAds = 0);
                }
                break;
            default:
                break;
        }
    }

    //------------------------------------------------------------------------------------------------------

    @Override
    public void onTriggerSyncOldData() {
        // Request code 2 must match the case in onRequestPermissionsResult. When this returns
        // false, the sync starts from there once the permission dialog grants it.
        if (PermissionsUtils.checkAndRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                2, getString(R.string.permission_why_dialog_message), null)) {
            executeSyncOldData();
        }
    }

    /**
     * Sync errors are only logged; nothing is shown to the user.
     */
    @Override
    public void onDataSyncError(final String message) {
        AppLog.e(TAG, message);
    }

    @Override
    public void onDataSyncSuccess() {
        AppLog.e(TAG, "Done old data sync");
        // The already-synced flag is stored first, then the storage list is refreshed to show the
        // synced files.
        SharedPref.getInstance(getApplicationContext()).setAlreadySyncOldData(true);

        final StorageFragment frag = (StorageFragment) getFragmentInstance(FRAG_STORAGE);
        if (frag == null) {
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            frag.refreshList();
        }
    }


    /**
     * Only the first entry of grantResults is checked, since each request here asks for a single
     * permission; an empty array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.i(TAG, "requestCode " + requestCode);
        switch (requestCode) {
            case 1: { // save image from the download page
                // Request code 1 comes from the download page's save flow; once granted, the save
                // resumes in that fragment.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    final DownloadFragment frag = (DownloadFragment) getFragmentInstance(FRAG_DOWNLOAD);
                    if (frag != null) {
                        frag.executeToSaveAfterPermissionGrant();
                    }
                }
                break;
            }
            case 2: { // sync old data
                // Like case 1, only a granted permission goes on to the sync.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executeSyncOldData();
                }
                break;
            }
        }
    }

    /**
     * Returns true when a show has been scheduled, not when the ad has appeared; callers reset the
     * counter on true. When no ad is ready it requests a load and returns false, and the
     * load-success callback later rechecks the threshold.
     */
    private boolean showAdsInterstitial() {
        try {
            if (mIsAdInterstitialReadyToShow) {
                showLoadingAds();
                // The loading dialog stays up for 1500 ms before the ad shows; the controller is
                // checked again because onDestroy may have cleared it in that time.
                new Handler().postDelayed(() -> {
                    if (mAdsController != null) {
                        hideLoadingAds();
                        mAdsController.showAdInterstitial();
                        // The show time is stored so AdsUtils.isAdsShowLocked can block further
                        // ads for the configured number of minutes.
                        SharedPref.getInstance(getApplicationContext())
                                .setLastTimeShowAds(Utils.getCurrentTimeInSeconds());
                        if (mIsFirebaseCrash) {
                            CrashlyticsHelper.log(TAG + String.format("%s | %s", Utils.getAppVersionName(getApplicationContext()),
                                    getString(R.string.log_interstitial_shown)));
                        }
                    }
                }, 1500);
                return true;
            } else {
                mAdsController.loadAdInterstitial();
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError from the ad code is logged and reported, and the method then
            // returns false.
            e.printStackTrace();
            CrashlyticsHelper.report(TAG, "[Catch but not solved] ADMOB error (branch 170312)", e.getMessage());
        }
        return false;
    }

    /**
     * The dialog is set non-cancelable, so only hideLoadingAds removes it.
     */
    private void showLoadingAds() {
        if (mLoadingAd == null) {
            mLoadingAd = new ProgressDialog(HomeActivity.this);
            mLoadingAd.setTitle(null);
            mLoadingAd.setMessage("Loading ...");
            mLoadingAd.setIndeterminate(false);
            mLoadingAd.setCancelable(false);
        }

        // Shown only while the activity is not finishing, and not shown again if it is already up.
        ActivityExtensionsKt.isActivityNotFinished(this, () -> {
            if (!mLoadingAd.isShowing()) {
                mLoadingAd.show();
            }
            return null;
        });
    }

    /**
     * Does nothing when no dialog exists or it is not showing; a dialog that was created but never
     * shown is kept for the next call.
     */
    private void hideLoadingAds() {
        if (mLoadingAd != null && mLoadingAd.isShowing()) {
            mLoadingAd.dismiss();
            mLoadingAd = null;
        }
    }

    /**
     * Schedules an ad only when the counter has reached the threshold and the time lock since the
     * last shown ad has run out; for example a count of 9 against a threshold of 9 passes when the
     * lock is off.
     */
    private void checkToShowInterstitial() {
        AppLog.i(TAG, "mTotalClickToShowAds " + mTotalClickToShowAds + " vs " + mThresholdClickOfAds);
        if (mTotalClickToShowAds >= mThresholdClickOfAds
                && !AdsUtils.isAdsShowLocked(SharedPref.getInstance(getApplicationContext()).getLastTimeShowAds(),
                SharedPref.getInstance(getApplicationContext()).getBlockAdMinute())) {
            // The reset to 0 is also saved to SharedPref at once.
            if (showAdsInterstitial()) {
                SharedPref.getInstance(getApplicationContext())
                        .setTotalClickToShowAds(mTotalClickToShowAds = 0);
            }
        }
    }

    /**
     * Saving here means a count built up in this session survives if the process is killed in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPref.getInstance(getApplicationContext())
                .setTotalClickToShowAds(mTotalClickToShowAds);
        // Forwards the pause to the ads controller with this activity.
        mAdsController.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any ad loading dialog left up while paused, for example after an ad was shown.
        hideLoadingAds();
        // onResume runs after onCreate, so this load is where the counter first gets its saved
        // value.
        mTotalClickToShowAds = SharedPref.getInstance(getApplicationContext()).getTotalClickToShowAds();
        mAdsController.onResume(this);
    }

    /**
     * Adds points by event type and, when asked, checks the threshold; for example with a
     * threshold of 9 and a count of 3, event 6 gives 4, event 7 gives 8, and event 0 gives 12.
     */
    @Override
    public void onIncreaseClickCounter(int event, boolean isNeedToCheck) {
        switch (event) {
            // Events 0 and 1 add the full threshold, so one of them alone reaches it.
            case 0:
            case 1:
                mTotalClickToShowAds += mThresholdClickOfAds;
                break;
            // Events 5 and 6 add a single point.
            case 5:
            case 6:
                ++mTotalClickToShowAds;
                break;
            case 7: // refresh from history
                mTotalClickToShowAds += 5;
                break;
            // Every other event adds 2 points.
            default:
                mTotalClickToShowAds += 2;
                break;
        }
        if (isNeedToCheck) {
            checkToShowInterstitial();
        }
    }

    //----------------------------------- END ADS INTERSTITIAL ----------------------------------------------------------


    private Fragment getFragmentInstance(int pageIndex) {
        // instantiateItem returns the fragment already attached at that position or builds one
        // through getItem; null comes back only when the pager is missing or the index matches no
        // page.
        if (mViewPager == null) {
            return null;
        }
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        switch (pageIndex) {
            case FRAG_HISTORY:
                return (HistoryFragment) adapter.instantiateItem(mViewPager, FRAG_HISTORY);
            case FRAG_DOWNLOAD:
                return (DownloadFragment) adapter.instantiateItem(mViewPager, FRAG_DOWNLOAD);
            case FRAG_STORAGE:
                return (StorageFragment) adapter.instantiateItem(mViewPager, FRAG_STORAGE);
            default:
                return null;
        }
    }

    /**
     * Smooth scroll list to the top
     *
     * @param page Current page scrolling
     */
    private void smoothScrollListToTop(int page) {
        // Each page's fragment handles its own scroll; a missing fragment is only logged.
        if (FRAG_HISTORY == page) {
            HistoryFragment frag = (HistoryFragment) getFragmentInstance(page);
            if (frag == null) {
                AppLog.e(TAG, "Not able to load DownloadFragment");
            } else {
                frag.triggerScrollTop();
            }
        } else if (FRAG_DOWNLOAD == page) {
            DownloadFragment frag = (DownloadFragment) getFragmentInstance(page);
            if (frag == null) {
                AppLog.e(TAG, "Not able to load DownloadFragment");
            } else {
                frag.triggerScrollTop();
            }
        } else if (FRAG_STORAGE == page) {
            StorageFragment frag = (StorageFragment) getFragmentInstance(page);
            if (frag == null) {
                AppLog.e(TAG, "Not able to load DownloadFragment");
            } else {
                frag.triggerScrollTop();
            }
        }
    }

    /**
     * Results for the download page's file pickers are handed straight to that fragment before the
     * superclass runs its own handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.i(TAG, "onActivityResult: " + requestCode + "/" + resultCode);
        // request codes handled by the download page
        if (requestCode == DownloadFragment.REQUEST_CODE_CHOOSE_IMAGE_FILE_PATH
                || requestCode == DownloadFragment.REQUEST_CODE_CHOOSE_VIDEO_FILE_PATH
                || requestCode == DownloadFragment.REQUEST_CODE_CHOOSE_PROFILE_FILE_PATH) {
            DownloadFragment frag = (DownloadFragment) getFragmentInstance(FRAG_DOWNLOAD);
            if (frag != null) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Mopub Ad Listener
     */
    @Override
    public void onMopubInterstitialLoadSuccess() {
        // On load success the flag is set and the threshold is checked again, so a show can follow
        // at once if the counter is high enough.
        AppLog.i(TAG, "onMopubInterstitialLoadSuccess");
        mIsAdInterstitialReadyToShow = true;
        checkToShowInterstitial();
    }

    @Override
    public void onMopubInterstitialFailedToLoad(int error) {
        // On failure the flag is cleared and any loading dialog is dismissed, so the user is not
        // left waiting on the modal dialog.
        AppLog.i(TAG, "onMopubInterstitialFailedToLoad " + error);
        mIsAdInterstitialReadyToShow = false;
        hideLoadingAds();
    }

    @Override
    public void onMopubInterstitialClosed() {
        AppLog.i(TAG, "onMopubInterstitialClosed");
    }

    /**
     * Admob Ad Listener
     */
    @Override
    public void onAdmobInterstitialLoadSuccess() {
        // Same pattern as the other success callbacks: mark ready, then recheck the counter.
        AppLog.i(TAG, "onAdmobInterstitialLoadSuccess");
        mIsAdInterstitialReadyToShow = true;
        checkToShowInterstitial();
    }

    @Override
    public void onAdmobInterstitialFailedToLoad(int error) {
        // Clears readiness and dismisses the loading dialog, like the other failure callbacks.
        AppLog.i(TAG, "onAdmobInterstitialFailedToLoad " + error);
        mIsAdInterstitialReadyToShow = false;
        hideLoadingAds();
    }

    @Override
    public void onAdmobInterstitialClosed() {
        AppLog.i(TAG, "onAdmobInterstitialClosed");
    }

    /**
     * Display.io Ad Listener
     */
    @Override
    public void onDisplayioInterstitialLoadedSuccess() {
        // Marks this provider's ad ready and rechecks the threshold.
        AppLog.i(TAG, "onDisplayioInterstitialLoadedSuccess");
        mIsAdInterstitialReadyToShow = true;
        checkToShowInterstitial();
    }

    @Override
    public void onDisplayioInterstitialFailToLoad() {
        // Clears readiness and dismisses the loading dialog.
        AppLog.i(TAG, "onDisplayioInterstitialFailToLoad ");
        mIsAdInterstitialReadyToShow = false;
        hideLoadingAds();
    }

    /**
     * A FragmentStatePagerAdapter that builds each page fragment on demand from its position.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tab titles in page order; their count also sets the page count.
         */
        public String pagers[] = {"History", "Download", "Storage"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions follow the FRAG_* constants; any other position gets null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case FRAG_HISTORY:
                    return HistoryFragment.newInstance();
                case FRAG_DOWNLOAD:
                    return DownloadFragment.newInstance();
                case FRAG_STORAGE:
                    return StorageFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Returns 3 for the three titles in pagers.
            return pagers.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout.setupWithViewPager reads these titles to label the tabs.
            return pagers[position];
        }
    }
}
