package lab.yahami.utils;

import android.util.Log;

/**
 * Log calls of the shared library code (prefs, downloader).
 */
public class LibLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
