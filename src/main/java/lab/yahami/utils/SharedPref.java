package lab.yahami.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Utils for save/ get data information
 */
public class SharedPref {

    /**
     * The tag for debug
     */
    private static final String TAG = SharedPref.class.getSimpleName();

    /**
     * The empty string
     */
    private static final String BLANK = "";

    /**
     * The name of storage file storage data information
     */
    private static final String FILENAME = "igetter";

    /**
     * The key for path storage image
     */
    private static final String KEY_PATH_STORAGE = "KEY_PATH_STORAGE";

    /**
     * The key for last post Url
     */
    private static final String KEY_LAST_URL = "KEY_LAST_URL";

    /**
     * The key for ask user when receive post from igetter
     */
    private static final String KEY_AKS_LAST_URL = "KEY_ASK_LAST_URL";

    /**
     * Checked already sync old data in database sqlite to new in database sqlite
     */
    private static final String KEY_SYNCED_OLD_DATA = "KEY_SYNCED_OLD_DATA";

    /**
     * Checked user is still InApp
     *
     */
    private static final String KEY_STILL_INAPP = "KEY_STILL_INAPP";

    /**
     * Checked user re-open from not first time install
     */
    private static final String KEY_NOT_FIRST_INSTALL = "KEY_NOT_FIRST_INSTALL";

    /**
     * Registered topic notification
     */
    private static final String KEY_REGISTERED_TOPIC_NOTIF = "KEY_REGISTERED_TOPIC_NOTIF";

    /**
     * The key promotion post
     */
    public static final String KEY_PROMOTION_POST = "igetter_promotion_post";

    /**
     * The key for default demo url
     */
    public static final String KEY_URL_DEMO_DEFAULT = "url_demo_default";

    /**
     * The key for threshold of clicks on ads
     */
    public static final String KEY_MAX_CLICK_ADS = "max_click_ads";

    /**
     * The key for account of iGetter app
     */
    public static final String KEY_IGETTER_ACCOUNT = "igetter_account_name";

    /**
     * The key for shown name of iGetter
     */
    public static final String KEY_IGETTER_NAME = "igeter_show_name";

    /**
     * The key for total click to show ad
     */
    private static final String KEY_CLICK_SHOW_ADS = "KEY_CLICK_SHOW_ADS";

    public static final String KEY_METHOD_SCAN_GALLERY = "method_scan_gallery";

    public static final String KEY_FIREBASE_CRASH_LOG ="firebase_crash_log";

    public static final String KEY_FIRST_ADS_BEFORE_POST = "admob_native_over_banner_before_post";

    public static final String KEY_ADS_BLOCK_MINUTE = "admob_interstitial_block_minutes";

    public static final String KEY_ADS_SHOWS_LAUNCHING = "show_ads_launching";

    public static final String KEY_ADS_PARTY_INTERSTITIAL = "ads_party";

    public static final String KEY_ADS_PARTY_BANNER_2 = "ads_party_banner_2";

    public static final String KEY_ADS_PARTY_BANNER_1 = "ads_party_banner_1";

    private static final String KEY_FIREBASE_FCM_TOKEN = "KEY_FIREBASE_FCM_TOKEN";

    private static final String KEY_LAST_TIME_SHOW_ADS = "KEY_LAST_TIME_SHOW_ADS";

    public static final String KEY_DOMAINS_COPIED_PASTE_LIST = "key_domains_copied_paste_list";

    public static final String KEY_NATIVE_OVER_BANNER_ADMOB = "admob_native_over_banner";

    public static final String KEY_NATIVE_OVER_BANNER_ADMOB_HISTORY = "admob_native_over_banner_history";

    private static final String KEY_QUEUE_URL = "KEY_QUEUE_URL";

    private static final String KEY_LIST_DOWNLOAD_BACKGROUND = "KEY_LIST_DOWNLOAD_BACKGROUND";
    private static final String KEY_LIST_DOWNLOAD_DONE = "KEY_LIST_DOWNLOAD_DONE";

    public static final String KEY_ADS_BANNER_NATIVE_RATE = "number_insert_banner_ads_download";

