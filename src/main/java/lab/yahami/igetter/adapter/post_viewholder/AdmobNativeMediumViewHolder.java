/*
 * Shows a native express ad in a list row, loading it once from the constructor. The view comes
 * from the layout and stays GONE during the request. A listener then reveals it with a fade-in, or
 * hides the parent container on any load error. Closing and leaving the app are only logged.
 */
package lab.yahami.igetter.adapter.post_viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import lab.yahami.igetter.R;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;
import lab.yahami.igetter.utils.ViewUtils;

public class AdmobNativeMediumViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = AdmobNativeMediumViewHolder.class.getSimpleName();

    private LinearLayout mContainer;
    private NativeExpressAdView mNativeAdView;

    public AdmobNativeMediumViewHolder(View v) {
        super(v);
        // The container is forced visible first, because only the failure path below hides it.
        mContainer = (LinearLayout) v.findViewById(R.id.container);
        ViewUtils.setLayoutVisibility(TAG, true, mContainer);

        // No ad size or unit id is set here, so the view uses whatever the layout gives it.
        mNativeAdView = (NativeExpressAdView) v.findViewById(R.id.adNativeExpressView);
        mNativeAdView.setVisibility(View.GONE);

        // A new request builder per holder, carrying the fixed test device and every configured
        // test device id.
        AdRequest.Builder mNativeAdRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        for (String idDevice : Configs.TEST_DEVICES) {
            mNativeAdRequest.addTestDevice(idDevice);
        }

        // The listener is registered before loadAd, so the first result is not missed.
        mNativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                AppLog.i(TAG, "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                AppLog.i(TAG, "onAdFailedToLoad " + i);

                // Any error code hides the whole container rather than leaving a blank slot.
                ViewUtils.setLayoutVisibility(TAG, false, mContainer);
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
                // Reveals the previously GONE view with a fade rather than an abrupt appearance.
                AnimUtils.showAnimationFadeIn(mNativeAdView);
            }
        });

        mNativeAdView.loadAd(mNativeAdRequest.build());

    }
}
