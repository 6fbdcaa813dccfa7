/*
 * Creates a new NetworkEvent.Builder through a static factory method.
 */
package androidx.legacy;

import android.media.metrics.NetworkEvent;

public abstract class pz0 {
    public static NetworkEvent.Builder a() {
        return new NetworkEvent.Builder();
    }
}
