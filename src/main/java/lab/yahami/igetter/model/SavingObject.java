/*
 * Holds what one save of a media item needs: its index in a list, whether it is an image, the URL
 * to download, the saved path, folder and file name, and the HistoryData being saved. Setters
 * return the object, so calls can be chained.
 */
package lab.yahami.igetter.model;

import lab.yahami.igetter.model.history.HistoryData;

public class SavingObject {
    /**
     * -1 when built with the no-argument constructor.
     */
    private int mIndexInList;
    private boolean mIsImage;
    private String mDownloadUrl;
    private String mSavedPath;
    private String mFolderPath;
    private String mFileNameWithExt;
    private HistoryData mCurrentSavingMedia;

    /**
     * Picks the download URL from the media: the image URL when isImage is true, else the video
     * URL. savingMedia and its media must be non-null.
     */
    public SavingObject(int indexInList, boolean isImage, String savedPath, String folderPath, String fileNameWithExt, HistoryData savingMedia) {
        mIndexInList = indexInList;
        mIsImage = isImage;
        mDownloadUrl = isImage ? savingMedia.getInstaMedia().getImageUrl() : savingMedia.getInstaMedia().getVideoUrl();
        mSavedPath = savedPath;
        mFolderPath = folderPath;
        mFileNameWithExt = fileNameWithExt;
        mCurrentSavingMedia = savingMedia;
    }

    /**
     * Fills every field with -1, true, empty strings or null, to be set later through the chained
     * setters.
     */
    public SavingObject() {
        mIndexInList = -1;
        mIsImage = true;
        mDownloadUrl = "";
        mSavedPath = "";
        mFolderPath = "";
        mFileNameWithExt = "";
        mCurrentSavingMedia = null;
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

    public SavingObject setIsImage(boolean mIsImage) {
        this.mIsImage = mIsImage;
        return this;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * setIsImage does not recompute this URL, so set it here to match any later change of type.
     */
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
