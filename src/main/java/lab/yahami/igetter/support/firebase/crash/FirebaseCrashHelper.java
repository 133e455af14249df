/*
 * Reports a non-fatal error to Firebase Crash as one Exception whose message joins tag, function
 * and error with " | ".
 */
package lab.yahami.igetter.support.firebase.crash;

import com.google.firebase.crash.FirebaseCrash;

public class FirebaseCrashHelper {

  public static void report(String TAG, String function, String error) {
    FirebaseCrash.report(new Exception(TAG + " | " + function + " | " + error));
  }

}
