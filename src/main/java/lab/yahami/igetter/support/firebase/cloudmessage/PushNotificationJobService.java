/*
 * Turns the job's extras into a notification. notif_post becomes an extra of the HomeActivity
 * intent behind the tap, notif_title and notif_body give the text, and notif_sound decides whether
 * the default sound plays.
 */
package lab.yahami.igetter.support.firebase.cloudmessage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import lab.yahami.igetter.R;
import lab.yahami.igetter.activities.HomeActivity;
import lab.yahami.igetter.features.notification.NotificationHelper;
import lab.yahami.igetter.utils.AppLog;

/**
 * Shows a pushed message (the notif_* extras of FcmPushListenerService's job); its tap opens the
 * main screen, which fetches the message's post.
 */
public class PushNotificationJobService extends JobService {

    private static final String TAG = PushNotificationJobService.class.getSimpleName();
    /**
     * A fixed id, so each new push replaces the shown notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public boolean onStartJob(JobParameters job) {
        Bundle extras = job.getExtras();
        String postUrl = extras.getString("notif_post");
        AppLog.i(TAG, "push for " + postUrl);

        // CLEAR_TOP clears the activities above an existing HomeActivity, so the post URL reaches
        // that screen instead of a copy stacked on top.
        Intent intent = new Intent(this, HomeActivity.class)
                .putExtra("notification_post_url", postUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A missing or empty title falls back to the app name, and the body is used as given.
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its post URL is the
        // latest push's.
        NotificationCompat.Builder builder = NotificationHelper.newBuilder(this)
                .setSmallIcon(R.drawable.ic_notification_igetter)
                .setContentTitle(TextUtils.isEmpty(extras.getString("notif_title"))
                        ? getString(R.string.app_name) : extras.getString("notif_title"))
                .setContentText(extras.getString("notif_body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Only whether notif_sound is non-empty counts; its text is not read as a sound name.
        if (!TextUtils.isEmpty(extras.getString("notif_sound"))) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        // the work is done here, nothing runs on
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false means a stopped job is not retried.
        return false;
    }
}
