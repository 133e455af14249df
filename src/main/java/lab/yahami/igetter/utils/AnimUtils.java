package lab.yahami.igetter.utils;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import lab.yahami.igetter.R;

/**
 * FAB icon states and fade animations. The page states equal the page indexes of the main screen
 * (history 0, download 1, storage 2).
 */
public class AnimUtils {

    public static final int FAB_PAGE_HISTORY = 0;
    public static final int FAB_PAGE_DOWNLOAD_OFFICIAL_ICON = 1;
    public static final int FAB_PAGE_STORAGE = 2;
    public static final int FAB_CLOSE_WEBVIEW = 3;

    private static final long FADE_MILLIS = 300;

    /**
     * History and storage scroll their list to the top, the download page opens the site's app,
     * and any other state closes the web view.
     */
    public static void updateFabIcon(FloatingActionButton fab, int state) {
        switch (state) {
            case FAB_PAGE_HISTORY:
            case FAB_PAGE_STORAGE:
                fab.setImageResource(R.drawable.ic_fab_scroll_top);
                break;
            case FAB_PAGE_DOWNLOAD_OFFICIAL_ICON:
                fab.setImageResource(R.drawable.ic_fab_open_app);
                break;
            default:
                fab.setImageResource(R.drawable.ic_fab_close_webview);
                break;
        }
    }

    public static void showAnimationFadeIn(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_MILLIS).start();
    }

    public static void showAnimationFadeOut(View view) {
        view.animate().alpha(0f).setDuration(FADE_MILLIS)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }
}
