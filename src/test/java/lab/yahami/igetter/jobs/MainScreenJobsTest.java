/*
 * Runs the main screen's chrome against the local post site. It covers the drawer entries and
 * their outgoing intents, the queue and new-release menu items, and when the interstitial shows
 * under the click threshold and the block time. It also covers banners on the download list and
 * the history page, and the back key's close-drawer, toast, exit sequence. Setup makes queued
 * AsyncTasks run inline before the screen is launched. Teardown puts back a single-thread
 * executor, so later tests are not left with inline tasks.
 */
package lab.yahami.igetter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executors;

import lab.yahami.igetter.MainScreen;
import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.fragments.HistoryFragment;
import lab.yahami.utils.SharedPref;
import postsite.PostSiteServer;

/**
 * The main screen's drawer, menu, interstitials, banners and back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private PostSiteServer site;
    private Application app;
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // the remote-config fetch at start ends before the test goes on
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        site = PostSiteServer.start(new File("stubs/site-data"));
        screen = MainScreen.launch();
    }

    @After
    public void tearDown() {
        // Puts a background executor back so the inline override does not leak into later tests.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        site.stop();
    }

    /**
     * Share and mail items go through a chooser, so the wrapped intent is unwrapped; any other
     * intent is returned as is.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void drawerItemsOpenTheirPagesAndMails() {
        NavigationView nav = screen.activity.findViewById(R.id.nav_view);
        // Pairs of drawer item id and a piece of text expected in the started intent's data, extra
        // text or subject.
        Object[][] items = {
                {R.id.nav_igetter_app, "http://instagram.com/igetter.app"},
                {R.id.nav_rate, "details?id=lab.yahami.igetter"},
                {R.id.nav_share, "play.google.com/store/apps/details?id=lab.yahami.igetter"},
                {R.id.nav_feedback, "Feedback"},
                {R.id.nav_bug_report, "Bug report"},
                {R.id.nav_igetter_pro, "details?id=lab.yahami.igetter.pro"},
                {R.id.nav_policy_url, "http://app-policy.example/privacy"},
        };
        DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
        for (Object[] item : items) {
            drawer.openDrawer(GravityCompat.START);
            screen.activity.onNavigationItemSelected(nav.getMenu().findItem((Integer) item[0]));
            Intent started = nextStarted();
            // Joins data, extra text and subject; a missing part prints as "null", so one contains
            // check covers all three places.
            String shown = started.getDataString() + " " + started.getStringExtra(Intent.EXTRA_TEXT)
                    + " " + started.getStringExtra(Intent.EXTRA_SUBJECT);
            assertTrue(shown, shown.contains((String) item[1]));
            // Closing the drawer happens on the main looper.
            MainScreen.idle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void menuOffersTheQueueAndANewRelease() {
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        // The queue item posts one notification and opens the site.
        screen.activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings_use_queue));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("http://instagram.com/", nextStarted().getDataString());

        // The new-release item stays hidden until the update alert is enabled and a version code
        // is stored. After that the menu has to be invalidated and the looper idled before the
        // item shows.
        assertFalse(toolbar.getMenu().findItem(R.id.action_new_release).isVisible());
        SharedPref.getInstance(app).setUpdateAlertEnable(true);
        SharedPref.getInstance(app).setUpdateVersionCode(40391);
        screen.activity.invalidateOptionsMenu();
        MainScreen.idle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_new_release).isVisible());
        screen.activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_new_release));
        // The new-release item opens an androidx AlertDialog; its positive button leads to the
        // store listing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertTrue(nextStarted().getDataString().contains("details?id=lab.yahami.igetter"));
    }

    @Test
    public void anInterstitialShowsOnceTheClicksReachTheThresholdUnlessLocked() throws Exception {
        SharedPref pref = SharedPref.getInstance(app);
        screen.fetch(site.postUrl("single1"));
        // -1 means no interstitial has been shown yet; one fetch is not enough.
        assertEquals(-1, pref.getLastTimeShowAds());
        screen.fetch(site.postUrl("video1"));
        // The interstitial shows after a delay, so the looper is run 1.6 seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        long shown = pref.getLastTimeShowAds();
        assertTrue(shown > 0);

        // With a 10-minute block, two more fetches right after the last show leave its time
        // unchanged.
        pref.setBlockAdMinute(10);
        screen.fetch(site.postUrl("multi1"));
        screen.fetch(site.postUrl("single1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(shown, pref.getLastTimeShowAds());
    }

    @Test
    public void bannersShowInTheDownloadListAndOnTheHistoryPage() throws Exception {
        screen.fetch(site.postUrl("single1"));
        RecyclerView list = screen.list();
        int adRow = -1;
        // Searches from position 1, past the header, for a row of view type 2; the last match is
        // kept.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 2) adRow = i;
        }
        View ad = MainScreen.withText(screen.row(adRow), "Ad");
        assertNotNull(ad);
        assertEquals(View.VISIBLE, ad.getVisibility());

        ((ViewPager) screen.activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        MainScreen.idle();
        ViewGroup container = TestSupport.page(screen.activity, HistoryFragment.class).getView().findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotNull(MainScreen.withText(container, "Ad"));
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithinTwoSeconds() {
        DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        screen.activity.onBackPressed();
        // the frames that draw the drawer's closing slide
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // Up to 60 steps of 16 ms each, about one second, with computeScroll moving the slide
            // on, until the drawer reports closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(screen.activity.isFinishing());

        // With the drawer closed, the first back press only shows the toast. A second press right
        // after it finishes the activity.
        screen.activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.isFinishing());
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }
}
