/*
 * Creates a NotificationChannel from an id, a name and an importance. That class requires Android
 * API level 26 or later.
 */
package androidx.legacy;

import android.app.NotificationChannel;

public abstract class e90 {
    public static NotificationChannel a(String channelId, CharSequence channelName, int importance) {
        NotificationChannel notificationChannel;
        notificationChannel = new NotificationChannel(channelId, channelName, importance);
        return notificationChannel;
    }
}
