/*
 * Downloads an image on a new thread for each request, reads the whole body into memory and
 * decodes it to a Bitmap. download starts the thread and fetch does the HTTP work, reporting
 * progress as it reads. The outcome goes to the listener given at construction, through onComplete
 * or onError.
 */
package lab.yahami.igetter.features.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP on its own thread and decodes it; the listener is called on that
 * thread.
 */
public class BasicImageDownloader {

    /**
     * Receives the callbacks of every download started by this instance, on the download threads.
     */
    private final OnImageLoaderListener mListener;

    public BasicImageDownloader(OnImageLoaderListener listener) {
        mListener = listener;
    }

    /**
     * With displayProgress, the percent read so far is reported while the body arrives.
     */
    public void download(final String imageUrl, final boolean displayProgress) {
        // Each call gets its own thread, so several downloads can run at once and all report to
        // the same listener.
        new Thread(() -> {
            try {
                byte[] body = fetch(imageUrl, displayProgress);
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                // decodeByteArray gives null for bytes it cannot decode, such as a non-image body
                // served with status 200; that case is turned into an ImageError.
                if (bitmap == null) {
                    mListener.onError(new ImageError(new IOException("Not an image: " + imageUrl)));
                } else {
                    mListener.onComplete(bitmap);
                }
            } catch (IOException e) {
                mListener.onError(new ImageError(e));
            }
        }).start();
    }

    private byte[] fetch(String imageUrl, boolean displayProgress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        try {
            // Any status but 200 is an error, raised before any body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + imageUrl);
            }
            // This is -1 when the server sends no length, and progress is then not reported.
            int length = connection.getContentLength();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                    if (displayProgress && length > 0) {
                        // The percent is computed in long so that 100 times the byte count cannot
                        // overflow; for example, 4096 of 16384 bytes gives 25. It is sent after
                        // every buffer, so the same percent may repeat.
                        mListener.onProgressChange((int) (100L * body.size() / length));
                    }
                }
            }
            return body.toByteArray();
        } finally {
            // Runs whether the read succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * All three methods are called on the download thread, not the main thread, so a UI listener
     * must switch threads itself.
     */
    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result);
    }

    /**
     * Why an image could not be had; the cause holds the detail.
     */
    public static final class ImageError extends Throwable {
        public ImageError(Throwable cause) {
            super(cause);
        }
    }
}
