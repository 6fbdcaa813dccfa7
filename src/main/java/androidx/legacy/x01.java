/*
 * Offers a static factory that returns a new AudioTrack.Builder on each call.
 */
package androidx.legacy;

import android.media.AudioTrack;

public abstract class x01 {
    public static AudioTrack.Builder a() {
        return new AudioTrack.Builder();
    }
}
