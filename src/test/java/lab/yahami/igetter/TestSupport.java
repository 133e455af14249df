package lab.yahami.igetter;

import java.lang.reflect.Field;

/**
 * The app keeps process-wide singletons that hold the first Context given to them. Robolectric
 * gives each test a new application, so tests drop those singletons first.
 */
public final class TestSupport {

    private static final String[][] SINGLETONS = {
            {"lab.yahami.utils.SharedPref", "singleton"},
            {"lab.yahami.igetter.database.sqlite.DatabaseInteractorImpl", "INSTANCE"},
    };

    public static void resetSingletons() throws ReflectiveOperationException {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
