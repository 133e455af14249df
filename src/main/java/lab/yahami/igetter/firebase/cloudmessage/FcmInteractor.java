/*
 * Returns the messaging token, preferring the copy kept in SharedPref and falling back to Firebase
 * Instance ID when that copy is null or empty; any non-empty result is written back to SharedPref.
 */
package lab.yahami.igetter.firebase.cloudmessage;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.SharedPref;

public class FcmInteractor {

    private static final String TAG = FcmInteractor.class.getSimpleName();

    public static String getToken(Context context) {
        String token = SharedPref.getInstance(context).getFcmToken();
        if (token == null || token.equals("")) {
            token = FirebaseInstanceId.getInstance().getToken();
        }

        if(token != null && !token.equals("")){
            SharedPref.getInstance(context).setFcmToken(token);
        }else {
            // Callers get the text "N/A" instead of null or an empty string.
            token = "N/A";
        }

        AppLog.i(TAG, "getToken = " + token);
        return token;
    }
}
