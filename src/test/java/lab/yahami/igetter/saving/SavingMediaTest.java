/*
 * Exercises saving below the UI. DownloadPresenterImpl.saveImage runs with a recording view.
 * Videos go through DownloadFileManager and DownloadFileService, and every
 * OnDownloadProgressUpdateEvent status is collected by an EventBus Recorder. ProfilePresenter is
 * checked for the HD picture URL. Video tests queue a DownloadFile, start the service from the
 * manager's intent and poll the statuses until done or an error. plainSite adds a plain JDK
 * HttpServer that sends whole files with status 200 and can hold every answer on a latch. The
 * Recorder is registered in setUp and unregistered in tearDown, and the status list is locked
 * because events may arrive on other threads.
 */
package lab.yahami.igetter.saving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

import lab.yahami.downloader.database.sqlite.DatabaseExecutor;
import lab.yahami.downloader.manager.DownloadFileManager;
import lab.yahami.downloader.model.DownloadFile;
import lab.yahami.downloader.model.OnDownloadProgressUpdateEvent;
import lab.yahami.downloader.service.threads.DownloadFileService;
import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.database.model.data.SavingObject;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.database.model.profile_model.User;
import lab.yahami.igetter.features.profile_api.ProfileContract;
import lab.yahami.igetter.features.profile_api.ProfilePresenter;
import lab.yahami.igetter.mvp.download.DownloadContract;
import lab.yahami.igetter.mvp.download.DownloadPresenterImpl;
import postsite.PostSiteServer;

