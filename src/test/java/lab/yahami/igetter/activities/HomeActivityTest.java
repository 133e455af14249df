package lab.yahami.igetter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static lab.yahami.igetter.TestSupport.mediaRows;
import static lab.yahami.igetter.TestSupport.page;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.WebViewEngine;
import lab.yahami.igetter.fragments.DownloadFragment;
import lab.yahami.igetter.fragments.HistoryFragment;
import postsite.PostSiteServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private PostSiteServer site;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        site = PostSiteServer.start(new File("stubs/site-data"));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private HomeActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherOpensTheMainScreenOnTheDownloadPage() {
        HomeActivity activity = launch();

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
        HomeActivity activity = launch();
        DownloadFragment download = page(activity, DownloadFragment.class);
        RecyclerView list = download.getView().findViewById(R.id.posts_recycler_view);
        RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
        ((EditText) header.itemView.findViewById(R.id.edit_text_url)).setText(site.postUrl("multi1"));
        header.itemView.findViewById(R.id.fab_fetch_url).performClick();

        WebView webView = download.getView().findViewById(R.id.webview);
        WebViewEngine.finishLoading(webView);

        assertEquals(2, mediaRows(list));
        RecyclerView history = page(activity, HistoryFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(1, history.getAdapter().getItemCount());
    }
}
