/*
 * Static helpers with no shared state: clock reads, the app's version, the clipboard, null-safe
 * trimming, a timestamp suffix for file names, drawable-to-bitmap conversion and logging of map
 * keys. Both version getters use one package lookup that logs and yields null on failure, and each
 * getter turns that null into a default.
 */
package lab.yahami.igetter.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static long getCurrentTimeInSeconds() {
        // Integer division drops the milliseconds, e.g. 1999 ms gives 1 s; compare the result only
        // with other values in seconds.
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * One hour before now, in seconds: a date saved after it is less than an hour old.
     */
    public static long get1HourCacheTimeInSeconds() {
        // E.g. at 10000 s this gives 6400, and a date saved at 7000 is later than it.
        return getCurrentTimeInSeconds() - 3600;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An unknown package gives "" here and 0 in getAppVersionCode.
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e(TAG, e.toString());
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Delegates to the downloader library's Utils.
        return lab.yahami.downloader.utils.Utils.isNetworkAvailabel(context);
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public static String pasteClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The checks run in this order so the primary clip is read only when one exists and it has
        // an item 0.
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // Only the first item is read; coerceToText turns a non-text item, such as a URI, into
        // text.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * Null gives "".
     */
    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Appended to saved file names, e.g. "_20240131_235959".
     */
    public static String getCurrentReadableTime() {
        // The quoted underscores are literals; Locale.US keeps the digits ASCII whatever the
        // device locale.
        return new SimpleDateFormat("'_'yyyyMMdd'_'HHmmss", Locale.US).format(new Date());
    }

    /**
     * Null when there is no drawable to draw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned as is, not a copy, so changing it changes the
        // drawable's image.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1; clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap, since draw paints within the drawable's bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void printMapKeys(Map<String, ?> map) {
        AppLog.i(TAG, map == null ? "map is null" : "map keys: " + map.keySet());
    }
}
