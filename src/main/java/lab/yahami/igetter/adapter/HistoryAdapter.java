package lab.yahami.igetter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import lab.yahami.igetter.R;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;
import lab.yahami.igetter.utils.ViewUtils;

/**
 * Adapter for the history list. Rows show a post preview with its owner and actions. When native
 * ads are enabled, one row is an ad card instead.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HistoryAdapter.class.getSimpleName();

    /**
     * Also static, so each constructor call overwrites it for all instances.
     */
    private static boolean mIsAdsInUse = false;

    private List<HistoryData> mMediaList;

    /**
     * Static, so the listener stays reachable after the adapter is dropped, until releaseListener
     * clears it.
     */
    private static OnItemClickListener mListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public HistoryAdapter(List<HistoryData> data, boolean isNativeAds) {
        mMediaList = data;

        mIsAdsInUse = isNativeAds;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        // The layout is chosen from viewType, which getItemViewType gives for the row's position.
        if (viewType == REV_CONTENT_ITEM)
            viewHolder = new AdmobNativeMediumViewHolder(inflater.inflate(R.layout.admob_native_medium_download, parent, false));
        else
            viewHolder = new HistoryViewHolder(inflater.inflate(R.layout.cardview_history, parent, false));

        return viewHolder;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // - get element from your data set at this position
        // - replace the contents of the view with that element
        if (viewholder.getItemViewType() == NORMAL_ITEM) {
            // Get element from your data set at this position
            IG_4_ShortcodeMedia instaMedia = mMediaList.get(dataIndex(position)).getInstaMedia();

            // cast holder to its type, or change constructor type
            final HistoryViewHolder holder = (HistoryViewHolder) viewholder;

            // fit() waits until the view has been measured, then scales the image to its size.
            Picasso.with(holder.mImage.getContext())
                   .load(instaMedia.getImageUrl())
                   .fit()
                   .centerCrop()
                   .error(R.drawable.ic_insta_orange)
                   .into(holder.mImage);

            // Show user inside publish history
            Picasso.with(holder.mUserIcon.getContext())
                    .load(instaMedia.getOwner().getProfilePicUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_insta_icon)
                    .error(R.drawable.ic_insta_icon)
                    .into(holder.mUserIcon);

            holder.mUserName.setText(instaMedia.getOwner().getUsername());

            // show video marker
            holder.mIsVideo.setVisibility(instaMedia.isVideo() ? View.VISIBLE : View.GONE);
        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // With ads on and at least four entries, the ad is a row of its own at 3.
        return mMediaList.size() + (mIsAdsInUse && mMediaList.size() > 3 ? 1 : 0);
    }

    /**
     * The list index of the entry a row shows: rows after the ad at 3 sit one below their entry.
     */
    private static int dataIndex(int position) {
        return mIsAdsInUse && position > 3 ? position - 1 : position;
    }

    // this returns multiple layout cause this is going to have ads inside the list
    @Override
    public int getItemViewType(int position) {

        // The returned type is the holder pool key: only the ad row at 3 is of the ad type, so a
        // recycled holder always matches the row it is bound to.
        return (mIsAdsInUse && position == 3) ? REV_CONTENT_ITEM : NORMAL_ITEM;
    }

    private final static int NORMAL_ITEM = 1;

    private final static int REV_CONTENT_ITEM = 2;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Clicks that arrive after this are dropped by the null checks in the holders.
     */
    public void releaseListener() {
        mListener = null;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;

        // open post
        ImageView mBtnSearch;
        ImageView mBackPost;
        ImageView mBtnClose;
        ImageView mBtnShare;

        TextView mUserName;
        CircularImageView mUserIcon;

        ImageView mIsVideo;

        /**
         * Handlers are attached once per holder and look the row up through getLayoutPosition at
         * click time, so they follow the holder when it is rebound.
         */
        private HistoryViewHolder(final View itemView) {
            super(itemView);
            // define clickListener here, because of the ViewHolder Pattern

            mBtnShare = (ImageView) itemView.findViewById(R.id.image_action_share);
            mBtnClose = (ImageView) itemView.findViewById(R.id.image_action_close);
            mBtnSearch = (ImageView) itemView.findViewById(R.id.image_action_search);
            mImage = (ImageView) itemView.findViewById(R.id.image_to_download);
            mBackPost = (ImageView) itemView.findViewById(R.id.image_action_back_post);
            mUserName = (TextView) itemView.findViewById(R.id.text_user_name);
            mUserIcon = (CircularImageView) itemView.findViewById(R.id.icon_profile);
            mIsVideo = (ImageView) itemView.findViewById(R.id.image_is_video);

            // register interfaces
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedDelete(dataIndex(getLayoutPosition()));

                    }
                }
            });

            mBtnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedFetchUrl(dataIndex(getLayoutPosition()));

                    }
                }
            });

            // Tapping the preview fires the same callback as the search button.
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedFetchUrl(dataIndex(getLayoutPosition()));

                    }
                }
            });

            mBackPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedBackPost(dataIndex(getLayoutPosition()));

                    }
                }
            });

            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedOpenProfile(dataIndex(getLayoutPosition()));

                    }
                }
            });

            mUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedOpenProfile(dataIndex(getLayoutPosition()));

                    }
                }
            });

            mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedShareUrl(dataIndex(getLayoutPosition()));

                    }
                }
            });

        }
    }

    /**
     * Ad card. The container starts visible with the ad view hidden. A successful load fades the
     * ad in; a failed load hides the whole container so no empty card remains. Each new holder
     * sends its own request.
     */
    private static class AdmobNativeMediumViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mContainer;

        NativeExpressAdView mNativeAdView;


        AdmobNativeMediumViewHolder(View view) {
            super(view);

            mContainer = (LinearLayout) view.findViewById(R.id.container);
            ViewUtils.setLayoutVisibility(TAG, true, mContainer);

            mNativeAdView = (NativeExpressAdView) view.findViewById(R.id.adNativeExpressView);
            mNativeAdView.setVisibility(View.GONE);

            // separated as View & builder cause
            // we want to set static 'test_devices' id
            AdRequest.Builder mNativeAdRequest = new AdRequest.Builder();

            // register test devices
            mNativeAdRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            // These devices, plus the one registered above, are served test ads.
            for (String strDeviceId : Configs.TEST_DEVICES)
                mNativeAdRequest.addTestDevice(strDeviceId);

            mNativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AppLog.i(TAG, "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    AppLog.i(TAG, "onAdFailedToLoad " + error);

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

                    AnimUtils.showAnimationFadeIn(mNativeAdView);
                }
            });

            mNativeAdView.loadAd(mNativeAdRequest.build());
        }

    }

    public interface OnItemClickListener {
        // interface, that can run the logic back inside MainActivity/UI thread
        // even though called by RecyclerAdapter

        void onClickedFetchUrl(int position);

        void onClickedBackPost(int position);

        void onClickedDelete(int position);

        void onClickedOpenProfile(int position);

        void onClickedShareUrl(int position);

    }



}
