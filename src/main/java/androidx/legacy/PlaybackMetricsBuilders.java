/*
 * Static factory returning a new PlaybackMetrics.Builder, which the caller then fills.
 */
package androidx.legacy;

import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsBuilders {
    public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }
}
