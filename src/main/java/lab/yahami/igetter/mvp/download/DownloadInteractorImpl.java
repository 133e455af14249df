/*
 * Fetches remote media and saves it under external storage, then reports the saved location either
 * through an RxJava Single or through callbacks posted to the main thread. Images arrive as
 * Bitmaps from BasicImageDownloader or Picasso, and every image path ends in downloadBitmap, which
 * re-encodes the bitmap as JPEG and returns the file path or null. Videos are streamed over HTTPS
 * on a new thread by the private downloadVideo, which reports progress in kilobytes as bytes
 * arrive. The callback-based methods store the returned path on the SavingObject even when it is
 * null; the Single-based ones store it only on success.
 */
package lab.yahami.igetter.mvp.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import lab.yahami.igetter.database.model.data.SavingObject;
import lab.yahami.igetter.database.model.igmodel.IG_5_Dimensions;
import lab.yahami.igetter.features.imagedownload.BasicImageDownloader;
import lab.yahami.igetter.mvp.ICallback;
import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper;
import lab.yahami.igetter.utils.AppLog;

public class DownloadInteractorImpl implements DownloadInteractor {

    static final String TAG = DownloadInteractorImpl.class.getSimpleName();

    /**
     * Used only to obtain the Picasso instance.
     */
    private Context mContext;

    DownloadInteractorImpl(Context context) {
        mContext = context;
    }

    @Override
    public Single<SavingObject> downloadImage(SavingObject savingObject) {
        // Nothing starts until subscription, and each subscription starts its own download with a
        // fresh listener.
        return Single.create((SingleOnSubscribe<SavingObject>) e -> {
            BasicImageDownloader.OnImageLoaderListener listener = new BasicImageDownloader.OnImageLoaderListener() {
                @Override
                public void onError(BasicImageDownloader.ImageError error) {
                    // An error without a cause still ends the Single, with a generic Throwable in
                    // its place.
                    e.onError(error.getCause() != null ? error.getCause() : new Throwable("Unknown download error"));
                }

                @Override
                public void onProgressChange(int percent) {
                    AppLog.d(TAG, "onProgressChange " + percent);
                }

                @Override
                public void onComplete(Bitmap result) {
                    // The file is written inside the completion callback, so the saved path is set
                    // before the Single succeeds.
                    String path = downloadBitmap(result, savingObject.getFolderPath(), savingObject.getFileNameWithExt());
                    if (path == null) {
                        e.onError(new Throwable("Download failed (null bitmap)"));
                    } else {
                        savingObject.setSavedPath(path);
                        e.onSuccess(savingObject);
                    }
                }
            };
            BasicImageDownloader downloader = new BasicImageDownloader(listener);
            downloader.download(savingObject.getDownloadUrl(), true);
        });
    }

