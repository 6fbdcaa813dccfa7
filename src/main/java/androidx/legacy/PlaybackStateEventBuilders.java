/*
 * Returns a fresh, unconfigured PlaybackStateEvent.Builder from its no-argument constructor on
 * every call.
 */
package androidx.legacy;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventBuilders {
    public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
        return new PlaybackStateEvent.Builder();
    }
}
