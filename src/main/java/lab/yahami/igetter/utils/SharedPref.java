/*
 * Keeps app settings in one private SharedPreferences file named "igetter", reached through a
 * lazily created single instance. Every public setter goes through putValue. Every getter goes
 * through a type-specific helper that returns a fixed default when the key is missing or the read
 * fails, and some getters then swap in their own fallback. A queue of URLs is stored as a single
 * JSON string holding a list of maps with "Url" and "Checked" entries. Each queue operation loads
 * the whole list, changes it, and writes the whole list back.
 */
package lab.yahami.igetter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedPref {

    private final static String TAG = SharedPref.class.getSimpleName() + Configs.TAG[0];

    private static final String FILENAME = "igetter";
    private static SharedPref singleton;
    private SharedPreferences dataStorage;
    private static final String BLANK = "";

    private static final String KEY_PATH_STORAGE = "KEY_PATH_STORAGE";
    private static final String KEY_LAST_URL = "KEY_LAST_URL";
    private static final String KEY_QUEUE_URL = "KEY_QUEUE_URL";
    private static final String KEY_AKS_LAST_URL = "KEY_ASK_LAST_URL";
    private static final String KEY_SYNCED_OLD_DATA = "KEY_SYNCED_OLD_DATA";
    private static final String KEY_STILL_INAPP = "KEY_STILL_INAPP";
    private static final String KEY_NOT_FIRST_INSTALL = "KEY_NOT_FIRST_INSTALL";
    private static final String KEY_CLICK_SHOW_ADS = "KEY_CLICK_SHOW_ADS";
    private static final String KEY_LAST_TIME_SHOW_ADS = "KEY_LAST_TIME_SHOW_ADS";
    private static final String KEY_FIREBASE_FCM_TOKEN = "KEY_FIREBASE_FCM_TOKEN";
    /**
     * Each public key is also the preference key that the matching getter and setter below read
     * and write. Changing a key's string value would leave data already stored under the old key
     * unread.
     */
    public static final String KEY_URL_DEMO_DEFAULT = "url_demo_default";
    public static final String KEY_MAX_CLICK_ADS = "max_click_ads";
    public static final String KEY_FIREBASE_CRASH_LOG = "firebase_crash_log";
    public static final String KEY_NATIVE_OVER_BANNER_ADMOB = "admob_native_over_banner";
    public static final String KEY_NATIVE_OVER_BANNER_ADMOB_HISTORY = "admob_native_over_banner_history";
    public static final String KEY_ADS_BLOCK_MINUTE = "admob_interstitial_block_minutes";
    public static final String KEY_ADS_SHOWS_LAUNCHING = "show_ads_launching";
    public static final String KEY_METHOD_SCAN_GALLERY = "method_scan_gallery";                 // Which method will be used for scanning the gallery
    public static final String KEY_PROMOTION_POST = "igetter_promotion_post";                   // Is promotion for another post url
    public static final String KEY_IGETTER_ACCOUNT = "igetter_account_name";
    public static final String KEY_IGETTER_NAME = "igeter_show_name";

    private SharedPref(Context context) {
        this.dataStorage = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the context passed on the first call is used to open the preferences. Contexts passed
     * on later calls are ignored.
     */
    public static SharedPref getInstance(Context context) {
        if (singleton == null) {
            singleton = new SharedPref(context);
        }
        return singleton;
    }

    /**
     * Chooses the editor method by the value's runtime type: String, Integer, Long or Boolean. Any
     * other type, or a null value, whose getClass() call throws, ends in the catch block and
     * returns false. commit() writes synchronously before true is returned. The public setters
     * ignore this result.
     */
    private boolean putValue(String preferenceKey, Object value) {
        SharedPreferences.Editor editor = null;
        try {
            editor = dataStorage.edit();

            if (value instanceof String) {
                editor.putString(preferenceKey, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(preferenceKey, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(preferenceKey, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(preferenceKey, (Boolean) value);
            } else {

                throw new Exception("Input object type is not supported (" + value.getClass().toString() + ")");
            }
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // clear() only marks pending edits on this editor. No commit follows it, so the values
            // committed above stay stored.
            editor.clear();
        }
        return false;
    }

    /**
     * Returns "" both for a missing key and when the read throws, for example when the key holds a
     * non-String value. Callers cannot tell those cases apart from a stored empty string.
     */
    private String getString(String preferenceKey) {
        String prefVal = BLANK;
        try {
            prefVal = dataStorage.getString(preferenceKey, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return prefVal;
    }

    /**
     * A missing or unreadable int comes back as -1. getLong below uses the same rule, and
     * getBoolean uses false.
     */
    private int getInt(String preferenceKey) {
        int prefVal = -1;
        try {
            prefVal = dataStorage.getInt(preferenceKey, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return prefVal;
    }

    private long getLong(String preferenceKey) {
        long prefVal = -1;
        try {
            prefVal = dataStorage.getLong(preferenceKey, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return prefVal;
    }

    private boolean getBoolean(String preferenceKey) {
        boolean value = false;
        try {
            value = dataStorage.getBoolean(preferenceKey, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public void setPathStorage(String path) {
        putValue(KEY_PATH_STORAGE, path);
    }

    public String getPathStorage() {
        return getString(KEY_PATH_STORAGE);
    }

    /**
     * Saving a new last URL also resets the flag stored under KEY_AKS_LAST_URL to false, so the
     * two values change together.
     */
    public void setLastPostUrl(String url) {
        putValue(KEY_LAST_URL, url);
        setAskLastUrl(false);
    }

    public String getLastPostUrl() {
        return getString(KEY_LAST_URL);
    }

    public void setAskLastUrl(boolean already) {
        putValue(KEY_AKS_LAST_URL, already);
    }

    public boolean getAskLastUrl() {
        return getBoolean(KEY_AKS_LAST_URL);
    }

    public void setAlreadySyncOldData(boolean already) {
        putValue(KEY_SYNCED_OLD_DATA, already);
    }

    public boolean getAlreadySyncOldData() {
        return getBoolean(KEY_SYNCED_OLD_DATA);
    }

    public void setOnResumeButStillInapp(boolean val) {
        putValue(KEY_STILL_INAPP, val);
    }

    public boolean isOnResumeButStillInApp() {
        return getBoolean(KEY_STILL_INAPP);
    }

    public void setNotFirstInstall(boolean val) {
        putValue(KEY_NOT_FIRST_INSTALL, val);
    }

    public boolean isNotFirstInstall() {
        return getBoolean(KEY_NOT_FIRST_INSTALL);
    }

    public String getPromotionPost() {
        String url = getString(KEY_PROMOTION_POST);
        // A missing or empty stored value falls back to the built-in URL. The same pattern is used
        // for the demo URL, the account name and the show name below.
        if (url == null || "".equals(url))      // There is no promotion post
            url = "https://www.instagram.com/p/SamplePost01/";   // Set default promotion post
        return url;
    }

    public void setPromotionPost(String postUrl) {
        putValue(KEY_PROMOTION_POST, postUrl);
    }

    public String getDefaultDemoUrl() {
        String url = getString(KEY_URL_DEMO_DEFAULT);
        if (url == null || "".equals(url))      // There is not demo post
            url = "https://www.instagram.com/p/SamplePost01/";   // Set default demo post
        return url;
    }

    public void setDefaultDemoUrl(String url) {
        putValue(KEY_URL_DEMO_DEFAULT, url);
    }

    public String getIGetterAccount() {
        String acc = getString(KEY_IGETTER_ACCOUNT);
        if (acc == null || "".equals(acc))      // There is no account name
            acc = "sample.account";       // Set default account name
        return acc;
    }

    public void setIGetterAccount(String postUrl) {
        putValue(KEY_IGETTER_ACCOUNT, postUrl);
    }

    public String getIGetterName() {
        String url = getString(KEY_IGETTER_NAME);
        if (url == null || "".equals(url))      // There is no show name
            url = "iGetter";  // Set default show name
        return url;
    }

    public void setIGetterName(String postUrl) {
        putValue(KEY_IGETTER_NAME, postUrl);
    }

    public int getThreadsholdClickOfAds() {
        int clickNum = getInt(KEY_MAX_CLICK_ADS);
        // The unset value -1 and any stored value of zero or below both become 6. For example, a
        // stored 0 returns 6 and a stored 3 returns 3.
        if (clickNum <= 0)      // There is not a specified number of click, set default value
            clickNum = 6;       // Set default click threshold
        return clickNum;
    }

    public void setThreadsholdClickOfAds(int val) {
        putValue(KEY_MAX_CLICK_ADS, val);
    }

    public void setTotalClickToShowAds(int val) {
        putValue(KEY_CLICK_SHOW_ADS, val);
    }

    public int getTotalClickToShowAds() {
        return getInt(KEY_CLICK_SHOW_ADS);
    }

    public void setShowAdOnLaunching(boolean val) {
        putValue(KEY_ADS_SHOWS_LAUNCHING, val);
    }

    public boolean getShowAdOnLaunching() {
        return getBoolean(KEY_ADS_SHOWS_LAUNCHING);
    }

    public boolean getFirebaseCrashLog() {
        return getBoolean(KEY_FIREBASE_CRASH_LOG);
    }

    public void setFirebaseCrashLog(boolean val) {
        putValue(KEY_FIREBASE_CRASH_LOG, val);
    }

    public boolean isNativeOverBannerAdmob() {
        return getBoolean(KEY_NATIVE_OVER_BANNER_ADMOB);
    }

    public void setNativeOverBannerAdmob(boolean isNative) {
        putValue(KEY_NATIVE_OVER_BANNER_ADMOB, isNative);
    }

    public boolean isNativeOverBannerAdmobHistory() {
        return getBoolean(KEY_NATIVE_OVER_BANNER_ADMOB_HISTORY);
    }

    public void setNativeOverBannerAdmobHistory(boolean isNative) {
        putValue(KEY_NATIVE_OVER_BANNER_ADMOB_HISTORY, isNative);
    }

    /**
     * This getter has no fallback, so it returns -1 when the value was never set.
     */
    public int getBlockAdMinute() {
        return getInt(KEY_ADS_BLOCK_MINUTE);
    }

    public void setBlockAdMinute(int minute) {
        putValue(KEY_ADS_BLOCK_MINUTE, minute);
    }

    /**
     * Returns -1 until a time has been saved, so callers can detect that no time is stored.
     */
    public long getLastTimeShowAds() {
        return getLong(KEY_LAST_TIME_SHOW_ADS);
    }

    public void setLastTimeShowAds(long time) {
        putValue(KEY_LAST_TIME_SHOW_ADS, time);
    }

    public String getFcmToken() {
        return getString(KEY_FIREBASE_FCM_TOKEN);
    }

    public void setFcmToken(String fcmToken) {
        putValue(KEY_FIREBASE_FCM_TOKEN, fcmToken);
    }


    public void setMethodScanGallery(int val) {
        putValue(KEY_METHOD_SCAN_GALLERY, val);
    }

    /**
     * Returns -1 when no scan method has been stored.
     */
    public int getMethodScanGallery() {
        return getInt(KEY_METHOD_SCAN_GALLERY);
    }

    /**
     * Serializes the whole list and overwrites the previous queue string, so the stored queue
     * always matches the last list passed in.
     */
    private void setListOfUrl(List<HashMap<String, Object>> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        AppLog.i(TAG, "saving json: " + json);
        putValue(KEY_QUEUE_URL, json);
    }

    /**
     * Stores the JSON for an empty list instead of removing the key, so getListOfUrl parses it
     * back to an empty list.
     */
    public void clearListofUrl() {
        Gson gson = new Gson();
        String json = gson.toJson(new ArrayList<HashMap<String, Object>>());
        putValue(KEY_QUEUE_URL, json);
    }

    /**
     * Adds the URL only if no entry already has an equal "Url". A new entry is a map with "Url"
     * set to the URL and "Checked" set to false. The list is rewritten and returned either way.
     * For example, with a queue holding "a", adding "a" leaves one entry and adding "b" gives two.
     */
    public List<HashMap<String, Object>> addUrlToList(String url) {
        List<HashMap<String, Object>> urls = getListOfUrl();

        if (urls.size() != 0 ) {
            boolean match = false;
            for (int i = 0; i < urls.size(); i++) {
                // Each stored entry must hold a non-null String under "Url" for this cast and the
                // equals call to succeed.
                String u = (String) urls.get(i).get("Url");
                if (u.equals(url)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                HashMap<String, Object> temp = new HashMap<>();
                temp.put("Url", url);
                temp.put("Checked", false);
                urls.add(temp);
                AppLog.i(TAG, "size = 0, adding data: " + temp);
            }
        } else {
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("Url", url);
            temp.put("Checked", false);
            urls.add(temp);
            AppLog.i(TAG, "size = 0, adding data: " + temp);
        }

        setListOfUrl(urls);
        return urls;
    }

    /**
     * Sets "Checked" on every entry whose URL matches, so duplicates are all updated. The list is
     * saved even when nothing matched. checkingUrl must not be null.
     */
    public List<HashMap<String, Object>> updateUrlInList(String checkingUrl, boolean isChecked) {
        List<HashMap<String, Object>> urls = getListOfUrl();

        for (HashMap<String, Object> item : urls) {
            if (checkingUrl.equals((String) item.get("Url"))) {
                item.put("Checked", isChecked);
            }
        }
        AppLog.i(TAG, "updating json: " + urls);
        setListOfUrl(urls);
        return urls;
    }

    /**
     * A null or empty URL is ignored. Only the first matching entry is removed, and the store is
     * written only when a match was found.
     */
    public void clearUrlInList(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        List<HashMap<String, Object>> urls = getListOfUrl();
        if (urls.size() != 0) {
            for (int i = 0; i < urls.size(); i++) {
                if ((urls.get(i).get("Url")).equals(url)) {
                    urls.remove(i);
                    setListOfUrl(urls);
                    return;
                }
            }
        }
    }

    /**
     * Each call parses a new list from storage, so changes made to the returned list are kept only
     * after they are passed to setListOfUrl. A missing key reads as "" and gives an empty
     * ArrayList.
     */
    public List<HashMap<String, Object>> getListOfUrl() {
        Gson gson = new Gson();
        String json = getString(KEY_QUEUE_URL);
        AppLog.i(TAG, "load json: " + json);
        List<HashMap<String, Object>> list;
        if ("".equals(json)) {
            list = new ArrayList<>();
        } else {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds HashMap elements. It turns the JSON boolean under "Checked" back into a
            // Boolean.
            Type type = new TypeToken<List<HashMap<String, Object>>>(){}.getType();
            list = gson.fromJson(json, type);
        }
        return list;
    }

}
