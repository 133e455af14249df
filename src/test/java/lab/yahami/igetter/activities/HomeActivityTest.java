/*
 * Each test resets the singletons and starts the local post site from stubs/site-data, then
 * launches the main screen through MainScreen; the site is stopped after each test. One test
 * checks the start page, tabs and menus once the launch has changed the stored account, and the
 * other fetches a post and counts its rows.
 */
package lab.yahami.igetter.activities;

import static lab.yahami.igetter.TestSupport.mediaRows;
import static lab.yahami.igetter.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import lab.yahami.igetter.MainScreen;
import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.fragments.HistoryFragment;
import lab.yahami.utils.SharedPref;
import postsite.PostSiteServer;

/**
 * The start with its remote-config fetch, and fetching a post.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private PostSiteServer site;

    @Before
    public void setUp() throws Exception {
        // Resetting before SharedPref is used makes it bind to this test's application.
        TestSupport.resetSingletons();
        site = PostSiteServer.start(new File("stubs/site-data"));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void launcherOpensTheMainScreenOnTheDownloadPageAndFetchesTheRemoteConfig() throws Exception {
        SharedPref pref = SharedPref.getInstance(RuntimeEnvironment.getApplication());
        // A different account is stored first, so the wait below passes only once the launch has
        // stored "igetter.app".
        pref.setIGetterAccount("someone.else");
        HomeActivity activity = MainScreen.launch().activity;
        TestSupport.waitFor(() -> "igetter.app".equals(pref.getIGetterAccount()));

        // Index 1 is the download page, the middle of history, download and storage.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Download", tabs.getTabAt(1).getText().toString());
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings_clear_history));
    }

    @Test
    public void aPostUrlGivesOneRowPerMediaAndAHistoryEntry() throws Exception {
        MainScreen screen = MainScreen.launch();
        screen.fetch(site.postUrl("multi1"));

        // The test expects two media rows for multi1, and mediaRows skips the header at position
        // 0.
        assertEquals(2, mediaRows(screen.list()));
        RecyclerView history = page(screen.activity, HistoryFragment.class).getView().findViewById(R.id.recycler_view);
        // The fetch adds exactly one entry to the history page's list.
        assertEquals(1, history.getAdapter().getItemCount());
    }
}
