/*
 * Builds and posts the app's notifications. newBuilder makes sure the channel exists and returns a
 * builder bound to it. Both show methods use that builder to post a notification whose tap opens
 * HomeActivity. The queue variant also adds expanded text, max priority and a button that opens
 * UrlQueueActivity. Both post under id 0, so each call replaces whatever either method showed
 * before. cancelNotification with that id removes it.
 */
package lab.yahami.igetter.features.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import lab.yahami.igetter.R;
import lab.yahami.igetter.activities.HomeActivity;
import lab.yahami.igetter.queueurl.UrlQueueActivity;

public class NotificationHelper {

    /**
     * The app's notification channel; Android 8 and later post notifications only on a channel.
     */
    public static final String CHANNEL_ID = "igetter";

    /**
     * Runs before every notification. Creating a channel with an id that already exists does not
     * add a second channel, so repeated calls stay harmless.
     */
    public static NotificationCompat.Builder newBuilder(Context context) {
        // Channels exist only from API 26. On older versions the step is skipped and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * Posts a notification that opens HomeActivity. Returns id 0 so cancelNotification can remove
     * it.
     */
    public static int showNotification(Context context){

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(context, HomeActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // build notification
        NotificationCompat.Builder mNotifBuilder = newBuilder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notif_paste_to_fetch))
                .setSmallIcon(R.drawable.ic_social_plus_one)
                .setContentIntent(pIntent);
        Notification mNotification = mNotifBuilder.build();

        // Send the notification.
        int notifId = 0;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling notify with an id that is already showing replaces that notification instead of
        // adding another.
        notificationManager.notify(notifId, mNotification);

        return notifId;
    }

    /**
     * Works like showNotification, but the notification expands to the full text and carries an
     * action that opens the URL queue screen. It posts under the same id 0, so it replaces the
     * plain notification.
     */
    public static int showNotificationWithQueue(Context context){

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent mainIntent = new Intent(context, HomeActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);


        //Create an Intent for the queue activity
        Intent queueIntent = new Intent(context, UrlQueueActivity.class);
        // SINGLE_TOP reuses the queue screen when it is already on top instead of stacking another
        // copy of it.
        queueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //Create the PendingIntent
        PendingIntent queuePendingIntent =
                PendingIntent.getActivity(
                        context, 0, queueIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        // build notification
        NotificationCompat.Builder mNotifBuilder = newBuilder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notif_paste_to_fetch))
                .setSmallIcon(R.drawable.ic_social_plus_one)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pIntent);

        // BigTextStyle shows the whole text when the notification is expanded, and the action
        // button appears beneath it.
        mNotifBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.notif_paste_to_fetch)))
        .addAction(R.drawable.ic_social_plus_one, "Add copied url to queue", queuePendingIntent);

        Notification mNotification = mNotifBuilder.build();

        // Send the notification.
        int notifId = 0;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, mNotification);

        return notifId;
    }

    /**
     * This is an instance method, unlike the show methods, so a caller needs a NotificationHelper
     * object. Pass the id a show method returned.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getApplicationContext().getSystemService(ns);
        nMgr.cancel(notifyId);
    }
}
