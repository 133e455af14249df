/*
 * Forwards storage calls to the DatabaseInteractor from Injection and maps its answers to the
 * view. The view is checked before each call, so nothing reaches it after onDestroy. Deleting a
 * download removes its table entry first, and removes its file only once that has succeeded.
 */
package lab.yahami.igetter.mvp.storage;

import android.content.Context;

import java.util.List;

import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.sqlite.DatabaseInteractor;
import lab.yahami.igetter.database.sqlite.Injection;
import lab.yahami.igetter.utils.FileUtils;

/**
 * Reads and writes the table of saved files. A loaded list arrives on the main thread; the other
 * answers come on the calling thread.
 */
public class StoragePresenterImpl implements StorageContract.Presenter {

    private StorageContract.View iView;

    public StoragePresenterImpl(StorageContract.View view) {
        iView = view;
    }

    @Override
    public void loadFullStorage(Context context) {
        // Sent before the query so the view can show loading; the list answer follows later.
        if (iView != null) iView.onLoadingList();
        Injection.provideDatabaseInteractor(context).getDownloadPostList(new DatabaseInteractor.LoadPostsCallback() {
            @Override
            public void onListLoaded(List<HistoryData> postList) {
                if (iView == null) return;
                // An empty table goes to onListLoadedNoData, never to onLoadListSuccess.
                if (postList.isEmpty()) {
                    iView.onListLoadedNoData();
                } else {
                    iView.onLoadListSuccess(postList);
                }
            }

            @Override
            public void onDataNotAvailable(String errno) {
                if (iView != null) iView.onLoadListError(errno);
            }
        });
    }

    @Override
    public void addNewDownload(Context context, HistoryData withPath) {
        // The entry is stored under its post URL, its media and its downloaded path.
        Injection.provideDatabaseInteractor(context).addDownloadPost(withPath.getPostUrl(), withPath.getInstaMedia(),
                withPath.getDownloadedPath(), new DatabaseInteractor.PostCallback() {
                    @Override
                    public void onExecuted(HistoryData added) {
                        // Reports the path from the stored entry, so the view sees what the
                        // database kept.
                        if (iView != null) iView.onAddDownloadSuccess(added.getDownloadedPath(), added);
                    }

                    @Override
                    public void onError(String errno) {
                        if (iView != null) iView.onAddDownloadError(errno);
                    }
                });
    }

    /**
     * Removes the entry, then its file.
     */
    @Override
    public void deleteDownload(Context context, String savedPath) {
        Injection.provideDatabaseInteractor(context).deleteDownloadPost(savedPath, new DatabaseInteractor.DeleteCallback() {
            @Override
            public void onExecuted(String path) {
                // The file goes only after the entry is gone, so on a database error the file
                // stays on disk. The file is still deleted when the callback comes after
                // onDestroy; only the view call is skipped.
                FileUtils.delete(path);
                if (iView != null) iView.onDeleteDownloadSuccess(path);
            }

            @Override
            public void onError(String errno) {
                if (iView != null) iView.onDeleteDownloadError(errno);
            }
        });
    }

    @Override
    public void onDestroy() {
        iView = null;
    }
}
