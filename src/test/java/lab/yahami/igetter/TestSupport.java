package lab.yahami.igetter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app keeps process-wide singletons that hold the first Context given to them. Robolectric
 * gives each test a new application, so tests drop those singletons first.
 */
public final class TestSupport {

    private static final String[][] SINGLETONS = {
            {"lab.yahami.utils.SharedPref", "singleton"},
            {"lab.yahami.igetter.database.sqlite.DatabaseInteractorImpl", "INSTANCE"},
            {"lab.yahami.downloader.manager.DownloadFileManager", "instance"},
            // paths of the external storage, which Robolectric moves for each test
            {"androidx.core.content.FileProvider", "sCache"},
            // the snackbar queue, whose last snackbar would hold back the next test's first
            {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"},
    };

    /**
     * What a device has and Robolectric leaves empty: the MIME table of the saved media and free
     * space on the external storage.
     */
    public static void setUpDevice() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Lets the main thread run what the app's own threads posted, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * One of the main screen's pages.
     */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Rows of the download list that show a post's image or video.
     */
    public static int mediaRows(RecyclerView list) {
        int rows = 0;
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) {
                rows++;
            }
        }
        return rows;
    }

    public static void resetSingletons() throws ReflectiveOperationException {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof Map) {
                ((Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
    }
}
