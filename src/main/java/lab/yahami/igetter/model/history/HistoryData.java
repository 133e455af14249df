package lab.yahami.igetter.model.history;

import java.util.HashMap;
import java.util.List;

import lab.yahami.igetter.model.instamodel.InstaMedia;

/**
 * Holds one post's media, URL, saved date and flags, plus download progress and a URL queue.
 */
public class HistoryData {

    private InstaMedia mInstaMedia;
    private String mPostUrl;
    private long mSavedDate;
    private boolean mIsVideo;
    private boolean mIsBookmarked;
    private String mDownloadedPath;

    /**
     * Progress starts at 0. No range is enforced; callers pass whatever they track.
     */
    private int mDownloadProgress = 0;
    /**
     * Stays null until setUrlQueueList is called, so getUrlQueueList may return null.
     */
    private List<HashMap<String, Object>> mUrlQueueList = null;

    public HistoryData() {
    }

    /**
     * This constructor leaves the saved date at 0, both flags false and the downloaded path null.
     */
    public HistoryData(String currentUrl, InstaMedia media) {
        mPostUrl = currentUrl;
        mInstaMedia = media;
    }

    /**
     * Every field except progress and the queue list is set here.
     */
    public HistoryData(InstaMedia media, String postUrl, long savedDate, boolean isVideo, boolean isBookmarked, String downloadedPath) {
        mInstaMedia = media;
        mPostUrl = postUrl;
        mSavedDate = savedDate;
        mIsVideo = isVideo;
        mIsBookmarked = isBookmarked;
        mDownloadedPath = downloadedPath;
    }

    public void setUrlQueueList(List<HashMap<String, Object>> urls){
        mUrlQueueList = urls;
    }

    public List<HashMap<String, Object>> getUrlQueueList(){
        return mUrlQueueList;
    }

    public InstaMedia getInstaMedia() {
        return mInstaMedia;
    }

    public void setInstaMedia(InstaMedia data) {
        mInstaMedia = data;
    }

    public String getPostUrl() {
        return mPostUrl;
    }

    public void setPostUrl(String mPostUrl) {
        this.mPostUrl = mPostUrl;
    }

    public long getSavedDate() {
        return mSavedDate;
    }

    public void setSavedDate(long mSavedDate) {
        this.mSavedDate = mSavedDate;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public void setIsVideo(boolean mIsVideo) {
        this.mIsVideo = mIsVideo;
    }

    public boolean isIsBookmarked() {
        return mIsBookmarked;
    }

    public void setIsBookmarked(boolean mIsBookmarked) {
        this.mIsBookmarked = mIsBookmarked;
    }

    public String getDownloadedPath() {
        return mDownloadedPath;
    }

    public void setDownloadedPath(String mDownloadedPath) {
        this.mDownloadedPath = mDownloadedPath;
    }


    public void setDownloadProgress(int progress){
        mDownloadProgress = progress;
    }

    public int getDownloadProgress(){
        return mDownloadProgress;
    }
}
