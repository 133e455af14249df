/*
 * Receives Firebase Cloud Messaging pushes and defers their handling to a scheduled job. When the
 * data payload has entries, five values are read by key, logged, and passed to scheduleJob.
 * scheduleJob packs them into an extras bundle under notif_ keys and schedules
 * PushNotificationJobService through FirebaseJobDispatcher. A notification payload is only logged.
 * sendNotification builds a notification that opens HomeActivity from a title, message and two
 * URLs.
 */
package lab.yahami.igetter.support.firebase.cloudmessage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import lab.yahami.igetter.R;
import lab.yahami.igetter.activities.HomeActivity;
import lab.yahami.igetter.utils.AppLog;

public class FcmPushListenerService extends FirebaseMessagingService {

  private static final String TAG = FcmPushListenerService.class.getSimpleName();

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    AppLog.i(TAG, "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());

      Map<String, String> data = remoteMessage.getData();
      if (data != null) {
        // A key missing from the payload yields null, and that null is passed through to the
        // bundle as is.
        String postUrl = data.get("post_url");
        String imageUrl = data.get("image_url");
        String title = data.get("title");
        String body = data.get("body");
        String sound = data.get("sound");

        AppLog.i(TAG, "Notification title: " + title);
        AppLog.i(TAG, "Notification body: " + body);
        AppLog.i(TAG, "Notification post: " + postUrl);
        AppLog.i(TAG, "Notification image: " + imageUrl);
        AppLog.i(TAG, "Notification sound: " + sound);

        scheduleJob(title, body, postUrl, imageUrl, sound);
      }
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      AppLog.i(TAG, "Notification Title: " + remoteMessage.getNotification().getTitle());
      AppLog.i(TAG, "Notification Link: " + remoteMessage.getNotification().getLink());
      AppLog.i(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
      AppLog.i(TAG, "Notification Tag: " + remoteMessage.getNotification().getTag());
    }
  }

  private void scheduleJob(String title, String body, String postUrl, String imageUrl, String sound) {
    Bundle myExtrasBundle = new Bundle();
    myExtrasBundle.putString("notif_title", title);
    myExtrasBundle.putString("notif_body", body);
    myExtrasBundle.putString("notif_post", postUrl);
    myExtrasBundle.putString("notif_image", imageUrl);
    myExtrasBundle.putString("notif_sound", sound);

    // GooglePlayDriver schedules the job through Google Play services.
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
    // Every push uses the same tag, the service's class name, so a later push replaces a job still
    // pending from an earlier one.
    Job myJob = dispatcher.newJobBuilder()
            .setService(PushNotificationJobService.class)
            .setTag(PushNotificationJobService.class.getSimpleName())
            .setReplaceCurrent(true)
            .setExtras(myExtrasBundle)
            .build();
    dispatcher.schedule(myJob);
  }

  /**
   * Create and show a simple notification containing the received FCM message.
   *
   * @param message FCM message body received.
   */
  private void sendNotification(String title, String message, String postUrl, String imageUrl) {
    Intent intent = new Intent(this, HomeActivity.class);
    // If HomeActivity is already in the task, the activities above it are cleared so it comes to
    // the front.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The text joins message, postUrl and imageUrl with newlines, and string concatenation turns
    // null into "null": message "Hi" with postUrl null gives "Hi\nnull\n" followed by the image
    // URL.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_notification_igetter)
            .setContentTitle(title)
            .setContentText(message + "\n" + postUrl + "\n" + imageUrl)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Each call uses the fixed ID 0, so a new notification replaces the previous one rather than
    // adding another.
    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
  }
}
