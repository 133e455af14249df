package lab.yahami.downloader.manager;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import lab.yahami.downloader.database.sqlite.DatabaseExecutor;
import lab.yahami.downloader.model.DownloadFile;
import lab.yahami.downloader.service.threads.DownloadFileService;

/**
 * Queues files in the downloader's table and starts the service that downloads them.
 */
public class DownloadFileManager {

    private static DownloadFileManager instance;

    private final Context mContext;
    private final DatabaseExecutor mDatabaseExecutor;

    private DownloadFileManager(Context context) {
        mContext = context.getApplicationContext();
        mDatabaseExecutor = new DatabaseExecutor(mContext);
    }

    public static synchronized DownloadFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadFileManager(context);
        }
        return instance;
    }

    /**
     * Queues the file, replacing an earlier entry of the same URL; the service finds it there.
     * The file's folder is made here, as the download writes straight into it.
     */
    public boolean addDownloadToList(DownloadFile file) {
        new File(file.getAbsolutePath()).getParentFile().mkdirs();
        file.setDownloadStatus(DownloadFile.STATUS_WAITING);
        return mDatabaseExecutor.insertFile(file);
    }

    public void startDownloadService(String url) {
        mContext.startService(new Intent(mContext, DownloadFileService.class)
                .putExtra(DownloadFileService.VIDEO_URL, url));
    }
}
