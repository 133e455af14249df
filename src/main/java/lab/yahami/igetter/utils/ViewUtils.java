/*
 * Null-tolerant view helpers: one switches a container between visible and gone, the other hides
 * the soft keyboard for a view's window.
 */
package lab.yahami.igetter.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Shows or hides a container; a missing container is only logged.
     */
    public static void setLayoutVisibility(String tag, boolean visible, View layout) {
        if (layout == null) {
            AppLog.e(tag, "setLayoutVisibility: no layout");
            return;
        }
        // GONE, not INVISIBLE, so a hidden container takes no space in the layout.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a view there is no window token to hide the keyboard from.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
