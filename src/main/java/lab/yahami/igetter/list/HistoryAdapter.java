/*
 * Shows saved history entries as cards in a RecyclerView, one card per HistoryData in the list
 * given to the constructor. onCreateViewHolder inflates the card, the holder's constructor finds
 * its views and wires their clicks, and onBindViewHolder fills them from the entry's InstaMedia
 * using Picasso. Clicks go, with the holder's layout position, to one OnItemClickListener kept in
 * a static field, so a listener set through any adapter instance serves the holders of every
 * instance, and clicks made before any listener is set are dropped.
 */
package lab.yahami.igetter.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import lab.yahami.igetter.R;
import lab.yahami.igetter.model.history.HistoryData;
import lab.yahami.igetter.model.instamodel.InstaMedia;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * Static so the static nested holder can reach it; the last setOnItemClickListener call on any
     * instance wins, and it stays null until one is made.
     */
    private static OnItemClickListener mListener;
    /**
     * The constructor stores the caller's list itself, so item count and binding follow whatever
     * that list holds when the RecyclerView asks.
     */
    private List<HistoryData> mMediaList;

    public HistoryAdapter(List<HistoryData> datas) {
        mMediaList = datas;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the card itself; the parent is still
        // passed so the layout's root parameters are resolved against it.
        HistoryViewHolder viewHolder = new HistoryViewHolder(inflater.inflate(R.layout.cardview_history, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Every entry must carry an InstaMedia with an owner, since both are dereferenced below
        // without a check.
        InstaMedia instaMedia = mMediaList.get(position).getInstaMedia();

        // fit() waits until the view is measured and centerCrop fills it; a failed load shows the
        // orange icon, and unlike the profile icon no placeholder is set.
        Picasso.with(holder.mImage.getContext())
                .load(instaMedia.getImageUrl())
                .fit().centerCrop()
                .error(R.drawable.ic_insta_orange)
                .into(holder.mImage);

//      load icon and user name
        Picasso.with(holder.mUserIcon.getContext())
                .load(instaMedia.getOwner().getProfilePicUrl())
                .fit().centerCrop()
                .placeholder(R.drawable.ic_insta_icon)
                .error(R.drawable.ic_insta_icon)
                .into(holder.mUserIcon);
        holder.mUserName.setText(instaMedia.getOwner().getUsername());
        // Set on both branches, and GONE rather than INVISIBLE, so a recycled holder never keeps
        // the video badge of an earlier item.
        holder.mIsVideo.setVisibility(instaMedia.isVideo() ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * Finds the card's views once and attaches the click handlers; each handler reads the listener
     * at click time, so one set later still takes effect.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView mBtnShare;
        public ImageView mBtnClose;
        public ImageView mBtnSearch;
        public ImageView mImage;
        public ImageView mBackPost;
        public TextView mUserName;
        public CircularImageView mUserIcon;
        public ImageView mIsVideo;

        public HistoryViewHolder(final View itemView) {
            super(itemView);
            mBtnShare = (ImageView) itemView.findViewById(R.id.image_action_share);
            mBtnClose = (ImageView) itemView.findViewById(R.id.image_action_close);
            mBtnSearch = (ImageView) itemView.findViewById(R.id.image_action_search);
            mImage = (ImageView) itemView.findViewById(R.id.image_to_download);
            mBackPost = (ImageView) itemView.findViewById(R.id.image_action_back_post);
            mUserName = (TextView) itemView.findViewById(R.id.text_user_name);
            mUserIcon = (CircularImageView) itemView.findViewById(R.id.icon_profile);
            mIsVideo = (ImageView) itemView.findViewById(R.id.image_is_video);
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        // getLayoutPosition gives the row as currently laid out, which the
                        // listener uses as its index.
                        mListener.onClickedDelete(getLayoutPosition());
                    }
                }
            });

            mBtnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The search button and the image both route to onClickedFetchUrl for the
                        // same position.
                        mListener.onClickedFetchUrl(getLayoutPosition());
                    }
                }
            });


            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedFetchUrl(getLayoutPosition());
                    }
                }
            });


            mBackPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickedBackPost(getLayoutPosition());
                    }
                }
            });


            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The name and the profile icon both route to onClickedOpenProfile.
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


            mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClikedShareUrl(getLayoutPosition());
                    }
                }
            });
        }

    }

    public interface OnItemClickListener {
        public void onClickedFetchUrl(int position);

        public void onClickedDelete(int position);

        public void onClickedBackPost(int position);

        public void onClickedOpenProfile(int position);

        public void onClikedShareUrl(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Writes the static field, replacing the listener for all instances.
        mListener = listener;
    }
}
