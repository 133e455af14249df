/*
 * Offers two forms for images, an RxJava Single and a callback, and for videos a callback that
 * also reports progress.
 */
package lab.yahami.igetter.mvp.download;

import io.reactivex.Single;

import lab.yahami.igetter.database.model.data.SavingObject;
import lab.yahami.igetter.mvp.ICallback;

/**
 * Saves the media a SavingObject describes.
 */
public interface DownloadInteractor {
    Single<SavingObject> downloadImage(SavingObject savingObject);

    void downloadImage(SavingObject savingObject, ICallback callback);

    void downloadVideo(SavingObject savingObject, IVideoCallback<SavingObject> callback);
}