    public static final String KEY_UPDATE_VERSION_CODE = "update_version_code";
    public static final String KEY_UPDATE_ALERT_ENABLE = "update_alert_enable";
    public static final String KEY_UPDATE_ALERT_MESSAGE = "update_alert_message";
    public static final String KEY_UPDATE_ALERT_TITLE = "update_alert_title";
    public static final String KEY_UPDATE_ALERT_BUTTON = "update_alert_positive_button";

    /**
     * The shared preferences storing data
     */
    private SharedPreferences dataStorage;

    /**
     * Created lazily on the first getInstance call. The Context passed to that first call is the
     * only one used, and later calls ignore their argument.
     */
    private static SharedPref singleton;

    /**
     *
     * Using SingleTon Design Pattern
     */
    private SharedPref(Context context) {
        // Every key in this class lives in this one file. Each key must always be written and read
        // with the same type, or the typed getter throws and falls back to its default.
        dataStorage = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    public static SharedPref getInstance(Context context) {
        if (singleton == null) {
            singleton = new SharedPref(context);
        }
        return singleton;
    }

    /**
     * Save data into data storage
     *
     * @param key The key save in data storage
     * @param input The data save into data storage
     * @return Boolean result of progress save
     */
    private boolean putValue(String key, Object input) {
        // An int, long or boolean argument is autoboxed, so it reaches the matching putInt,
        // putLong or putBoolean branch.
        boolean result = true;
        SharedPreferences.Editor editor = null;
        try {
            editor = dataStorage.edit();
            if (input instanceof String){
                editor.putString(key, (String) input);
            }else if (input instanceof Integer){
                editor.putInt(key, (Integer) input);
            }else if (input instanceof Long){
                editor.putLong(key, (Long) input);
            }else if (input instanceof Boolean){
                editor.putBoolean(key, (Boolean) input);
            }else {
                // Any other type, including a null input (where getClass itself throws), lands in
                // the catch block. Nothing is written and the method returns false.
                throw new Exception("Input object type is not supported ("
                        + input.getClass().toString() + ")");
            }
            // commit writes synchronously. Its return value is ignored, so result only reports
            // whether an exception was thrown.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // clear here only marks this editor's pending edits. The editor is never committed
            // again, so values already written stay in place.
            editor.clear();
        }
        return result;
    }

    /**
     * Get string value from storage data
     *
     * @param key The key to get value string from storage
     * @return The string data, or blank string
     */
    private String getString(String key) {
        // Missing keys give "", and putValue can never store null. Callers can therefore test for
        // "" rather than null.
        String result = BLANK;
        try {
            result = dataStorage.getString(key, BLANK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get int value from storage data
     *
     * @param key The key to get value int from storage
     * @return The int data, or -1
     */
    private int getInt(String key) {
        // -1 means "never set" for every int key. It is also returned when the stored value has
        // another type.
        int result = -1;
        try {
            result = dataStorage.getInt(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get long value from storage data
     *
     * @param key The key to get value long from storage
     * @return The long data, or -1
     */
    private long getLong(String key) {
        // -1 means "never set" for every long key, for example the last ad time and the update
        // version code.
        long result = -1;
        try {
            result = dataStorage.getLong(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get boolean value from storage data
     *
     * @param key The key to get value boolean from storage
     * @return The boolean data, or false
     */
    private boolean getBoolean(String key) {
        boolean result = false;
        try {
            result = dataStorage.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Set the path storage images
     *
     * @param path The path storage images
     */
    public void setPathStorage(String path) {
        putValue(KEY_PATH_STORAGE, path);
    }

    /**
     * Get path storage images
     *
     * @return The path storage images
     */
    public String getPathStorage() {
        return getString(KEY_PATH_STORAGE);
    }

    /**
     * Set the last post url
     *
     * @param url The last post url
     */
    public void setLastPostUrl(String url) {
        putValue(KEY_LAST_URL, url);
        // Storing a new URL resets the asked flag, so the user is asked about the new post as
        // well.
        setAskLastUrl(false);
    }

    /**
     * Get the last post url
     *
     * @return The last post url
     */
    public String getLastPostUrl() {
        return getString(KEY_LAST_URL);
    }

    /**
     * Set the ask last post url
     *
     * @param isAksked The ask last post url
     */
    public void setAskLastUrl(boolean isAksked) {
        putValue(KEY_AKS_LAST_URL, isAksked);
    }

    /**
     * Check whether the last post url was asked
     *
     * @return boolean
     */
    public boolean getAskLastUrl() {
        return getBoolean(KEY_AKS_LAST_URL);
    }

    public void setAlreadySyncOldData(boolean isSynced){
        putValue(KEY_SYNCED_OLD_DATA, isSynced);
    }

    public boolean getAlreadySyncOldData(){
        return getBoolean(KEY_SYNCED_OLD_DATA);
    }

    public void setOnResumeButStillInapp(boolean isInApp){
        putValue(KEY_STILL_INAPP, isInApp);
    }

    public boolean isOnResumeButStillInApp(){
        return getBoolean(KEY_STILL_INAPP);
    }

    public void setNotFirstInstall(boolean isInApp){
        putValue(KEY_NOT_FIRST_INSTALL, isInApp);
    }

    public boolean isNotFirstInstall(){
        return getBoolean(KEY_NOT_FIRST_INSTALL);
    }

    public void setTopicNotifRegister(boolean isRegister){
        putValue(KEY_REGISTERED_TOPIC_NOTIF, isRegister);
    }

    public boolean isTopicNotifRegistered(){
        return getBoolean(KEY_REGISTERED_TOPIC_NOTIF);
    }

    public String getPromotionPost(){
        String url = getString(KEY_PROMOTION_POST);
        // An unset or empty value falls back to the built-in demo post URL.
        if (url == null || "".equals(url)){
            return "https://www.instagram.com/p/mpoFsCmV5z/";
        }
        return url;
    }

    public void setPromotionPost(String url){
        putValue(KEY_PROMOTION_POST, url);
    }

    public String getDefaultDemoUrl(){
        String url = getString(KEY_URL_DEMO_DEFAULT);
        if (url == null || "".equals(url)){
            return "https://www.instagram.com/p/mpoFsCmV5z/";
        }
        return url;
    }

    public void setDefaultDemoUrl(String url){
        putValue(KEY_URL_DEMO_DEFAULT, url);
    }

    public String getIGetterAccount(){
        String name = getString(KEY_IGETTER_ACCOUNT);
        if (name == null || "".equals(name)){
            return "igetter.app";
        }
        return name;
    }

    public void setIGetterAccount(String name){
        putValue(KEY_IGETTER_ACCOUNT, name);
    }

    public String getIGetterName(){
        String name = getString(KEY_IGETTER_NAME);
        // getString gives "" for a name never stored, which gets the default like null.
        if (name == null || "".equals(name)){
            return "iGetter";
        }
        return name;
    }

    public void setIGetterName( String name){
        putValue(KEY_IGETTER_NAME, name);
    }

    public int getThreadsholdClickOfAds(){
        int maxThread = getInt(KEY_MAX_CLICK_ADS);
        // Unset (-1), zero or negative values all give 6. Storing 0 through the setter therefore
        // restores the default.
        if ( maxThread <= 0){
            return 6;
        }
        return maxThread;
    }

    public void setThreadsholdClickOfAds(int maxThread){
        putValue(KEY_MAX_CLICK_ADS, maxThread );
    }

    public void setTotalClickToShowAds(int maxThread){
        putValue(KEY_CLICK_SHOW_ADS, maxThread );
    }

    /**
     * Get total click show ads
     */
    public int getTotalClickToShowAds(){
        // Returns -1 until a value has been stored.
        return getInt(KEY_CLICK_SHOW_ADS);
    }

    public void setShowAdOnLaunching(boolean show){
        putValue(KEY_ADS_SHOWS_LAUNCHING, show);
    }

    public boolean getShowAdOnLaunching(){
       return getBoolean(KEY_ADS_SHOWS_LAUNCHING);
    }

    public boolean getFirebaseCrashLog(){
        return getBoolean(KEY_FIREBASE_CRASH_LOG);
    }

    public void setFirebaseCrashLog(boolean show){
        putValue(KEY_FIREBASE_CRASH_LOG, show);
    }

    public boolean isFirstAdsBeforePost(){
        return getBoolean(KEY_FIRST_ADS_BEFORE_POST);
    }

    public void setFirstAdsBeforePost(boolean first){
        putValue(KEY_FIRST_ADS_BEFORE_POST, first);
    }

    public boolean isNativeOverBannerAdmob(){
        return getBoolean(KEY_NATIVE_OVER_BANNER_ADMOB);
    }

    public void setNativeOverBannerAdmob(boolean first){
        putValue(KEY_NATIVE_OVER_BANNER_ADMOB, first);
    }

    public boolean isNativeOverBannerAdmobHistory(){
        return getBoolean(KEY_NATIVE_OVER_BANNER_ADMOB_HISTORY);
    }

    public void setNativeOverBannerAdmobHistory(boolean first){
        putValue(KEY_NATIVE_OVER_BANNER_ADMOB_HISTORY, first);
    }

    public int getBlockAdMinute(){
        // Returns -1 until a value has been stored.
        return getInt(KEY_ADS_BLOCK_MINUTE);
    }

    public void setBlockAdMinute(int minute){
        putValue(KEY_ADS_BLOCK_MINUTE, minute);
    }

    public long getLastTimeShowAds(){
        // Returns -1 until a value has been stored.
        return getLong(KEY_LAST_TIME_SHOW_ADS);
    }

    public void setLastTimeShowAds(long time){
        putValue(KEY_LAST_TIME_SHOW_ADS, time);
    }

    public String getFcmToken() {
        return getString(KEY_FIREBASE_FCM_TOKEN);
    }

    public void setFcmToken(String token) {
        putValue(KEY_FIREBASE_FCM_TOKEN, token);
    }

    public void setMethodScanGallery(int method){
        putValue(KEY_METHOD_SCAN_GALLERY, method);
    }

    public int getMethodScanGallery(){
        return getInt(KEY_METHOD_SCAN_GALLERY);
    }

    /**
     * Save list of objects into shared preference as json
     * @param key The key in data storage
     * @param list The list to save
     * @param <T> The type of list items
     */
    private <T> void setListObject(String key, List<T> list){
        // Values must be types Gson can serialize. The result is stored as one JSON string under
        // the key.
        Gson gson = new Gson();
        String json = gson.toJson(list);
        LibLog.i(TAG, "saving json: " + json);
        putValue(key, json);
    }

    private void setListOfUrl(List<HashMap<String, Object>> list){
        Gson gson = new Gson();
        String json = gson.toJson(list);
        LibLog.i(TAG, "saving json: " + json);
        putValue(KEY_QUEUE_URL, json);
    }

    public void clearListOfUrl(){
        Gson gson = new Gson();
        // Stores an empty JSON array "[]" rather than removing the key. Reads then parse it to an
        // empty list.
        List<HashMap<String, Object>> listUrl = new ArrayList<>();
        String json = gson.toJson(listUrl);
        putValue(KEY_QUEUE_URL, json);
    }

    /**
     * Add url to the queue list if not already present
     * @param url The url to add
     * @return The updated queue list
     */
    public List<HashMap<String, Object>> addUrlToList(String url){
        // Duplicates are found by exact string match on the "Url" entry. The list is saved again
        // even when nothing was added.
        List<HashMap<String,Object>> listUrl = getListQueueUrl();
        if (listUrl.size() != 0){
            boolean isContaint = false;
            for (int i = 0 ; i < listUrl.size() ; i++){
                String p = (String) listUrl.get(i).get("Url");
                if (p.equals(url)){
                    isContaint = true;
                    break;
                }
            }
            if (!isContaint){
                HashMap<String, Object> map = new HashMap<>();
                map.put("Url", url);
                // New entries always start unchecked. An existing entry keeps its "Checked" state
                // when the same URL is added again.
                Boolean aks = false;
                map.put("Checked", aks);
                listUrl.add(map);
                LibLog.i(TAG, "size = 0, adding data: " + map);
            }
        }else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Url", url);
            Boolean aks = false;
            map.put("Checked", aks);
            listUrl.add(map);
            LibLog.i(TAG, "size = 0, adding data: " + map);
        }

        setListOfUrl(listUrl);
        return listUrl;

    }

    /**
     * Update is ask to user
     * @param url The url to update
     * @param isAsk The checked state
     * @return The updated queue list
     */
    public List<HashMap<String, Object>> updateUrlInList(String url, boolean isAsk){
        List<HashMap<String,Object>> listUrl = getListQueueUrl();
        Iterator<HashMap<String,Object>>  hs = listUrl.iterator();
        // Every entry with an equal "Url" is updated, although addUrlToList keeps at most one such
        // entry. An unknown URL leaves the list unchanged, but the list is still saved.
        while (hs.hasNext()){
            HashMap<String, Object> mapData = hs.next();
            String pathMap = (String) mapData.get("Url");
            if (url.equals(pathMap)){
                mapData.put("Checked", isAsk);
            }
        }

        LibLog.i(TAG, "updating json: " + listUrl);
        setListOfUrl(listUrl);
        return listUrl;
    }

    /**
     * Remove url from the queue list
     * @param url The url to remove
     */
    public void clearUrlInList(String url){
        // A null or empty URL is ignored without loading the list.
        if (url == null || "".equals(url)){
            return;
        }
        List<HashMap<String,Object>> listUrl = getListQueueUrl();
        if (listUrl.size() == 0){
            return;
        }

       for (int i = 0 ; i < listUrl.size(); i++){
           String pathMap = (String) listUrl.get(i).get("Url");
           if (pathMap.equals(url)){
               // Removes the first match only, then stops. The list is written back only when
               // something was removed.
               listUrl.remove(i);
               setListOfUrl(listUrl);
               break;
           }
       }
    }

    private List<HashMap<String, Object>> getListHashMapObjects(String key){
        String json = getString(key);
        LibLog.i(TAG, "load json: " + json);
        // A never-written key gives an empty, modifiable list instead of calling Gson.
        if ("".equals(json)){
            return new ArrayList<>();
        }
        Type typeOfList = new TypeToken<List<HashMap<String, Object>>>() {}.getType();
        // With Object values Gson returns its own default types. Strings and booleans stay as they
        // are, while a number would come back as a Double.
        List<HashMap<String, Object>> listUrl = new Gson().fromJson(json, typeOfList);
        return listUrl;
    }

    /**
     * Get queue list of urls
     * @return list object
     */
    public List<HashMap<String, Object>> getListQueueUrl(){
        return getListHashMapObjects(KEY_QUEUE_URL);
    }

    /**
     * Get list object contains this key
     * @param key The key in data storage
     * @param <T> The type of list items
     * @return The stored list, or an empty list
     */
    private <T> List<T> getListObjectByKey(String key){
        String json = getString(key);
        LibLog.i(TAG, "load json: " + json);
        if (json == null || "".equals(json)){
            return new ArrayList<>();
        }
        // T is erased at runtime, so Gson builds each element from the JSON alone. A JSON array of
        // strings yields Strings.
        Type typeOfList = new TypeToken<List<T>>() {}.getType();
        List<T> listT = new Gson().fromJson(json, typeOfList);
        return listT;
    }

    /**
     * Expects a JSON array string. Null or "" gives an empty list, and malformed JSON makes Gson
     * throw.
     */
    private <T> List<T> parseStringToList(String json){
        LibLog.i(TAG, "parse json: " + json);
        if (json == null || "".equals(json)){
            return new ArrayList<>();
        }
        Type typeOfList = new TypeToken<List<T>>() {}.getType();
        List<T> listT = new Gson().fromJson(json, typeOfList);
        return listT;
    }

    /**
     * Save list download background
     * @param listDownloads The list as json string
     */
    public void setListDownloadBackground(String listDownloads){
        // Stored verbatim. No JSON parsing or checking happens on write or read.
        putValue(KEY_LIST_DOWNLOAD_BACKGROUND, listDownloads);
    }

    /**
     * Get list download background
     * @return The list as json string
     */
    public String getListDownloadBackground(){
        return getString(KEY_LIST_DOWNLOAD_BACKGROUND);
    }

    /**
     * Save list download done
     * @param list The list as json string
     */
    public void setListDownloadDone(String list){
        putValue(KEY_LIST_DOWNLOAD_DONE, list);
    }

    /**
     * Get list download done
     * @return The list as json string
     */
    public String getListDownloadDone(){
        return getString(KEY_LIST_DOWNLOAD_DONE);
    }

    public void setRateBannerAddNative( int rate){
        // The rate has a floor of 5. For example, setting 3 stores 5 and setting 8 stores 8.
        if (rate < 5){
            putValue(KEY_ADS_BANNER_NATIVE_RATE, 5);
            return;
        }
        putValue(KEY_ADS_BANNER_NATIVE_RATE, rate);
    }

    public int getRateBannerAddNative(){
        int rate = getInt(KEY_ADS_BANNER_NATIVE_RATE);
        // An unset key (-1) or any value below 5 is rewritten as 5 and returned as 5. After the
        // first read the key always holds at least 5.
        if (rate < 5){
            setRateBannerAddNative(5);
            return 5;
        }
        return rate;
    }

    public boolean isUpdateAlertEnable(){
        return getBoolean(KEY_UPDATE_ALERT_ENABLE);
    }

    public void setUpdateAlertEnable(boolean enable){
        putValue(KEY_UPDATE_ALERT_ENABLE, enable);
    }

    /**
     * Stored as a long. An int written under this key would make getLong fall back to -1.
     */
    public long getUpdateVersionCode(){
        return getLong(KEY_UPDATE_VERSION_CODE);
    }

    public void setUpdateVersionCode(long enable){
        putValue(KEY_UPDATE_VERSION_CODE, enable);
    }

    public String getUpdateAlertMessage(){
        String message = getString(KEY_UPDATE_ALERT_MESSAGE);
        // Unset or empty values use the built-in English message.
        if (message.isEmpty()){
            return "New version is released. Please update for more features and stable";
        }
        return message;
    }

    public void setUpdateAlertMessage( String message){
        putValue(KEY_UPDATE_ALERT_MESSAGE, message);
    }

    public String getUpdateAlertTitle(){
        String message = getString(KEY_UPDATE_ALERT_TITLE);
        if (message.isEmpty()){
            return "Upgrade is ready!";
        }
        return message;
    }

    public void setUpdateAlertTitle( String message){
        putValue(KEY_UPDATE_ALERT_TITLE, message);
    }

    public String getUpdateAlertButton(){
        String message = getString(KEY_UPDATE_ALERT_BUTTON);
        if (message.isEmpty()){
            return "Update";
        }
        return message;
    }

    public void setUpdateAlertButton( String message){
        putValue(KEY_UPDATE_ALERT_BUTTON, message);
    }

    /**
     * True only when the alert is enabled and the stored code is strictly greater than the
     * installed one. With a stored 12 and an installed 10 it returns true; with stored 10 and
     * installed 10 it returns false. An unset code (-1) never shows the alert for a non-negative
     * versionCode.
     */
    public boolean isShownAlertUpdateApp( int versionCode){
        boolean enable = isUpdateAlertEnable();
        if (!enable){
            return false;
        }
        long version = getUpdateVersionCode();
        if (version > versionCode){
            return true;
        }
        return false;
    }

    public void setAdsPartyInterstitial( String ads){
        putValue(KEY_ADS_PARTY_INTERSTITIAL, ads);
    }

    public String getAdsPartyInterstitial(){
        return getString(KEY_ADS_PARTY_INTERSTITIAL);
    }

    public void setAdsPartyBanner1( String ads){
        putValue(KEY_ADS_PARTY_BANNER_1, ads);
    }

    public String getAdsPartyBanner1(){
        return getString(KEY_ADS_PARTY_BANNER_1);
    }

    public void setAdsPartyBanner2( String ads){
        putValue(KEY_ADS_PARTY_BANNER_2, ads);
    }

    public String getAdsPartyBanner2(){
        return getString(KEY_ADS_PARTY_BANNER_2);
    }

    /**
     * Get domains allowed for copied paste urls
     * @return The list of domains
     */
    public List<String> getCopiedPastAllowanceDomains(){
        // The stored value is expected to be a JSON array of strings, as written by
        // setCopiedPastAllowanceDomains.
        List<String> listDomains = getListObjectByKey(KEY_DOMAINS_COPIED_PASTE_LIST);
        if ( listDomains.isEmpty()){
            // The default single entry is only added to the returned list. It is not written back,
            // so the key stays empty.
            listDomains.add("instagram");
        }
        return listDomains;
    }

    public void setCopiedPastAllowanceDomains( String listDomains ){
       // The string is parsed and serialized again. Null or "" stores "[]", and malformed JSON
       // throws before anything is stored.
       setListObject(KEY_DOMAINS_COPIED_PASTE_LIST, parseStringToList(listDomains));
    }
}
