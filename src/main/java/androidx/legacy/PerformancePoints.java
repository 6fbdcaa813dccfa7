/*
 * Builds a MediaCodecInfo.VideoCapabilities.PerformancePoint by passing width, height and frame
 * rate to its constructor unchanged, one new object per call.
 */
package androidx.legacy;

import android.media.MediaCodecInfo;

public abstract class PerformancePoints {
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint newPerformancePoint(int width, int height, int framesPerSecond) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, framesPerSecond);
    }
}
