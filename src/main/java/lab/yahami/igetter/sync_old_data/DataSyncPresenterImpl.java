package lab.yahami.igetter.sync_old_data;

import java.util.List;

import lab.yahami.igetter.model.database.DatabaseInteractor;
import lab.yahami.igetter.model.database.DatabaseInteractorImpl;
import lab.yahami.igetter.model.instamodel.InstaMedia;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.FileUtils;

public class DataSyncPresenterImpl implements DataSyncContract.Presenter {

    private static final String TAG = DataSyncPresenterImpl.class.getSimpleName();

    private DataSyncContract.View iView;
    private MediaSkimInteractor iMediaSkimInteractor;
    private DatabaseInteractor iDatabaseInteractor;

    /**
     * This takes a concrete DatabaseInteractorImpl and builds its own MediaSkimInteractorImpl.
     */
    public DataSyncPresenterImpl(DataSyncContract.View view, DatabaseInteractorImpl databaseInteractor){
        iView = view;
        iMediaSkimInteractor = new MediaSkimInteractorImpl();
        iDatabaseInteractor = databaseInteractor;
    }


    @Override
    public void syncOldData(String folderName) {

        // MediaSkimInteractorImpl calls this listener on its own background thread, so the view
        // callbacks arrive off the main thread.
        iMediaSkimInteractor.getFileList(folderName, new MediaSkimInteractor.OnSkimMediaFilesListener() {
            @Override
            public void onGetResult(List<String> filenames) {
                for(String s: filenames){
                    AppLog.i(TAG, s);
                }

                // Each file becomes a fresh InstaMedia with only the video flag set, stored under
                // its absolute path.
                for(String filename: filenames){

                    InstaMedia tempIM = new InstaMedia();
                    try {
                        // Any failure while reading the type, including a null MIME type, marks
                        // the file as not video.
                        tempIM.setIsVideoManually(FileUtils.getMimeType(filename).contains("video"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        tempIM.setIsVideoManually(false);
                    }

                    iDatabaseInteractor.addSyncToDownloadPost(tempIM, FileUtils.getAbsolutePath(filename));
                }

                // onDestroy nulls iView. This check skips the callback for a detached view.
                if(iView != null){
                    iView.onDataSyncSuccess();
                }

            }

            @Override
            public void onGetError(String error) {
                AppLog.e(TAG, error);
                if(iView != null){
                    iView.onDataSyncError(error);
                }
            }
        });

    }


    /**
     * Drops the view reference only. A skim already running still writes to the database.
     */
    @Override
    public void onDestroy() {
        iView = null;
    }
}
