/*
 * Turns each incoming push into a system notification. onMessageReceived uses Gson to parse the
 * notification body, as JSON, into a MessageModel and picks one of three builders: an update
 * prompt when new_version is set, a daily-post notice when daily_post is anything other than the
 * empty string, and otherwise a plain message. All three builders post with notification ID 0, so
 * a new notification replaces whichever one is still showing. Any exception from parsing or
 * building is caught and sent to the crash reporter instead of propagating.
 */
package lab.yahami.igetter.firebase.cloudmessage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import lab.yahami.igetter.MainFragmentActivity;
import lab.yahami.igetter.R;
import lab.yahami.igetter.firebase.cloudmessage.model.MessageModel;
import lab.yahami.igetter.firebase.crash.FirebaseCrashHelper;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Utils;

public class FcmPushListenerService extends FirebaseMessagingService {

    private static final String TAG = FcmPushListenerService.class.getSimpleName();
    /**
     * Extra key under which the daily post value reaches MainFragmentActivity.
     */
    public static final String BUNDLE_DAILY_POST = "BUNDLE_DAILY_POST";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.i(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            AppLog.i(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        try {
            // The body must itself be a JSON object whose keys match MessageModel's serialized
            // names, e.g. {"new_version":true,"new_version_code":12}.
            MessageModel mm = new Gson().fromJson(remoteMessage.getNotification().getBody(), MessageModel.class);
            if(mm.isNewVersion()){
                sendNotificationNewVersion(mm);
            }else if(!"".equals(mm.getDailyPost())){
                sendNotificationDailyPost(mm);
            }else {
                sendNotificationCommonMessage(mm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashHelper.report(TAG, "onMessageReceived", e.toString());
        }
    }

    private void sendNotificationCommonMessage(MessageModel mm) {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // CLEAR_TOP brings back an existing MainFragmentActivity in the task and finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is fixed text; the body is message_to_show exactly as sent.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_insta_orange)
                .setContentTitle("iGetter")
                .setContentText(mm.getMessageToShow())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void sendNotificationDailyPost(MessageModel mm) {
        // An empty message_to_show falls back to a stock lead-in. Either way the text ends in a
        // space, so the post value appended below reads as one sentence, e.g. "Nice shot " + post.
        String s = "".equals(mm.getMessageToShow()) ? "Let's check out this cool Instagram post ": mm.getMessageToShow() + " ";
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BUNDLE_DAILY_POST, mm.getDailyPost());
        // FLAG_UPDATE_CURRENT puts this push's post into a pending intent still held from an
        // earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_insta_orange)
                .setContentTitle("iGetter")
                .setContentText(s + mm.getDailyPost())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void sendNotificationNewVersion(MessageModel mm) {

        // Shows nothing when the pushed version code is not newer than the installed one, e.g.
        // pushed 12 against installed 12 returns here.
        if(mm.getNewVersionCode() <= Utils.getAppVersionCode(getApplicationContext())) {
            AppLog.i(TAG, "version is update to date");
            return;
        }

        String s = "".equals(mm.getMessageToShow()) ? getString(R.string.fcm_content_update): mm.getMessageToShow();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_insta_orange)
                .setContentTitle(getString(R.string.fcm_title_update))
                .setContentText(s)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