/**
 * Saving images, videos and profile pictures from the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavingMediaTest {

    /**
     * The folder both servers send files from, which is also what downloaded bytes are compared
     * against.
     */
    private static final File DATA = new File("stubs/site-data");

    private PostSiteServer site;
    private Application app;
    private final List<String> viewCalls = new ArrayList<>();
    /**
     * Status of each download event in arrival order. Both the Recorder and readers lock on the
     * list itself.
     */
    private final List<Integer> statuses = new ArrayList<>();

    public class Recorder {
        @Subscribe
        public void onEvent(OnDownloadProgressUpdateEvent event) {
            synchronized (statuses) {
                statuses.add(event.getDownloadStatus());
            }
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        site = PostSiteServer.start(DATA);
        TestSupport.setUpDevice();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
        site.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private final DownloadContract.View view = new DownloadContract.View() {
        @Override public void inProgressSavingImage() { viewCalls.add("saving"); }
        @Override public void inProgressSavingVideo() { }
        @Override public void onSavingImageError(SavingObject savingObject, String message) { viewCalls.add("error " + message); }
        @Override public void onSavingImageDone(SavingObject savingObject) { viewCalls.add("done " + savingObject.getSavedPath()); }
        @Override public void onSavingProfileDone(SavingObject savingObject) { }
        @Override public void onSavingProfileError(SavingObject savingObject, String message) { }
        @Override public void onSavingVideoError(SavingObject savingObject, String message) { }
        @Override public void onUpdatingSavingVideo(String downloadUrl, int progress, int total) { }
        @Override public void onSavingVideoDone(SavingObject savingObject) { }
    };

    @Test
    public void savingAnImageWritesAJpegWithTheChosenNameInTheChosenFolder() throws Exception {
        // The image URL points at the server's copy of the post's first image. The SavingObject
        // gives the full path, the folder and the file name the save must use.
        IG_4_ShortcodeMedia media = new IG_4_ShortcodeMedia("single1", false, null, null);
        media.setImageUrl(site.baseUrl() + "/files/posts/single1/1.jpg");
        String folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Mine").getPath();
        SavingObject saving = new SavingObject(1, true, folder + "/alice_x.jpg", folder, "alice_x.jpg",
                new HistoryData(site.postUrl("single1"), media));

        new DownloadPresenterImpl(view, app).saveImage(saving);
        // The test waits for two view calls: the "saving" notice, then either the done or the
        // error tag.
        TestSupport.waitFor(() -> viewCalls.size() == 2);

        File saved = new File(folder, "alice_x.jpg");
        // The exact list rules out an error call and checks that the done tag carries the chosen
        // folder and name.
        assertEquals(Arrays.asList("saving", "done " + saved.getPath()), viewCalls);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    /**
     * Builds the URL under the server's /files/ path, for example "posts/multi1/2.mp4" gives
     * baseUrl + "/files/posts/multi1/2.mp4".
     */
    private File downloadVideo(String relativePath, File target) throws Exception {
        downloadVideoFrom(site.baseUrl() + "/files/" + relativePath, target);
        return target;
    }

    private DownloadFileService downloadVideoFrom(String url, File target) throws Exception {
        DownloadFileService service = startVideo(url, target, null).get();
        // Returns once a status of 1 or any negative status has been seen. Callers then assert
        // which of the two happened.
        waitForStatus(s -> s == 1 || s < 0);
        return service;
    }

    /**
     * Queues the file and starts the service with the manager's intent, on the given service
     * or a new one.
     */
    private ServiceController<DownloadFileService> startVideo(String url, File target,
                                                             ServiceController<DownloadFileService> running) {
        // The file must be accepted into the manager's list before the service is asked to start.
        assertTrue(DownloadFileManager.getInstance(app).addDownloadToList(
                new DownloadFile(url, target.getPath(), target.getName(), url, "cache", 0, "1")));
        DownloadFileManager.getInstance(app).startDownloadService(url);
        // The manager's start request is taken from the shadow application and must carry the URL
        // under VIDEO_URL.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(url, started.getStringExtra(DownloadFileService.VIDEO_URL));
        // With no running controller, a new service is created and started with startId 1.
        // Otherwise the live service gets a second start with startId 2, as a second startService
        // call would give.
        if (running == null) {
            return Robolectric.buildService(DownloadFileService.class, started).create().startCommand(0, 1);
        }
        return running.withIntent(started).startCommand(0, 2);
    }

    private void waitForStatus(IntPredicate status) throws InterruptedException {
        TestSupport.waitFor(() -> {
            synchronized (statuses) {
                return statuses.stream().anyMatch(status::test);
            }
        });
    }

    /**
     * A site that sends each data file whole with status 200, ignoring Range, with its length or
     * without one; each answer waits for {@link #release}.
     */
    private HttpServer plainSite(boolean withLength) throws IOException {
        // Port 0 lets the OS pick a free port, which tests read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Each answer blocks until release reaches zero. The default latch already has
                // count 0, so answers are held only when a test replaces it with a counting latch.
                release.await();
                // The request path is resolved under DATA, so "/posts/video1/1.mp4" sends that
                // file from the data folder.
                byte[] body = Files.readAllBytes(new File(DATA, exchange.getRequestURI().getPath()).toPath());
                // With HttpServer, a length of 0 means chunked transfer with no Content-Length
                // header, while a positive length is sent as Content-Length.
                exchange.sendResponseHeaders(200, withLength ? body.length : 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so an interrupt while waiting is
                // wrapped.
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * Read by the handler at request time, so a test must replace it before the request arrives
     * for the wait to take effect.
     */
    private CountDownLatch release = new CountDownLatch(0);

    @Test
    public void videoDownloadWritesTheServedBytesAndPostsProgressThenDone() throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "InstaDownloader/alice_2.mp4");
        downloadVideo("posts/multi1/2.mp4", target);

        assertArrayEquals(Files.readAllBytes(new File(DATA, "posts/multi1/2.mp4").toPath()),
                Files.readAllBytes(target.toPath()));
        // A 0 status must appear and come before the first 1. indexOf gives -1 when a status is
        // absent, and the first check rejects that.
        assertTrue(statuses.toString(), statuses.indexOf(0) >= 0 && statuses.indexOf(0) < statuses.indexOf(1));
    }

    @Test
    public void aPartialVideoIsResumedWithARangeRequest() throws Exception {
        byte[] served = Files.readAllBytes(new File(DATA, "posts/video1/1.mp4").toPath());
        File target = new File(Environment.getExternalStorageDirectory(), "InstaDownloader/bob_1.mp4");
        // mkdirs must create the folder here, so it must not exist at the start of the test.
        assertTrue(target.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(target)) {
            // Leaves the first 50000 bytes of the served file in place, and the download must
            // finish it to exactly the served bytes.
            out.write(served, 0, 50000);
        }
        downloadVideo("posts/video1/1.mp4", target);

        assertTrue(statuses.contains(1));
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aLongerFileLeftUnderTheNameIsReplacedByTheDownload() throws Exception {
        byte[] served = Files.readAllBytes(new File(DATA, "posts/video1/1.mp4").toPath());
        File target = new File(Environment.getExternalStorageDirectory(), "InstaDownloader/bob_1.mp4");
        assertTrue(target.getParentFile().mkdirs());
        // The zero-filled file is 1000 bytes longer than the served one. The result must equal the
        // served bytes exactly, so the leftover length must not survive.
        Files.write(target.toPath(), new byte[served.length + 1000]);
        downloadVideo("posts/video1/1.mp4", target);

        assertTrue(statuses.toString(), statuses.contains(1));
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aServerThatIgnoresTheRangeOrSendsNoLengthStillGivesTheWholeFile() throws Exception {
        byte[] served = Files.readAllBytes(new File(DATA, "posts/video1/1.mp4").toPath());
        File target = new File(Environment.getExternalStorageDirectory(), "InstaDownloader/bob_1.mp4");
        assertTrue(target.getParentFile().mkdirs());
        // The file starts with the first 50000 bytes. This server sends the whole file regardless,
        // so the result must be the full file rather than the prefix followed by the whole file.
        Files.write(target.toPath(), Arrays.copyOf(served, 50000));
        HttpServer whole = plainSite(true);
        HttpServer chunked = plainSite(false);
        try {
            downloadVideoFrom("http://127.0.0.1:" + whole.getAddress().getPort() + "/posts/video1/1.mp4", target);
            // With the 0 statuses filtered out, the download must post exactly 3 and then 1.
            assertEquals(Arrays.asList(3, 1), statuses.stream().filter(s -> s != 0).collect(Collectors.toList()));
            assertArrayEquals(served, Files.readAllBytes(target.toPath()));

            // Cleared so the second download's status check sees only its own events.
            statuses.clear();
            File second = new File(target.getParentFile(), "bob_2.mp4");
            // The second server sends no length, so the file arrives chunked and must still be
            // written whole.
            downloadVideoFrom("http://127.0.0.1:" + chunked.getAddress().getPort() + "/posts/multi1/2.mp4", second);
            assertEquals(Arrays.asList(3, 1), statuses.stream().filter(s -> s != 0).collect(Collectors.toList()));
            assertArrayEquals(Files.readAllBytes(new File(DATA, "posts/multi1/2.mp4").toPath()),
                    Files.readAllBytes(second.toPath()));
        } finally {
            whole.stop(0);
            chunked.stop(0);
        }
    }

    @Test
    public void aFailedDownloadLeavesTheServiceToTheOneStillRunning() throws Exception {
        // Holds the slow server's answer so the first download is still running when the second
        // one fails.
        release = new CountDownLatch(1);
        HttpServer slow = plainSite(true);
        try {
            File target = new File(Environment.getExternalStorageDirectory(), "InstaDownloader/bob_1.mp4");
            ServiceController<DownloadFileService> controller = startVideo("http://127.0.0.1:"
                    + slow.getAddress().getPort() + "/posts/video1/1.mp4", target, null);
            DownloadFileService service = controller.get();
            // Second start on the same service, for a path the site has no file for, so it fails
            // while the first is held.
            startVideo(site.baseUrl() + "/files/posts/video1/missing.mp4",
                    new File(target.getParentFile(), "none.mp4"), controller);
            waitForStatus(s -> s < 0);
            // The failure must not stop the service while the held download is unfinished.
            assertFalse(shadowOf(service).isStoppedBySelf());

            // Once released, the first download must finish with 1, and only then does the service
            // stop itself.
            release.countDown();
            waitForStatus(s -> s == 1);
            TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        } finally {
            // Counted down again so a failed assertion never leaves a handler blocked while the
            // server stops. Counting down a latch already at zero has no effect.
            release.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void aQueuedFileWithNoFolderFailsAndTheQueueEnds() throws Exception {
        // A queued row whose path has no folder is put straight into the database at port 1, ahead
        // of the real download.
        new DatabaseExecutor(app).insertFile(new DownloadFile("http://127.0.0.1:1/x.mp4", "x.mp4", "x.mp4",
                "http://127.0.0.1:1/x.mp4", "cache", 0, "0"));
        DownloadFileService service = downloadVideoFrom(site.baseUrl() + "/files/posts/video1/1.mp4",
                new File(Environment.getExternalStorageDirectory(), "InstaDownloader/bob_1.mp4"));

        assertTrue(statuses.toString(), statuses.contains(1));
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The real download still completes and the service stops, and the queued row is left as
        // STATUS_FAILED.
        assertEquals(DownloadFile.STATUS_FAILED, new DatabaseExecutor(app).queryAFile("http://127.0.0.1:1/x.mp4").getDownloadStatus());
    }

    @Test
    public void aMissingVideoEndsInTheErrorEvent() throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "InstaDownloader/none.mp4");
        downloadVideo("posts/video1/missing.mp4", target);

        assertTrue(statuses.toString(), statuses.contains(-1));
        // The failed download must never post the done status of 1.
        assertTrue(!statuses.contains(1));
    }

    @Test
    public void profilePresenterGivesTheHdPictureUrl() throws Exception {
        // the run points the site's host at the stand-in server
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
        List<Object> results = new ArrayList<>();
        new ProfilePresenter(new ProfileContract.View() {
            @Override public void onGettingProfile(int position, String profileUrl) { }
            @Override public void onCheckUrlSuccess(int position, User user) { results.add(position + " " + user.getProfilePicUrlHd()); }
            @Override public void onGetProfileFailed(int position, Throwable throwable) { results.add(throwable); }
        }).loadProfile(3, app.getString(R.string.http_instagram_com) + "alice");
        TestSupport.waitFor(() -> !results.isEmpty());

        // The HD picture URL must be the user's hd.jpg under the server's files path.
        assertEquals("3 " + site.baseUrl() + "/files/users/alice/hd.jpg", results.get(0));
    }
}
