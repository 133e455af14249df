/*
 * Loads a native express ad into the view declared in the activity layout, builds the request with
 * a request agent and test devices, and logs each ad lifecycle callback through AppLog. The
 * request's test devices are the hardcoded ID plus every entry of Configs.TEST_DEVICES. test()
 * builds a second ad view in code at a fixed size with MY_ADD_UNIT_ID, puts it in a new vertical
 * LinearLayout and loads it with the same test devices.
 */
package lab.yahami.igetter.support.admob.sample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import lab.yahami.igetter.R;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;

/**
 * Sample custom template activity to show how to load and display Native Ads using a custom template
 */
public class SampleNativeActivity extends AppCompatActivity {

  private static final String TAG = SampleNativeActivity.class.getSimpleName();
  private static final String iGetter_v4_dev_staging_160711_native_large_t008 = "ca-app-pub-0000000000000000/0000000000";
  /**
   * Alias of the ad unit constant; in this class only test() reads it.
   */
  private static final String MY_ADD_UNIT_ID = iGetter_v4_dev_staging_160711_native_large_t008;
  private NativeExpressAdView mNativeExpressAdView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before findViewById, or the lookup finds no view and returns null.
    setContentView(R.layout.sample_native_express_activity);

    // This is a local variable; the mNativeExpressAdView field is assigned only in test().
    NativeExpressAdView mNativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adNativeExpressView);
    AdRequest.Builder builder = new AdRequest.Builder();
    builder.setRequestAgent("android_studio:ad_template");
    String testDevice = "B3EEABB8EE11C2BE770B684D95219ECB";
    builder.addTestDevice(testDevice);
    // Devices listed here are served test ads, so development runs on them do not count as real
    // impressions.
    for (String deviceId : Configs.TEST_DEVICES) builder.addTestDevice(deviceId);
    // The listener is attached before loadAd, so this request's load or failure callback is
    // logged.
    mNativeExpressAdView.setAdListener(new AdListener() {

      @Override
      public void onAdClosed() {
        super.onAdClosed();
        AppLog.i(TAG, "onAdClosed");
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        // i is the error code the ads SDK passes for the failed request.
        AppLog.i(TAG, "onAdFailedToLoad " + i);
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        AppLog.i(TAG, "onAdLeftApplication");
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        AppLog.i(TAG, "onAdLoaded");
      }

    });
    mNativeExpressAdView.loadAd(builder.build());
  }

  public void test() {
    LinearLayout layouy = new LinearLayout(this);
    layouy.setOrientation(LinearLayout.VERTICAL);

    mNativeExpressAdView = new NativeExpressAdView(this);
    // AdSize takes width and height in dp, so this view asks for a 400 by 100 dp ad.
    mNativeExpressAdView.setAdSize(new AdSize(400, 100));
    mNativeExpressAdView.setAdUnitId(MY_ADD_UNIT_ID);
    AdRequest.Builder builder = new AdRequest.Builder();
    String testDevice = "B3EEABB8EE11C2BE770B684D95219ECB";
    builder.addTestDevice(testDevice);
    for (String deviceId : Configs.TEST_DEVICES) builder.addTestDevice(deviceId);

    layouy.addView(mNativeExpressAdView);
    mNativeExpressAdView.loadAd(builder.build());
    mNativeExpressAdView.setAdListener(new AdListener() {

      @Override
      public void onAdClosed() {
        super.onAdClosed();
        AppLog.i(TAG, "onAdClosed");
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        AppLog.i(TAG, "onAdFailedToLoad " + i);
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        AppLog.i(TAG, "onAdLeftApplication");
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        AppLog.i(TAG, "onAdLoaded");
      }

    });

  }

}
