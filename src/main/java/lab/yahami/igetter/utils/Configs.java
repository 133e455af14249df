/*
 * Ad ids as string arrays with one entry each: the app, the interstitial, the banners of the
 * history, storage and download pages, and DISPLAYIO_APP_ID. TEST_DEVICES holds none.
 */
package lab.yahami.igetter.utils;

/**
 * Ad ids. These are placeholders: the ad networks here are stand-ins.
 */
public class Configs {

    public static final String[] ABMOB_APP_ID = {"ca-app-pub-0000000000000000~0000000000"};
    public static final String[] ADMOB_INTERSTITIAL = {"ca-app-pub-0000000000000000/0000000001"};
    public static final String[] ADMOB_BANNER_FRAGMENT_HISTORY = {"ca-app-pub-0000000000000000/0000000002"};
    public static final String[] ADMOB_BANNER_FRAGMENT_STORAGE = {"ca-app-pub-0000000000000000/0000000003"};
    public static final String[] ADMOB_BANNER_FRAGMENT_DOWNLOAD_BANNER = {"ca-app-pub-0000000000000000/0000000004"};
    public static final String[] DISPLAYIO_APP_ID = {"0000"};
    public static final String[] TEST_DEVICES = {};
}
