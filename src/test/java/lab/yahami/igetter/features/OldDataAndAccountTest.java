/*
 * Covers two helpers that work from saved files. The first test fills an old download folder on
 * the test device with an image, a video and a text file. It then runs the data-sync presenter,
 * waits for its success callback and reads the storage rows back through the database interactor.
 * The second test checks how an owner name is taken from a saved file path.
 */
package lab.yahami.igetter.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.sqlite.DatabaseInteractor;
import lab.yahami.igetter.database.sqlite.Injection;
import lab.yahami.igetter.features.accountfetching.AccountFetcher;
import lab.yahami.igetter.features.sync_old_data.DataSyncContract;
import lab.yahami.igetter.features.sync_old_data.DataSyncPresenterImpl;

@RunWith(RobolectricTestRunner.class)
public class OldDataAndAccountTest {

    @Test
    public void syncImportsTheOldFolderImagesAndVideosWithTheirVideoFlag() throws Exception {
        TestSupport.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        // The device is set up before the folder is built under external storage.
        TestSupport.setUpDevice();
        File folder = new File(Environment.getExternalStorageDirectory(), "InstaDownloader");
        assertTrue(folder.mkdirs());
        // notes.txt is neither an image nor a video; the assertion of two rows below expects it to
        // be skipped.
        for (String name : new String[]{"a.jpg", "b.mp4", "notes.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }

        // The sync finishes off the test thread, so the success callback releases a latch that
        // waitFor polls.
        CountDownLatch done = new CountDownLatch(1);
        new DataSyncPresenterImpl(new DataSyncContract.View() {
            @Override public void onDataSyncSuccess() { done.countDown(); }
            @Override public void onDataSyncError(String message) { }
        }).syncOldData(context, "InstaDownloader");
        TestSupport.waitFor(() -> done.getCount() == 0);

        List<HistoryData> rows = new ArrayList<>();
        Injection.provideDatabaseInteractor(context).getDownloadPostList(new DatabaseInteractor.LoadPostsCallback() {
            @Override public void onListLoaded(List<HistoryData> postList) { rows.addAll(postList); }
            @Override public void onDataNotAvailable(String errno) { }
        });
        // The storage list arrives on the main looper, so it is idled before rows is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Boolean> videoByName = new HashMap<>();
        for (HistoryData row : rows) {
            // Keyed by file name so the check does not depend on row order.
            videoByName.put(new File(row.getDownloadedPath()).getName(), row.getInstaMedia().isVideo());
        }
        assertEquals(2, videoByName.size());
        assertEquals(false, videoByName.get("a.jpg"));
        assertEquals(true, videoByName.get("b.mp4"));
    }

    @Test
    public void ownerNameComesFromASavedFileName() {
        // The owner name is whatever comes before the trailing _yyyyMMdd_HHmmss part, so dots and
        // underscores inside the name are kept. A bare number with no such part gives null, and so
        // does a null path.
        assertEquals("alice", AccountFetcher.fetch("/sdcard/InstaDownloader/alice_20240131_235959.jpg"));
        assertEquals("my_name.x", AccountFetcher.fetch("/sdcard/my_name.x_20240131_235959.mp4"));
        assertNull(AccountFetcher.fetch("/sdcard/InstaDownloader/1234567.jpg"));
        assertNull(AccountFetcher.fetch(null));
    }
}
