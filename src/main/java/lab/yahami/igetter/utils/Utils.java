package lab.yahami.igetter.utils;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    public static long getCurrentTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
