/*
 * Drives a RecyclerView from one HistoryData list, kept without copying, in which position 0 holds
 * the header's data and each later entry is a post's media or an ad slot. Each holder forwards its
 * clicks, with the list position, to one OnItemClickListener that the page sets and can release;
 * every forward checks for null, so clicks after release do nothing. A bind with a non-empty
 * payload on a post row reruns only bindProgress, leaving the images untouched. Because the list
 * is the caller's own, each change to it must be followed by a RecyclerView notify call.
 */
package lab.yahami.igetter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import lab.yahami.igetter.R;
import lab.yahami.igetter.adapter.post_viewholder.OnItemClickListener;
import lab.yahami.igetter.adapter.post_viewholder.ads.AdmobBannerViewHolder;
import lab.yahami.igetter.adapter.post_viewholder.ads.DisplayioBannerViewHolder;
import lab.yahami.igetter.adapter.post_viewholder.ads.MopubBannerViewHolder;
import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.views.spinner.QueueSpinnerAdapter;
import lab.yahami.utils.SharedPref;

/**
 * The download page's list. Rows are told apart by their data: row 0 is the header (URL field,
 * fetch button, queue), a row without media is an ad, any other row is one image or video of a
 * post. A row's download progress is in percent (-1 failed).
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any type
     * that is neither header nor post becomes an ad row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_POST = 1;
    private static final int TYPE_ADS = 2;

    /**
     * Index 0 is the header's entry, and getItemCount counts it as a row like any other.
     */
    private final List<HistoryData> mMediaList;
    private OnItemClickListener mListener;

    public PostAdapter(List<HistoryData> mediaList) {
        mMediaList = mediaList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void releaseListener() {
        mListener = null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // A row whose getInstaMedia is null is an ad; for example, position 3 holding a
        // HistoryData without media gives TYPE_ADS.
        return mMediaList.get(position).getInstaMedia() == null ? TYPE_ADS : TYPE_POST;
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * The ad network of these rows is the remote setting ads_party_banner_2.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new UrlViewHolder(inflater.inflate(R.layout.download_url_layout, parent, false));
        } else if (viewType == TYPE_POST) {
            return new PostViewHolder(inflater.inflate(R.layout.cardview_download, parent, false));
        }
        View adRow = inflater.inflate(R.layout.ads_banner_in_download, parent, false);
        // The setting is read each time an ad holder is made, so a new value reaches only ad rows
        // created afterwards. Matching ignores case, and any other value, null included, falls
        // back to AdMob.
        String adsParty = SharedPref.getInstance(parent.getContext()).getAdsPartyBanner2();
        if ("mopub".equalsIgnoreCase(adsParty)) {
            return new MopubBannerViewHolder(adRow);
        } else if ("displayio".equalsIgnoreCase(adsParty)) {
            return new DisplayioBannerViewHolder(adRow);
        }
        return new AdmobBannerViewHolder(adRow);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload on a post row redraws only the buttons and progress bar; other
        // holders, and empty payloads, get the full bind.
        if (!payloads.isEmpty() && holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bindProgress(mMediaList.get(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders take nothing from the list, so they are not bound here.
        if (holder instanceof UrlViewHolder) {
            ((UrlViewHolder) holder).bind(mMediaList.get(position));
        } else if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind(mMediaList.get(position));
        }
    }

    /**
     * Header row: URL field, fetch button and queue spinner; the queue part shows only when the
     * queue holds more than one entry.
     */
    class UrlViewHolder extends RecyclerView.ViewHolder {
        private final EditText mInputUrl;
        private final View mLayoutQueue;
        private final Spinner mSpinnerQueue;
        /**
         * The header last bound, kept so the spinner listener can compare the picked URL with the
         * one already loaded.
         */
        private HistoryData mHeader;

        UrlViewHolder(View itemView) {
            super(itemView);
            mInputUrl = itemView.findViewById(R.id.edit_text_url);
            mLayoutQueue = itemView.findViewById(R.id.layoutUrlQueue);
            mSpinnerQueue = itemView.findViewById(R.id.spinnerUrlQueue);
            // The listener gets the EditText itself, so it reads the typed text at click time.
            itemView.findViewById(R.id.fab_fetch_url).setOnClickListener(v -> {
                if (mListener != null) mListener.onClickedSearchButton(mInputUrl);
            });
            itemView.findViewById(R.id.buttonClearQueue).setOnClickListener(v -> {
                if (mListener != null) mListener.onSelectClearQueueList();
            });
            // Picking a queued URL loads it; a long press on the spinner offers to load or remove
            // the picked one. Entry 0 is the "< Clear All >" pseudo entry. The entry that bind
            // shows again is the header's URL, already loaded.
            mSpinnerQueue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int id, long rowId) {
                    // Selection also fires when bind calls setSelection, so the picked entry's
                    // "Url" value is compared with the header's post URL, and the URL already
                    // shown is not loaded again.
                    QueueSpinnerAdapter adapter = (QueueSpinnerAdapter) mSpinnerQueue.getAdapter();
                    if (id != 0 && mListener != null && !adapter.getItem(id).get("Url").equals(mHeader.getPostUrl())) {
                        mListener.onSelectFromQueueList(adapter.getQueue(), adapter.getItem(id), id);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mSpinnerQueue.setOnLongClickListener(v -> {
                QueueSpinnerAdapter adapter = (QueueSpinnerAdapter) mSpinnerQueue.getAdapter();
                // Acts on the currently selected entry; position 0, the pseudo entry, and -1 for
                // no selection are both skipped.
                int id = mSpinnerQueue.getSelectedItemPosition();
                if (id > 0 && mListener != null) {
                    mListener.onSelectMoreOptionFromQueueList(mSpinnerQueue, adapter, adapter.getQueue(), adapter.getItem(id), id);
                }
                // Returns true even when nothing was passed on, so each long press is consumed.
                return true;
            });
        }

        void bind(HistoryData header) {
            mHeader = header;
            // A null post URL leaves the field empty; any other URL is shown trimmed.
            mInputUrl.setText(header.getPostUrl() == null ? "" : header.getPostUrl().trim());
            List<HashMap<String, Object>> queue = header.getUrlQueueList();
            // Entry 0 is the pseudo entry, so a queue of one entry has no URL to pick and stays
            // hidden like an empty one.
            if (queue == null || queue.size() <= 1) {
                mLayoutQueue.setVisibility(View.GONE);
            } else {
                mLayoutQueue.setVisibility(View.VISIBLE);
                // A new adapter on every bind, so the spinner always lists the queue of the header
                // just bound.
                mSpinnerQueue.setAdapter(new QueueSpinnerAdapter(itemView.getContext(), queue));
                // Starts at 1 to skip the pseudo entry; if several entries match, the last one
                // stays selected, and with no match the new adapter's default selection remains.
                for (int i = 1; i < queue.size(); i++) {
                    if (queue.get(i).get("Url").equals(header.getPostUrl())) mSpinnerQueue.setSelection(i);
                }
            }
        }
    }

    /**
     * Post row: one image or video with its owner, action buttons and download state.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView mUserName;
        private final View mBtnProfileDownload;
        private final ImageView mImage;
        private final View mIsVideo;
        private final ProgressBar mProgressBar;
        private final View mBtnDownload;
        private final View mBtnDownloadDone;

        PostViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon_profile);
            mUserName = itemView.findViewById(R.id.text_user_name);
            mBtnProfileDownload = itemView.findViewById(R.id.image_action_profile_download);
            mImage = itemView.findViewById(R.id.image_to_download);
            mIsVideo = itemView.findViewById(R.id.image_is_video);
            mProgressBar = itemView.findViewById(R.id.download_progress_bar);
            mBtnDownload = itemView.findViewById(R.id.image_action_download);
            mBtnDownloadDone = itemView.findViewById(R.id.image_action_done);

            // Each click reads getLayoutPosition at click time, so the listener gets the row's
            // current place even after rows above it have moved.
            mIcon.setOnClickListener(v -> click(OnItemClickListener::onClickedOpenProfile));
            mUserName.setOnClickListener(v -> click(OnItemClickListener::onClickedOpenProfile));
            itemView.findViewById(R.id.image_action_load_profile).setOnClickListener(v -> click(OnItemClickListener::onClickedLoadProfile));
            mBtnProfileDownload.setOnClickListener(v -> click(OnItemClickListener::onClickedDownloadProfileIcon));
            itemView.findViewById(R.id.image_action_back_post).setOnClickListener(v -> click(OnItemClickListener::onClickedBackPost));
            itemView.findViewById(R.id.image_action_share).setOnClickListener(v -> click(OnItemClickListener::onClickedShare));
            itemView.findViewById(R.id.image_action_delete).setOnClickListener(v -> click(OnItemClickListener::onClickedDelete));
            // Video or image download is chosen at click time from the row's media.
            mBtnDownload.setOnClickListener(v -> click(isVideo() ? OnItemClickListener::onClickedDownloadVideo
                    : OnItemClickListener::onClickedDownloadImage));
            // Open passes the video flag along with the position, so the listener knows which kind
            // of file to open.
            mBtnDownloadDone.setOnClickListener(v -> {
                if (mListener != null) mListener.onClickedOpenDownloadedFile(isVideo(), getLayoutPosition());
            });
        }

        private boolean isVideo() {
            int position = getLayoutPosition();
            // The bounds check covers -1 while the row is not laid out and positions past a list
            // that has shrunk; either gives false.
            return position >= 0 && position < mMediaList.size() && mMediaList.get(position).getInstaMedia().isVideo();
        }

        /**
         * Calls the given OnItemClickListener method with the position, or nothing while the
         * listener is released.
         */
        private void click(PositionClick action) {
            if (mListener != null) action.on(mListener, getLayoutPosition());
        }

        void bind(HistoryData row) {
            IG_4_ShortcodeMedia media = row.getInstaMedia();
            // A missing owner or username shows an empty name.
            String username = media.getOwner() == null ? null : media.getOwner().getUsername();
            mUserName.setText(username == null ? "" : username);
            // The default icon is set first, so a recycled holder does not keep the previous row's
            // picture when this row has no profile picture URL.
            mIcon.setImageResource(R.drawable.ic_igetter_orange);
            if (media.getOwner() != null && media.getOwner().getProfilePicUrl() != null) {
                Picasso.with(mIcon.getContext()).load(media.getOwner().getProfilePicUrl())
                        .placeholder(R.drawable.ic_igetter_orange).error(R.drawable.ic_notification_igetter).into(mIcon);
            }
            // Cleared for the same reason: a recycled holder would otherwise show the previous
            // row's image, and rows without an image URL stay blank.
            mImage.setImageDrawable(null);
            if (media.getImageUrl() != null) {
                Picasso.with(mImage.getContext()).load(media.getImageUrl()).into(mImage);
            }
            mIsVideo.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
            // The profile download button shows only on rows that carry a profile user.
            mBtnProfileDownload.setVisibility(row.getProfileUser() != null ? View.VISIBLE : View.GONE);
            bindProgress(row);
        }

        /**
         * A row being saved shows its progress; otherwise a row with a file path shows its open
         * button (which saves again when the file is missing) and any other its save button.
         */
        void bindProgress(HistoryData row) {
            boolean saved = row.getDownloadedPath() != null && !row.getDownloadedPath().isEmpty();
            int progress = row.getDownloadProgress();
            // Both ends are excluded: 0 counts as not started and 100 as finished. For example 45
            // shows the bar, while 100 and -1 fall through to the open or save button.
            boolean inProgress = progress > 0 && progress < 100;
            // For example, a path with progress 100 shows only open, no path with 0 shows only
            // save, and 45 hides both buttons whatever the path.
            mBtnDownloadDone.setVisibility(saved && !inProgress ? View.VISIBLE : View.GONE);
            mBtnDownload.setVisibility(saved || inProgress ? View.GONE : View.VISIBLE);
            mProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
            // A failed row's -1 sets the bar to 0 rather than a negative value; the bar is hidden
            // then in any case.
            mProgressBar.setProgress(Math.max(progress, 0));
        }
    }

    /**
     * Lets each click handler name one listener method taking the list position, passed as a
     * method reference.
     */
    private interface PositionClick {
        void on(OnItemClickListener listener, int position);
    }
}
