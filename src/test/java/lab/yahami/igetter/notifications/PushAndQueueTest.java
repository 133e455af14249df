/*
 * Follows two flows into the app. A pushed message handed to FcmPushListenerService posts a
 * notification whose tap intent opens HomeActivity with the post URL, which MainScreen then loads.
 * A copied link, through the download page's FAB, a notification action, UrlQueueActivity and
 * UrlQueueService, lands in the SharedPref URL queue. The header spinner then shows that queue for
 * picking and removal. posted() demands exactly one notification at each check, so each flow must
 * leave only one.
 */
package lab.yahami.igetter.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static lab.yahami.igetter.TestSupport.mediaRows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import lab.yahami.igetter.MainScreen;
import lab.yahami.igetter.R;
import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.WebViewEngine;
import lab.yahami.igetter.activities.HomeActivity;
import lab.yahami.igetter.queueurl.UrlQueueActivity;
import lab.yahami.igetter.queueurl.UrlQueueService;
import lab.yahami.igetter.support.firebase.cloudmessage.FcmPushListenerService;
import lab.yahami.utils.SharedPref;
import postsite.PostSiteServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndQueueTest {

    private PostSiteServer site;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        site = PostSiteServer.start(new File("stubs/site-data"));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Fails unless exactly one notification is posted. The queue helper runs twice in one test, so
     * the second FAB tap must also leave a single notification.
     */
    private Notification posted() {
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    @Test
    public void aPushedPostIsNotifiedAndItsTapFetchesThePost() throws Exception {
        String post = site.postUrl("single1");
        // The service is built and given a RemoteMessage directly. Its data carries the post URL,
        // the title checked as the content title, and a body.
        Robolectric.buildService(FcmPushListenerService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("promotion_notification")
                        .addData("post_url", post).addData("title", "New post").addData("body", "Look").build());
        // Runs any work posted to the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = posted();
        assertEquals("New post", shadowOf(notification).getContentTitle().toString());
        // Reads the intent wrapped in the notification's PendingIntent to check where a tap leads
        // and which URL it carries.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(post, tap.getStringExtra("notification_post_url"));

        MainScreen screen = MainScreen.launch(tap);
        assertEquals(post, shadowOf(screen.webView()).getLastLoadedUrl());
        // Marks the page load as finished, after which the post's single media row must appear.
        WebViewEngine.finishLoading(screen.webView());
        assertEquals(1, mediaRows(screen.list()));
    }

    /**
     * Copies the link, taps the download page's FAB and takes the queue notification's action.
     */
    private void queueThroughTheNotification(MainScreen screen, String link) throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", link));
        // With the link on the clipboard, this tap must post a notification whose first action
        // starts UrlQueueActivity.
        screen.activity.findViewById(R.id.fab).performClick();
        Intent action = shadowOf(posted().actions[0].actionIntent).getSavedIntent();
        assertEquals(UrlQueueActivity.class.getName(), action.getComponent().getClassName());
        // The screen is paused while the queue activity runs and resumed afterwards, so the
        // download page goes through the same lifecycle as when another activity covers it.
        screen.controller.pause();
        Robolectric.buildActivity(UrlQueueActivity.class, action).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UrlQueueService.class.getName(), service.getComponent().getClassName());
        // The queue size is taken before the service runs, and the wait ends only once the
        // service's asynchronous add has grown it.
        int queued = SharedPref.getInstance(app).getListQueueUrl().size();
        Robolectric.buildService(UrlQueueService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> SharedPref.getInstance(app).getListQueueUrl().size() > queued);
        screen.controller.resume();
        MainScreen.idle();
    }

    @SuppressWarnings("unchecked")
    private static String entry(Spinner spinner, int position) {
        return (String) ((HashMap<String, Object>) spinner.getAdapter().getItem(position)).get("Url");
    }

    @Test
    public void copiedLinksReachTheQueueThroughTheNotificationAndAPickedOneCanBeRemoved() throws Exception {
        MainScreen screen = MainScreen.launch();
        String first = site.postUrl("single1");
        String second = site.postUrl("video1");
        queueThroughTheNotification(screen, first);
        queueThroughTheNotification(screen, second);
        List<HashMap<String, Object>> stored = SharedPref.getInstance(app).getListQueueUrl();
        assertEquals(first, stored.get(0).get("Url"));
        assertEquals(second, stored.get(1).get("Url"));

        // picking the second link loads it once, and the spinner keeps showing it
        SharedPref.getInstance(app).setCopiedPastAllowanceDomains("[\"127.0.0.1\"]");
        Spinner spinner = screen.row(0).findViewById(R.id.spinnerUrlQueue);
        // The spinner holds one leading entry before the queued links, so the second queued link
        // sits at position 2.
        assertEquals(second, entry(spinner, 2));
        spinner.setSelection(2);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Tasks are run one at a time with a cap of 1000. If the header's rebind kept re-posting
        // the pick, the loop stops and the idle assertion fails instead of the test hanging.
        for (int task = 0; task < 1000 && !main.isIdle(); task++) {
            main.runOneTask();
        }
        assertTrue("the header's rebind picks the link again", main.isIdle());
        assertEquals(second, shadowOf(screen.webView()).getLastLoadedUrl());
        WebViewEngine.finishLoading(screen.webView());
        assertEquals(1, mediaRows(screen.list()));
        // The header row may be rebound to a new view, so the spinner is looked up again before
        // checking that the pick is still shown.
        spinner = screen.row(0).findViewById(R.id.spinnerUrlQueue);
        assertEquals(2, spinner.getSelectedItemPosition());

        // a long press offers to load or remove it; removing drops it here and from the stored queue
        spinner.performLongClick();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Queue options", shadowOf(options).getTitle().toString());
        // The negative button removes the picked link.
        options.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MainScreen.idle();
        // Two entries remain: the leading one and the first link. The stored queue must shrink to
        // that link too.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(first, entry(spinner, 1));
        stored = SharedPref.getInstance(app).getListQueueUrl();
        assertEquals(1, stored.size());
        assertEquals(first, stored.get(0).get("Url"));
    }
}
