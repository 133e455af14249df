/*
 * Fetches Firebase Remote Config and copies its values into SharedPref. fetch sets developer mode
 * off and the bundled XML defaults, then requests values with a 12-hour cache. On success it
 * starts FirebaseRemoteConfigAsyncTask, which activates the fetched values in the background and
 * then, back on the main thread, reads each key and writes it into SharedPref. After a failed
 * fetch nothing is activated or synced, so SharedPref keeps its earlier values.
 */
package lab.yahami.igetter.support.firebase.remoteconfig;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;

import lab.yahami.igetter.R;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.utils.SharedPref;

public class FirebaseRemoteConfigInteractor {

    private static final String TAG = FirebaseRemoteConfigInteractor.class.getSimpleName();

    private Context mContext;
    /**
     * Set on each fetch; the completion listener reads this field, not a local, when it builds the
     * task.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FirebaseRemoteConfigInteractor (Context context) {
        this.mContext = context;
    }

    public void fetch() {
        // Fetch config remote without load ads.
        fetchFirebaseRemoteConfig();
    }

    private void fetchFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings
                = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // With defaults set, the getters return the bundled value for any key the server has not
        // sent; keys in neither place read as empty string, 0 or false.
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);

        // 43200 seconds: a fetch within 12 hours of the last successful one is answered from the
        // cache instead of the server.
        long cacheExpiration = 3600 * 12; // 12 hours in seconds.
        // Developer mode, read back from the active settings, drops the expiration to 0 so every
        // fetch goes to the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Only a successful fetch moves on to activation and the SharedPref sync.
                        if (task.isSuccessful()) {
                            AppLog.i(TAG, "Fetch Succeeded");
                            // Async task to sync to data to sharedprefs
                            new FirebaseRemoteConfigAsyncTask(mContext, mFirebaseRemoteConfig).execute();
                        } else {
                            AppLog.e(TAG, "Fetch failed");
                        }
                    }
                });
    }

    /**
     * Static and holding only weak references, so the pending task keeps neither the Context nor
     * the config alive; if either is collected, that step is skipped.
     */
    static class FirebaseRemoteConfigAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> context;
        private WeakReference<FirebaseRemoteConfig> remoteConfig;

        FirebaseRemoteConfigAsyncTask(Context context, FirebaseRemoteConfig fcahce) {
            this.context = new WeakReference<>(context);
            this.remoteConfig = new WeakReference<>(fcahce);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // activateFetched makes the last fetched values the ones the getters return; it must
            // run before syncDataWithSharePrefs, or the sync would read the previous set.
            FirebaseRemoteConfig config = remoteConfig.get();
            if (config != null) config.activateFetched();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread; both references are checked because either may have been
            // cleared while the background step ran.
            if (remoteConfig.get() != null && context.get() != null) {
                syncDataWithSharePrefs(remoteConfig.get(), context.get());
            }
        }

        /**
         * Copies every key from the activated config into SharedPref. Only the promotion post,
         * demo URL and account strings are skipped when empty, the name only when null, and the
         * click threshold when below 1; everything else is written exactly as read.
         */
        private void syncDataWithSharePrefs(FirebaseRemoteConfig cache, Context context) {

            //region GET DATA FROM FIREBASE
            // DEFAULT
            String account = cache.getString("igetter_promotion_post");
            String defaultDemoUrl = cache.getString("url_demo_default");
            String igetterAccount = cache.getString("igetter_account_name");
            String igetterName = cache.getString("igeter_show_name");

            // ADS
            int clickMaxToShowAds = (int) cache.getLong("max_click_ads");
            boolean showAdsLaching = cache.getBoolean("show_ads_launching");

            // DEBUG
            boolean firebaseCrashLog = cache.getBoolean("firebase_crash_log");
            //endregion


            //region GET DATA FROM FIREBASE
            boolean admobNativeOverBannerBeforePost = cache.getBoolean("admob_native_over_banner_before_post");
            boolean admobNativeOverBanner = cache.getBoolean("admob_native_over_banner");
            boolean admobNativeOverBannerHistory = cache.getBoolean("admob_native_over_banner_history");
            int methodScanGallery = (int) cache.getLong("method_scan_gallery");

            int admobInterstitialBlockMinutes = (int) cache.getLong("admob_interstitial_block_minutes");
            int rateBannerAddNative = (int) cache.getLong("number_insert_banner_ads_download");

            // VERSION UPDATE PROMT
            boolean updateAlertEnable = cache.getBoolean("update_alert_enable");
            int updateVersionCode = (int) cache.getLong("update_version_code");
            String updateAlertTitle = cache.getString("update_alert_title");
            String updateAlertMessage = cache.getString("update_alert_message");
            String updateAlertButton = cache.getString("update_alert_positive_button");

            // ADS PARTY
            String adsPartyInterstitial = cache.getString("ads_party");
            String adsPartyBanner1 = cache.getString("ads_party_banner_1");
            String adsPartyBanner2 = cache.getString("ads_party_banner_2");

            // COPY-PASTE ALLOWED DOMAINS
            String domainsCopiedPasteList = cache.getString("key_domains_copied_paste_list");

            // DEBUG
            AppLog.e(TAG, String.format("Remote config sync account = %s, name = %s, post = %s", igetterAccount, igetterName, account));
            AppLog.e(TAG, String.format(
                    "(cont.) config clickMaxToShowAds = %d, showAdsOnLaunching = %s, firebaseCrashLog = %s",
                    clickMaxToShowAds, String.valueOf(showAdsLaching), String.valueOf(firebaseCrashLog)));
            //endregion

            //region SAVE DATA FOR CONFIGURATION
            SharedPref pref = SharedPref.getInstance(context);
            if (igetterAccount != null && !"".equals(igetterAccount)) {
                pref.setIGetterAccount(igetterAccount);
            }
            if (igetterName != null) {
                pref.setIGetterName(igetterName);
            }
            if (account != null && !"".equals(account)) {
                pref.setPromotionPost(account);
            }
            if (defaultDemoUrl != null && !"".equals(defaultDemoUrl)) {
                pref.setDefaultDemoUrl(defaultDemoUrl);
            }
            // Ads configuation
            if (clickMaxToShowAds >= 1) {
                pref.setThreadsholdClickOfAds(clickMaxToShowAds);
            }
            // From here on a missing key overwrites the stored preference with false, 0 or an
            // empty string.
            pref.setShowAdOnLaunching(showAdsLaching);
            pref.setFirebaseCrashLog(firebaseCrashLog);

            pref.setFirstAdsBeforePost(admobNativeOverBannerBeforePost);
            pref.setNativeOverBannerAdmob(admobNativeOverBanner);
            pref.setNativeOverBannerAdmobHistory(admobNativeOverBannerHistory);
            pref.setMethodScanGallery(methodScanGallery);
            pref.setBlockAdMinute(admobInterstitialBlockMinutes);
            pref.setRateBannerAddNative(rateBannerAddNative);

            pref.setUpdateAlertEnable(updateAlertEnable);
            pref.setUpdateVersionCode(updateVersionCode);
            pref.setUpdateAlertTitle(updateAlertTitle);
            pref.setUpdateAlertMessage(updateAlertMessage);
            pref.setUpdateAlertButton(updateAlertButton);

            pref.setAdsPartyInterstitial(adsPartyInterstitial);
            pref.setAdsPartyBanner1(adsPartyBanner1);
            pref.setAdsPartyBanner2(adsPartyBanner2);

            pref.setCopiedPastAllowanceDomains(domainsCopiedPasteList);
            //endregion
        }
    }
}
