/*
 * Provides a static helper returning a new TrackChangeEvent.Builder for the given track type.
 */
package androidx.legacy;

import android.media.metrics.TrackChangeEvent;

public abstract class TrackChangeEventBuilderFactory {

    public static TrackChangeEvent.Builder createTrackChangeEventBuilder(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }
}
