/*
 * Shows saved downloads in a RecyclerView, and turns each entry that carries no media model into a
 * native ad card. getItemViewType picks the card kind for each entry, and onCreateViewHolder
 * inflates the matching holder. onBindViewHolder fills only storage cards: first the owner's name
 * and icon, then the saved file as an image through Picasso or, for a video, as a thumbnail made
 * on a background task. Row positions equal list indices, so the positions sent to the click
 * listener can index the same list. The listener is static and shared by every adapter instance
 * until releaseListener clears it.
 */
package lab.yahami.igetter.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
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
import com.google.firebase.crash.FirebaseCrash;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import lab.yahami.igetter.R;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_5_Owner;
import lab.yahami.igetter.features.accountfetching.AccountFetcher;
import lab.yahami.igetter.support.firebase.crash.FirebaseCrashHelper;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;
import lab.yahami.igetter.utils.ViewUtils;
import lab.yahami.utils.SharedPref;

public class StorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = StorageAdapter.class.getSimpleName();

    private List<HistoryData> mMediaList;

    /**
     * Static, so one listener serves every StorageAdapter instance: setting it on one adapter
     * replaces it for all, and every click handler does nothing while it is null.
     */
    private static OnItemClickListener mListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public StorageAdapter(List<HistoryData> data) {
        // Every count, type lookup and bind reads this same list object, so the caller must notify
        // the adapter after changing it.
        mMediaList = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Ad holders load their ad when built, so binding does nothing for them.
        if (viewHolder instanceof StorageViewHolder) {

            // Get element from your data set at this position
            HistoryData download = mMediaList.get(position);

            // cast holder to its type, or change constructor type
            final StorageViewHolder holder = (StorageViewHolder) viewHolder;

            // resolve owner every bind, in case it has different user
            try {

                // An entry with no post URL is resolved from its saved file path instead, and the
                // result is written back into the entry's media model through setOwnerManually.
                if (download.getPostUrl() == null) {
                    // no owner picture for this row, so the recycled holder's one goes
                    Picasso.with(holder.mUserIcon.getContext()).cancelRequest(holder.mUserIcon);
                    holder.mUserIcon.setImageResource(R.drawable.ic_insta_orange);

                    String retrievedName = AccountFetcher.fetch(download.getDownloadedPath());

                    // A null name and an empty name both fall through to the app's own account
                    // below.
                    if (retrievedName != null && !retrievedName.isEmpty()) {

                        holder.mUserName.setText(retrievedName);

                        // show owner manually, instead of using IgModel which requires homePage parse
                        download.getInstaMedia().setOwnerManually(new IG_5_Owner(retrievedName));

                    } else {
                        // fall back to the app's own account
                        SharedPref sp = SharedPref.getInstance(holder.mUserName.getContext());
                        holder.mUserName.setText(sp.getIGetterName());

                        download.getInstaMedia().setOwnerManually(new IG_5_Owner(sp.getIGetterAccount()));
                    }

                } else {
                    // normal post
                    Picasso.with(holder.mUserIcon.getContext())
                            .load(download.getInstaMedia().getOwner().getProfilePicUrl())
                            .error(R.drawable.ic_insta_orange)
                            .into(holder.mUserIcon);

                    holder.mUserName.setText(download.getInstaMedia().getOwner().getUsername());
                }

            } catch (Exception e) {
                // Any exception while resolving the owner, such as a null somewhere along the
                // getter chain, is reported and logged, and binding carries on to the image so the
                // card still shows the file.
                FirebaseCrashHelper.report(TAG, "onBindViewHolder | ", e.getMessage());
                FirebaseCrash.log(TAG + e.getMessage());
            }

            // A load still pending for the item the holder showed before must not land here.
            holder.mImage.setTag(download.getDownloadedPath());
            // This cancel stops a pending Picasso load into the view, but a running thumbnail task
            // is not cancelled; the tag set just above lets that task see that the view now shows
            // another file.
            Picasso.with(holder.mImage.getContext()).cancelRequest(holder.mImage);
            // The play button visibility set here is what the image click handler reads to choose
            // between opening a video and opening an image.
            if (download.getInstaMedia().isVideo()) {
                // show play button
                holder.mBtnPlay.setVisibility(View.VISIBLE);

                // Every bind of a video starts a new task; a thumbnail that arrives after the view
                // was rebound is dropped by the tag check in onPostExecute.
                new LoadThumbnailAysncTask(holder.mImage, download.getDownloadedPath()).execute();

            } else {
                holder.mBtnPlay.setVisibility(View.GONE);

                Picasso.with(holder.mImage.getContext())
                        .load("file://" + download.getDownloadedPath())
                        .error(R.drawable.ic_insta_orange)
                        .into(holder.mImage);
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 2 is what getItemViewType returns for entries with no media model; any other type
        // gets a storage card.
        return (viewType == 2) ?
                new AdmobNativeMediumViewHolder(inflater.inflate(R.layout.admob_native_medium_download, parent, false)) :
                new StorageViewHolder(inflater.inflate(R.layout.cardview_storage, parent, false));

    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // One row per entry, ad entries included, so layout positions are list indices with no
        // offset.
        return mMediaList.size();
    }


    private static final int TYPE_VIEW_BOTTOM = 0;
    private static final int TYPE_VIEW_TOP = 1;

    // needed to get ads item
    @Override
    public int getItemViewType(int position) {

        // An entry whose media model is null marks an ad slot; every other entry is a storage card
        // of type 1.
        if (mMediaList.get(position).getInstaMedia() == null) {
            return 2;

        } else {
            return TYPE_VIEW_TOP;
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;

    }

    /**
     * After this, every click handler finds a null listener and ignores the click.
     */
    public void releaseListener() {
        mListener = null;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class StorageViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public ImageView mBtnOption;
        public ImageView mBtnPlay;
        public TextView mUserName;
        public CircularImageView mUserIcon;

        /**
         * Listeners are attached once per holder and read getLayoutPosition at click time, so a
         * recycled holder reports the row it shows now.
         */
        public StorageViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.saved_image);
            mBtnOption = (ImageView) itemView.findViewById(R.id.image_action_option);
            mBtnPlay = (ImageView) itemView.findViewById(R.id.image_action_play);
            mUserName = (TextView) itemView.findViewById(R.id.text_user_name);
            mUserIcon = (CircularImageView) itemView.findViewById(R.id.icon_profile);

            // register interfaces
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // A visible play button means the bound entry is a video, as set in
                        // onBindViewHolder.
                        if (mBtnPlay.getVisibility() == View.VISIBLE)
                            mListener.onClickedOpenVideo(getLayoutPosition());
                        else
                            mListener.onClickedOpenImage(getLayoutPosition());
                    }
                }
            });

            mBtnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedOpenVideo(getLayoutPosition());

                    }
                }
            });

            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedOpenProfile(getLayoutPosition());

                    }
                }
            });

            mUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedOpenProfile(getLayoutPosition());

                    }
                }
            });

            mBtnOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option button itself is passed along with the position.
                    if (mListener != null)
                        mListener.onClickedDropDown(getLayoutPosition(), v);
                }
            });

        }
    }

    // creates a video thumbnail off the UI thread
    class LoadThumbnailAysncTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The path is both the file to read and the key compared with the view's tag when the
         * result comes back.
         */
        private ImageView mImageView;
        private String mFilepath;

        public LoadThumbnailAysncTask(ImageView iv, String filePath) {
            mImageView = iv;
            mFilepath = filePath;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            Bitmap thumb = null;
            try {
                // MINI_KIND asks for the smaller platform thumbnail size; out-of-memory and
                // runtime failures are caught, so the task returns null instead of crashing.
                thumb = ThumbnailUtils.createVideoThumbnail(mFilepath, MediaStore.Video.Thumbnails.MINI_KIND);

            } catch (OutOfMemoryError | RuntimeException e) {
                e.printStackTrace();
            }

            return thumb;
        }

        @Override
        protected void onPostExecute(Bitmap thumb) {
            // On null the image view is left as it was, and the failure is only logged. A view
            // rebound to another file meanwhile is left to that file's load.
            if (thumb == null) {
                AppLog.e(TAG, "failed to create thumbnail");

            } else if (mFilepath.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(thumb);
            }
        }
    }

    /**
     * Looks up the media store ID of the external video whose DATA column equals filePath, reading
     * only the first matching row; a null cursor or no match gives -1.
     */
    public long getMediaItemIdFromProvider(Context context, String filePath) {

        long id = -1;

        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
        // The path is bound as a ? parameter in the query, not spliced into the selection text.
        String selection = MediaStore.Video.Media.DATA;
        String[] selectionArgs = {filePath};

        Cursor cursor = context.getContentResolver().query(videosUri, projection, selection + "=?", selectionArgs, null);

        if (cursor == null) {
            // Query failed...
            AppLog.e(TAG, "Null cursor for file " + filePath);

        } else {

            // The count check keeps moveToFirst and getLong off an empty cursor, which leaves id
            // at -1.
            if ( cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            }

            // Closed on both the match and the no-match paths.
            cursor.close();

        }

        return id;

    }

    private static class AdmobNativeMediumViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mContainer;

        NativeExpressAdView mNativeAdView;


        /**
         * The ad is requested once, when the holder is built; since binding skips ad holders, a
         * recycled ad card keeps the ad it already has.
         */
        AdmobNativeMediumViewHolder(View view) {
            super(view);

            mContainer = (LinearLayout) view.findViewById(R.id.container);
            // The card starts shown with the ad view hidden; a loaded ad fades in, and a failed
            // load hides the whole card.
            ViewUtils.setLayoutVisibility(TAG, true, mContainer);

            mNativeAdView = (NativeExpressAdView) view.findViewById(R.id.adNativeExpressView);
            mNativeAdView.setVisibility(View.GONE);

            // separated as View & builder cause
            // we want to set static 'test_devices' id
            AdRequest.Builder mNativeAdRequest = new AdRequest.Builder();

            // register test devices
            mNativeAdRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            // Each ID from Configs, together with the fixed ID above, is registered as a test
            // device on this request.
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

    /**
     * Positions passed to these methods are layout positions, which equal indices in the adapter's
     * list because no extra rows are inserted.
     */
    public interface OnItemClickListener {
        // interface, that can run the logic back inside MainActivity/UI thread
        // even though called by RecyclerAdapter

        void onClickedOpenImage(int position);

        void onClickedOpenVideo(int position);

        void onClickedOpenProfile(int position);

        void onClickedDropDown(int position, View view);

    }

}
