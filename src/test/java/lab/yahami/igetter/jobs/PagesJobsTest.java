/*
 * Runs the History and Storage pages through a launched main screen against the local post site,
 * with the test device set up before each test. The history test reuses a recent saved post
 * without loading the page, reloads an older one and clears the list. The storage tests put files
 * in the old download folder before launch. With the storage permission granted, the files are
 * imported, opened and removed; when it is denied, the folder stays unsynced. Small helpers find a
 * page's list, bind a card at a position and search a popup for its ListView.
 */
package lab.yahami.igetter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import lab.yahami.igetter.MainScreen;
import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.database.provider.MediaContract;
import lab.yahami.igetter.features.imageviewer.ZoomableImageActivity;
import lab.yahami.igetter.fragments.HistoryFragment;
import lab.yahami.igetter.fragments.StorageFragment;
import lab.yahami.igetter.utils.Utils;
import lab.yahami.utils.SharedPref;
import postsite.PostSiteServer;

/**
 * The History and Storage pages, through the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {

    private PostSiteServer site;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setUpDevice();
        app = RuntimeEnvironment.getApplication();
        site = PostSiteServer.start(new File("stubs/site-data"));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Finds the RecyclerView inside the given page fragment of the main screen.
     */
    private static RecyclerView list(MainScreen screen, Class<? extends androidx.fragment.app.Fragment> page) {
        return TestSupport.page(screen.activity, page).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Scrolls and idles first, because a view holder only exists for a position that has been laid
     * out.
     */
    private static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        MainScreen.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search that returns the first ListView found in the view tree, or null if there
     * is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void historyReusesAPostSavedWithinAnHourRefetchesAnOlderOneAndClears() throws Exception {
        MainScreen screen = MainScreen.launch();
        screen.fetch(site.postUrl("single1"));
        screen.fetch(site.postUrl("video1"));
        RecyclerView history = list(screen, HistoryFragment.class);
        assertEquals(2, history.getAdapter().getItemCount());

        // make video1's entry two hours old, then reload the page from the database
        ContentValues old = new ContentValues();
        // Two hours is 7200 seconds, past the one-hour window for reuse.
        old.put("date", Utils.getCurrentTimeInSeconds() - 2 * 3600);
        app.getContentResolver().update(MediaContract.TblHistory.CONTENT_URI, old, "post_url = ?",
                new String[]{site.postUrl("video1")});
        // The history page is reloaded from the database so it sees the changed date, and the
        // download page is emptied.
        MainScreen.pullToRefresh(TestSupport.page(screen.activity, HistoryFragment.class).getView());
        MainScreen.pullToRefresh(screen.download().getView());
        assertEquals(0, TestSupport.mediaRows(screen.list()));

        card(history, 0).findViewById(R.id.image_action_search).performClick(); // single1, saved now
        assertEquals(1, TestSupport.mediaRows(screen.list()));
        // A post saved within the hour is shown again from saved data, so the web view only
        // receives a javascript: URL.
        assertTrue(shadowOf(screen.webView()).getLastLoadedUrl().startsWith("javascript:"));
        card(history, 1).findViewById(R.id.image_action_search).performClick(); // video1, older
        MainScreen.idle();
        // The older post is fetched again from its post URL.
        assertEquals(site.postUrl("video1"), shadowOf(screen.webView()).getLastLoadedUrl());

        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        screen.activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings_clear_history));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertEquals(0, history.getAdapter().getItemCount());
    }

    @Test
    public void storageImportsTheOldFolderOnFirstRunOpensFilesAndRemovesThem() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "InstaDownloader");
        assertTrue(old.mkdirs());
        // Saved names follow owner_date_time, the form the owner name is taken from.
        File image = new File(old, "alice_20200101_100000.jpg");
        Files.copy(new File("stubs/site-data/posts/single1/1.jpg").toPath(), image.toPath());
        Files.copy(new File("stubs/site-data/posts/video1/1.mp4").toPath(), new File(old, "bob_20200101_100000.mp4").toPath());
        // The permission is granted before launch so the first-run import can run.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainScreen screen = MainScreen.launch();
        RecyclerView storage = list(screen, StorageFragment.class);
        // The import runs off the test thread, so the test polls until both files are listed.
        TestSupport.waitFor(() -> storage.getAdapter().getItemCount() == 2);

        int imageCard = 0;
        for (int i = 0; i < 2; i++) {
            // The image card is the one whose play button is not visible, since card order is not
            // fixed.
            if (card(storage, i).findViewById(R.id.image_action_play).getVisibility() != View.VISIBLE) {
                imageCard = i;
            }
        }
        card(storage, imageCard).findViewById(R.id.saved_image).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ZoomableImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the file path in the "image_uri" extra.
        assertEquals(image.getPath(), viewer.getStringExtra("image_uri"));

        card(storage, imageCard).findViewById(R.id.image_action_option).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = listIn(popup.getContentView());
        // The row's option popup has five entries, and the last one removes the file.
        assertEquals(5, items.getAdapter().getCount());
        items.performItemClick(null, 4, 4); // remove file
        MainScreen.idle();
        assertFalse(image.exists());
        assertEquals(1, storage.getAdapter().getItemCount());
    }

    @Test
    public void aDeniedStoragePermissionLeavesTheOldFolderUnsynced() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "InstaDownloader");
        assertTrue(old.mkdirs());
        Files.copy(new File("stubs/site-data/posts/single1/1.jpg").toPath(), new File(old, "alice_20200101_100000.jpg").toPath());

        MainScreen screen = MainScreen.launch();
        // At launch the screen asks for the storage permission with request code 2, separate from
        // the download action's code 1.
        assertEquals(2, shadowOf(screen.activity).getLastRequestedPermission().requestCode);
        screen.activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Allows time for any background work after the denial before the looper is idled and the
        // state checked.
        Thread.sleep(500);
        MainScreen.idle();
        // After the denial the sync flag stays false and the storage list stays empty.
        assertFalse(SharedPref.getInstance(app).getAlreadySyncOldData());
        assertEquals(0, list(screen, StorageFragment.class).getAdapter().getItemCount());
    }
}
