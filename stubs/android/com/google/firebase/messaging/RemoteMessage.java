// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a data message (made from its
// data map) or a notification-only message (made from its Notification, getData() empty).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Firebase has no constructor taking a data map; messages arrive built or come from
     * RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
        this.notification = null;
    }

    public RemoteMessage(Notification notification) {
        this.data = Collections.emptyMap();
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String clickAction;

        public Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
