// Stand-in for com.google.firebase.messaging.RemoteMessage (not served by the registry here): a
// data message (getData, getCollapseKey); it carries no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final String collapseKey;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, String collapseKey) {
        this.data = data;
        this.collapseKey = collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public Notification getNotification() {
        return null;
    }

    public static final class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
