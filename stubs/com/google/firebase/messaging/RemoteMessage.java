// Stand-in for Firebase Cloud Messaging's message (not served here): sender and data payload,
// built with Builder as the SDK does.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    private RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Messages built here carry data only.
     */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        private String title, body, tag;
        private Uri link;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getLink() {
            return link;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class Builder {
        private final String from;
        private final Map<String, String> data = new HashMap<>();

        /**
         * In Firebase the Builder's argument is the recipient (to), not the sender; this stub
         * hands it back from getFrom instead.
         */
        public Builder(String from) {
            this.from = from;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, new HashMap<>(data));
        }
    }
}
