/*
 * Picks one interstitial ad network by the adsType string, starts its SDK, builds the matching
 * presenter and forwards load, show and destroy calls to it. "mopub" and "displayio", compared
 * case-insensitively, choose MoPub and Display.io; any other value, null included, chooses AdMob.
 * MoPub always creates its presenter in an SDK callback, and Display.io does too when its SDK is
 * not yet initialized. Until that callback runs, mPresenter is null, so loadAdInterstitial does
 * nothing and showAdInterstitial returns false.
 */
package lab.yahami.igetter.support.interstitial;

import android.app.Activity;

import com.brandio.ads.Controller;
import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.listeners.SdkInitListener;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import lab.yahami.igetter.support.interstitial.admob.AdmobInterstitialContract;
import lab.yahami.igetter.support.interstitial.admob.AdmobInterstitialPresenter;
import lab.yahami.igetter.support.interstitial.displayio.DisplayioInterstitialContract;
import lab.yahami.igetter.support.interstitial.displayio.DisplayioInterstitialPresenter;
import lab.yahami.igetter.support.interstitial.mopub.MopubInterstitialContract;
import lab.yahami.igetter.support.interstitial.mopub.MopubInterstitialPresenter;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;

/**
 * Interstitial Ads Controller. One way to control whole of Mopub, Admob Interstitial Ads.
 * Just control them thought out this class View and Presenter.
 */
public class AdsInterstitialController implements IBaseAdsPresenter {
    private static final String TAG = AdsInterstitialController.class.getSimpleName();

    /**
     * The single presenter: each init path creates it only if still null, and onDestroy clears it.
     */
    private IBaseAdsPresenter mPresenter;
    private String mAdsType;

    // Supported ads
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdsType {
        String MOPUB    = "mopub";
        String ADMOB    = "admob";
        String DISPLAYIO = "displayio";
    }

    /**
     * Constructor
     * */
    public AdsInterstitialController(IBaseAdsView view, Activity activity, String adsType) {
        // The weak reference lets each init path, and the later Display.io callback, see through a
        // null get() that the Activity was collected.
        final WeakReference<Activity> activitySoftRef = new WeakReference<>(activity);
        mAdsType = adsType;
        if (AdsType.MOPUB.equalsIgnoreCase(mAdsType)) {
            // This cast throws ClassCastException if the view does not implement the MoPub View
            // contract; the same holds for the other two branches.
            final WeakReference<MopubInterstitialContract.View> viewSoftRef = new WeakReference<>((MopubInterstitialContract.View) view);
            initMopub(viewSoftRef, activitySoftRef);
        } else if (AdsType.DISPLAYIO.equalsIgnoreCase(mAdsType)) {
            final WeakReference<DisplayioInterstitialContract.View> weakRefView = new WeakReference<>((DisplayioInterstitialContract.View) view);
            initDisplayio(weakRefView, activitySoftRef);
        } else {
            final WeakReference<AdmobInterstitialContract.View> viewSoftRef = new WeakReference<>((AdmobInterstitialContract.View) view);
            initAdmob(viewSoftRef, activitySoftRef);
        }
    }

    private void initAdmob(final WeakReference<AdmobInterstitialContract.View> weakRefView, final WeakReference<Activity> weakRefActivity) {
        // With a missing Activity or view the SDK is not started and mPresenter stays null, so the
        // controller stays inert.
        if (weakRefActivity == null
                || weakRefActivity.get() == null
                || weakRefView == null
                || weakRefView.get() == null) {
            // Do nothing
            return;
        }
        // Load Admob
        MobileAds.initialize(weakRefActivity.get(), Configs.ABMOB_APP_ID[0]);
        if (mPresenter == null) {
            mPresenter = new AdmobInterstitialPresenter(weakRefView.get(), weakRefActivity.get());
        }
        mPresenter.loadAdInterstitial();
    }

