/*
 * The storage page's view callbacks, and the presenter calls that load, add and delete saved-file
 * entries.
 */
package lab.yahami.igetter.mvp.storage;

import android.content.Context;

import java.util.List;

import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.mvp.IBasePresenter;

/**
 * The storage page and its presenter.
 */
public interface StorageContract {

    interface View {
        void onLoadingList();

        void onLoadListSuccess(List<HistoryData> list);

        void onListLoadedNoData();

        void onLoadListError(String err);

        /**
         * savedPath is the downloaded path of the entry the database returns.
         */
        void onAddDownloadSuccess(String savedPath, HistoryData data);

        void onAddDownloadError(String err);

        /**
         * Sent after both the entry and its file are handled, with the path the database reports.
         */
        void onDeleteDownloadSuccess(String savedPath);

        void onDeleteDownloadError(String err);
    }

    interface Presenter extends IBasePresenter {
        void loadFullStorage(Context context);

        /**
         * The HistoryData carries the downloaded path, which is stored beside its post URL and
         * media.
         */
        void addNewDownload(Context context, HistoryData withPath);

        void deleteDownload(Context context, String savedPath);
    }
}
