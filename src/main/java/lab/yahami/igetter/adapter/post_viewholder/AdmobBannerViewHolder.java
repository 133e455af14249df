/*
 * Shows a randomly sized AdMob banner as one row of a RecyclerView list, built and loaded entirely
 * in the constructor. The container is made visible and an AdView is created in code and added to
 * it. The AdView stays hidden while the request loads. A listener then either fades the ad in or
 * hides the whole container when loading fails.
 */
package lab.yahami.igetter.adapter.post_viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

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

    public AdmobBannerViewHolder(View v) {
        super(v);
        mContainer = (LinearLayout) v.findViewById(R.id.container);
        // The container starts visible; only the failure callback below hides it again.
        ViewUtils.setLayoutVisibility(TAG, true, mContainer);

        // Built in code from the container's context, so ad size and unit id must be set here
        // before loadAd is called.
        mAdView = new AdView(mContainer.getContext());
        // Stays GONE until onAdLoaded fades it in, so an empty ad slot is never shown.
        mAdView.setVisibility(View.GONE);

        // Pick the banner size at random, medium rectangle for 2 of 5 cases
        Random random = new Random();
        // nextInt(5) yields 0 to 4: a value of 1 or 2 picks the medium rectangle, while 0, 3 or 4
        // falls to the large banner.
        int nextInt = random.nextInt(5);
        switch (nextInt) {
            case 1:
            case 2:
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                // Only the first unit id of each Configs array is used.
                mAdView.setAdUnitId(Configs.ADMOB_BANNER_FRAGMENT_DOWNLOAD_MEDIUM_RECTANGLE[0]);
                break;

            default:
                mAdView.setAdSize(AdSize.LARGE_BANNER);
                mAdView.setAdUnitId(Configs.ADMOB_BANNER_FRAGMENT_DOWNLOAD_LARGE_BANNER[0]);
        }

        mContainer.addView(mAdView);

        // The builder registers one fixed test device plus every id in Configs.TEST_DEVICES.
        if (mBannerAdRequest == null) {
            AppLog.i(TAG, "Ads item load new request");
            mBannerAdRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            for (String idDevice : Configs.TEST_DEVICES) {
                mBannerAdRequest.addTestDevice(idDevice);
            }
        } else {
            AppLog.i(TAG, "Ads item use old request instance");
        }

        // Starts the asynchronous load; its outcome arrives through the listener set just below.
        mAdView.loadAd(mBannerAdRequest.build());

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                AppLog.i(TAG, "onAdFailedToLoad error = " + i);
                // On any error code the whole container is hidden, not just the AdView.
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