    private void initDisplayio(final WeakReference<DisplayioInterstitialContract.View> weakRefView, final WeakReference<Activity> weakRefActivity) {
        if (weakRefActivity == null
                || weakRefActivity.get() == null
                || weakRefView == null
                || weakRefView.get() == null) {
            // Do nothing
            return;
        }

        // init displayio
        Controller dioController = Controller.getInstance();

        // When the SDK is already initialized, no listener is set and the presenter is made and
        // loaded at once.
        if (!dioController.isInitialized()) {
            // Listen to the event that the controller has finished initializing
            dioController.setSdkInitListener(new SdkInitListener() {
                public void onInit() {
                    // Sdk has finished initializing; an activity destroyed meanwhile gets no ads
                    if (weakRefActivity.get() == null || weakRefActivity.get().isDestroyed()) {
                        return;
                    }
                    loadDisplayio(weakRefView, weakRefActivity);
                }

                // On failure no presenter is made, so later load and show calls do nothing.
                public void onInitError(final DIOError error) {
                    AppLog.e(TAG, "DisplayIo failed to init " + error.toString());
                    // Error during initialization
                }
            });
            // Sdk initialize
            dioController.init(weakRefActivity.get(), null, Configs.DISPLAYIO_APP_ID[0]);
        } else {
            loadDisplayio(weakRefView, weakRefActivity);
        }
    }

    /**
     * Makes the Display.io presenter once and loads an interstitial; the SDK must be ready.
     */
    private void loadDisplayio(WeakReference<DisplayioInterstitialContract.View> weakRefView, WeakReference<Activity> weakRefActivity) {
        if (mPresenter == null) {
            mPresenter = new DisplayioInterstitialPresenter(weakRefView.get(), weakRefActivity.get());
        }
        mPresenter.loadAdInterstitial();
    }

    private void initMopub(final WeakReference<MopubInterstitialContract.View> weakRefView, final WeakReference<Activity> weakRefActivity) {
        // TODO: Write your ad unit ID here. Please use test ids when possible.
        final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build();

        if (weakRefActivity == null
                || weakRefActivity.get() == null
                || weakRefView == null
                || weakRefView.get() == null) {
            // Do nothing
            return;
        }

        // The listener captures strong references to the view and Activity read here, so both stay
        // reachable until MoPub calls back.
        MoPub.initializeSdk(weakRefActivity.get(), sdkConfiguration, initMopubSdkListener(weakRefView.get(), weakRefActivity.get()));
    }

    private SdkInitializationListener initMopubSdkListener(final MopubInterstitialContract.View view, final Activity activity) {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                AppLog.i(TAG, "Mopub onInitializationFinished");
                // Mopub SDK initialized; an activity destroyed meanwhile gets no ads.
                if (activity.isDestroyed()) {
                    return;
                }
                if (mPresenter == null) {
                    mPresenter = new MopubInterstitialPresenter(view, activity);
                }
                mPresenter.loadAdInterstitial();
            }
        };
    }

    @Override
    public void loadAdInterstitial() {
        if (mPresenter != null) {
            mPresenter.loadAdInterstitial();
        }
    }

    /**
     * Check ads load success then will be show
     * **/
    @Override
    public boolean showAdInterstitial() {
        // Short-circuits to false while no presenter exists, for example before an SDK callback or
        // after onDestroy.
        return mPresenter != null && mPresenter.showAdInterstitial();

    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
            // Once nulled, load and show become no-ops for good, since the init paths run only
            // from the constructor; loading again needs a new controller.
            mPresenter = null;
        }
    }

    /**
     * Extends to Mopub
     * **/
    public void onPause(Activity launcherActivity) {
        // instanceof is false for null and for the AdMob and Display.io presenters, so those
        // ignore pause and resume.
        if (mPresenter instanceof MopubInterstitialPresenter) {
            ((MopubInterstitialPresenter) mPresenter).onPause(launcherActivity);
        }
    }

    public void onResume(Activity launcherActivity) {
        if (mPresenter instanceof MopubInterstitialPresenter) {
            ((MopubInterstitialPresenter) mPresenter).onResume(launcherActivity);
        }
    }
}
