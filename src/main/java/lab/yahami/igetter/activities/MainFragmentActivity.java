/*
 * Runs the app's main screen: a three-page pager (history, download, storage) with tabs, a
 * navigation drawer, an options menu and a floating button whose action depends on the current
 * page. The activity implements each fragment's listener interface, so fragments talk to each
 * other only through it, and it reaches them via getFragmentInstance. It also paces interstitial
 * ads with a points counter that user actions raise; the counter is saved to SharedPref in onPause
 * and onDestroy and read back in onResume. Permission and activity results with known request
 * codes are handed on to the download fragment or to the old-data sync presenter.
 */
package lab.yahami.igetter.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lab.yahami.igetter.R;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.features.notification.NotificationHelper;
import lab.yahami.igetter.features.sync_old_data.DataSyncContract;
import lab.yahami.igetter.features.sync_old_data.DataSyncPresenterImpl;
import lab.yahami.igetter.fragments.DownloadFragment;
import lab.yahami.igetter.fragments.FragmentListener;
import lab.yahami.igetter.fragments.HistoryFragment;
import lab.yahami.igetter.fragments.StorageFragment;
import lab.yahami.igetter.support.admob.interstitial.AdsInterstitialContract;
import lab.yahami.igetter.support.admob.interstitial.AdsInterstitialPresenterImpl;
import lab.yahami.igetter.support.firebase.cloudmessage.FcmInteractor;
import lab.yahami.igetter.support.firebase.crash.FirebaseCrashHelper;
import lab.yahami.igetter.utils.ActivityUtils;
import lab.yahami.igetter.utils.AdsUtils;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;
import lab.yahami.igetter.utils.PermissionsUtils;
import lab.yahami.igetter.utils.Utils;
import lab.yahami.utils.SharedPref;

/**
 * Serves as the single hub between the three pager fragments, the data-sync presenter and the
 * interstitial-ad presenter; each callback from them lands here and is routed to another fragment,
 * an external app or the ad logic.
 */
