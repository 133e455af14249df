/*
 * Starts image saves through a DownloadInteractorImpl built from the given context and routes each
 * result to the view through a main-looper Handler. Subscriptions are kept in one
 * CompositeDisposable so that onDestroy can drop pending ones before it clears the view.
 */
package lab.yahami.igetter.mvp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.CompositeDisposable;

import lab.yahami.igetter.database.model.data.SavingObject;

/**
 * Saves images through the interactor and reports to the view on the main thread.
 */
public class DownloadPresenterImpl implements DownloadContract.Presenter {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final DownloadInteractor iDownloadInteractor;
    private DownloadContract.View iView;

    public DownloadPresenterImpl(DownloadContract.View view, Context context) {
        iView = view;
        iDownloadInteractor = new DownloadInteractorImpl(context);
    }

    @Override
    public void saveImage(SavingObject savingObject) {
        // Only plain image saves announce progress; saveImageProfile goes straight to the
        // download.
        if (iView != null) iView.inProgressSavingImage();
        // The error callback reports the SavingObject that was passed in, with the Throwable's
        // message, which may be null.
        mDisposables.add(iDownloadInteractor.downloadImage(savingObject).subscribe(
                saved -> onMain(() -> iView.onSavingImageDone(saved)),
                error -> onMain(() -> iView.onSavingImageError(savingObject, error.getMessage()))));
    }

    @Override
    public void saveImageProfile(SavingObject savingObject) {
        mDisposables.add(iDownloadInteractor.downloadImage(savingObject).subscribe(
                saved -> onMain(() -> iView.onSavingProfileDone(saved)),
                error -> onMain(() -> iView.onSavingProfileError(savingObject, error.getMessage()))));
    }

    /**
     * Runs the view call on the main thread, unless the view has gone by then.
     */
    private void onMain(Runnable viewCall) {
        mMainHandler.post(() -> {
            // The view is checked when the posted call runs, not when it is posted, so results
            // landing after onDestroy are dropped.
            if (iView != null) viewCall.run();
        });
    }

    @Override
    public void onDestroy() {
        // Clearing disposes pending downloads, so their results are no longer delivered.
        mDisposables.clear();
        iView = null;
    }
}
