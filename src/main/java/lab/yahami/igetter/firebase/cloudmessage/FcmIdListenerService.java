package lab.yahami.igetter.firebase.cloudmessage;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.SharedPref;

/**
 * Receives token refreshes and keeps only a local copy of the new token.
 */
public class FcmIdListenerService extends FirebaseInstanceIdService {

    private static final String TAG = FcmIdListenerService.class.getSimpleName();

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLog.i(TAG, "Refreshed token: " + refreshedToken);

        // save to private storage..
        saveTokenToLocal(refreshedToken);

        // The token goes nowhere beyond local storage.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Does nothing; the token is not sent to any server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    private void saveTokenToLocal(final String refreshedToken) {
        SharedPref.getInstance(getApplicationContext()).setFcmToken(refreshedToken);
    }
}
