package lab.yahami.igetter.utils;

import android.util.Log;

import lab.yahami.utils.LibLog;

/**
 * Log calls of the app: i, d and e as the library's log, plus w; a null message is logged as
 * "null".
 */
public class AppLog extends LibLog {

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
