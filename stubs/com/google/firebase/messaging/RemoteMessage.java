// Stand-in for Firebase Cloud Messaging's RemoteMessage: sender, data payload and optional
// notification (title, body). The push host (a test, or the start command) builds one with
// RemoteMessage.Builder and delivers it with toIntent() to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_TITLE = "notification.title";
    private static final String EXTRA_BODY = "notification.body";
    private static final String EXTRA_HAS_NOTIFICATION = "notification";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty when the message has none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    /** The MESSAGING_EVENT intent that hands this message to a FirebaseMessagingService. */
    public Intent toIntent() {
        Bundle dataBundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataBundle.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(EXTRA_FROM, from)
                .putExtra(EXTRA_DATA, dataBundle);
        if (notification != null) {
            intent.putExtra(EXTRA_HAS_NOTIFICATION, true)
                    .putExtra(EXTRA_TITLE, notification.title)
                    .putExtra(EXTRA_BODY, notification.body);
        }
        return intent;
    }

    static RemoteMessage fromIntent(Intent intent) {
        Map<String, String> data = new LinkedHashMap<>();
        Bundle dataBundle = intent.getBundleExtra(EXTRA_DATA);
        if (dataBundle != null) {
            for (String key : dataBundle.keySet()) {
                data.put(key, dataBundle.getString(key));
            }
        }
        Notification notification = intent.getBooleanExtra(EXTRA_HAS_NOTIFICATION, false)
                ? new Notification(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_BODY))
                : null;
        return new RemoteMessage(intent.getStringExtra(EXTRA_FROM), data, notification);
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    /** Builds a message as the push service would hand it to the app. */
    public static final class Builder {
        private final String from;
        private final Map<String, String> data = new LinkedHashMap<>();
        private Notification notification;

        /** from: the sender, e.g. the server's sender id. */
        public Builder(String from) {
            this.from = from;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, data, notification);
        }
    }
}
