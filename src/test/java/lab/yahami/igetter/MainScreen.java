package lab.yahami.igetter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import lab.yahami.igetter.activities.HomeActivity;
import lab.yahami.igetter.fragments.DownloadFragment;

/**
 * Drives the main screen the way a user does, for the job tests.
 */
public final class MainScreen {

    public final ActivityController<HomeActivity> controller;
    public final HomeActivity activity;

    private MainScreen(ActivityController<HomeActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        idle();
    }

    /**
     * Started from the manifest's launcher intent.
     */
    public static MainScreen launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    public static MainScreen launch(Intent intent) {
        return new MainScreen(Robolectric.buildActivity(HomeActivity.class, intent).setup());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public DownloadFragment download() {
        return TestSupport.page(activity, DownloadFragment.class);
    }

    public RecyclerView list() {
        return download().getView().findViewById(R.id.posts_recycler_view);
    }

    public WebView webView() {
        return download().getView().findViewById(R.id.webview);
    }

    /**
     * The row's view, scrolled into sight.
     */
    public View row(int position) {
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Types the URL in the header and taps fetch, then lets the web view load the page.
     */
    public void fetch(String url) throws Exception {
        View header = row(0);
        ((EditText) header.findViewById(R.id.edit_text_url)).setText(url);
        header.findViewById(R.id.fab_fetch_url).performClick();
        WebViewEngine.finishLoading(webView());
    }

    /**
     * The swipe down on a page's list.
     */
    public static void pullToRefresh(View page) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh_history))).onRefresh();
        idle();
    }

    /**
     * Leaves the app and comes back to it.
     */
    public void pauseAndResume() {
        controller.pause().resume();
        idle();
    }

    /**
     * The text of the snackbar showing now, or null.
     */
    public String snackbar() {
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public void clickSnackbarAction() {
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    /**
     * The first view in the tree whose text is the given one.
     */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Plays the user in the save dialog the app started for a result: OK, with the fields as
     * given. The result goes back to the main screen.
     */
    public Intent answerSaveDialog() {
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        Activity dialog = Robolectric.buildActivity(lab.yahami.libfilemanager.ui.SaveFileDialogActivity.class,
                request.intent).setup().get();
        withText(dialog.getWindow().getDecorView(), dialog.getString(android.R.string.ok)).performClick();
        Intent result = shadowOf(dialog).getResultIntent();
        shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), result);
        idle();
        return request.intent;
    }
}
