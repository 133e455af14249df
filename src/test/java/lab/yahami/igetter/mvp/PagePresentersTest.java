/*
 * Runs HistoryPresenterImpl and StoragePresenterImpl against the app database, with recording view
 * implementations. Each view callback appends a short tag to calls, and list callbacks also copy
 * their list into shown. Each test then asserts on last() right after a presenter call. Calls must
 * follow the order used here: load, add, reload, delete, then clear or delete again. Storage loads
 * report through the main looper, so they are checked only after idling it. setUp resets
 * singletons before each test, and both tests expect empty results where none have been added.
 */
package lab.yahami.igetter.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.database.model.igmodel.IG_5_Owner;
import lab.yahami.igetter.mvp.history.HistoryContract;
import lab.yahami.igetter.mvp.history.HistoryPresenterImpl;
import lab.yahami.igetter.mvp.storage.StorageContract;
import lab.yahami.igetter.mvp.storage.StoragePresenterImpl;

/**
 * The history and storage presenters against the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePresentersTest {

    /**
     * Ordered log of view callbacks; last() reads the newest entry and throws if nothing has been
     * recorded yet.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<HistoryData> shown = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    private static HistoryData post(String id, boolean video) {
        IG_4_ShortcodeMedia media = new IG_4_ShortcodeMedia(id, video, null, new IG_5_Owner("alice"));
        return new HistoryData("https://site.test/p/" + id + "/", media);
    }

    private String last() {
        return calls.get(calls.size() - 1);
    }

    private final HistoryContract.View historyView = new HistoryContract.View() {
        @Override public void onLoadListSuccess(List<HistoryData> list) { calls.add("loaded"); shown.clear(); shown.addAll(list); }
        @Override public void onNodataLoaded() { calls.add("no data"); }
        @Override public void onLoadListError(String errorMsg) { calls.add("load error"); }
        // The tag includes whether the reported post carries a positive saved date, so "true" in
        // the assertion shows a date was set on add.
        @Override public void onAddPostSuccess(HistoryData post) { calls.add("added " + post.getPostUrl() + " " + (post.getSavedDate() > 0)); }
        @Override public void onAddPostError(String errorMsg) { calls.add("add error"); }
        @Override public void onDeleteSuccess(int position) { calls.add("deleted " + position); }
        @Override public void onDeleteError(String errorMsg) { calls.add("delete error"); }
        @Override public void onClearHistorySuccess() { calls.add("cleared"); }
        @Override public void onClearHistoryError(String errorMsg) { calls.add("clear error"); }
    };

    private final StorageContract.View storageView = new StorageContract.View() {
        // Records nothing, so after a storage load last() still holds the load's result tag.
        @Override public void onLoadingList() { }
        @Override public void onLoadListSuccess(List<HistoryData> list) { calls.add("loaded"); shown.clear(); shown.addAll(list); }
        @Override public void onListLoadedNoData() { calls.add("no data"); }
        @Override public void onLoadListError(String err) { calls.add("load error"); }
        @Override public void onAddDownloadSuccess(String savedPath, HistoryData data) { calls.add("added " + savedPath); }
        @Override public void onAddDownloadError(String err) { calls.add("add error"); }
        @Override public void onDeleteDownloadSuccess(String savedPath) { calls.add("deleted " + savedPath); }
        @Override public void onDeleteDownloadError(String err) { calls.add("delete error"); }
    };

    @Test
    public void historyIsLoadedAddedDeletedAndCleared() {
        HistoryPresenterImpl presenter = new HistoryPresenterImpl(historyView);
        presenter.loadHistoryList(context);
        assertEquals("no data", last());

        presenter.addNewPost(context, post("1", false));
        assertEquals("added https://site.test/p/1/ true", last());
        presenter.addNewPost(context, post("2", true));
        presenter.loadHistoryList(context);
        assertEquals("loaded", last());
        assertEquals(2, shown.size());

        // The position argument is echoed in the success tag. Deleting with an id that was never
        // added reports an error even though position 0 is in range.
        presenter.deleteHistory(context, 1, "1");
        assertEquals("deleted 1", last());
        presenter.deleteHistory(context, 0, "unknown");
        assertEquals("delete error", last());

        presenter.clearHistory(context);
        assertEquals("cleared", last());
        presenter.loadHistoryList(context);
        assertEquals("no data", last());
    }

    @Test
    public void storageIsLoadedAddedAndRemovedWithItsFile() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "InstaDownloader/alice_20240101_120000.jpg");
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case
        // too.
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        // The file must really exist, because deleting the download is later checked to remove it
        // from disk.
        assertTrue(file.createNewFile());
        StoragePresenterImpl presenter = new StoragePresenterImpl(storageView);

        presenter.addNewDownload(context, post("1", false).setDownloadedPath(file.getPath()));
        assertEquals("added " + file.getPath(), last());
        presenter.loadFullStorage(context);
        // The storage load delivers its result through the main looper, so pending tasks are run
        // before last() is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded", last());
        assertEquals(file.getPath(), shown.get(0).getDownloadedPath());

        // Deleting by path reports that path and removes the file itself, as the next assertion
        // checks.
        presenter.deleteDownload(context, file.getPath());
        assertEquals("deleted " + file.getPath(), last());
        assertFalse(file.exists());
        presenter.loadFullStorage(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no data", last());
    }
}
