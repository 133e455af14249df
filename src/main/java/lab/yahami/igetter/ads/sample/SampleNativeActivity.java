/*
 * Shows a native express ad in an activity. onCreate inflates the layout, finds the ad view
 * declared there, gives it a listener that only logs events, and loads a request tagged with a
 * request agent and test devices. test() builds the same kind of ad view in code instead, sized
 * 400 by 100 with MY_ADD_UNIT_ID, adds it to a new vertical LinearLayout and loads it with the
 * configured test devices.
 */
package lab.yahami.igetter.ads.sample;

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

public class SampleNativeActivity extends AppCompatActivity {

	private static final String TAG = SampleNativeActivity.class.getSimpleName();
	private static final String iGetter_v4_dev_staging_160711_native_large_t008 = "YOUR_AD_UNIT_ID";
	/**
	 * Aliases the constant above, so changing that constant changes the unit used by test().
	 */
	private static final String MY_ADD_UNIT_ID = iGetter_v4_dev_staging_160711_native_large_t008;
	/**
	 * Set only by test(); onCreate works on a local view found in the layout.
	 */
	private NativeExpressAdView mNativeExpressAdView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById below needs this layout inflated first, and the layout must contain
        // adNativeExpressView.
        setContentView(R.layout.sample_native_express_activity);

        // Look up the NativeExpressAdView
        NativeExpressAdView mNativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adNativeExpressView);

        // Request a Native Express ad.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Tags the request with an agent string sent along with it.
        adRequestBuilder.setRequestAgent("android_studio:ad_template");
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        // The listener is attached before loadAd, so the outcome of this load reaches it.
        mNativeExpressAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				AppLog.i(TAG, "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				AppLog.i(TAG, "onAdFailedToLoad "+errorCode);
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
        mNativeExpressAdView.loadAd(adRequestBuilder.build());

    }

	public void test(){
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mNativeExpressAdView = new NativeExpressAdView(this);
		// The size must be set before the ad loads; here it is 400 wide and 100 high.
		mNativeExpressAdView.setAdSize(new AdSize(400, 100)); // width & height
		mNativeExpressAdView.setAdUnitId(MY_ADD_UNIT_ID);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		// Same test-device set as the interstitial loader, so both ad types treat the same devices
		// as test devices.
		for(String id : Configs.TEST_DEVICES){
			adRequestBuilder.addTestDevice(id);
		}
		layout.addView(mNativeExpressAdView);
		mNativeExpressAdView.loadAd(adRequestBuilder.build());
		mNativeExpressAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				AppLog.i(TAG, "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				AppLog.i(TAG, "onAdFailedToLoad "+errorCode);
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
