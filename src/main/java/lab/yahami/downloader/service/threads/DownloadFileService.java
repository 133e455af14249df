/*
 * Runs file downloads as an Android service. A start intent either names a path, file name and URL
 * to start at once, or gives only a URL that is looked up among processing files in the database;
 * a null intent resumes the first queued file. Each download runs a DownloadRunnable on its own
 * thread and is kept in a pool keyed by URL. The runnable reports back through the listener, which
 * removes it from the pool, records its status in the database and posts an
 * OnDownloadProgressUpdateEvent on EventBus. A finished download starts the next queued file, and
 * the service stops itself once the queue is empty.
 */
package lab.yahami.downloader.service.threads;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import lab.yahami.downloader.database.sharepref.DownloadDoneDataInteractor;
import lab.yahami.downloader.database.sqlite.DatabaseExecutor;
import lab.yahami.downloader.model.DownloadFile;
import lab.yahami.downloader.model.OnDownloadProgressUpdateEvent;
import lab.yahami.downloader.service.download.DownloadRunnable;
import lab.yahami.downloader.utils.Utils;
import lab.yahami.utils.LibLog;

import org.greenrobot.eventbus.EventBus;

public class DownloadFileService extends Service {

    /**
     * Intent extra keys read in onStartCommand; all three must be non-empty to start directly,
     * otherwise only the URL is used to find the file in the database.
     */
    public static final String VIDEO_URL = "video_url";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_PATH = "file_path";
    private static final String TAG = DownloadFileService.class.getSimpleName() + " hamitest";

    /**
     * Overwritten by every non-null start intent and by each queued start; mFileName is also the
     * name handed to the notification for events whose source is a URL.
     */
    private String mFilePath, mFileName, mFileUrl;
    private DatabaseExecutor mDatabaseExecutor;
    /**
     * The service itself, used as the Context for database access, network checks and new
     * runnables.
     */
    private Context mContext = this;
    private int mNotifId = 0;

    /**
     * Starts as true, so notification updates are requested until a bound client clears the flag.
     */
    private boolean isServiceInBackground = true;
    /**
     * Read only for the history log line, and replaced by every non-null start intent, so they can
     * become null.
     */
    private String mHistoryFolderCache = "", mHistoryFileName = "",
            mHistoryFilePath = "";
    /**
     * Running downloads keyed by URL, read and changed both by service methods and by listener
     * callbacks, hence the synchronized wrapper. Listener methods compare entries by identity, so
     * a callback from a runnable that was removed or replaced for its URL is ignored.
     */
    private Map<String, DownloadRunnable> mDownloadPoolTasks = Collections
            .synchronizedMap(new WeakHashMap<String, DownloadRunnable>());

