/*
 * Callbacks a download runnable uses to report progress, pause, error, an existing file or
 * completion.
 */
package lab.yahami.downloader.service.threads;

public interface DownloadRunnableListener {
    <T> void updateProcess(T source);
    <T> void pauseDownload(T source);
    void errorDownload(int errorCode, String url);
    <T> void alreadyExisted(T source);
    <T> void finishDownload(T source);
}
