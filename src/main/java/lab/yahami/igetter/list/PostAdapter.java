/*
 * Drives the download screen's RecyclerView with three kinds of rows chosen by position: row 0 is
 * a URL input with an optional queue spinner, row 2 is an ad banner, and every other row is a post
 * card for one HistoryData. Each row type has its own holder that finds its views and wires clicks
 * in its constructor, while onBindViewHolder fills it from the entry at the same index, so the
 * list needs entries at index 0 and 2 for those rows too. Clicks and spinner picks go to one
 * OnItemClickListener in a static field shared by all instances; the post card plays and pauses
 * video itself. The ad holder reuses one static AdRequest.Builder and keeps its container
 * collapsed until an ad loads.
 */
package lab.yahami.igetter.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lab.yahami.igetter.R;
import lab.yahami.igetter.model.history.HistoryData;
import lab.yahami.igetter.model.instamodel.InstaMedia;
import lab.yahami.igetter.progresswheel.ProgressWheel;
import lab.yahami.igetter.utils.AnimUtils;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Configs;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = PostAdapter.class.getSimpleName();
    /**
     * Static so the static holders can call it; null until setOnItemClickListener runs, and clicks
     * are ignored while it is.
     */
    private static OnItemClickListener listener;
    private static final int TYPE_DESCRIPTION = 0;
    private static final int TYPE_POST = 1;
    private static final int TYPE_ADS = 2;

    private List<HistoryData> mMediaList;
    /**
     * Created by the first ad holder and reused by every later one, across adapter instances.
     */
    private static AdRequest.Builder adRequest;

    @Override
    public int getItemViewType(int position) {
        // Types come from position, not data: with five entries the types are 0, 1, 2, 1, 1, so
        // the entry at index 2 is never bound as a post.
        if (position == 0) {
            return TYPE_DESCRIPTION;
        } else if (position == 2) {
            return TYPE_ADS;
        }
        return TYPE_POST;
    }

    public PostAdapter(List<HistoryData> datas) {
        mMediaList = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder;

        // Each branch inflates with attachToRoot false, leaving the RecyclerView to add the row.
        if (viewType == TYPE_DESCRIPTION) {
            viewHolder = new UrlViewHolder(inflater.inflate(R.layout.download_url_layout, parent, false));
        } else if (viewType == TYPE_ADS) {
            viewHolder = new AdmobViewHolder(inflater.inflate(R.layout.admob_banner_in_download, parent, false));
        } else {
            viewHolder = new PostViewHolder(inflater.inflate(R.layout.cardview_download, parent, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own type is used, which matches getItemViewType for this position.
        switch (holder.getItemViewType()) {
            case TYPE_DESCRIPTION:
                UrlViewHolder urlHolder = (UrlViewHolder) holder;
                String url = mMediaList.get(position).getPostUrl();
                // A null URL clears the field instead of showing the text null; otherwise leading
                // and trailing spaces are dropped.
                urlHolder.mInputUrl.setText(url == null ? "" : url.trim());

                List<HashMap<String, Object>> urls = mMediaList.get(position).getUrlQueueList();
                // A missing or empty queue hides the whole queue row; the spinner gets a new
                // adapter only when there are entries, so it keeps its old one while hidden.
                if (urls == null || urls.size() == 0) {

                    urlHolder.mLayoutQueue.setVisibility(View.GONE);
                } else {

                    urlHolder.mLayoutQueue.setVisibility(View.VISIBLE);

                    // Each queue map supplies the Url and Checked keys for the text and icon ids;
                    // CustomSpinnerAdapter overrides both views and reads those keys itself.
                    CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(urlHolder.mLayoutQueue.getContext(), urls, R.layout.spinner_row,
                            new String[]{"Url", "Checked"}, new int[]{R.id.spinner_textview, R.id.spinner_icon});

                    urlHolder.mSpinnerQueue.setAdapter(adapter);
                }
                break;

            case TYPE_ADS:
                // The ad holder loads its ad in its constructor, so there is nothing to bind.
                break;

            default:
                // Any exception while binding a post is printed and the remaining steps for that
                // row are skipped, leaving the holder with whatever was set before the throw.
                try {
                    InstaMedia instaMedia = mMediaList.get(position).getInstaMedia();
                    PostViewHolder postHolder = (PostViewHolder) holder;

                    GestureImageView mImage = postHolder.mImage;
                    VideoView mVideo = postHolder.mVideo;
                    CircularImageView mIcon = postHolder.mIcon;

                    // Without an owner the name and icon are left as they were on this holder.
                    if (instaMedia.getOwner() != null) {
                        String name = instaMedia.getOwner().getFullname();
                        // A null or empty full name falls back to the username.
                        if (name == null || "".equals(name)) {
                            name = instaMedia.getOwner().getUsername();
                        }
                        postHolder.mUserName.setText(name);

                        Picasso.with(mIcon.getContext())
                                .load(instaMedia.getOwner().getProfilePicUrl())
                                .placeholder(R.drawable.ic_insta_icon)
                                .error(R.drawable.ic_insta_icon)
                                .into(mIcon);
                    }

                    // Playing a video hides the image; a recycled holder shows it again.
                    mImage.setVisibility(View.VISIBLE);
                    // Without an image URL the view keeps whatever picture it held.
                    if (instaMedia.getImageUrl() != null) {

                        Picasso.with(mImage.getContext())
                                .load(instaMedia.getImageUrl())
                                .error(R.drawable.ic_insta_orange)
                                .into(mImage);
                    }


                    // For a video the play button and video view are shown and the URI is set, but
                    // playback waits for a tap; these two visibilities are what the download and
                    // open-file handlers test to tell video from image.
                    if (instaMedia.isVideo()) {
                        postHolder.mBtnPlay.setVisibility(View.VISIBLE);

                        mVideo.setVideoURI(Uri.parse(instaMedia.getVideoUrl()));
                        mVideo.setVisibility(View.VISIBLE);

                    } else {
                        // A recycled holder may still be playing the video of the row it showed
                        // before, so playback is stopped before the view is hidden.
                        if (mVideo.isPlaying()) {
                            mVideo.stopPlayback();
                        }
                        mVideo.setVisibility(View.GONE);
                        postHolder.mBtnPlay.setVisibility(View.GONE);

                    }

                    // A non-empty downloaded path marks the item done: the download button gives
                    // way to the done button.
                    if (mMediaList.get(position).getDownloadedPath() != null && !"".equals(mMediaList.get(position).getDownloadedPath())) {
                        postHolder.mBtnDownload.setVisibility(View.GONE);
                        postHolder.mBtnDownloadDone.setVisibility(View.VISIBLE);
                    } else {
                        postHolder.mBtnDownload.setVisibility(View.VISIBLE);
                        postHolder.mBtnDownloadDone.setVisibility(View.GONE);
                    }


                    // Progress counts degrees of the wheel: 1 to 359 means a download is running,
                    // 360 or more is finished, 0 or less is idle. For 180 the download button is
                    // hidden, wheel and bar shown and startProgressing gets 180; at 360 both are
                    // hidden and the wheel reset to 0. This runs after the done check, so a
                    // running download hides the download button even with no path set.
                    int progress = mMediaList.get(position).getDownloadProgress();
                    ProgressWheel download = postHolder.mDownloadProgress;
                    if (progress > 0 && progress < 360) {
                        postHolder.mBtnDownload.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        postHolder.mProgressBar.setVisibility(View.VISIBLE);

                        download.startProgressing(progress);

                    } else {
                        if (progress >= 360) {
                            AppLog.i(TAG, "Got it 360 degree");
                        }
                        download.setVisibility(View.GONE);
                        postHolder.mProgressBar.setVisibility(View.GONE);
                        download.setProgress(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }


    /**
     * Holds one post card's views and wires their handlers once; play and pause are handled inside
     * the holder, every other action goes to the listener with getLayoutPosition.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar mProgressBar;
        public ImageView mBtnShare;
        public ImageView mBtnDownloadDone;
        public ImageView mBtnBackPost;
        public ImageView mBtnPlay;
        public ImageView mBtnDownload;
        public GestureImageView mImage;
        public VideoView mVideo;
        public TextView mUserName;
        public CircularImageView mIcon;
        public ProgressWheel mDownloadProgress;


        public PostViewHolder(final View itemView) {

            super(itemView);

            mProgressBar = (ProgressBar) itemView.findViewById(R.id.download_progress_bar);
            // The progress bar and done button start hidden; onBindViewHolder sets both again for
            // each item.
            mProgressBar.setVisibility(View.GONE);
            mBtnShare = (ImageView) itemView.findViewById(R.id.image_action_share);
            mBtnDownloadDone = (ImageView) itemView.findViewById(R.id.image_action_done);
            mBtnDownloadDone.setVisibility(View.GONE);
            mBtnBackPost = (ImageView) itemView.findViewById(R.id.image_action_back_post);
            mBtnPlay = (ImageView) itemView.findViewById(R.id.image_action_play);
            mBtnDownload = (ImageView) itemView.findViewById(R.id.image_action_download);
            mImage = (GestureImageView) itemView.findViewById(R.id.image_to_download);
            mVideo = (VideoView) itemView.findViewById(R.id.video_to_download);
            mUserName = (TextView) itemView.findViewById(R.id.text_user_name);
            mIcon = (CircularImageView) itemView.findViewById(R.id.icon_profile);
            mDownloadProgress = (ProgressWheel) itemView.findViewById(R.id.download_progress_wheel);
            mDownloadProgress.setProgress(0);


            mBtnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Video is judged from the views bound for the item, not from the data:
                        // either the play button or the video view being visible picks the video
                        // download.
                        if ((mBtnPlay.getVisibility() == View.VISIBLE) || mVideo.getVisibility() == View.VISIBLE) {
                            listener.onClickedDownloadVideo(getLayoutPosition());

                        } else {

                            listener.onClickedDownloadImage(getLayoutPosition());
                        }
                    }
                }
            });


            mBtnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the still image, which only the next bind shows again, then toggles
                    // playback, with the play button shown only while paused.
                    mImage.setVisibility(View.GONE);

                    if (mVideo.isPlaying()) {
                        mVideo.pause();
                        mBtnPlay.setVisibility(View.VISIBLE);
                    } else {
                        mVideo.start();
                        mBtnPlay.setVisibility(View.GONE);
                    }

                }
            });


            mVideo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mImage.setVisibility(View.GONE);

                    // Touches toggle playback only once the play button is hidden, that is after
                    // playback was started with it; before that a touch only hides the image.
                    if (mBtnPlay.getVisibility() != View.VISIBLE) {

                        if (mVideo.isPlaying()) {
                            mVideo.pause();
                            mBtnPlay.setVisibility(View.VISIBLE);
                        } else {
                            mVideo.start();
                            mBtnPlay.setVisibility(View.GONE);
                        }
                    }

                    // Returning false leaves the event unconsumed, so the video view's own touch
                    // handling still runs.
                    return false;
                }
            });


            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickedIconProfile(getLayoutPosition());
                    }
                }
            });

            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickedIconProfile(getLayoutPosition());
                    }
                }
            });


            mBtnBackPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickedBackPost(getLayoutPosition());
                    }
                }
            });


            mBtnDownloadDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The first argument tells the listener whether to open the file as a
                        // video, by the same visibility test as the download button.
                        listener.onClickedOpenDownloadedFile((mBtnPlay.getVisibility() == View.VISIBLE) || mVideo.getVisibility() == View.VISIBLE, getLayoutPosition());
                    }
                }
            });

            mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickedShare(getLayoutPosition());
                    }
                }
            });
        }


    }

    /**
     * Holder for row 0: the URL field, the search button, and the URL queue spinner with its clear
     * button.
     */
    public static class UrlViewHolder extends RecyclerView.ViewHolder {

        private EditText mInputUrl;
        private FloatingActionButton mBtnSearch;
        private LinearLayout mLayoutQueue;
        private Spinner mSpinnerQueue;
        private Button mBtnClearQueue;

        public UrlViewHolder(View itemView) {
            super(itemView);

            mInputUrl = (EditText) itemView.findViewById(R.id.edit_text_url);
            mBtnSearch = (FloatingActionButton) itemView.findViewById(R.id.fab_fetch_url);

            mBtnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // Passes the EditText itself, so the listener reads the current text at
                        // click time.
                        listener.onClickedSearchButton(mInputUrl);
                    }
                }
            });

            mLayoutQueue = (LinearLayout) itemView.findViewById(R.id.layoutUrlQueue);
            mSpinnerQueue = (Spinner) itemView.findViewById(R.id.spinnerUrlQueue);
            mSpinnerQueue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int id, long l) {
                    // The third parameter is the selected position; position 0 is the header row,
                    // so picking it, which the spinner also reports when it first lays out its
                    // adapter, does nothing.
                    if (id != 0 && listener != null) {
                        CustomSpinnerAdapter urlList = (CustomSpinnerAdapter) mSpinnerQueue.getAdapter();
                        // Hands over the full queue list, the selected map and its position.
                        listener.onSelectFromQueueList(
                                (List<HashMap<String, Object>>) urlList.getData(), (HashMap<String, Object>) mSpinnerQueue.getSelectedItem(), id);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
// do nothing yet
                }
            });

            itemView.findViewById(R.id.buttonClearQueue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelectClearQueueList();
                    }
                }
            });
        }
    }


    /**
     * Holder for row 2: builds an AdView in code, adds it to the container and starts loading
     * during construction, so each new holder issues its own ad request.
     */
    public static class AdmobViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mContainer;
        public AdView mAdView;

        public AdmobViewHolder(View view) {
            super(view);

            mContainer = (LinearLayout) view.findViewById(R.id.container);

            // The container is collapsed to 0 by 0 before any ad exists, so the row takes no space
            // until onAdLoaded expands it.
            setVisibility(false, mContainer);

            mAdView = new AdView(mContainer.getContext());
            // nextInt(5) yields 0 to 4; 1 and 2 pick the medium rectangle, so that size is chosen
            // about 2 times in 5 and the large banner 3 times in 5. Size and unit id are both set
            // before loadAd, as the ads library requires.
            switch (new Random().nextInt(5)) {
                case 1:
                case 2:
                    mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    mAdView.setAdUnitId(Configs.ADMOB_BANNER_FRAGMENT_DOWNLOAD_MEDIUM_RECTANGLE[1]);
                    break;
                default:
                    mAdView.setAdSize(AdSize.LARGE_BANNER);
                    mAdView.setAdUnitId(Configs.ADMOB_BANNER_FRAGMENT_DOWNLOAD_LARGE_BANNER[1]);
                    break;
            }

            mContainer.addView(mAdView);

            // Test devices are added only when the shared builder is first created; later holders
            // build a new request from the same builder.
            if (adRequest == null) {
                AppLog.i(TAG, "Ads item load new request");

                adRequest = new AdRequest.Builder();
                // Add a test device to show Test Ads
                adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

                for (String deviceId : Configs.TEST_DEVICES) {
                    adRequest.addTestDevice(deviceId);
                }
            } else {
                AppLog.i(TAG, "Ads item use old request instance");
            }

            mAdView.loadAd(adRequest.build());

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    AppLog.i(TAG, "onAdFailedToLoad error = " + error);
                    // A failed load keeps, or brings back, the collapsed 0 by 0 state.
                    setVisibility(false, mContainer);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppLog.i(TAG, "onAdLoaded");
                    setVisibility(true, mContainer);
                }
            });
        }

        /**
         * Shows or collapses a row container; the cast holds only when the container is the row's
         * root view laid out by the RecyclerView. Collapsing sets GONE and a 0 size, showing
         * restores WRAP_CONTENT height and MATCH_PARENT width and fades in; both paths apply the
         * params at the end.
         */
        public void setVisibility(boolean visibility, LinearLayout view) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (visibility) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                AnimUtils.showAnimationFadeIn(view);
                AppLog.i(TAG, "is now visible");
            } else {
                AppLog.i(TAG, "is now gone");
                view.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }

            view.setLayoutParams(param);
        }
    }


    /**
     * Callbacks for every row type; positions come from getLayoutPosition, and holders call only
     * when a listener has been set.
     */
    public interface OnItemClickListener {
        public void onSelectClearQueueList();

        public void onSelectFromQueueList(List<HashMap<String, Object>> list, HashMap<String, Object> item, int position);

        public void onClickedSearchButton(EditText view);

        public void onClickedDownloadImage(int position);

        public void onClickedDownloadVideo(int position);

        public void onClickedBackPost(int position);

        public void onClickedOpenDownloadedFile(boolean isVideo, int position);

        public void onClickedIconProfile(int position);

        public void onClickedShare(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Writes the static field, so the newest listener serves all adapter instances.
        PostAdapter.listener = listener;
    }

    /**
     * SimpleAdapter for the queue spinner, whose row 0 is a header: the closed spinner always
     * shows a summary line, and the drop-down lists each URL with an icon.
     */
    class CustomSpinnerAdapter extends SimpleAdapter {
        LayoutInflater mInflater;
        private List<? extends Map<String, ?>> data;

        public CustomSpinnerAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                                    int[] to) {
            super(context, data, resource, from, to);
            // Kept so getData can hand the listener the same list the spinner shows.
            this.data = data;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated with a null parent, so the row layout's root layout parameters are not
                // applied.
                convertView = mInflater.inflate(R.layout.spinner_row, null);
            }

            String text = "";
            // Counts the entries after the header. Example: 4 maps give 3 and the text names 3; 0,
            // 1 or 2 maps give the text without a count.
            int size = data.size() == 0 ? 0 : (data.size() - 1);
            if (size <= 1) {
                text = "Choose url from queue";
            } else {
                text = String.format("Choose url from %d in queue", size);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.spinner_textview);
            tv.setText(text);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(tv.getResources().getColor(R.color.white));

            ImageView image = (ImageView) convertView.findViewById(R.id.spinner_icon);
            image.setBackgroundResource(R.drawable.ic_insta_orange);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_row, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.spinner_textview);
            // Each map, the header included, must hold a String under Url.
            tv.setText((String) data.get(position).get("Url"));

            tv.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
            // Row 0 gets resource id 0, which clears the icon background; other rows must hold a
            // Boolean under Checked, true showing the done icon and false the orange one.
            int icon = position == 0 ? position : ((Boolean) data.get(position).get("Checked")).booleanValue() ? R.drawable.ic_action_done
                    : R.drawable.ic_insta_orange;

            ImageView image = (ImageView) convertView.findViewById(R.id.spinner_icon);
            image.setBackgroundResource(icon);
            return convertView;
        }

        public List<? extends Map<String, ?>> getData() {
            return data;
        }
    }


}