    /**
     * Receives the callbacks of every DownloadRunnable; each handler first checks that the caller
     * is still the pooled runnable for its URL before it acts.
     */
    private DownloadRunnableListener mDownloadThreadListener = new DownloadRunnableListener() {

        // True only when this exact runnable object is the entry for its URL, so a cancelled
        // runnable whose URL was started again gets false.
        private boolean checkExistingDownloadRunnableTask(
                DownloadRunnable source) {
            if (mDownloadPoolTasks == null || source == null)
                return false;
            return source == mDownloadPoolTasks.get(source.getUrl());
        }

        // URL-only check for errorDownload, which receives no runnable, so any runnable pooled
        // under that URL matches.
        private boolean checkExistingDownloadRunnableTask(String source) {
            return null != mDownloadPoolTasks ? (null != mDownloadPoolTasks.get(source) ? true : false) : false;
        }

        @Override
        public <T> void updateProcess(T source) {
            DownloadRunnable downloadRunnable = (DownloadRunnable) source;
            if (checkExistingDownloadRunnableTask(downloadRunnable)) {
                sendBroadcastReceiver(0, source);
            } else {
                LibLog.d(TAG, "update task is not found from pool " + downloadRunnable.getUrl());
            }
        }

        @Override
        public <T> void pauseDownload(T source) {
            if (source instanceof DownloadRunnable) {
                DownloadRunnable downloadRunnable = (DownloadRunnable) source;
                if (checkExistingDownloadRunnableTask(downloadRunnable)) {
                    mDownloadPoolTasks.remove(downloadRunnable.getUrl());
                    sendBroadcastReceiver(4,
                            downloadRunnable);
                    LibLog.i(TAG, "just remove a pausing downloadThread");
                } else {
                    LibLog.i(TAG, "A pausing url comes, but searching not found in pool");
                }
                // The query goes through a new DatabaseExecutor, while the update uses the shared
                // one.
                DownloadFile file = new DatabaseExecutor(mContext)
                        .queryAFile(downloadRunnable.getUrl());
                if (file != null) {
                    file.setDownloadStatus(DownloadFile.STATUS_WAITING);
                    LibLog.i(TAG, "percent =" + downloadRunnable.getDownloadPercent());
                    file.setPercent((int) downloadRunnable.getDownloadPercent());
                    getDatabaseExecutor().updateProcessingFile(file);
                }
            }
        }

        @Override
        public void errorDownload(int errorCode, String urlString) {
            // Only a URL still in the pool is handled: its entry is removed, a negative code is
            // posted with the URL and the file is marked failed.
            if (checkExistingDownloadRunnableTask(urlString)) {
                // Maps listener error codes to broadcast codes: no memory to -2, blocked internet
                // to -3, file path to -4, and anything else to -1. Code -3 is also sent when there
                // is no network.
                int code = -1;
                if (errorCode == DownloadRunnable.ERROR_BLOCK_INTERNET) {
                    code = -3;
                } else if (errorCode == DownloadRunnable.ERROR_SD_NO_MEMORY) {
                    code = -2;
                } else if (errorCode == DownloadRunnable.ERROR_FILE_PATH) {
                    code = -4;
                }

                if (null != mDownloadPoolTasks) {
                    mDownloadPoolTasks.remove(urlString);
                }

                sendBroadcastReceiver(code, urlString);

                DownloadFile file = getDatabaseExecutor().queryAFile(urlString);
                if (file != null) {
                    file.setDownloadStatus(DownloadFile.STATUS_FAILED);
                    getDatabaseExecutor().updateProcessingFile(file);
                }
            } else {
                LibLog.d(TAG, "error task is not found from pool " + urlString);
            }
            // Runs whether or not the URL was found in the pool, once no other download is left
            // in it.
            if (mDownloadPoolTasks.isEmpty()) {
                stopSelf();
            }
        }

        @Override
        public <T> void alreadyExisted(T source) {
            finishDownloadFile(source);
        }

        @Override
        public <T> void finishDownload(T source) {
            finishDownloadFile(source);
        }

        // Completes a pooled download: removes it from the pool, posts code 1, records the path in
        // the done list, marks the database row as downloaded and starts the next queued file. The
        // early return skips the stop check because the queue step calls stopSelf itself when no
        // queued file is found.
        private <T> void finishDownloadFile(T source) {
            if (source instanceof DownloadRunnable) {
                DownloadRunnable downloadRunnable = (DownloadRunnable) source;
                if (checkExistingDownloadRunnableTask(downloadRunnable)) {
                    // remove task from DownloadPool
                    mDownloadPoolTasks.remove(downloadRunnable.getUrl());

                    // send broad cast
                    sendBroadcastReceiver(1, downloadRunnable);

                    // insert a downloaded file
                    DownloadDoneDataInteractor.insertDownloadDoneFiles(mContext,
                            downloadRunnable.getFilePath());
                    LibLog.d(TAG, "insertAFileToList OK " + downloadRunnable.getFilePath());

                    // update status to DB
                    getDatabaseExecutor().updateProcessingToDownloaded(
                            downloadRunnable.getUrl(),
                            downloadRunnable.getFilePath());
                    addDownloadHistory(downloadRunnable.getFilePath());

                    // start the next queued file, or stop if none is left
                    findAndStartDownloadFirstFileInQueue();
                    return;
                } else {
                    LibLog.d(TAG, "update task is not found from pool " + downloadRunnable);
                }
            }
            // Reached when the source is not a DownloadRunnable or is no longer the pooled one; the
            // service stays while other downloads are in the pool.
            if (mDownloadPoolTasks.isEmpty()) {
                stopSelf();
            }
        }
    };