public class MainFragmentActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FragmentListener.DownloadFragmentListener, FragmentListener.HistoryFragmentListener,
        FragmentListener.StorageFragmentListener, DataSyncContract.View, AdsInterstitialContract.View {

    private static final String TAG = MainFragmentActivity.class.getSimpleName();

    /**
     * Action ids that fragments pass to the onTriggerActionFrom… callbacks; each callback handles
     * only the ids listed in its switch and ignores the rest.
     */
    public static final int ACTION_FETCH_HISTORY    = 0;
    public static final int ACTION_BACK_POST        = 1;
    public static final int ACTION_OPEN_PROFILE     = 2;
    public static final int ACTION_ADS_INTERSTITIAL = 3;

    /**
     * Click types for onIncreaseClickCounter, each worth a set number of ad points; the values 0
     * to 3 overlap with the action ids above.
     */
    public static final int TYPE_DOWNLOAD_VIDEO = 0;
    public static final int TYPE_DOWNLOAD_IMAGE = 1;
    public static final int TYPE_PREVIEW_VIDEO  = 2;
    public static final int TYPE_OPEN_VIDEO     = 3;
    public static final int TYPE_OPEN_IMAGE     = 4;
    public static final int TYPE_SHARE_VIDEO    = 5;
    public static final int TYPE_SHARE_IMAGE    = 6;
    public static final int TYPE_FETCH_URL      = 7;

    // fragment type viewpager
    private static final int FRAG_HISTORY  = 0;
    /**
     * These indices double as pager positions, adapter getItem cases and getFragmentInstance keys,
     * so they must stay 0, 1 and 2 in the same order as the titles in ViewPagerAdapter.
     */
    private static final int FRAG_DOWNLOAD = 1;
    private static final int FRAG_STORAGE  = 2;

    private FloatingActionButton mFab;
    private ProgressBar     mGlobalLoading;
    private ViewPager       mViewPager;
    private Menu            mMenu;
    private Context mContext = this;
    private ProgressDialog  mLoadingAd;
    private AlertDialog     mUpdateDialog;
    /**
     * Created lazily by executeSyncOldData and released in onDestroy.
     */
    private DataSyncPresenterImpl               idsPresenter;
    /**
     * Created in onCreate and set to null in onDestroy; the delayed ad runnable checks it for null
     * because it can fire after teardown.
     */
    private AdsInterstitialPresenterImpl        mAdsInterstitialPresenter;
    /**
     * Set by the presenter's load callbacks; showAdsInterstitial shows an ad only while this is
     * true and otherwise asks for a new load.
     */
    private boolean mIsAdInterstitialReadyToShow=false;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * FAB state for each pager page, indexed by mViewPager.getCurrentItem() in the FAB click
     * handler.
     */
    private int[] mFabState = {AnimUtils.FAB_PAGE_HISTORY, AnimUtils.FAB_PAGE_DOWNLOAD_OFFICIAL_ICON, AnimUtils.FAB_PAGE_STORAGE};
    private int mTotalClickToShowAds = 0;                                                           // points collected from user actions, an interstitial is shown once it reaches mThresholdClickOfAds
    /**
     * Default only; onCreate replaces it with the threshold stored in SharedPref.
     */
    private int mThresholdClickOfAds = 9;
    /**
     * Read once in onCreate; it gates the FirebaseCrash log lines and also the analytics event
     * sent from openInstagramWithNotification.
     */
    private boolean mIsFirebaseCrash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The first FAB look matches the download page, because the pager opens on page 1 a few
        // lines below.
        AnimUtils.animateFab(mFab, AnimUtils.FAB_PAGE_DOWNLOAD_OFFICIAL_ICON);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the current page's FAB state against literal 0 and 2; any other value,
                // including the download page's state, opens the external app through
                // openInstagramWithNotification.
                switch (mFabState[mViewPager.getCurrentItem()]) {
                    case 0: // history page
                        triggerHistoryFab();
                        break;
                    case 2: // storage page
                        triggerStorageFab();
                        break;
                    default:
                        openInstagramWithNotification("_ACTION_FAB");
                        break;
                }
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {};

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // With only three pages, a limit of 3 keeps every page's fragment alive, so
        // getFragmentInstance normally finds an existing fragment rather than building a fresh
        // one.
        mViewPager.setOffscreenPageLimit(3);
        // Opens on the download page (FRAG_DOWNLOAD) rather than the first tab.
        mViewPager.setCurrentItem(1);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the tab that is already open scrolls that page's list back to the
                // top.
                smoothScrollListToTop(tab.getPosition());
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page position is passed straight to AnimUtils here, not looked up in
                // mFabState.
                AnimUtils.animateFab(mFab, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        mGlobalLoading = (ProgressBar) findViewById(R.id.global_progress_bar);
        mGlobalLoading.setVisibility(View.GONE);

        // Ads are set up before the first interstitial load, which starts right after and reports
        // back through onAdInterstitialLoadSuccess or onAdInterstitialFailedToLoad.
        MobileAds.initialize(getApplicationContext(), Configs.ABMOB_APP_ID[0]);
        if (mAdsInterstitialPresenter == null) {
            mAdsInterstitialPresenter = new AdsInterstitialPresenterImpl(this, getApplicationContext());
        }
        mAdsInterstitialPresenter.loadAdInterstitial();

        // Both settings are read before any click can be counted, so checkToShowInterstitial
        // always compares against the stored threshold.
        mThresholdClickOfAds = SharedPref.getInstance(getApplicationContext()).getThreadsholdClickOfAds();
        mIsFirebaseCrash = SharedPref.getInstance(getApplicationContext()).getFirebaseCrashLog();
        if(mIsFirebaseCrash) {
            FirebaseCrash.log(
                    String.format("%s | %s",
                            Utils.getAppVersionName(getApplicationContext()),
                            getString(R.string.log_new_open)));
        }

        // An app-open event is logged on every onCreate, carrying the version name and the FCM
        // token.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle eventBundle = new Bundle();
        eventBundle.putString("_INFO_APP_VERSION", Utils.getAppVersionName(getApplicationContext()));
        eventBundle.putString("_INFO_FCM_TOKEN",   FcmInteractor.getToken(getApplicationContext()));
        mFirebaseAnalytics.logEvent("40354_EVENT_APP_OPEN", eventBundle);

        // Marks in SharedPref that the app has been opened at least once.
        SharedPref.getInstance(getApplicationContext()).setNotFirstInstall(true);

        FcmInteractor.subcribeTopicPromotionNotification(getApplicationContext());
    }

    /**
     * Logs an analytics event named by a fixed numeric prefix plus fabEventName (for example
     * "_ACTION_FAB"), but only when the crash-log setting is on. It then shows the queued
     * notification and opens the external app, so each caller that uses this before its own
     * openInstagram… call opens the app and then the target.
     */
    private void openInstagramWithNotification(String fabEventName){
        if(mIsFirebaseCrash) {
            // The analytics instance is set in onCreate; this rebuilds it if that has not
            // happened.
            if (null == mFirebaseAnalytics) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            }
            Bundle eventBundle = new Bundle();
            eventBundle.putString("_INFO_FCM_TOKEN", FcmInteractor.getToken(getApplicationContext()));
            eventBundle.putString("_INFO_OPEN_FROM_FRAGMENT", "fragment " + mViewPager.getCurrentItem());
            mFirebaseAnalytics.logEvent(
                    "40354" + fabEventName,
                    eventBundle);
        }
        NotificationHelper.showNotificationWithQueue(getApplicationContext());
        ActivityUtils.openInstaApp(getApplicationContext());
    }

    /**
     * Builds the sync presenter on first use; the result comes back through onDataSyncSuccess or
     * onDataSyncError.
     */
    private void executeSyncOldData() {
        if (null == idsPresenter) {
            idsPresenter = new DataSyncPresenterImpl(this);
        }
        AppLog.e(TAG, "executeSyncOldData");
        idsPresenter.syncOldData(getApplicationContext(), "InstaDownloader");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the update dialog so it is not left attached to a destroyed window.
        if (mUpdateDialog!=null && mUpdateDialog.isShowing()){
            mUpdateDialog.dismiss();
        }
        hideLoadingAds();

        // Saves the ad counter so onResume of the next instance picks it up again.
        SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);

        // Each presenter is told to stop and then dropped so no callback keeps this activity
        // alive.
        if (idsPresenter!=null){
            idsPresenter.onDestroy();
            idsPresenter=null;
        }

        if (mAdsInterstitialPresenter!=null){
            mAdsInterstitialPresenter.onDestroy();
            mAdsInterstitialPresenter = null;
        }
    }

    /**
     * Both loader methods check for null because fragments may call them through the listener
     * before or after the view is set.
     */
    private void showLoading() {
        if (mGlobalLoading != null) {
            mGlobalLoading.setVisibility(View.VISIBLE);
        }
    }
    private void hideLoading() {
        if (mGlobalLoading!=null && mGlobalLoading.getVisibility()==View.VISIBLE){
            mGlobalLoading.setVisibility(View.GONE);
        }
    }

    /**
     * True for two seconds after the first back press; a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, but only when no exit window is running; a drawer that
        // the first press itself opened does not block the second press from exiting.
        if (drawer.isDrawerOpen(GravityCompat.START) && !doubleBackToExitPressedOnce) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                // Second press within two seconds: hand off to the default back handling, which
                // finishes the activity.
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                // Opens the drawer on the first back press when the counter is a multiple of 5,
                // including 0: a counter of 10 opens it, while 7 does not.
                if (mTotalClickToShowAds%5==0 && !drawer.isDrawerOpen(GravityCompat.START)
                        ){
                    drawer.openDrawer(GravityCompat.START);
                }
                // Clears the flag 2000 ms later, so a second press after that starts a new window
                // instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The new-release item is shown only when SharedPref says the update alert applies to the
        // given build code; the menu is kept in mMenu.
        if (SharedPref.getInstance(getApplicationContext()).isShownAlertUpdateApp(40354)){
            menu.findItem(R.id.action_new_release).setVisible(true);
        } else {
            menu.findItem(R.id.action_new_release).setVisible(false);
        }
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each handled item returns true to consume the click; any other id goes to the default
        // handling.
        if (id == R.id.action_settings_clear_history) {
            clearHistory();
            return true;
        } else if(id == R.id.action_settings_use_queue) {
            openInstagramWithNotification("_EVENT_MENU");
            return true;
        } else if(id == R.id.action_new_release) {
            showAlertUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAlertUpdate() {
        // Stops a dialog from being shown on an activity that is finishing, which would fail to
        // attach to its window.
        if(isFinishing()) return;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Title, message and positive label all come from SharedPref; the positive button opens
        // the rating page and the negative one only closes the dialog.
        alert.setTitle(SharedPref.getInstance(this).getUpdateAlertTitle());
        alert.setMessage(SharedPref.getInstance(this).getUpdateAlertMessage());
        alert.setPositiveButton(SharedPref.getInstance(this).getUpdateAlertButton(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityUtils.openIgetterToRate(mContext);
            }
        });
        alert.setNegativeButton(R.string.action_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // The dialog is kept so onDestroy can dismiss it if it is still showing.
        mUpdateDialog = alert.create();
        mUpdateDialog.show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch starts its own screen or intent; whatever is chosen, the drawer is closed
        // afterwards.
        if (id == R.id.nav_official) {
            /* NAVIGATE INSTAGRAM APP */
            onMenuNavigateInstaApp();
        } else if (id == R.id.nav_igetter_app) {
            /* NAVIGATE IGETTER INSTAGRAM PAGE */
            onMenuNavIgetterPage();
        } else if (id == R.id.nav_rate) {
            /* GO TO PLAY STORE TO RATE MY IGETTER APP */
            onMenuNavigateRateApp();
        } else if (id == R.id.nav_share) {
            /* CALL SHARE INTENT APP WITH IGETTER PLAYSTORE LINK */
            onMenuNavigateShareApp();
        } else if (id == R.id.nav_feedback){
            /* SEND FEEDBACK TO MY EMAIL */
            onMenuNavigateFeedback();
        } else if (id == R.id.nav_bug_report){
            /* SEND BUG TO MY EMAIL */
            onMenuNavigateSendBugReport();
        } else if (id == R.id.nav_igetter_pro){
            /* OPEN PRO IGETTER APP */
            onMenuNavigatePaidIgetterApp();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen drawer item as selected.
        return true;
    }

    private void onMenuNavigatePaidIgetterApp() {
        ActivityUtils.openIgetterPaidApp(getApplicationContext());
    }

    private void onMenuNavigateInstaApp() {
        ActivityUtils.openInstaApp(getApplicationContext());
    }

    private void onMenuNavIgetterPage() {
        // The account to open is read from SharedPref at the time of the click.
        ActivityUtils.openInstagramProfile(getApplicationContext(),
                SharedPref.getInstance(getApplicationContext()).getIGetterAccount());
    }

    /**
     * GO TO PLAY STORE TO RATE MY IGETTER APP
     */
    private void onMenuNavigateRateApp() {
        ActivityUtils.openIgetterToRate(getApplicationContext());
    }

    /**
     * CALL SHARE INTENT APP WITH IGETTER PLAYSTORE LINK
     */
    private void onMenuNavigateShareApp() {
        // The shared text is the store listing address built from getPackageName(), a line break,
        // then a fixed message, passed to the system chooser.
        ActivityUtils.shareTextWithChooser(
                MainFragmentActivity.this,
                String.format(
                        "%s%s\n%s",
                        "https://play.google.com/store/apps/details?id=",
                        getPackageName(),
                        "Checkout this handy app for grabbing image from Instagram ^_^"
                ));
    }

    /**
     * SEND FEEDBACK TO MY EMAIL
     */
    private void onMenuNavigateFeedback() {
        // The subject is "[iGetter] v" plus a hard-coded build label and the feedback subject
        // string; the body is a string resource.
        ActivityUtils.sendMail(this, String.format("[iGetter] v%s%s", "4.3.54-free-171105-2036-fce11e8", getString(R.string.feedback_subject_advices)),
                getString(R.string.feedback_content_advices));
    }

    /**
     * SEND BUG TO MY EMAIL
     */
    private void onMenuNavigateSendBugReport() {
        // Same subject format as feedback, but with the bug-report subject and body strings.
        ActivityUtils.sendMail(this, String.format("[iGetter] v%s%s", "4.3.54-free-171105-2036-fce11e8", getString(R.string.feedback_subject_bug)),
                getString(R.string.feedback_content_bug));
    }

    /**
     * The clear is done by the history fragment itself; a snackbar is shown only if the fragment
     * cannot be reached.
     */
    private void clearHistory() {
        HistoryFragment fragHistory = (HistoryFragment)getFragmentInstance(mViewPager, FRAG_HISTORY);
        if(null==fragHistory){
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            fragHistory.clearHistory();
        }
    }

    /**
     * Called from the FAB handler while the history page is current.
     */
    public void triggerHistoryFab() {
        HistoryFragment fragHistory = (HistoryFragment)getFragmentInstance(mViewPager, FRAG_HISTORY);
        if(null==fragHistory){
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            fragHistory.triggerHistoryFab();
        }
    }

    /**
     * Called from the FAB handler while the storage page is current; work is passed to the storage
     * fragment.
     */
    public void triggerStorageFab() {
        StorageFragment fragStorage = (StorageFragment)getFragmentInstance(mViewPager, FRAG_STORAGE);
        if(null==fragStorage){
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            fragStorage.triggerStorageFab();
        }
    }

    /**
     * Bridges download to history: the fetched post URL and its media are wrapped in a new
     * HistoryData and added to the history list.
     */
    @Override
    public void onTriggerAddingHistoryToList(String url, IG_4_ShortcodeMedia media) {
        HistoryFragment fragHistory = (HistoryFragment)getFragmentInstance(mViewPager, FRAG_HISTORY);
        if(null==fragHistory){
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            HistoryData hd = new HistoryData();
            hd.setPostUrl(url);
            hd.setInstaMedia(media);
            fragHistory.addNewHistory(hd);
        }
    }

    /**
     * Bridges download to storage: a saved file and its post data are added to the storage list.
     */
    @Override
    public void onTriggerAddingDownloadToList(HistoryData media, String savedPath) {
        StorageFragment fragStorage = (StorageFragment)getFragmentInstance(mViewPager, FRAG_STORAGE);
        if(null==fragStorage){
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            fragStorage.addNewDownload(media, savedPath);
        }
    }

    /**
     * The loader is hidden first, then the pager is moved to page 1 unless it is already there.
     */
    @Override
    public void onDoneFetchingUrl() {
        onHideLoading();
        // switch to download fragment
        if(mViewPager.getCurrentItem()!=1) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Returns true only when the launch intent carries a non-empty "notification_post_url" extra,
     * the download fragment is reachable and the network is up; missing extras, an empty URL, a
     * missing fragment or no network all return false, the last one with a snackbar.
     */
    @Override
    public boolean triggerCheckForPromotionPost() {
        Bundle notifBundle = getIntent().getExtras();
		if(null==notifBundle)
            return false;

		String postUrlToFetch = notifBundle.getString("notification_post_url");
        if (TextUtils.isEmpty(postUrlToFetch))
            return false;

        DownloadFragment fragment = (DownloadFragment) getFragmentInstance(mViewPager, FRAG_DOWNLOAD);
        if (null == fragment) {
            AppLog.e(TAG, "Not able to load DownloadFragment");
        } else {
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                Snackbar.make(mViewPager, getString(R.string.internet_fail), Snackbar.LENGTH_SHORT).show();
            } else {
                fragment.triggerAutoFetchPromotionPost(postUrlToFetch);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShowLoading() {
        showLoading();
    }

    @Override
    public void onHideLoading() {
        hideLoading();
    }

    /**
     * For ACTION_OPEN_PROFILE the string is a user name, for ACTION_BACK_POST a post URL; other
     * action ids are ignored.
     */
    @Override
    public void onTriggerActionFromDownload(int actionId, String string) {
        switch (actionId) {
            case ACTION_OPEN_PROFILE:
                openInstagramWithNotification("_ACTION_PROFILE");
                ActivityUtils.openInstagramProfile(getApplicationContext(), string);
                break;
            case ACTION_BACK_POST :
                openInstagramWithNotification("_FACTION_BACKPOST");
                ActivityUtils.openInstagramUrl(getApplicationContext(), string);
                break;
            case ACTION_ADS_INTERSTITIAL:
                // The counter is reset and saved only when an ad was actually scheduled to show.
                if (showAdsInterstitial()) {
                    mTotalClickToShowAds = 0;
                    SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same actions as the download callback, but the URL or user name comes from the HistoryData
     * record.
     */
    @Override
    public void onTriggerActionFromHistory(int actionId, HistoryData historyData) {
        switch (actionId) {
            // Re-fetches the stored post in the download fragment and adds the fetch-URL points
            // (5) with an immediate ad check.
            case ACTION_FETCH_HISTORY:
                // found url in history, trigger fragment 1 to refresh
                DownloadFragment fragment = (DownloadFragment) getFragmentInstance(mViewPager, FRAG_DOWNLOAD);
                if (null == fragment) {
                    Snackbar.make(mViewPager, "Not able to load history", Snackbar.LENGTH_SHORT).show();
                } else {
                    fragment.onTriggerRefetchFromHistory(historyData);
                    onIncreaseClickCounter(TYPE_FETCH_URL, true);
                }
                break;
            case ACTION_BACK_POST:
                openInstagramWithNotification("_FACTION_BACKPOST");
                ActivityUtils.openInstagramUrl(getApplicationContext(), historyData.getPostUrl());
                break;
            case ACTION_OPEN_PROFILE:
                openInstagramWithNotification("_ACTION_PROFILE");
                // The user name is read through the media's owner, so the record must carry media
                // with an owner.
                ActivityUtils.openInstagramProfile(getApplicationContext(), historyData.getInstaMedia().getOwner().getUsername());
                break;
            case ACTION_ADS_INTERSTITIAL:
                if (showAdsInterstitial()) {
                    mTotalClickToShowAds = 0;
                    SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);
                }
                break;
            default :
                break;
        }
    }

    /**
     * Lets the download fragment reuse an earlier fetch: null means the history fragment is
     * unreachable, otherwise the history fragment's lookup result is returned.
     */
    @Override
    public HistoryData checkToGetUrlFromHistory(String postUrl) {
        HistoryFragment fragment = (HistoryFragment) getFragmentInstance(mViewPager, FRAG_HISTORY);
        if (null == fragment) {
            return null;
        } else {
            return fragment.onTriggerFindUrlInHistoryList(postUrl);
        }
    }

    @Override
    public void onTriggerActionFromStorage(int actionId, HistoryData historyData) {
        switch (actionId){
            case ACTION_BACK_POST:
                String url = historyData.getPostUrl();
                // A null or empty post URL falls back to the promotion post stored in SharedPref.
                if (url == null || "".equals(url)){
                    url = SharedPref.getInstance(getApplicationContext()).getPromotionPost();
                }
                openInstagramWithNotification("_FACTION_BACKPOST");
                ActivityUtils.openInstagramUrl(getApplicationContext(), url);
                break;
            case ACTION_OPEN_PROFILE:
                try{
                    // The notification and app launch run before the user name lookup, so they
                    // still happen when the lookup throws and the error is only reported.
                    openInstagramWithNotification("_ACTION_PROFILE");
                    ActivityUtils.openInstagramProfile(getApplicationContext(), historyData.getInstaMedia().getOwner().getUsername());
                } catch (NullPointerException e){
                    e.printStackTrace();
                    FirebaseCrashHelper.report(TAG, "onTriggerActionFromStorage|ACTION_OPEN_PROFILE", e.toString());
                }
                break;
            case ACTION_ADS_INTERSTITIAL:
                if (showAdsInterstitial()) {
                    mTotalClickToShowAds = 0;
                    SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);
                }
                break;
            default :
                break;
        }
    }

    /**
     * Request code 2 ties this to the sync branch of onRequestPermissionsResult; when the helper
     * reports true, the sync starts right away.
     */
    @Override
    public void onTriggerSyncOldData() {
        // request code 2: sync old data
        if (PermissionsUtils.checkAndRequest(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                2,
                getString(R.string.permission_why_dialog_message), null)) {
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

        // Records in SharedPref that the sync is done, then reloads the storage list so synced
        // files appear.
        SharedPref.getInstance(getApplicationContext()).setAlreadySyncOldData(true);
        StorageFragment fragStorage = (StorageFragment)getFragmentInstance(mViewPager, FRAG_STORAGE);
        if(null == fragStorage){
            Snackbar.make(mViewPager, "Not able to recall fragHistory", Snackbar.LENGTH_SHORT).show();
        } else {
            fragStorage.refreshList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.i(TAG, "requestCode " + requestCode);
        // Only the first grant result is checked; code 1 resumes a pending save in the download
        // fragment, code 2 starts the sync, and any other code is ignored.
        switch (requestCode) {
            case 1: // save from download fragment
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    DownloadFragment frag = (DownloadFragment) getFragmentInstance(mViewPager, FRAG_DOWNLOAD);
                    if (frag != null) {
                        frag.executeToSaveAfterPermissionGrant();
                    }
                }
                break;
            case 2: // sync old data
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    executeSyncOldData();
                }
                break;
        }
    }

    /**
     * Returns true as soon as an ad is scheduled, before it appears: a loading dialog shows, and
     * 1500 ms later the ad is shown, the dialog closed and the show time saved for the lock check.
     * If no ad is ready, a new load is requested and false is returned, so callers keep their
     * counter.
     */
    private boolean showAdsInterstitial() {
        boolean shown = false;
        try {
            if (mIsAdInterstitialReadyToShow){
                // show loading before showing ads
                showLoadingAds();
                // short delay while the loading dialog is visible
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable can run after onDestroy has cleared the presenter, so the
                        // null check skips the whole show step.
                        if (mAdsInterstitialPresenter!=null){
                            mAdsInterstitialPresenter.showAdInterstitial();

                            hideLoadingAds();
                            SharedPref.getInstance(getApplicationContext()).setLastTimeShowAds(Utils.getCurrentTime());
                            if(mIsFirebaseCrash) {
                                FirebaseCrash.log(
                                        String.format("%s | %s",
                                                Utils.getAppVersionName(getApplicationContext()),
                                                getString(R.string.log_interstitial_shown)));
                            }
                        }
                    }
                }, 1500);
                shown = true;
            } else {
                mAdsInterstitialPresenter.loadAdInterstitial();
            }
        } catch (OutOfMemoryError ex){
            ex.printStackTrace();
            FirebaseCrashHelper.report(TAG, "[Catch but not solved] ADMOB error (branch 170312)", ex.getMessage());
        }
        return shown;
    }

    private void showLoadingAds() {
        // A new non-cancellable dialog is built each time, so the user cannot dismiss it while the
        // ad is pending.
        mLoadingAd = new ProgressDialog(this);
        mLoadingAd.setTitle(null);
        mLoadingAd.setMessage("Loading ...");
        mLoadingAd.setIndeterminate(false);
        mLoadingAd.setCancelable(false);
        mLoadingAd.show();
    }

    private void hideLoadingAds(){
        // The field is cleared only when the dialog was showing; a dialog that is not showing
        // stays referenced.
        if (mLoadingAd!=null && mLoadingAd.isShowing()){
            mLoadingAd.dismiss();
            mLoadingAd=null;
        }
    }

    /**
     * A finished load may show the ad at once if enough points were collected while it was
     * loading.
     */
    @Override
    public void onAdInterstitialLoadSuccess() {
        AppLog.i(TAG, "onAdInterstitialLoadSuccess");
        mIsAdInterstitialReadyToShow = true;

        checkToShowInterstitial();
    }

    @Override
    public void onAdInterstitialFailedToLoad(int error) {
        AppLog.i(TAG, "onAdInterstitialFailedToLoad " + error);
        mIsAdInterstitialReadyToShow = false;

        // Closes any loading dialog left from a show attempt.
        hideLoadingAds();
    }

    /**
     * Shows an ad only when the counter has reached the threshold and AdsUtils reports no lock for
     * the saved last-show time and block minutes. With a threshold of 9, a counter of 7 waits,
     * while 9 or more shows and resets to 0.
     */
    private void checkToShowInterstitial() {
        AppLog.i(TAG, "mTotalClickToShowAds " + mTotalClickToShowAds + " vs "+mThresholdClickOfAds);
        if (mTotalClickToShowAds >= mThresholdClickOfAds
                && !AdsUtils.isAdsShowLocked(
                    SharedPref.getInstance(getApplicationContext()).getLastTimeShowAds(),
                    SharedPref.getInstance(getApplicationContext()).getBlockAdMinute())
                ) {
            if (showAdsInterstitial()) {
                mTotalClickToShowAds = 0;
                SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause so the count survives the process being stopped.
        SharedPref.getInstance(getApplicationContext()).setTotalClickToShowAds(mTotalClickToShowAds);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears a loading dialog still up when the user comes back from the ad.
        hideLoadingAds();
        // Runs after onCreate as well, so the saved value always replaces the field's starting 0.
        mTotalClickToShowAds = SharedPref.getInstance(getApplicationContext()).getTotalClickToShowAds();
    }

    @Override
    public void onAdInterstitialClosed() {
        AppLog.i(TAG, "onAdInterstitialClosed");
    }

    /**
     * Adds points by action type: a download adds a full threshold, so with showNow it meets the
     * limit at once; open or preview adds 2, share 1, fetch 5, unknown types 2. With threshold 9:
     * fetch (5) plus open image (2) is 7, no ad; another open makes 9. With showNow false points
     * only build up for the next check.
     */
    @Override
    public void onIncreaseClickCounter(int type, boolean showNow) {
        switch (type) {
            case TYPE_DOWNLOAD_VIDEO:
            case TYPE_DOWNLOAD_IMAGE:
                mTotalClickToShowAds += mThresholdClickOfAds;
                break;
            case TYPE_PREVIEW_VIDEO:
            case TYPE_OPEN_VIDEO:
            case TYPE_OPEN_IMAGE:
                mTotalClickToShowAds += 2;
                break;
            case TYPE_SHARE_VIDEO:
            case TYPE_SHARE_IMAGE:
                mTotalClickToShowAds++;
                break;
            case TYPE_FETCH_URL:
                mTotalClickToShowAds += 5;
                break;
            default:
                mTotalClickToShowAds += 2;
                break;
        }
        if (showNow){
            checkToShowInterstitial();
        }
    }

    /**
     * Returns the fragment the adapter holds for that position, or one the adapter builds through
     * getItem; the offscreen limit set in onCreate means an existing fragment is usually returned.
     * Unknown types give null, which every caller checks.
     */
    private Fragment getFragmentInstance(ViewPager viewpager, int fragmentType) {
        Fragment fragment = null;
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewpager.getAdapter();
        switch (fragmentType) {
            case FRAG_HISTORY:
                fragment = (HistoryFragment) adapter.instantiateItem(mViewPager, FRAG_HISTORY);
                break;
            case FRAG_DOWNLOAD:
                fragment = (DownloadFragment)  adapter.instantiateItem(mViewPager, FRAG_DOWNLOAD);
                break;
            case FRAG_STORAGE:
                fragment = (StorageFragment)  adapter.instantiateItem(mViewPager, FRAG_STORAGE);
                break;
            default:
        }
        return fragment;
    }

    /**
     * Only the three known positions are handled; the fragment for the reselected tab scrolls its
     * own list.
     */
    private void smoothScrollListToTop(int position) {
        if (FRAG_HISTORY == position) {
            HistoryFragment fragment = (HistoryFragment) getFragmentInstance(mViewPager, position);
            if (null == fragment) {
                AppLog.e(TAG, "Not able to load DownloadFragment");
            } else {
                fragment.triggerScrollTop();
            }
        } else if (FRAG_DOWNLOAD == position) {
            DownloadFragment fragment = (DownloadFragment) getFragmentInstance(mViewPager, position);
            if (null == fragment) {
                AppLog.e(TAG, "Not able to load DownloadFragment");
            } else {
                fragment.triggerScrollTop();
            }
        } else if (FRAG_STORAGE == position) {
            StorageFragment fragment = (StorageFragment) getFragmentInstance(mViewPager, position);
            if (null == fragment) {
                AppLog.e(TAG, "Not able to load DownloadFragment");
            } else {
                fragment.triggerScrollTop();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int returnCode, Intent data) {
        AppLog.i(TAG, "onActivityResult: "+requestCode+"/"+returnCode);
        // directory chooser results handled by the download fragment
        if(requestCode==54321 || requestCode==54322 || requestCode==54323){
            DownloadFragment frag = (DownloadFragment) getFragmentInstance(mViewPager, FRAG_DOWNLOAD);
            if (frag != null){
                frag.onActivityResult(requestCode, returnCode, data);
            }
        }
    }

    /**
     * The order of the titles must match the FRAG_ constants, because getItem builds pages by the
     * same indices and getCount comes from the array length.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * These strings become the tab labels through TabLayout.setupWithViewPager.
         */
        public String[] pagers = {"History", "Download", "Storage"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called by FragmentStatePagerAdapter only when it has no saved fragment for the
            // position, which getFragmentInstance relies on.
            Fragment fragment = null;
            switch (position) {
                case FRAG_HISTORY:
                    fragment = HistoryFragment.newInstance();
                    break;
                case FRAG_DOWNLOAD:
                    fragment = DownloadFragment.newInstance();
                    break;
                case FRAG_STORAGE:
                    fragment = StorageFragment.newInstance();
                    break;
                default:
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

    /**
     * Source-only retention means the annotation exists only for lint checks on int arguments;
     * because action ids and click types share values, it cannot tell the two groups apart.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ACTION_FETCH_HISTORY, ACTION_BACK_POST, ACTION_OPEN_PROFILE, ACTION_ADS_INTERSTITIAL,
            TYPE_DOWNLOAD_VIDEO, TYPE_DOWNLOAD_IMAGE, TYPE_PREVIEW_VIDEO, TYPE_OPEN_VIDEO, TYPE_OPEN_IMAGE,
            TYPE_SHARE_VIDEO, TYPE_SHARE_IMAGE, TYPE_FETCH_URL})
    public @interface ENCOUNTER_TYPE {}
}
