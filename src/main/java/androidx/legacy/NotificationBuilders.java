/*
 * Wraps the Notification.Builder constructor that takes a Context and a notification channel id,
 * returning a new builder on each call.
 */
package androidx.legacy;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
