/*
 * Carries what is needed to save one media item: its position in a list, whether it is an image or
 * a video, the URL to fetch it from, the folder, path and file name to store it under, and the
 * HistoryData it came from. Each setter returns the same object, so calls can be chained.
 */
package lab.yahami.igetter.database.model.data;

import lab.yahami.igetter.database.model.history.HistoryData;

public class SavingObject {
    private int mIndexInList;
    private boolean mIsImage;               // image or video
    private String mDownloadUrl;
    private String mSavedPath;
    private String mFolderPath;
    private String mFileNameWithExt;
    private HistoryData mCurrentSavingMedia;

    public SavingObject(int indexInList,
                        boolean isImage,
                        String savedPath,
                        String folderPath,
                        String fileNameWithExt,
                        HistoryData currentSavingMedia) {
        this.mIndexInList = indexInList;
        this.mIsImage = isImage;
        // The download URL is taken from the media once, here: the image URL when isImage is true,
        // otherwise the video URL. currentSavingMedia and its getInstaMedia() result must not be
        // null, or this line throws a NullPointerException.
        this.mDownloadUrl = isImage ? currentSavingMedia.getInstaMedia().getImageUrl()
                                    : currentSavingMedia.getInstaMedia().getVideoUrl();
        this.mSavedPath = savedPath;
        this.mFolderPath = folderPath;
        this.mFileNameWithExt = fileNameWithExt;
        this.mCurrentSavingMedia = currentSavingMedia;
    }

    public SavingObject() {
        // The no-argument constructor fills in placeholders: index -1, empty strings and no media.
        // This leaves an object for the chained setters to fill in.
        this.mIndexInList = -1;
        this.mIsImage = true;               // image or video
        this.mDownloadUrl = "";
        this.mSavedPath = "";
        this.mFolderPath = "";
        this.mFileNameWithExt = "";
        this.mCurrentSavingMedia = null;
    }

    public int getIndexInList() {
        return mIndexInList;
    }

    public SavingObject setIndexInList(int mIndexInList) {
        this.mIndexInList = mIndexInList;
        return this;
    }

    public boolean ismIsImage() {
        return mIsImage;
    }

    /**
     * Changing the flag does not recompute mDownloadUrl. The URL picked by the constructor stays
     * until setDownloadUrl is called.
     */
    public SavingObject setIsImage(boolean mIsImage) {
        this.mIsImage = mIsImage;
        return this;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public SavingObject setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
        return this;
    }

    public String getSavedPath() {
        return mSavedPath;
    }

    public SavingObject setSavedPath(String mSavedPath) {
        this.mSavedPath = mSavedPath;
        return this;
    }

    public HistoryData getCurrentSavingMedia() {
        return mCurrentSavingMedia;
    }

    /**
     * Replacing the media leaves mDownloadUrl and mIsImage as they were. They are not derived
     * again from the new HistoryData.
     */
    public SavingObject setCurrentSavingMedia(HistoryData mCurrentSavingMedia) {
        this.mCurrentSavingMedia = mCurrentSavingMedia;
        return this;
    }

    public String getFileNameWithExt() {
        return mFileNameWithExt;
    }

    public SavingObject setFileNameWithExt(String mFileNameWithExt) {
        this.mFileNameWithExt = mFileNameWithExt;
        return this;
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    public SavingObject setFolderPath(String mFolderPath) {
        this.mFolderPath = mFolderPath;
        return this;
    }
}
