/*
 * Lists a folder's files on a new background thread and calls the listener on that thread. It
 * calls onGetError when FileUtils.loadFileList returns null, otherwise onGetResult with the list,
 * which may be empty.
 */
package lab.yahami.igetter.features.sync_old_data;

import java.util.List;

import lab.yahami.igetter.utils.FileUtils;

public class MediaSkimInteractorImpl implements MediaSkimInteractor{

    @Override
    public void getFileList(final String folderPath, final OnSkimMediaFilesListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> fileList = FileUtils.loadFileList(folderPath);
                if(fileList == null){
                    listener.onGetError("Not able to load file list");
                }else{
                    listener.onGetResult(fileList);
                }

            }
        }).start();
    }
}
