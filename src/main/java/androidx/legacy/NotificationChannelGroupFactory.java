/*
 * Returns a new NotificationChannelGroup with the given id and name on each call; nothing here
 * registers it anywhere.
 */
package androidx.legacy;

import android.app.NotificationChannelGroup;

/**
 * Creates instances of android.app.NotificationChannelGroup.
 */
public abstract class NotificationChannelGroupFactory {
    public static NotificationChannelGroup createNotificationChannelGroup(
            String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
