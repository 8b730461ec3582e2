/*
 * Stand-in for Firebase Cloud Messaging's message (firebase-messaging is not served): read from the
 * fields a sender gives, as a Bundle; its notification part is the "notification" Bundle, with FCM's
 * Android notification field names (title_loc_key, body_loc_key, title_loc_args, body_loc_args,
 * channel_id, notification_priority).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Notification notification;

    /**
     * Only the notification part is kept; FCM's RemoteMessage also gives the data payload, the
     * sender and the message id.
     */
    public RemoteMessage(Bundle fields) {
        Bundle part = fields == null ? null : fields.getBundle("notification");
        notification = part == null ? null : new Notification(part);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final Bundle fields;

        Notification(Bundle fields) {
            this.fields = fields;
        }

        public String getTitleLocalizationKey() {
            return fields.getString("title_loc_key");
        }

        public String getBodyLocalizationKey() {
            return fields.getString("body_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            return fields.getStringArray("title_loc_args");
        }

        public String[] getBodyLocalizationArgs() {
            return fields.getStringArray("body_loc_args");
        }

        public String getChannelId() {
            return fields.getString("channel_id");
        }

        public Integer getNotificationPriority() {
            return fields.containsKey("notification_priority") ? fields.getInt("notification_priority") : null;
        }
    }
}
