/*
 * Drives the database interactor through its callback interfaces against the Robolectric
 * application. It checks that history posts are added, listed newest first, deleted by post id and
 * cleared, and that storage posts are added, listed and deleted by their saved path. Each callback
 * writes into one of two shared lists: loaded holds the last delivered post list, and results logs
 * every add, delete and error in order. The tests read results by index, so the order of calls
 * matters. Storage list results only arrive after the main looper is idled.
 */
package lab.yahami.igetter.database.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.database.model.igmodel.IG_5_Owner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInteractorTest {

    private DatabaseInteractor db;
    /**
     * Replaced, not appended to, on each load, so it always holds the latest list only.
     */
    private final List<HistoryData> loaded = new ArrayList<>();
    /**
     * One line per callback in call order, e.g. "added old video=true" or "deleted old"; the
     * assertions index into it.
     */
    private final List<String> results = new ArrayList<>();

    private final DatabaseInteractor.LoadPostsCallback load = new DatabaseInteractor.LoadPostsCallback() {
        @Override
        public void onListLoaded(List<HistoryData> postList) {
            loaded.clear();
            loaded.addAll(postList);
        }

        @Override
        public void onDataNotAvailable(String errno) {
            results.add("error " + errno);
        }
    };

    private final DatabaseInteractor.PostCallback post = new DatabaseInteractor.PostCallback() {
        @Override
        public void onExecuted(HistoryData data) {
            results.add("added " + data.getInstaMedia().getId() + " video=" + data.isVideo());
        }

        @Override
        public void onError(String errno) {
            results.add("error " + errno);
        }
    };

    private final DatabaseInteractor.DeleteCallback delete = new DatabaseInteractor.DeleteCallback() {
        @Override
        public void onExecuted(String id) {
            results.add("deleted " + id);
        }

        @Override
        public void onError(String errno) {
            results.add("error " + errno);
        }
    };

    /**
     * Builds the minimal media a row needs. Video posts get an .mp4 URL; image posts get null.
     */
    private static IG_4_ShortcodeMedia media(String id, boolean video) {
        return new IG_4_ShortcodeMedia(id, video, video ? "https://cdn.test/" + id + ".mp4" : null,
                new IG_5_Owner("owner"));
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The reset runs first so that Injection builds its interactor after any state from an
        // earlier test is gone.
        TestSupport.resetSingletons();
        db = Injection.provideDatabaseInteractor(RuntimeEnvironment.getApplication());
    }

    @Test
    public void historyRowsAreAddedListedNewestFirstDeletedAndCleared() throws InterruptedException {
        // In seconds, the same unit as getSavedDate, so the range check below can compare them
        // directly.
        long start = System.currentTimeMillis() / 1000;
        db.addHistoryPost("https://site.test/p/old/", media("old", true), post);
        Thread.sleep(1100); // the saved date has a one-second step
        db.addHistoryPost("https://site.test/p/new/", media("new", false), post);
        // results is read right after the calls, so the add callbacks are expected to have fired
        // before addHistoryPost returns.
        assertEquals("added old video=true", results.get(0));
        assertEquals("added new video=false", results.get(1));

        db.getHistoryPostList(load);
        assertEquals(2, loaded.size());
        // The post added after the pause is listed first. The old row's date lies between the
        // start time and the new row's date.
        assertEquals("https://site.test/p/new/", loaded.get(0).getPostUrl());
        assertEquals("old", loaded.get(1).getInstaMedia().getId());
        assertTrue(loaded.get(1).isVideo());
        assertTrue(loaded.get(1).getSavedDate() >= start
                && loaded.get(1).getSavedDate() < loaded.get(0).getSavedDate());

        db.deleteHistoryPost("old", delete);
        // A second delete of the same id finds nothing, so it lands in results as an error at
        // index 3.
        db.deleteHistoryPost("old", delete);
        assertEquals("deleted old", results.get(2));
        assertTrue(results.get(3).startsWith("error"));
        db.getHistoryPostList(load);
        assertEquals(1, loaded.size());

        db.clearAllHistory(delete);
        db.getHistoryPostList(load);
        assertEquals(0, loaded.size());
    }

    @Test
    public void storageRowsAreAddedListedAndDeletedBySavedPath() {
        db.addDownloadPost("https://site.test/p/a/", media("a", false), "/sdcard/InstaDownloader/a.jpg", post);
        db.addDownloadPost("https://site.test/p/b/", media("b", true), "/sdcard/InstaDownloader/b.mp4", post);
        // A synced file with no post id and no post URL. This call takes no callback, so it adds
        // nothing to results.
        db.addSyncToDownloadPost(media(null, true), "/sdcard/InstaDownloader/old.mp4");

        db.getDownloadPostList(load);
        // The storage list is delivered on the main looper, so it must be idled before loaded is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, loaded.size());
        HistoryData synced = loaded.get(2);
        assertEquals("/sdcard/InstaDownloader/old.mp4", synced.getDownloadedPath());
        // The synced row has no post URL but keeps the video flag it was given.
        assertEquals(null, synced.getPostUrl());
        assertTrue(synced.isVideo());

        // Storage rows are deleted by saved path rather than by post id; the success message is
        // the last entry in results.
        db.deleteDownloadPost("/sdcard/InstaDownloader/a.jpg", delete);
        assertEquals("deleted /sdcard/InstaDownloader/a.jpg", results.get(results.size() - 1));
        db.getDownloadPostList(load);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loaded.size());
        for (HistoryData data : loaded) {
            assertTrue(!data.getDownloadedPath().endsWith("a.jpg"));
        }
    }
}
