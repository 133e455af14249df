/*
 * Thin wrapper that forwards messages to the shared Firebase Crashlytics instance.
 */
package lab.yahami.igetter.support.firebase.crash

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsHelper {

    @JvmStatic
    fun report(TAG: String, function: String, error: String?) {
        // Recorded as a non-fatal exception whose message carries all three values, separated by
        // pipes.
        FirebaseCrashlytics.getInstance().recordException(RuntimeException("$TAG released | $function | $error"))
    }

    @JvmStatic
    fun log(logString: String) {
        FirebaseCrashlytics.getInstance().log(logString)
    }

}
