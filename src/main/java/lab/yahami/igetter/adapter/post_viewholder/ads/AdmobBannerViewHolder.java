/*
 * Builds a RecyclerView row that holds one AdMob banner. The constructor creates the AdView inside
 * the row's container, builds a request that carries test device ids, starts the load and attaches
 * a listener. The container is made visible up front while the banner itself starts out GONE. The
 * listener then either fades the banner in once it loads or hides the whole container when loading
 * fails.
 */
package lab.yahami.igetter.adapter.post_viewholder.ads;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import lab.yahami.igetter.R;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;
import lab.yahami.igetter.utils.ViewUtils;

public class AdmobBannerViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = AdmobBannerViewHolder.class.getSimpleName();

    private LinearLayout mContainer;
    private AdView mAdView;
    private AdRequest.Builder mBannerAdRequest;

    public AdmobBannerViewHolder(final View itemView) {
        super(itemView);
        mContainer = (LinearLayout) itemView.findViewById(R.id.container);
        // The container is shown at construction so the row has room for the banner, and it is
        // hidden again only from onAdFailedToLoad.
        ViewUtils.setLayoutVisibility(TAG, true, mContainer);

        // The banner stays hidden until an ad has been loaded
        mAdView = new AdView(mContainer.getContext());
        mAdView.setVisibility(View.GONE);
        mAdView.setAdSize(AdSize.BANNER);
        // Only the first entry of the configured banner unit array is used as the ad unit.
        mAdView.setAdUnitId(Configs.ADMOB_BANNER_FRAGMENT_DOWNLOAD_BANNER[0]);
        mContainer.addView(mAdView);
        if (mBannerAdRequest == null) {
            AppLog.i(TAG, "Ads item load new request");

            mBannerAdRequest = new AdRequest.Builder();
            mBannerAdRequest.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
            // Besides the fixed id added just above, every id listed in the configuration is
            // registered as a test device on the same builder.
            for (String testDevice : Configs.TEST_DEVICES) {
                mBannerAdRequest.addTestDevice(testDevice);
            }
        } else {
            AppLog.i(TAG, "Ads item use old request instance");
        }
        mAdView.loadAd(mBannerAdRequest.build());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                AppLog.i(TAG, "onAdFailedToLoad error = " + error);
                // Hiding the container, not just the AdView, collapses the whole row, so a failed
                // ad leaves no empty gap in the list.
                ViewUtils.setLayoutVisibility(TAG, false, mContainer);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppLog.i(TAG, "onAdLoaded");
                AnimUtils.showAnimationFadeIn(mAdView);
            }
        });
    }

}