    /**
     * @param savingObject the object to download
     * @return the saving object in case of success, else emits a Throwable
     */
    @Deprecated
    public Single<SavingObject> downloadImageViaPicasso(SavingObject savingObject) {
        return Single
                .create((SingleOnSubscribe<SavingObject>) e -> {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            onSavingBitmap(bitmap);
                        }

                        private void onSavingBitmap(Bitmap result) {
                            String path = downloadBitmap(result, savingObject.getFolderPath(), savingObject.getFileNameWithExt());
                            if (path == null) {
                                e.onError(new Throwable("Download failed (null)"));
                            } else {
                                savingObject.setSavedPath(path);
                                e.onSuccess(savingObject);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            e.onError(new Throwable("Failed to load bitmap"));
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Called before the load starts; the image itself comes to
                            // onBitmapLoaded.
                            AppLog.i(TAG, "downloadImage onPrepareLoad");
                        }
                    };

                    // Both sizes stay 0 if any link in the media chain is null, because the
                    // NullPointerException is caught and ignored.
                    int width = 0, height = 0;
                    try {
                        IG_5_Dimensions dimensions = savingObject.getCurrentSavingMedia().getInstaMedia().getDimensions();
                        width = dimensions.getWidth();
                        height = dimensions.getHeight();
                        AppLog.e(TAG, width + "x" + height);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }

                    // The image is resized only when both sizes are positive. For example, 1080 by
                    // 1350 is resized to exactly that, and missing dimensions (0 by 0) load the
                    // image at its natural size.
                    if (width > 0 && height > 0) {
                        Picasso.with(mContext).load(savingObject.getDownloadUrl()).resize(width, height).into(target);
                    } else {
                        Picasso.with(mContext).load(savingObject.getDownloadUrl()).into(target);
                    }
                });
    }

    @Override
    public void downloadImage(final SavingObject savingObject, final ICallback callback) {
        // Results are posted through this handler, so callbacks run on the main thread and not on
        // the worker thread started below.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Picasso picasso = Picasso.with(mContext);
        picasso.load(savingObject.getDownloadUrl()).into(new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Encoding and writing run on a new thread to keep them off the thread that
                // delivered the bitmap.
                new Thread(() -> {
                    final String path = downloadBitmap(bitmap, savingObject.getFolderPath(), savingObject.getFileNameWithExt());
                    // On failure this stores null, which replaces any earlier saved path.
                    savingObject.setSavedPath(path);
                    if (path != null) {
                        handler.post(() -> {
                            if (callback != null) callback.onSuccess(savingObject);
                        });
                    } else {
                        handler.post(() -> {
                            if (callback != null)
                                callback.onError(savingObject, "Download failed");
                        });
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Called directly without the handler, so it runs on whichever thread Picasso uses
                // to report the failure.
                if (callback != null)
                    callback.onError(savingObject, "Image is not ready to download");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Called before the load starts, not an error; the outcome comes to one of the
                // two methods above.
                AppLog.i(TAG, "downloadImage onPrepareLoad");
            }
        });
    }

    /**
     * Returns the absolute file path on success, or null on any exception. A null folder or bitmap
     * throws inside the try block and also yields null.
     */
    final String downloadBitmap(Bitmap bitmap, String path, String filename) {
        boolean downloadSuccess = false;
        OutputStream fOutputStream = null;
        File file = null;
        try {
            // If the folder does not already start with the storage root plus a separator, the
            // root is prefixed. For example, with root "/sdcard", "Pics" becomes "/sdcard/Pics",
            // and "/sdcard/Pics" is kept as is.
            String storagePath = Environment.getExternalStorageDirectory() + File.separator;
            if (!path.startsWith(storagePath)) {
                path = storagePath + path;
            }

            AppLog.i(TAG, "path: " + path);
            AppLog.i(TAG, "filename: " + filename);
            // The result of mkdirs is ignored. If the folder cannot be created, opening the stream
            // throws and the method returns null.
            new File(path + File.separator).mkdirs();
            file = new File(path, filename);
            AppLog.i(TAG, "fullPath: " + file);
            fOutputStream = new FileOutputStream(file);
            // Output is always JPEG at quality 100, whatever extension the file name carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.flush();
            downloadSuccess = true;
        } catch (Exception e) {
            AppLog.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (fOutputStream != null) {
                try {
                    fOutputStream.close();
                } catch (IOException e) {
                    AppLog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
        // The file is non-null here, because success is set only after the file is created.
        if (downloadSuccess)
            return file.toString();
        return null;
    }

    @Override
    public void downloadVideo(SavingObject savingObject, IVideoCallback<SavingObject> callback) {
        // Success and error are posted to the main thread. Progress updates are not posted and run
        // on the worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String path = downloadVideo(callback, savingObject);
            // Like the image callback variant, this stores null on failure.
            savingObject.setSavedPath(path);
            if (path != null) {
                if (callback != null) {
                    handler.post(() -> callback.onSuccess(savingObject));
                }
            } else {
                if (callback != null) {
                    handler.post(() -> callback.onError(savingObject, "Download failed"));
                }
            }
        }).start();
    }

    /**
     * Streams the URL into the target file and returns its path, or null on any exception,
     * including a null folder path.
     */
    private String downloadVideo(IVideoCallback callback, SavingObject savingObject) {
        boolean downloadSuccess = false;
        OutputStream fOutputStream = null;
        InputStream httpIn = null;
        HttpsURLConnection connection = null;
        File file = null;
        try {
            // Prefix the external storage root when missing and make sure the folder ends with a separator
            String path = savingObject.getFolderPath();
            // This check compares against the root without a trailing separator. A folder such as
            // "/sdcard/Pics" is therefore kept, and "Pics" becomes "/sdcard/Pics".
            if (!path.startsWith(Environment.getExternalStorageDirectory().toString())) {
                path = Environment.getExternalStorageDirectory() + File.separator + path;
            }
            // A trailing separator is added, so "/sdcard/Pics" becomes "/sdcard/Pics/".
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
            AppLog.i(TAG, "folderPath:" + path);
            File folder = new File(path);
            folder.mkdirs();

            file = new File(folder, savingObject.getFileNameWithExt());
            AppLog.i(TAG, "fullPath:" + file.getAbsolutePath());

            URL url = new URL(savingObject.getDownloadUrl());
            // A URL that does not open an HTTPS connection fails this cast. The ClassCastException
            // is caught and null is returned.
            connection = (HttpsURLConnection) url.openConnection();
            connection.connect();
            // This is -1 when the server sends no length, so the reported total becomes 0
            // kilobytes.
            int totalSize = connection.getContentLength();
            httpIn = connection.getInputStream();
            fOutputStream = new FileOutputStream(file);

            // available() may be 0, which makes this first read empty; what it does read is
            // written before the loop starts.
            byte[] buff = new byte[httpIn.available()];
            int firstRead = httpIn.read(buff);
            if (firstRead > 0) {
                fOutputStream.write(buff, 0, firstRead);
            }

            // Reads 1024 bytes at a time until read returns -1 at the end of the stream.
            int len;
            buff = new byte[1024];
            int total = 0;
            while ((len = httpIn.read(buff)) > 0) {
                fOutputStream.write(buff, 0, len);
                total += len;
                // Both values are whole kilobytes from integer division. For example, 5000 bytes
                // read of a 2097152-byte total reports 4 of 2048.
                if (callback != null)
                    callback.onProgressChanged(savingObject, total / 1024, totalSize / 1024);
            }
            // Reached only when the stream ends normally. An exception partway through leaves a
            // partial file and returns null.
            downloadSuccess = true;
        } catch (Exception e) {
            AppLog.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            // Resources close in order: file stream, then HTTP stream, then connection. A failure
            // closing one does not stop the others.
            if (fOutputStream != null) {
                try {
                    fOutputStream.close();
                } catch (IOException e) {
                    AppLog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            if (httpIn != null) {
                try {
                    httpIn.close();
                } catch (ArrayIndexOutOfBoundsException | IOException e) {
                    AppLog.e(TAG, e.toString());
                    e.printStackTrace();
                    // Only a failure closing the HTTP stream is also sent to Crashlytics.
                    CrashlyticsHelper.report(TAG, "[Still] downloadVideo", e.getMessage());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (downloadSuccess)
            return file.toString();
        return null;
    }
}
