/*
 * Downloads one URL over HTTP into a file, resuming a partial file with a Range request and
 * skipping a file whose length already matches, then reports progress, pause, error or finish to
 * an optional listener. run goes through doInBackground, which turns any thrown exception into
 * ERROR_UNKNOWN, and then onPostExecute picks one listener callback from errStatusCode and the
 * interrupt flag. Bytes flow from the response entity through copy into a RandomAccessFile
 * subclass. That subclass's write calls onProgressUpdate, which fills the size, percent and speed
 * fields that the getters read. cancelDownload sets the volatile interrupt flag, which copy checks
 * before each read.
 */
package lab.yahami.downloader.service.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import lab.yahami.downloader.service.httpclient.AndroidHttpClient;
import lab.yahami.downloader.service.threads.DownloadRunnableListener;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DownloadRunnable implements Serializable, Runnable {

    /**
     * Status codes kept in errStatusCode; ERROR_ALREADY_EXISTED is negative and is checked first
     * in onPostExecute, ahead of the interrupt flag.
     */
    public static final int ERROR_NONE = 0, ERROR_SD_NO_MEMORY = 1, ERROR_BLOCK_INTERNET = 2, ERROR_FILE_PATH = 3, ERROR_UNKNOWN = 4;
    public static final int ERROR_ALREADY_EXISTED = -1;
    /**
     * Milliseconds that copy lets networkSpeed stay at zero before it gives up.
     */
    public static final int TIME_OUT = 30 * 1000;
    private static final String TAG = DownloadRunnable.class.getSimpleName() + " devtest";
    private static final int BUFFER_SIZE = 8192;
    private AndroidHttpClient client = null;
    private Throwable exception;
    /**
     * previousFileSize holds the bytes already on disk when a Range resume is answered with
     * partial content, and stays 0 otherwise; getDownloadSize and the percent both add it in.
     */
    private long totalSize, previousFileSize;
    private String url;
    private long totalTime;
    private long startTime;
    private File file;
    private URL URL;
    private DownloadRunnableListener mDownloadThreadListener;
    private long downloadPercent, previousPercent, downloadSize, networkSpeed;
    private int errStatusCode = ERROR_NONE;
    private Context context;
    /**
     * Volatile so that a cancelDownload call from another thread is seen by the loop in copy.
     */
    private volatile boolean interrupt;
    private RandomAccessFile outputStream;

    public DownloadRunnable(Context context, String url, String directory, String fileName)throws MalformedURLException {
           // With a null listener every callback is skipped, but the download still runs.
           this( context,  url,  directory,  fileName, null);
    }

    /**
     * Creates a DownloadRunnable to load the file at the given string URL into the given
     * output file.
     */
    public DownloadRunnable(Context context, String url, String directory, String fileName,DownloadRunnableListener mDownloadThreadListener) throws MalformedURLException {
        interrupt = false;
        this.url = url;
        // Parsing here makes a malformed url fail at construction; the requests themselves are
        // built from the string.
        this.URL = new URL(url);
        this.mDownloadThreadListener = mDownloadThreadListener;
        this.file = new File(directory, fileName);
        Log.i(TAG, ">>>" + file.getAbsolutePath());
        this.context = context;
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public String getUrl() {
        return url;
    }

    public long getDownloadPercent() {
        return downloadPercent;
    }

    public long getDownloadSize() {
        // Counts the bytes written in this run plus any resumed prefix, so it is the file's length
        // so far.
        return downloadSize + previousFileSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadSpeed() {
        return networkSpeed;
    }

    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public void run() {
        startDownload();
    }

    private void startDownload() {
        startTime = System.currentTimeMillis();
        // The returned value is not used for the outcome; onPostExecute decides only from
        // errStatusCode and interrupt.
        onPostExecute(doInBackground());
    }

    private Long doInBackground() {
        try {
            return download();
        } catch (Exception e) {
            if (client != null)
                client.close();
            exception = e;
            errStatusCode = ERROR_UNKNOWN;
            return null;
        }
    }

    /**
     * Updates the progress values and notifies the listener
     */
    protected void onProgressUpdate(Long... values) {
        // Two values come from the single setup call in download (0 and totalSize); one value
        // comes from each write and is the byte count of this run.
        if (values.length > 1) {
            totalSize = values[1];
            // -1 is an unknown length, which the download takes as it comes; only a size below
            // that is an error.
            if (totalSize < -1) {
                if (mDownloadThreadListener != null)
                    mDownloadThreadListener.errorDownload(ERROR_UNKNOWN, url);
            }
        } else {
            totalTime = System.currentTimeMillis() - startTime;
            downloadSize = values[0];
            // Example: previousFileSize 500, downloadSize 250 and totalSize 1000 give (750 * 100)
            // / 1000 = 75.
            downloadPercent = ((downloadSize + previousFileSize) * 100) / totalSize;
            // Integer division, so example: 4096 bytes in 2000 ms gives 2, and any rate under 1
            // byte per millisecond gives 0, which copy treats as stalled.
            networkSpeed = downloadSize / totalTime;//bytes / millisec

            // nextInt(3) + 3 is 3 to 5, so the listener hears of a change only at 100% or after a
            // rise of more than 3 to 5 points, and never while interrupted.
            if (downloadPercent >= 100 || downloadPercent > previousPercent + (new Random().nextInt(3) + 3)) {
                previousPercent = downloadPercent;
                if (mDownloadThreadListener != null && !interrupt)
                    mDownloadThreadListener.updateProcess(this);
            }
        }
    }

    /**
     * Order matters: an existing file wins over interrupt, and interrupt wins over errors. So
     * ERROR_SD_NO_MEMORY and ERROR_BLOCK_INTERNET, which also set interrupt, reach the listener as
     * pauseDownload.
     */
    protected void onPostExecute(Long result) {
        if (client != null)
            client.close();

        if (errStatusCode == ERROR_ALREADY_EXISTED) {
            if (mDownloadThreadListener != null) {
                Log.i(TAG, "alreadyExisted");
                mDownloadThreadListener.alreadyExisted(this);
            }
        } else if (this.interrupt) {
            if (mDownloadThreadListener != null) {
                Log.i(TAG, "intterupt is true, let it know cancel");
                mDownloadThreadListener.pauseDownload(this);
            }
        } else if (errStatusCode != ERROR_NONE) {
            if (exception != null)
                Log.d(TAG, "Download failed: " + exception);

            if (mDownloadThreadListener != null) {
                Log.i(TAG, "onPost errorDownload: " + errStatusCode);
                mDownloadThreadListener.errorDownload(errStatusCode, url);
            }
        } else if (mDownloadThreadListener != null) {
            Log.i(TAG, "onPost finishDownload");
            mDownloadThreadListener.finishDownload(this);
        }
    }

    public void cancelDownload() {
        this.interrupt = true;
    }

    private long download() throws Exception {
        // Clearing the flag here means a cancelDownload made before run starts has no effect.
        interrupt = false;
        client = AndroidHttpClient.newInstance("DownloadTask");
        HttpGet getRequest = new HttpGet(url);
        HttpResponse execute = client.execute(getRequest);
        // A missing file or a server error has no media to save; the resumed request is checked
        // the same way.
        if (execute.getStatusLine().getStatusCode() >= 400) {
            errStatusCode = ERROR_UNKNOWN;
            return 0l;
        }

        // getContentLength gives -1 when the server sends no length; the later checks take -1 as
        // unknown.
        totalSize = execute.getEntity().getContentLength();
        Log.d(TAG, "totalSize: " + totalSize);
        // A partial file is resumed with a Range request
        if (file.length() > 0 && totalSize > 0 && totalSize > file.length()) {
            getRequest.addHeader("Range", "bytes=" + file.length() + "-");
            previousFileSize = file.length();
            client.close();

            // The same HttpGet, now carrying the Range header, is sent on a fresh client, and the
            // first response is abandoned.
            client = AndroidHttpClient.newInstance("DownloadTask");
            execute = client.execute(getRequest);
            if (execute.getStatusLine().getStatusCode() >= 400) {
                errStatusCode = ERROR_UNKNOWN;
                return 0l;
            }
            // A server that ignores the Range answers with the whole file, which then replaces
            // the part on disk.
            if (execute.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                previousFileSize = 0;
            }
            Log.d(TAG, "File is not complete, download now.");
            Log.d(TAG, "File length:" + file.length() + " totalSize:" + totalSize);
        } else if (file.exists() && totalSize == file.length()) {
            Log.d(TAG, "Output file already exists. Skipping download.");
            errStatusCode = ERROR_ALREADY_EXISTED;
            return  0l;
        }

        long storage = getAvailableStorage();
        Log.i(TAG, "storage:" + storage + " totalSize:" + totalSize);
        // Only the remaining bytes must fit. Example: totalSize 10 MB with 4 MB on disk needs 6 MB
        // free. The check reads free space on external storage, not in the target directory, and a
        // failed lookup gives 0.
        if ((totalSize - file.length()) > storage) {
            errStatusCode = ERROR_SD_NO_MEMORY;
            interrupt = true;
            client.close();
            return 0l;
        }
        try {
            // Mode "rw" creates a missing file; a missing or unwritable directory raises
            // FileNotFoundException.
            outputStream = new ProgressReportingRandomAccessFile(file, "rw");
        } catch (FileNotFoundException e1) {
            errStatusCode = ERROR_FILE_PATH;
            e1.printStackTrace();
            Log.d(TAG, "OutputStream Error " + e1.getMessage());
            client.close();
            return 0l;
        }
        // Runs the two-value branch, which re-stores totalSize and reports an error to the
        // listener for a size below -1.
        onProgressUpdate(0L, totalSize);
        InputStream stream;
        try {
            stream = execute.getEntity().getContent();
        } catch (IOException e) {
            e.printStackTrace();
            errStatusCode = ERROR_UNKNOWN;
            outputStream.close();
            client.close();
            Log.d(TAG, "InputStream Error" + e.getMessage());
            return 0l;
        }
        Log.i(TAG, "copy now");
        long readed = copy(stream, outputStream);
        // Skipped when the length is unknown or the copy was interrupted; the IOException reaches
        // doInBackground and becomes ERROR_UNKNOWN.
        if ((previousFileSize + readed != totalSize) && totalSize != -1
                && !interrupt) {
            throw new IOException("Download incomplete: " + readed + " != " + totalSize);
        }

        outputStream.close();
        client.close();
        // Nulling the client keeps onPostExecute from closing it a second time.
        client = null;
        Log.d(TAG, "Download stopped.");
        return readed;
    }

    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        /**
         * Counts only bytes written through this instance, so the resumed prefix is not included.
         */
        private long progress = 0;

        public ProgressReportingRandomAccessFile(File file, String mode)
                throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            progress += count;
            onProgressUpdate(progress);
        }
    }

    /**
     * Returns the bytes written in this call and stops at end of stream, on interrupt, on lost
     * connectivity or on a stall; the last two set ERROR_BLOCK_INTERNET.
     */
    public long copy(InputStream input, RandomAccessFile out) throws Exception, IOException {

        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);

        long time = -1;
        long count = 0;
        int n = 0;

        Log.d(TAG, "length" + out.length());
        // Writing starts at the end so a resumed download appends after the bytes already on disk;
        // a download that is not resumed first drops what an earlier file left there.
        if (previousFileSize == 0) {
            out.setLength(0);
        }
        out.seek(out.length());

        try {
            // The flag is tested before each read, so a cancel takes effect within one buffer of
            // BUFFER_SIZE bytes.
            while (!interrupt && (n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
                // Connectivity is checked after every buffer is written, so the last buffer is
                // kept even when this breaks.
                if (!isOnline()) {
                    interrupt = true;
                    errStatusCode = ERROR_BLOCK_INTERNET;
                    break;
                }

                // Give up when no speed has been measured for TIME_OUT
                if (networkSpeed == 0) {
                    // time is -1 while no stall is timed; the first zero-speed buffer starts the
                    // timer and any non-zero speed resets it. Example: speed stays 0 from t=0, so
                    // the loop stops on the first buffer after t=30000 ms.
                    if (time > 0) {
                        if (System.currentTimeMillis() - time > TIME_OUT) {
                            errStatusCode = ERROR_BLOCK_INTERNET;
                            interrupt = true;
                            break;
                        }
                    } else
                        time = System.currentTimeMillis();
                } else
                    time = -1;


            }
        } finally {
            // Both streams are closed even after an exception; a failed close sets ERROR_UNKNOWN
            // even when every byte arrived.
            try {
                out.close();
            } catch (IOException e) {
                errStatusCode = ERROR_UNKNOWN;
                Log.e(TAG, e.toString());
            }

            try {
                in.close();
            } catch (IOException e) {
                errStatusCode = ERROR_UNKNOWN;
                Log.e(TAG, e.toString());
            }
        }
        return count;
    }

    public static long getAvailableStorage() {
        String storageDirectory = null;
        long avaliableSize;
        storageDirectory = Environment.getExternalStorageDirectory().toString();
        Log.d(TAG, "getAvailableStorage. storageDirectory : "
                + storageDirectory);
        try {
            StatFs stat = new StatFs(storageDirectory);
            // The long casts stop the product overflowing int. Example: 1,000,000 blocks of 4096
            // bytes is 4,096,000,000, which is beyond the int range.
            avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat
                    .getBlockSize());
            Log.d(TAG, "getAvailableStorage. avaliableSize : " + avaliableSize);
            return avaliableSize;
        } catch (RuntimeException ex) {
            Log.e(TAG, "getAvailableStorage - exception. return 0");
            return 0;
        }
    }

    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // True while the active network is connected or still connecting; no active network
            // gives false.
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception also counts as offline, which stops copy with ERROR_BLOCK_INTERNET.
        return false;
    }

}
