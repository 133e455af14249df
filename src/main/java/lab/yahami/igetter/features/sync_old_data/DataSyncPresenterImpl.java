package lab.yahami.igetter.features.sync_old_data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.database.sqlite.DatabaseInteractor;
import lab.yahami.igetter.database.sqlite.Injection;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.FileUtils;

public class DataSyncPresenterImpl implements DataSyncContract.Presenter {

    private static final String TAG = DataSyncPresenterImpl.class.getSimpleName();

    private DataSyncContract.View iView;
    private MediaSkimInteractor iMediaSkimInteractor;
    /**
     * This builds its own MediaSkimInteractorImpl; the database comes from the context of each
     * sync.
     */
    public DataSyncPresenterImpl(DataSyncContract.View view){
        iView = view;
        iMediaSkimInteractor = new MediaSkimInteractorImpl();
    }


    @Override
    public void syncOldData(Context context, String folderName) {
        final DatabaseInteractor iDatabaseInteractor = Injection.provideDatabaseInteractor(context);

        // MediaSkimInteractorImpl calls this listener on its own background thread; the view
        // callbacks are posted to the main thread.
        iMediaSkimInteractor.getFileList(folderName, new MediaSkimInteractor.OnSkimMediaFilesListener() {
            @Override
            public void onGetResult(List<String> filenames) {
                for(String s: filenames){
                    AppLog.i(TAG, s);
                }

                // Each file becomes a fresh media with only the video flag set, stored under its
                // absolute path.
                for(String filename: filenames){

                    IG_4_ShortcodeMedia tempIM = new IG_4_ShortcodeMedia();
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

                // onDestroy nulls iView on the main thread, so the view is checked and called
                // there; a detached view is skipped.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if(iView != null){
                        iView.onDataSyncSuccess();
                    }
                });

            }

            @Override
            public void onGetError(String error) {
                AppLog.e(TAG, error);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if(iView != null){
                        iView.onDataSyncError(error);
                    }
                });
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
