package lab.yahami.igetter.features.accountfetching;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Saved files are named owner + Utils.getCurrentReadableTime() + extension, e.g.
 * "alice_20240131_235959.jpg"; this gives the owner back.
 */
public class AccountFetcher {

    private static final Pattern SAVED_NAME = Pattern.compile("^(.+)_\\d{8}_\\d{6}\\.[^.]+$");

    /**
     * Null when the path is missing or its file name is not of that form.
     */
    public static String fetch(String savedPath) {
        if (savedPath == null) {
            return null;
        }
        Matcher matcher = SAVED_NAME.matcher(new File(savedPath).getName());
        return matcher.matches() ? matcher.group(1) : null;
    }
}
