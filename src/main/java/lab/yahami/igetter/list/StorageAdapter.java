/*
 * Shows downloaded media in a RecyclerView, one card per HistoryData: the owner's icon and name,
 * and the saved file as an image or, for videos, a thumbnail with a play button. Taps on the
 * card's parts are forwarded, with the item's layout position, to a listener kept in a static
 * field. Image files load through Picasso from the local path. Video thumbnails are built off the
 * main thread by an AsyncTask, and the image view's tag holds the bound path so that a late result
 * for a recycled view is dropped.
 */
package lab.yahami.igetter.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import lab.yahami.igetter.R;
import lab.yahami.igetter.firebase.crash.FirebaseCrashHelper;
import lab.yahami.igetter.model.history.HistoryData;
import lab.yahami.igetter.model.instamodel.InstaOwner;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.SharedPref;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.HistoryViewHolder> {

    /**
     * Each callback receives the layout position of the tapped card; the dropdown one also
     * receives the option button view.
     */
    public interface OnItemClickListener {
        void onClickedOpenImage(int position);
        void onClickedOpenVideo(int position);
        void onClickedDropDown(int position, View v);
        void onClickedOpenProfile(int position);
    }

    private static final String TAG = StorageAdapter.class.getSimpleName();
    /**
     * Static, so setOnItemClickListener on any StorageAdapter replaces the listener for holders of
     * every instance; tap handlers do nothing while it is null.
     */
    private static OnItemClickListener mListener;

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public ImageView mBtnOption;
        public ImageView mBtnPlay;
        public TextView mUserName;
        public CircularImageView mUserIcon;

        public HistoryViewHolder(final View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.saved_image);
            mBtnOption = (ImageView) itemView.findViewById(R.id.image_action_option);
            mBtnPlay = (ImageView) itemView.findViewById(R.id.image_action_play);
            mUserName = (TextView) itemView.findViewById(R.id.text_user_name);
            mUserIcon = (CircularImageView) itemView.findViewById(R.id.icon_profile);

            // The play button's visibility, set in onBindViewHolder from isVideo, decides whether
            // a tap on the picture opens a video or an image.
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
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
                    if (mListener != null)
                        mListener.onClickedOpenVideo(getLayoutPosition());
                }
            });
            // Name and icon both open the profile.
            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onClickedOpenProfile(getLayoutPosition());
                }
            });
            mUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onClickedOpenProfile(getLayoutPosition());
                }
            });

            mBtnOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onClickedDropDown(getLayoutPosition(), v);
                }
            });

        }
    }

    private List<HistoryData> mMediaList;

    public StorageAdapter(List<HistoryData> datas) {
        mMediaList = datas;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HistoryViewHolder viewHolder = new HistoryViewHolder(inflater.inflate(R.layout.cardview_storage, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final HistoryData download = mMediaList.get(position);
        try {
            // A null post URL marks a row with no owner data. It gets the default icon and the
            // name and account stored in SharedPref, and that account is set as the media's owner.
            if (download.getPostUrl() == null) {
                // no owner picture for this row, so the recycled holder's one goes
                Picasso.with(holder.mUserIcon.getContext()).cancelRequest(holder.mUserIcon);
                holder.mUserIcon.setImageResource(R.drawable.ic_insta_orange);
                SharedPref pref = SharedPref.getInstance(holder.mUserName.getContext());
                holder.mUserName.setText(pref.getIGetterName());
                // Sets the owner on the HistoryData held in the list, so later reads of this
                // item's owner find the stored account.
                download.getInstaMedia().setOwnerManually(new InstaOwner(pref.getIGetterAccount()));
            } else {
                Picasso.with(holder.mUserIcon.getContext()).load(download.getInstaMedia().getOwner().getProfilePicUrl())
                        .error(R.drawable.ic_insta_orange)
                        .into(holder.mUserIcon);
                holder.mUserName.setText(download.getInstaMedia().getOwner().getUsername());
            }
        } catch (Exception e) {
            // A failure binding the owner, such as a missing owner object, is only reported; the
            // media view below is still bound.
            FirebaseCrashHelper.report(TAG, "onBindViewHolder", e.toString());
            FirebaseCrash.log(TAG + e.toString());
        }
        Handler handlerObj = new Handler(Looper.getMainLooper());
        // A load still pending for the item the holder showed before must not land here.
        holder.mImage.setTag(download.getDownloadedPath());
        // Cancels any Picasso load still aimed at this view; the thumbnail task relies on the tag
        // instead, since Picasso doesn't track it.
        Picasso.with(holder.mImage.getContext()).cancelRequest(holder.mImage);
        if (download.getInstaMedia().isVideo()) {
            holder.mBtnPlay.setVisibility(View.VISIBLE);
            new LoadThumbnailAysncTask(holder.mImage, download.getDownloadedPath()).execute();
        } else {
            holder.mBtnPlay.setVisibility(View.GONE);
            Picasso.with(holder.mImage.getContext()).load("file://" + download.getDownloadedPath())
                    .error(R.drawable.ic_insta_orange)
                    .into(holder.mImage);
        }
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * Stored in the static field, so it applies to all adapters.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Looks up the MediaStore video row whose DATA column equals fileName, so fileName must be the
     * full file path, and returns its _ID. Returns -1 when the provider gives a null cursor or no
     * row matches; with several matches the first is taken.
     */
    public long getMediaItemIdFromProvider(Context context, String fileName) {
        long id;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.Video.VideoColumns.DATA + "=?",
                new String[]{fileName}, null);
        if (cursor == null) {
            AppLog.e(TAG, "Null cursor for file " + fileName);
            id = -1;
        } else {
            id = -1;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Builds a MINI_KIND thumbnail in doInBackground and sets it on the main thread in
     * onPostExecute, unless the ImageView was rebound to another file meanwhile. A null bitmap is
     * only logged, and whatever the ImageView already shows stays.
     */
    class LoadThumbnailAysncTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView mImageView;
        private String mFilepath;

        /**
         * The path is compared with the view's tag on completion, so it must be the same string
         * onBindViewHolder set as the tag.
         */
        public LoadThumbnailAysncTask(ImageView iv, String filePath) {
            mImageView = iv;
            mFilepath = filePath;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a background thread and ignores the execute arguments; createVideoThumbnail
            // returns null when it can't produce a frame.
            return ThumbnailUtils.createVideoThumbnail(mFilepath, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null)
                AppLog.e(TAG, "failed to create thumbnail");
            else if (mFilepath.equals(mImageView.getTag()))
                mImageView.setImageBitmap(bitmap);
        }
    }

}
