package lab.yahami.igetter.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import lab.yahami.igetter.R;
import lab.yahami.igetter.features.imageviewer.ZoomableImageActivity;

/**
 * Intents to other screens and apps. Contexts given here may be the application's, so every
 * intent to another app starts a new task, and files are handed over as content URIs.
 */
public class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();
    /**
     * Package of the site's app, used both to launch it and to aim view and send intents at it.
     */
    private static final String SITE_APP_PACKAGE = "com.instagram.android";

    public static void openInstaApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(SITE_APP_PACKAGE);
        // When the app is not installed, the site's address from resources is opened by whatever
        // app takes a view of it.
        start(context, intent != null ? intent : view(context.getString(R.string.http_instagram_com)));
    }

    /**
     * Opens the URL in the site's app when it is installed, else in a browser.
     */
    public static void openInstagramUrl(Context context, String url) {
        Intent intent = view(url).setPackage(SITE_APP_PACKAGE);
        // Clearing the package lets any app handle the URL when the site's app cannot.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        start(context, intent);
    }

    public static void openInstagramProfile(Context context, String username) {
        // The profile URL is the site's address from resources followed by the username.
        openInstagramUrl(context, context.getString(R.string.http_instagram_com) + username);
    }

    public static void openIgetterToRate(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void openIgetterPaidApp(Context context) {
        // The paid app's id is this app's package name plus .pro.
        openStorePage(context, context.getPackageName() + ".pro");
    }

    private static void openStorePage(Context context, String packageName) {
        Intent intent = view("market://details?id=" + packageName);
        // When no store app takes the market: link, the store's web page is opened instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = view("https://play.google.com/store/apps/details?id=" + packageName);
        }
        start(context, intent);
    }

    public static void openWebView(Context context, String url) {
        start(context, view(url));
    }

    public static void shareTextWithChooser(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the system's default.
        start(context, Intent.createChooser(intent, null));
    }

    public static void sendMail(Context context, String subject, String body) {
        // mailto: with no address limits the choice to mail apps and leaves the recipient blank.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static void openZoomableImage(Activity activity, String filePath) {
        // Started directly from the activity, without the NEW_TASK flag or the catch that start
        // adds, so the viewer joins the caller's task.
        activity.startActivity(new Intent(activity, ZoomableImageActivity.class).putExtra("image_uri", filePath));
    }

    /**
     * Plays the saved video in a video player app.
     */
    public static void openExoPlayer(Activity activity, String filePath) {
        start(activity, viewFile(activity, filePath, "video/*"));
    }

    public static void openFileSelectChooser(Context context, String filePath) {
        // The chooser is shown even when only one app could open the file.
        start(context, Intent.createChooser(viewFile(context, filePath, mimeType(filePath)), null));
    }

    /**
     * Hands the file and its caption to the site's app, or to any app when it is not installed.
     */
    public static void repostToInstagram(Context context, String filePath, String caption) {
        Intent intent = sendFile(context, filePath, caption).setPackage(SITE_APP_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // The chooser wraps the intent with its package cleared, so any app that accepts the
            // file and caption can be picked.
            intent = Intent.createChooser(intent.setPackage(null), null);
        }
        start(context, intent);
    }

    public static void shareFileWithChooser(Context context, String filePath, String text) {
        start(context, Intent.createChooser(sendFile(context, filePath, text), null));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static Intent viewFile(Context context, String filePath, String type) {
        // Read permission is granted on the content URI so the receiving app can read the file.
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(contentUri(context, filePath), type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static Intent sendFile(Context context, String filePath, String text) {
        return new Intent(Intent.ACTION_SEND)
                .setType(mimeType(filePath))
                .putExtra(Intent.EXTRA_STREAM, contentUri(context, filePath))
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static Uri contentUri(Context context, String filePath) {
        // The authority has to match the FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
    }

    private static String mimeType(String filePath) {
        try {
            String type = FileUtils.getMimeType(filePath);
            return type == null ? "*/*" : type;
        } catch (Exception e) {
            return "*/*";
        }
    }

    private static void start(Context context, Intent intent) {
        try {
            // NEW_TASK is added to every intent started here, as Android requires when the context
            // is not an Activity. A missing handler is only logged, so the user sees nothing.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            AppLog.e(TAG, e.toString());
        }
    }
}
