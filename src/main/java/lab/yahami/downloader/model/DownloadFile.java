/*
 * Holds one download's record in the shape DatabaseExecutor stores it. The URLs, paths, name and
 * created text are fixed at construction, while percent and status change as the download runs and
 * are written back by URL.
 */
package lab.yahami.downloader.model;

/**
 * One file to download: where from, where to, and how far it got. Status: 0 waiting or paused,
 * 2 running, 1 done, -1 failed.
 */
public class DownloadFile {

    /**
     * The codes are not in progress order, because done is 1 and running is 2, so compare with
     * these constants, not with less-than or greater-than.
     */
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_RUNNING = 2;

    private final String mUrl;
    private final String mAbsolutePath;
    private final String mFileName;
    private final String mOriginalUrl;
    private final String mCachePath;
    private final String mCreatedTime;
    /**
     * The percent written to the table; marking a row done sets that column to 100 without going
     * through this field.
     */
    private int mPercent;
    /**
     * The constructor takes no status, so rows read back from the table get theirs through
     * setDownloadStatus after construction.
     */
    private int mDownloadStatus = STATUS_WAITING;

    public DownloadFile(String url, String absolutePath, String fileName, String originalUrl,
                        String cachePath, int percent, String createdTime) {
        mUrl = url;
        mAbsolutePath = absolutePath;
        mFileName = fileName;
        mOriginalUrl = originalUrl;
        mCachePath = cachePath;
        mPercent = percent;
        mCreatedTime = createdTime;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        mPercent = percent;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }
}
