/*
 * Asks the Android media scanner to index one file and relays the scanner's events to an optional
 * client. scan opens a connection. Once it connects, the file is queued for scanning. When the
 * scan of that same path completes, the connection is closed. Each event is then forwarded to the
 * callback given to the constructor.
 */
package lab.yahami.igetter.features.scan_gallery;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import lab.yahami.igetter.utils.AppLog;

public class SingleMediaScanner {

    private static final String TAG = SingleMediaScanner.class.getSimpleName();

    private MediaScannerConnection mMs;
    private MediaScannerConnection.MediaScannerConnectionClient mCallback;

    /**
     * The callback may be null; the events are then only logged.
     */
    public SingleMediaScanner(MediaScannerConnection.MediaScannerConnectionClient callback) {
        mCallback = callback;
    }

    public void scan(Context context, final String absoluteFilePath) {

        mMs = new MediaScannerConnection(
                context, new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onMediaScannerConnected() {
                if (mMs != null) {
                    AppLog.i(TAG, "onMediaScannerConnected: " + absoluteFilePath);
                    // A null MIME type lets the scanner infer the type from the file extension.
                    mMs.scanFile(absoluteFilePath, null);
                }

                if (mCallback != null) {
                    mCallback.onMediaScannerConnected();
                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // uri is null when the scan failed
                AppLog.i(TAG, "onScanCompleted: " + uri);
                // Only a completion for this file's path closes the connection.
                if (mMs != null && path.equals(absoluteFilePath)) {
                    mMs.disconnect();
                }

                if (mCallback != null) {
                    mCallback.onScanCompleted(path, uri);
                }
            }
        });
        // Connecting is asynchronous, so scanFile runs later in onMediaScannerConnected, not
        // before this returns.
        mMs.connect();
    }
}
