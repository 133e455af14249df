/*
 * Lists the files of a folder asynchronously and hands either the file names or an error text to a
 * listener.
 */
package lab.yahami.igetter.features.sync_old_data;

import java.util.List;

public interface MediaSkimInteractor {

    /**
     * MediaSkimInteractorImpl calls these from a background thread.
     */
    interface OnSkimMediaFilesListener{
        void onGetResult(List<String> filenames);
        void onGetError(String error);
    }

    void getFileList(String folderPath, OnSkimMediaFilesListener listener);
}
