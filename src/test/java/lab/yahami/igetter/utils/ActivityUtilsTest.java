/*
 * Tests the intents that the ActivityUtils helpers start for downloaded files. Each call is
 * followed by reading the next started activity from the application shadow. Chooser intents are
 * unwrapped to the intent they carry before their action, type, data and extras are compared. The
 * files sit in an InstaDownloader folder under external storage, set up after resetting singletons
 * and preparing the device through TestSupport.
 */
package lab.yahami.igetter.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.features.imageviewer.ZoomableImageActivity;

/**
 * The intents behind the storage page's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    private Activity activity;
    private String image;
    private String video;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.setUpDevice();
        // The files are never created. Only their paths feed the helpers, and the MIME types come
        // from the extensions .jpg and .mp4.
        File folder = new File(Environment.getExternalStorageDirectory(), "InstaDownloader");
        image = new File(folder, "alice_20240101_120000.jpg").getPath();
        video = new File(folder, "bob_20240101_120000.mp4").getPath();
    }

    /**
     * Each call takes one intent off the queue of started activities, so each helper call must be
     * followed by exactly one next().
     */
    private Intent next() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails unless the intent is a chooser, then returns the intent wrapped in its EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The expected FileProvider URI: the fileprovider authority, then the "external" root, then
     * the file's path relative to external storage.
     */
    private static final Uri IMAGE_URI = Uri.parse(
            "content://lab.yahami.igetter.fileprovider/external/InstaDownloader/alice_20240101_120000.jpg");

    @Test
    public void openingFilesGivesTheViewerOrAContentUriWithItsType() {
        // The image viewer receives the plain file path under "image_uri", not a content URI.
        ActivityUtils.openZoomableImage(activity, image);
        Intent zoom = next();
        assertEquals(ZoomableImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(image, zoom.getStringExtra("image_uri"));

        ActivityUtils.openExoPlayer(activity, video);
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());

        ActivityUtils.openFileSelectChooser(activity, image);
        Intent openWith = chosen(next());
        assertEquals(Intent.ACTION_VIEW, openWith.getAction());
        assertEquals(IMAGE_URI, openWith.getData());
        assertEquals("image/jpeg", openWith.getType());
    }

    @Test
    public void repostAndShareSendTheFileWithItsCaption() {
        // The repost sends the image as EXTRA_STREAM using the same content URI, with the caption
        // in EXTRA_TEXT.
        ActivityUtils.repostToInstagram(activity, image, "caption");
        Intent repost = chosen(next());
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("image/jpeg", repost.getType());
        assertEquals(IMAGE_URI, repost.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("caption", repost.getStringExtra(Intent.EXTRA_TEXT));

        // For the video share, the type video/mp4 comes from the .mp4 name.
        ActivityUtils.shareFileWithChooser(activity, video, "text");
        Intent share = chosen(next());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertEquals("text", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
