/*
 * Callbacks the download page gets while images, profile pictures and videos are saved, and the
 * presenter calls that start image saves.
 */
package lab.yahami.igetter.mvp.download;

import lab.yahami.igetter.database.model.data.SavingObject;
import lab.yahami.igetter.mvp.IBasePresenter;

/**
 * The download page saving images, profile pictures and videos. The view is called on the main
 * thread.
 */
public interface DownloadContract {

    /**
     * Each saved kind has its own done and error pair. The error method carries the SavingObject
     * that failed and a message.
     */
    interface View {
        void inProgressSavingImage();

        void inProgressSavingVideo();

        void onSavingImageError(SavingObject savingObject, String message);

        void onSavingImageDone(SavingObject savingObject);

        void onSavingProfileDone(SavingObject savingObject);

        void onSavingProfileError(SavingObject savingObject, String message);

        void onSavingVideoError(SavingObject savingObject, String message);

        void onUpdatingSavingVideo(String downloadUrl, int progress, int total);

        void onSavingVideoDone(SavingObject savingObject);
    }

    /**
     * Only image saves start here; video saves have no presenter method.
     */
    interface Presenter extends IBasePresenter {
        void saveImage(SavingObject savingObject);

        void saveImageProfile(SavingObject savingObject);
    }
}
