package lab.yahami.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Path and network helpers of the downloader.
 */
public class Utils {

    /**
     * "/a/b/c.mp4" gives "c.mp4"; null gives "".
     */
    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /**
     * "/a/b/c.mp4" with "c.mp4" gives "/a/b"; "" when the path does not end in that name.
     */
    public static String getFolderPath(String path, String fileName) {
        if (path == null || fileName == null || fileName.isEmpty()
                || !path.endsWith(File.separator + fileName)) {
            return "";
        }
        return path.substring(0, path.length() - fileName.length() - 1);
    }

    public static boolean isNetworkAvailabel(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