    // Binder given to clients
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Class used for the client Binder.
     */
    public class ServiceBinder extends Binder {
        public DownloadFileService getService() {
            // Return this instance of DownloadFileService so clients can call public
            // methods
            return DownloadFileService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LibLog.i(TAG, "onStartCommand service");
        if (intent == null) {
            if (!findAndStartDownloadFirstFileInQueue()) {
                // The queue step found nothing or could not start, and in the empty and no-network
                // cases has already called stopSelf.
                return START_STICKY_COMPATIBILITY;
            }
        } else {
            mFilePath = intent.getStringExtra(FILE_PATH);
            mFileName = intent.getStringExtra(FILE_NAME);
            mFileUrl = intent.getStringExtra(VIDEO_URL);
            mHistoryFolderCache = intent
                    .getStringExtra("DOWNLOAD_FOLDER_CACHE");
            mHistoryFileName = intent
                    .getStringExtra("DOWNLOAD_HISTORY_FILE_NAME");
            mHistoryFilePath = intent
                    .getStringExtra("DOWNLOAD_HISTORY_FILE_PATH");

            if (!validString(mFilePath) || !validString(mFileName)
                    || !validString(mFileUrl)) {
                // Without a URL nothing can be looked up, so the intent is ignored.
                if (!validString(mFileUrl)) {
                    return START_STICKY;
                }
                DownloadFile file = getDatabaseExecutor()
                        .queryAProcessingFile(mFileUrl);
                if (file == null) {
                    LibLog.i(TAG, "no found in DB for start " + mFileUrl);
                    // An unknown URL is reported with code -1 and the service keeps running.
                    sendBroadcastReceiver(-1, mFileUrl);
                    return START_STICKY_COMPATIBILITY;
                }
                // Name and folder come from the stored absolute path; if either comes back empty
                // the service stops.
                mFileName = Utils.getFileName(file.getAbsolutePath());
                String folderPath = Utils.getFolderPath(
                        file.getAbsolutePath(), mFileName);
                if (folderPath.equals("") || mFileName.equals("")) {
                    LibLog.i(TAG, "folderPath: " + folderPath + ", fileName: " + mFileName);
                    stopSelf();
                    return START_STICKY_COMPATIBILITY;
                }
                // if start this file is succeeded, update file status
                if (startDownloadFile(folderPath, mFileName, file.getUrl())) {
                    // Running is written whenever a thread starts. Pause writes waiting, and
                    // error writes failed.
                    file.setDownloadStatus(DownloadFile.STATUS_RUNNING);
                    getDatabaseExecutor().updateProcessingFile(file);
                }
            } else {
                // A direct start writes no running status to the database here.
                startDownloadFile(mFilePath, mFileName, mFileUrl);
            }
        }

        return START_STICKY;
    }

    /**
     * Creates one DatabaseExecutor on first use and reuses it afterwards.
     */
    private DatabaseExecutor getDatabaseExecutor() {
        if (mDatabaseExecutor == null) {
            mDatabaseExecutor = new DatabaseExecutor(mContext);
        }
        return mDatabaseExecutor;
    }

    /**
     * Rejects null and empty strings; a string of spaces still counts as valid.
     */
    private boolean validString(String checker) {
        return null != checker && !checker.equals("");
    }

    /**
     * @return true mean either: now this service is downloading another file
     *         false mean either: not found any file to download now
     */
    private boolean findAndStartDownloadFirstFileInQueue() {
        // Only the first entry of the processing list is used, so the list order decides which
        // file goes next.
        List<DownloadFile> files = getDatabaseExecutor().queryProcessingList();
        if (files == null || files.size() <= 0) {
            LibLog.i(TAG, "no file in queue found to start download");
            // A missing or empty queue ends the service, which is also how the service stops after
            // its last download.
            stopSelf();
            return false;
        }

        LibLog.i(TAG, "files list: " + files.size());
        mFileName = Utils.getFileName(files.get(0).getAbsolutePath());
        String folderPath = Utils.getFolderPath(files.get(0)
                .getAbsolutePath(), mFileName);
        if (folderPath.equals("") || mFileName.equals("")) {
            LibLog.i(TAG, "folderPath: " + folderPath + ", fileName: " + mFileName);
            // The file cannot be saved anywhere, so it fails and the queue goes on without it.
            files.get(0).setDownloadStatus(DownloadFile.STATUS_FAILED);
            getDatabaseExecutor().updateProcessingFile(files.get(0));
            return findAndStartDownloadFirstFileInQueue();
        }
        // On success the file is saved as running; on failure false is returned and its status is
        // left unchanged.
        if (startDownloadFile(folderPath, mFileName, files.get(0).getUrl())) {
            files.get(0).setDownloadStatus(DownloadFile.STATUS_RUNNING);
            getDatabaseExecutor().updateProcessingFile(files.get(0));
        } else {
            return false;
        }

        return true;
    }

