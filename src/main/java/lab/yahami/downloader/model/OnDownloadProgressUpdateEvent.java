/*
 * Carries one download's status change. Builder collects the status code and either the runnable
 * or the URL, and build copies them into final fields. A message can be attached afterwards
 * through setMessage, which chains. Any value the builder was never given stays 0 or null.
 */
package lab.yahami.downloader.model;

import lab.yahami.downloader.service.download.DownloadRunnable;

/**
 * A download's status change as posted on the EventBus: the status code with either its
 * runnable or its URL, and a message the receiver may add.
 */
public class OnDownloadProgressUpdateEvent {

    private final int mDownloadStatus;
    private final DownloadRunnable mDownloadRunnable;
    private final String mDownloadUrl;
    /**
     * The only mutable field; the builder never sets it, so it is null until setMessage is called.
     */
    private String mMessage;

    private OnDownloadProgressUpdateEvent(Builder builder) {
        mDownloadStatus = builder.downloadStatus;
        mDownloadRunnable = builder.downloadRunnable;
        mDownloadUrl = builder.downloadUrl;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public DownloadRunnable getDownloadRunnable() {
        return mDownloadRunnable;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns this, so the call can be chained straight onto build().
     */
    public OnDownloadProgressUpdateEvent setMessage(String message) {
        mMessage = message;
        return this;
    }

    public static class Builder {
        /**
         * Stays 0 when withDownloadStatus is never called.
         */
        private int downloadStatus;
        private DownloadRunnable downloadRunnable;
        private String downloadUrl;

        public Builder withDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public Builder withDownloadRunnable(DownloadRunnable downloadRunnable) {
            this.downloadRunnable = downloadRunnable;
            return this;
        }

        public Builder withDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events.
         */
        public OnDownloadProgressUpdateEvent build() {
            return new OnDownloadProgressUpdateEvent(this);
        }
    }
}
