/*
 * Pairs a view with a presenter that syncs files already on disk into the database, then reports
 * either success or an error message back to the view.
 */
package lab.yahami.igetter.features.sync_old_data;

import android.content.Context;

import lab.yahami.igetter.mvp.IBasePresenter;

public interface DataSyncContract {

    interface View {
        void onDataSyncSuccess();
        void onDataSyncError(String message);
    }

    interface Presenter extends IBasePresenter {
        /**
         * folderName is passed unchanged to MediaSkimInteractor.getFileList.
         */
        void syncOldData(Context context, String folderName);
    }
}
