/*
 * Drives the app end to end under Robolectric. Each test fetches a post from a local
 * PostSiteServer through MainScreen, taps a row's download control and answers the save dialog. It
 * then checks the written file, the snackbar text and the Storage page's row count. setUp starts
 * the server and grants the write permission before launching the screen, so the activity starts
 * with both in place. Video saves only record a DownloadFileService start, so the test builds and
 * starts that service itself from the recorded intent. The profile test routes HTTP through the
 * server with proxy properties, which tearDown clears.
 */
package lab.yahami.igetter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import lab.yahami.downloader.service.threads.DownloadFileService;
import lab.yahami.igetter.MainScreen;
import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.features.imageviewer.ZoomableImageActivity;
import lab.yahami.igetter.fragments.StorageFragment;
import postsite.PostSiteServer;

/**
 * Saving images, videos and profile pictures from the download page, through the save dialog, to
 * the Storage page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavingJobsTest {

    private PostSiteServer site;
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setUpDevice();
        site = PostSiteServer.start(new File("stubs/site-data"));
        // Granted before the launch on the next line, so the activity is created already holding
        // the storage permission that writing the saved files uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = MainScreen.launch();
    }

    @After
    public void tearDown() {
        site.stop();
        // System properties are shared by the whole JVM, so clearing the proxy set by the profile
        // test keeps later tests from sending HTTP to this test's stopped server port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Counts the items in the Storage fragment's RecyclerView adapter at the moment of the call.
     * Callers whose row is added asynchronously poll it through waitFor instead of reading it
     * once.
     */
    private int storageRows() {
        RecyclerView storage = TestSupport.page(screen.activity, StorageFragment.class).getView().findViewById(R.id.recycler_view);
        return storage.getAdapter().getItemCount();
    }

    /**
     * Taps the snackbar action and takes the next activity start recorded by the shadow
     * application. An explicit intent is matched by its component's class name and an implicit one
     * by its action. For example, an image save expects ZoomableImageActivity's name and a video
     * save expects ACTION_VIEW.
     */
    private Intent tapOpenAndExpect(String startedClass) {
        screen.clickSnackbarAction();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(startedClass, opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getAction());
        return opened;
    }

    @Test
    public void savingAnImageWritesItListsItInStorageAndOpensItInTheViewer() throws Exception {
        screen.fetch(site.postUrl("single1"));
        screen.row(1).findViewById(R.id.image_action_download).performClick();
        Intent asked = screen.answerSaveDialog();
        assertEquals("Saving image", asked.getStringExtra("BUNDLE_DIALOG_TITLE"));

        // The dialog's name extra has no extension, so ".jpg" is appended to rebuild the path the
        // save writes to.
        File saved = new File(asked.getStringExtra("BUNDLE_FOLDER_PATH"), asked.getStringExtra("BUNDLE_FILE_NAME") + ".jpg");
        // The save finishes asynchronously, so the file is read only after the "Image saved"
        // snackbar appears.
        TestSupport.waitFor(() -> "Image saved".equals(screen.snackbar()));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // The first two bytes must be the JPEG start-of-image marker, showing real image bytes
        // were written rather than an empty or text file.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(1, storageRows());
        Intent opened = tapOpenAndExpect(ZoomableImageActivity.class.getName());

        // The viewer is built from the intent the snackbar tap produced. The size of the drawable
        // it shows is compared with the decoded file, so showing a different or rescaled image
        // fails.
        ZoomableImageActivity viewer = Robolectric.buildActivity(ZoomableImageActivity.class, opened).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        BufferedImage picture = ImageIO.read(saved);
        assertEquals(picture.getWidth(), shown.getDrawable().getIntrinsicWidth());
        assertEquals(picture.getHeight(), shown.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void savingAVideoDownloadsItThroughTheServiceAndListsItInStorage() throws Exception {
        screen.fetch(site.postUrl("video1"));
        screen.row(1).findViewById(R.id.image_action_download).performClick();
        Intent asked = screen.answerSaveDialog();
        assertEquals("Saving video", asked.getStringExtra("BUNDLE_DIALOG_TITLE"));

        // Robolectric only records service starts, so the intent is taken here and the service is
        // created and started by hand, with flags 0 and startId 1, to run the download.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadFileService.class, started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> "Video saved".equals(screen.snackbar()));
        File saved = new File(asked.getStringExtra("BUNDLE_FOLDER_PATH"), asked.getStringExtra("BUNDLE_FILE_NAME") + ".mp4");
        // The saved length must equal the source file the server serves from the stubs folder.
        assertEquals(new File("stubs/site-data/posts/video1/1.mp4").length(), saved.length());
        assertEquals(1, storageRows());
        View row = screen.row(1);
        // After the download ends, the row that asked for it shows its done mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_action_done).getVisibility());
        tapOpenAndExpect(Intent.ACTION_VIEW);
    }

    @Test
    public void aVideoInFlightKeepsItsRowWhenAnAdIsInsertedAboveIt() throws Exception {
        screen.fetch(site.postUrl("video1")); // post at 1, then the first ad at 2
        screen.row(1).findViewById(R.id.image_action_download).performClick();
        screen.answerSaveDialog();
        // The service intent is captured now but the download is run only after the later fetches
        // have shifted the rows above the video.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // three more media move it to 4; the next post moves it to 5 and gets an ad at 1 above it
        screen.fetch(site.postUrl("multi1"));
        screen.fetch(site.postUrl("single1"));
        screen.fetch(site.postUrl("single2"));

        Robolectric.buildService(DownloadFileService.class, started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> "Video saved".equals(screen.snackbar()));
        // The done mark must be on the video's final row, 6, and absent from row 5. This shows the
        // finished download is matched to the row where the video is now, not to a position
        // recorded earlier.
        assertEquals(View.VISIBLE, screen.row(6).findViewById(R.id.image_action_done).getVisibility());
        assertEquals(View.GONE, screen.row(5).findViewById(R.id.image_action_done).getVisibility());
    }

    @Test
    public void theOwnersProfileIsLoadedAndItsHdPictureSaved() throws Exception {
        // Proxy properties send the app's profile request for the site host to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
        screen.fetch(site.postUrl("single1"));
        screen.row(1).findViewById(R.id.image_action_load_profile).performClick();
        // The profile-download control becomes visible only once the profile has loaded, so the
        // test waits for it before tapping.
        TestSupport.waitFor(() -> screen.row(1).findViewById(R.id.image_action_profile_download).getVisibility() == View.VISIBLE);

        screen.row(1).findViewById(R.id.image_action_profile_download).performClick();
        Intent asked = screen.answerSaveDialog();
        assertEquals("Saving profile image", asked.getStringExtra("BUNDLE_DIALOG_TITLE"));
        File saved = new File(asked.getStringExtra("BUNDLE_FOLDER_PATH"), asked.getStringExtra("BUNDLE_FILE_NAME") + ".jpg");
        TestSupport.waitFor(saved::exists);
        // The Storage row is added after the file appears, so the count is polled rather than read
        // once.
        TestSupport.waitFor(() -> storageRows() == 1);
    }
}