    /**
     * @return true if the network is available and the download thread was
     *         started; false otherwise.
     */
    private boolean startDownloadFile(String path, String fileName, String fileUrl) {

        if (!Utils.isNetworkAvailabel(mContext)) {
            sendBroadcastReceiver(-3, fileUrl);
            stopSelf();
            return false;
        } else {
            LibLog.i(TAG, "startDownloadFile: " + fileUrl);
            try {
                // An earlier runnable for this URL is cancelled, so only one thread writes the
                // file. Its later callbacks fail the identity check because the entry is replaced.
                DownloadRunnable earlierRunnable = mDownloadPoolTasks.remove(fileUrl);
                if (earlierRunnable != null) {
                    earlierRunnable.cancelDownload();
                }
                DownloadRunnable downloadRunnable = new DownloadRunnable(
                        mContext, fileUrl, path, fileName,
                        mDownloadThreadListener);
                mDownloadPoolTasks.put(fileUrl, downloadRunnable);
                // start download file
                Thread th = new Thread(downloadRunnable);
                th.start();
                sendBroadcastReceiver(3, fileUrl);
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                sendBroadcastReceiver(-1, fileUrl);
                return false;
            }
        }
    }

    protected void addDownloadHistory(String filePath) {
        LibLog.i(TAG, "addDownloadHistory " +
                String.format("1:%s 2:%s 3:%s",
                        mHistoryFolderCache, mHistoryFileName, mHistoryFilePath));
    }

    /**
     * Wraps the code in an event carrying either the runnable or the URL, depending on the source
     * type. Codes used are 0 progress, 1 done, 3 started, 4 paused, and negatives for errors.
     * While the background flag is set, a notification update is requested first, using mFileName
     * for URL sources.
     */
    public <T> void sendBroadcastReceiver(int code, T source) {
        if (isServiceInBackground()) {
            if (source instanceof DownloadRunnable) {
                updateNotification(code, source);
            } else if (source instanceof String) {
                LibLog.i(TAG, "mFileName: " + mFileName);
                updateNotification(code, mFileName);
            }
        }

        OnDownloadProgressUpdateEvent.Builder builder = new OnDownloadProgressUpdateEvent.Builder()
                .withDownloadStatus(code);
        if (source instanceof DownloadRunnable) {
            builder.withDownloadRunnable((DownloadRunnable) source);
        } else if (source instanceof String) {
            builder.withDownloadUrl((String) source);
        }
        EventBus.getDefault().post(builder.build());
    }

    public <T> void updateNotification(int code, T source) {
        LibLog.d(TAG, "should has been updateNotification code : " + code);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * method for clients
     */
    public void stopDownloadService() {
    }

    /**
     * Cancels the pooled runnable for this URL, saves the file as waiting with its percent cast to
     * int and removes the entry. Unlike pauseDownload, it posts no event and never stops the
     * service.
     */
    public void stopDownloadThreadService(String currentFileUrl) {
        if (null == mDownloadPoolTasks) {
            return;
        }

        DownloadRunnable needCancelDownloadRunnable = mDownloadPoolTasks
                .get(currentFileUrl);

        if (needCancelDownloadRunnable != null) {
            needCancelDownloadRunnable.cancelDownload();
            DownloadFile file = new DatabaseExecutor(mContext)
                    .queryAFile(currentFileUrl);
            if (file != null) {
                file.setDownloadStatus(DownloadFile.STATUS_WAITING);
                LibLog.i(TAG, "percent =" + needCancelDownloadRunnable.getDownloadPercent());
                file.setPercent((int) needCancelDownloadRunnable.getDownloadPercent());
                getDatabaseExecutor().updateProcessingFile(file);
            }

            // Removes by the runnable's own URL, the same key it was stored under in
            // startDownloadFile.
            mDownloadPoolTasks.remove(needCancelDownloadRunnable.getUrl());
            LibLog.i(TAG, "just try to cancel and remove a pausing downloadThread: "
                    + needCancelDownloadRunnable);
        }
        else {
            LibLog.e(TAG, "not found in MAP " + currentFileUrl);
        }
    }

    /**
     * Only decides whether sendBroadcastReceiver requests notification updates; events are posted
     * either way.
     */
    public void setServiceInBackground(boolean isBackground) {
        this.isServiceInBackground = isBackground;
    }

    public boolean isServiceInBackground() {
        return isServiceInBackground;
    }
}
