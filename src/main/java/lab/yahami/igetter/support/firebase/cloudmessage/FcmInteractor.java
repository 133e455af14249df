/*
 * Returns the push-messaging token and subscribes the device to the promotion topic. The token
 * cached in SharedPref is preferred over the one from FirebaseInstanceId, and any non-empty result
 * is cached.
 */
package lab.yahami.igetter.support.firebase.cloudmessage;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import lab.yahami.igetter.utils.AppLog;
import lab.yahami.utils.SharedPref;

public class FcmInteractor {

    private static final String TAG = FcmInteractor.class.getSimpleName();

    public static String getToken(Context context) {
        String token = SharedPref.getInstance(context).getFcmToken();
        if (token == null || token.equals("")) {
            token = FirebaseInstanceId.getInstance().getToken();
        }

        // A token read from the cache is written back too, and an empty or null token is never
        // stored.
        if (token != null && !token.equals("")) {
            // Save fcm token to internal.
            SharedPref.getInstance(context).setFcmToken(token);
        } else {
            // "N/A" is never saved, so the next call asks FirebaseInstanceId again instead of
            // returning a stale marker.
            token = "N/A";
        }
        AppLog.i(TAG, "getToken = " + token);
        return token;
    }

    public static void subcribeTopicAppUpdateReadyNotification(Context context) {
    }

    public static void subscribeTopicPromotionNotification(Context context) {
        // The preference flag is set as soon as the subscribe request is made, without waiting for
        // the returned task to finish.
        FirebaseMessaging.getInstance().subscribeToTopic("promotion_notification");
        SharedPref.getInstance(context).setTopicNotifRegister(true);
    }
}
