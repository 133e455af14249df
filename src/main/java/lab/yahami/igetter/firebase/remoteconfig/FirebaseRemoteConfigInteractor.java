/*
 * Fetches Firebase Remote Config and copies selected values into SharedPref. fetch() sets up the
 * shared FirebaseRemoteConfig instance with developer mode off and XML defaults, then requests
 * values cached for up to 12 hours. On a successful fetch, an AsyncTask activates the fetched
 * values off the main thread; back on the main thread, syncDataWithSharePrefs reads them and
 * writes them to preferences, so the read always follows activation. A failed fetch is only logged
 * and leaves preferences untouched.
 */
package lab.yahami.igetter.firebase.remoteconfig;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import lab.yahami.igetter.R;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.SharedPref;

public class FirebaseRemoteConfigInteractor {

    private static final String TAG = FirebaseRemoteConfigInteractor.class.getSimpleName();

    private Context mContext;
    /**
     * Set by fetchFirebaseRemoteConfig and read by the sync and the AsyncTask, so both run only
     * after fetch().
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FirebaseRemoteConfigInteractor(final Context context) {
        mContext = context;
    }

    public void fetch() {
        fetchFirebaseRemoteConfig();
    }

    private void fetchFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Values from this XML answer the getters until fetched values are activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);


        // The expiry is in seconds, so 43200 is 12 hours. Developer mode was switched off just
        // above, so this stays 43200.
        long cacheExpiration = 43200; //فعلا ماخواد هر 12 ساعت یجار
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    AppLog.i(TAG, "Fetch Succeeded");
                    new FirebaseRemoteConfigAsyncTask().execute();
                } else {
                    AppLog.e(TAG, "Fetch failed");
                }
            }
        });
    }


    /**
     * An empty account or post, or a max_click_ads below 1, is not written, so the earlier
     * preference value survives; name, ad-on-launch, crash-log and scan method are written as
     * received.
     */
    private void syncDataWithSharePrefs() {
        String iGetterPost = mFirebaseRemoteConfig.getString("igetter_promotion_post");
        String iGetterAccount = mFirebaseRemoteConfig.getString("igetter_account_name");
        String iGetterName = mFirebaseRemoteConfig.getString("igeter_show_name");
        int clickMaxToShowAds = (int) mFirebaseRemoteConfig.getLong("max_click_ads");
        boolean showAdsOnLaunching = mFirebaseRemoteConfig.getBoolean("show_ads_launching");
        boolean firebaseCrashLog = mFirebaseRemoteConfig.getBoolean("firebase_crash_log");
        int methodScan = (int) mFirebaseRemoteConfig.getLong("method_scan_gallery");

        AppLog.e(TAG, String.format("Remote config sync account = %s, name = %s, post = %s",
                iGetterAccount, iGetterName, iGetterPost));

        AppLog.e(TAG, String.format("(cont.) config clickMaxToShowAds = %d, showAdsOnLaunching = %s, firebaseCrashLog = %s",
                clickMaxToShowAds, String.valueOf(showAdsOnLaunching), String.valueOf(firebaseCrashLog)));

        SharedPref pref = SharedPref.getInstance(mContext);

        if (iGetterAccount != null && !"".equals(iGetterAccount)) {
            pref.setIGetterAccount(iGetterAccount);
        }

        if (iGetterName != null) {
            pref.setIGetterName(iGetterName);
        }

        if (iGetterPost != null && !"".equals(iGetterPost)) {
            pref.setPromotionPost(iGetterPost);
        }

        if (clickMaxToShowAds >= 1) {
            pref.setThreadsholdClickOfAds(clickMaxToShowAds);
        }

        pref.setShowAdOnLaunching(showAdsOnLaunching);
        pref.setFirebaseCrashLog(firebaseCrashLog);
        pref.setMethodScanGallery(methodScan);
    }

    /**
     * An inner class, so it can reach mFirebaseRemoteConfig and syncDataWithSharePrefs of the
     * enclosing interactor.
     */
    class FirebaseRemoteConfigAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // activateFetched makes the values just fetched the ones that the getters return.
            mFirebaseRemoteConfig.activateFetched();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after activation has finished, so the reads see the new
            // values.
            syncDataWithSharePrefs();
        }
    }
}
