/*
 * Runs the download page end to end through a launched main screen against a local post site
 * served from stubs/site-data. It covers a clipboard link fetched on resume and the offer to
 * reload the last post. It also covers the row actions for post, profile, share, delete and
 * refresh with undo, the sign-in fallback for a page without the post, and sign-out clearing
 * cookies. Mistakes that must be turned away are checked too. Each test starts from reset
 * singletons and a fresh server and screen, and the server is stopped after every test.
 */
package lab.yahami.igetter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import lab.yahami.igetter.MainScreen;
import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.libfilemanager.ui.SaveFileDialogActivity;
import lab.yahami.utils.SharedPref;
import postsite.PostSiteServer;

/**
 * The clipboard fetch, row actions, sign-in and the download page's error paths, through the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPageJobsTest {

    private PostSiteServer site;
    private Application app;
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        site = PostSiteServer.start(new File("stubs/site-data"));
        screen = MainScreen.launch();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Sets the primary clip to plain text with an empty label, which the screen reads on resume or
     * from an empty URL field.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Pops the next activity start recorded by the Robolectric shadow, so each call gives the
     * following intent in order.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aCopiedLinkOfAnAllowedSiteIsFetchedOnResumeAndTheLastPostOffered() throws Exception {
        SharedPref.getInstance(app).setCopiedPastAllowanceDomains("[\"instagram\",\"127.0.0.1\"]");
        String post = site.postUrl("single1");
        copy(post);
        // The clipboard link is only picked up when the screen resumes.
        screen.pauseAndResume();
        assertEquals(post, shadowOf(screen.webView()).getLastLoadedUrl());
        // The web view is a shadow, so the page load has to be completed by hand before the media
        // row appears.
        lab.yahami.igetter.WebViewEngine.finishLoading(screen.webView());
        // Row 0 of the list is the URL header, so media rows start at position 1.
        assertEquals(1, TestSupport.mediaRows(screen.list()));

        // Refreshing empties the media rows. The next resume then offers the last post in a
        // snackbar, and its action brings it back.
        MainScreen.pullToRefresh(screen.download().getView());
        assertEquals(0, TestSupport.mediaRows(screen.list()));
        screen.pauseAndResume();
        assertEquals("Load the last post again?", screen.snackbar());
        screen.clickSnackbarAction();
        assertEquals(1, TestSupport.mediaRows(screen.list()));
    }

    @Test
    public void rowActionsOpenThePostAndProfileShareDeleteAndRefreshWithUndo() throws Exception {
        String post = site.postUrl("single1");
        screen.fetch(post);
        screen.row(1).findViewById(R.id.image_action_back_post).performClick();
        Intent backToPost = nextStarted();
        assertEquals(Intent.ACTION_VIEW, backToPost.getAction());
        assertEquals(Uri.parse(post), backToPost.getData());
        screen.row(1).findViewById(R.id.text_user_name).performClick();
        // The profile link is built from the owner name alice.
        assertEquals(Uri.parse("http://instagram.com/alice"), nextStarted().getData());
        screen.row(1).findViewById(R.id.image_action_share).performClick();
        // Sharing needs a saved file; an unsaved row only shows a snackbar.
        assertEquals("Save it first to share it", screen.snackbar());

        MainScreen.pullToRefresh(screen.download().getView());
        // After the refresh only the header remains, until the snackbar's undo action restores the
        // row.
        assertEquals(1, screen.list().getAdapter().getItemCount());
        screen.clickSnackbarAction();
        assertEquals(1, TestSupport.mediaRows(screen.list()));

        int rows = screen.list().getAdapter().getItemCount();
        screen.row(1).findViewById(R.id.image_action_delete).performClick();
        // The delete is applied on the main looper, so idle before counting.
        MainScreen.idle();
        assertEquals(0, TestSupport.mediaRows(screen.list()));
        assertTrue(screen.list().getAdapter().getItemCount() < rows);
    }

    @Test
    public void aPageWithoutThePostShowsTheSignInAndSignOutClearsCookies() throws Exception {
        // A cookie is set first so the sign-out below has something to clear.
        CookieManager.getInstance().setCookie(site.baseUrl(), "session=1");
        screen.fetch(site.baseUrl() + "/p/private1/");
        // A page without the post shows the web view for signing in, and the fab hides it again.
        assertEquals(View.VISIBLE, screen.webView().getVisibility());
        assertEquals("Sign in to the site below to see this post", screen.snackbar());

        screen.activity.findViewById(R.id.fab).performClick();
        assertEquals(View.GONE, screen.webView().getVisibility());

        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        // Sign-out asks for confirmation; only the positive button clears the cookies.
        screen.activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings_sign_out));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void harmlessMistakesAreTurnedAway() throws Exception {
        // an empty field falls back to the clipboard; text that is not a post link is only offered
        copy("not a link");
        View header = screen.row(0);
        header.findViewById(R.id.fab_fetch_url).performClick();
        assertNotNull(((EditText) header.findViewById(R.id.edit_text_url)).getError());
        assertNull(shadowOf(screen.webView()).getLastLoadedUrl());

        // a copied link outside the allowed domains is not fetched on resume
        copy(site.postUrl("single1"));
        screen.pauseAndResume();
        assertNull(shadowOf(screen.webView()).getLastLoadedUrl());

        // a post already listed is not listed twice
        screen.fetch(site.postUrl("single1"));
        // The second fetch of the same post leaves the row count at 1.
        screen.fetch(site.postUrl("single1"));
        assertEquals(1, TestSupport.mediaRows(screen.list()));

        // without the storage permission nothing is saved; it is asked for
        screen.row(1).findViewById(R.id.image_action_download).performClick();
        // Drains every activity started for a result and checks that none is the save dialog.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen.activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(SaveFileDialogActivity.class.getName(), String.valueOf(started.intent.getComponent()));
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity).getLastRequestedPermission();
        // Request code 1 goes with the download action.
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
    }
}
