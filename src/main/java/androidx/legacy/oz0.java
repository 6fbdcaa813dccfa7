/*
 * Creates a new PlaybackErrorEvent.Builder through a static factory method.
 */
package androidx.legacy;

import android.media.metrics.PlaybackErrorEvent;

public abstract class oz0 {
    public static PlaybackErrorEvent.Builder a() {
        return new PlaybackErrorEvent.Builder();
    }
}
