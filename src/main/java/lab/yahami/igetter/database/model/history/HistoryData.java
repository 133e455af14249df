/*
 * Mutable holder for one saved post: the parsed media, its post URL, save time, video and bookmark
 * flags, downloaded file path and profile user, plus a download progress value and a list of
 * queued URL maps. It has no logic of its own. Callers fill it through one of three constructors
 * and the setters, and read it back through the getters.
 */
package lab.yahami.igetter.database.model.history;

import java.util.HashMap;
import java.util.List;

import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.database.model.profile_model.User;

public class HistoryData {

    private IG_4_ShortcodeMedia mInstaMedia;
    private String mPostUrl;
    private long mSavedDate;
    private boolean mIsVideo;
    private boolean mIsBookmarked;
    private String mDownloadedPath;
    private User mProfileUser;

    private int mDownloadProgress = 0;
    /**
     * Stays null until setUrlQueueList is called, so getUrlQueueList returns null rather than an
     * empty list before then.
     */
    private List<HashMap<String, Object>> mUrlQueueList = null;

    public HistoryData() {
    }

    /**
     * Leaves the save time at 0, both flags false, and the downloaded path and profile user null.
     */
    public HistoryData(String currentUrl, IG_4_ShortcodeMedia media) {
        mPostUrl = currentUrl;
        mInstaMedia = media;
    }

    /**
     * The profile user is not set here; it stays null until setProfileUser is called.
     */
    public HistoryData(IG_4_ShortcodeMedia media, String postUrl, long savedDate, boolean isVideo, boolean isBookmarked, String downloadedPath) {
        mInstaMedia = media;
        mPostUrl = postUrl;
        mSavedDate = savedDate;
        mIsVideo = isVideo;
        mIsBookmarked = isBookmarked;
        mDownloadedPath = downloadedPath;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show through getUrlQueueList.
     */
    public void setUrlQueueList(List<HashMap<String, Object>> urls){
        mUrlQueueList = urls;
    }

    public List<HashMap<String, Object>> getUrlQueueList(){
        return mUrlQueueList;
    }

    public IG_4_ShortcodeMedia getInstaMedia() {
        return mInstaMedia;
    }

    public void setInstaMedia(IG_4_ShortcodeMedia data) {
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

    /**
     * Returns this so the call can be chained, unlike the other setters, which return void.
     */
    public HistoryData setDownloadedPath(String mDownloadedPath) {
        this.mDownloadedPath = mDownloadedPath;
        return this;
    }

    public User getProfileUser() {
        return mProfileUser;
    }

    public void setProfileUser(User user) {
        mProfileUser = user;
    }


    public void setDownloadProgress(int progress){
        mDownloadProgress = progress;
    }

    public int getDownloadProgress(){
        return mDownloadProgress;
    }
}
