/*
 * Regular-expression helpers for post URLs and page HTML. FetchUrlInteractor uses the two
 * String-based searches when the page JSON cannot be read. Each tries its patterns in order and
 * returns an empty string when nothing usable is found. The deprecated methods form a line-based
 * path: parseHTML keeps the meta lines of the head, and the List-based searches pick URLs out of
 * those lines.
 */
package lab.yahami.igetter.fetcher.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;

public class UrlFetcher {

    /**
     * Log tag made of the class name followed by Configs.TAG.
     */
    private static final String TAG = UrlFetcher.class.getSimpleName() + Configs.TAG;

    @Deprecated
    public static String validate(String enteredUrl) {
        String validateUrl = "";
        String entered = enteredUrl.trim();

        // make string to ends with '/'
        if (!entered.endsWith("/") && !entered.endsWith("#")) {
            entered = entered + "/";
        }

        String[] patternArray = {
                "^https://www.instagram.com/p/([^/#]*)/$",
                "^https://instagram.com/p/(.*)/$",
                "^https://instagram.com/p/(.*)/#$",

                "^http://instagram.com/p/([^/#]*)$",
                "^https://instagram.com/p/([^/#]*)$",
                "^http://instagram.com/p/(.*)/$",
                "^https://instagram.com/p/(.*)/$",
                "^http://instagram.com/p/(.*)/#$",
                "^https://instagram.com/p/(.*)/#$"
        };

        // if url matches this pattern
        for (String pattern : patternArray) {
            if (entered.matches(pattern)) {
                AppLog.e(TAG, entered);

                // make string to ends with '/'
                if (entered.endsWith("#")) {
                    // replace removes every '#' in the string, not only the trailing one.
                    entered = entered.replace("#", "");
                }
                if (!entered.endsWith("/")) {
                    entered = entered + "/";
                }

                // trim only removed the outer whitespace; spaces inside the URL are dropped here.
                entered = entered.replaceAll(" ", "");
                return entered;
            }
        }

        return validateUrl;
    }

    /**
     * The capture leaves out the extension, so ".jpg" is added back on a hit; the '.' before it in
     * the pattern is a regex wildcard.
     */
    public static String searchForImageURL(String html) {
        String targetUrl = "";
        String output = "";
        // "(.*?)" is reluctant, so the capture ends at the first ".jpg" after the key.
        String[] patterns = {
                "display_src\": \"(.*?).jpg",
                "meta property=\"og:image\" content=\"(.*?).jpg"
        };

        // only the first pattern that matches is used
        for (String pattern : patterns) {
            Pattern p = Pattern.compile(pattern);
            Matcher matcher = p.matcher(html);
            if (matcher.find()) {
                AppLog.e(TAG, "original: " + matcher.group(0));

                AppLog.e(TAG, "what search for: " + matcher.group(1));

                targetUrl = matcher.group(1);

                // If the first matching pattern captures something that does not start with http,
                // the loop still breaks, so the result is empty and the og:image pattern is never
                // tried.
                if (targetUrl.matches("^http(.*)$")) {
                    output = targetUrl + ".jpg";
                }
                break;
            }
        }

        return output;
    }

    /**
     * Works like the String-based image search, trying video_url first, then og:video, and adding
     * ".mp4" back on a hit.
     */
    public static String searchForVideoURL(String html) {
        String targetUrl = "";
        String output = "";
        String[] patterns = {
                "video_url\": \"(.*?).mp4",
                "meta property=\"og:video\" content=\"(.*?).mp4"
        };

        // only the first pattern that matches is used
        for (String pattern : patterns) {
            Pattern p = Pattern.compile(pattern);
            Matcher matcher = p.matcher(html);
            if (matcher.find()) {
                AppLog.e(TAG, "original: " + matcher.group(0));

                AppLog.e(TAG, "what search for: " + matcher.group(1));

                targetUrl = matcher.group(1);

                if (targetUrl.matches("^http(.*)$")) {
                    output = targetUrl + ".mp4";
                }
                break;
            }
        }

        return output;

    }

    public String parseInstagramPostId(String inputUrl) {
        String targetUrl = "";
        if (inputUrl == null) {
            return targetUrl;
        } else if ("".equals(inputUrl.trim())) {
            return targetUrl;
        }

        inputUrl = inputUrl.trim();
        Pattern p = Pattern.compile("^https?://(?:www\\.)?instagram.com/p/(.*)/$");
        Matcher m = p.matcher(inputUrl);
        if (m.matches()) {
            targetUrl = m.group(1);
        }

        return targetUrl;
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing UrlFetcher.
     */
    public class HTMLParsingException extends Exception {
        public HTMLParsingException(String message) {
            super(message);
        }
    }

    /**
     * Reads lines until the end of the head and keeps those that contain a meta tag.
     */
    @Deprecated
    public static List<String> parseHTML(InputStream iStream) throws HTMLParsingException, IOException {
        List<String> htmlStrings = new ArrayList<>();

        BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
        String strLine;
        while ((strLine = br.readLine()) != null)   {

            // This check runs first, so a not-found page yields a list holding only its title
            // line.
            if (strLine.contains("<title>Page Not")) {
                // page not found, keep only this line
                htmlStrings.add(strLine);
                break;
            }

            if (strLine.contains("<meta")) {
                htmlStrings.add(strLine);
            }
            // A meta tag on the same line as </head> is still kept, because the add runs before
            // this check.
            if (strLine.contains("</head>")) {
                break;
            }
        }

        return htmlStrings;
    }

    @Deprecated
    public static String searchForVideoURL(List<String> htmlStrings) {
        String targetUrl = "";
        String patternString = "meta property=\"og:video\" content=\"(.*)\"";

        Pattern pattern = Pattern.compile(patternString);
        for (String s : htmlStrings) {
            Matcher matcher = pattern.matcher(s);
            if (matcher.find()) {
                AppLog.e(TAG, matcher.group(0));
                AppLog.e(TAG, "***" + matcher.group(1));
                targetUrl = matcher.group(1);
                if (!targetUrl.matches("^http://(.*).mp4$")) {
                    targetUrl = "";
                }
                return targetUrl;
            }
        }

        return targetUrl;
    }

    /**
     * Works like the List-based video search, but the value only needs to contain "http"
     * somewhere.
     */
    @Deprecated
    public static String searchForImageURL(List<String> htmlStrings) {
        String targetUrl = "";
        String patternString = "meta property=\"og:image\" content=\"(.*)\"";

        Pattern pattern = Pattern.compile(patternString);
        for (String s : htmlStrings) {
            Matcher matcher = pattern.matcher(s);
            if (matcher.find()) {
                AppLog.e(TAG, matcher.group(0));
                AppLog.e(TAG, "***" + matcher.group(1));
                targetUrl = matcher.group(1);
                if (!targetUrl.contains("http")) {
                    targetUrl = "";
                }
                return targetUrl;
            }
        }

        return targetUrl;
    }

    @Deprecated
    public String searchForProfileUrl(List<String> htmlStrings) {
        String profileUrl = "";
        String patternString = ",\"owner\":.*\"profile_pic_url\":\"([^\"]*).*";

        Pattern pattern = Pattern.compile(patternString);
        for (String str : htmlStrings) {
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                AppLog.e(TAG, "profile_url:" + matcher.group(1));
                // strip escaping backslashes
                profileUrl = matcher.group(1).replaceAll("\\\\+", "");
                return profileUrl;
            }
        }

        return profileUrl;
    }

}
