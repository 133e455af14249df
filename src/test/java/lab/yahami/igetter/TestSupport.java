package lab.yahami.igetter;

import java.lang.reflect.Field;
import java.util.Map;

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
    };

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
