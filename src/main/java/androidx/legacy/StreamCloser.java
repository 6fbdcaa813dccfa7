/*
 * Static helper that closes a BaseStream, running any close handlers registered on it.
 */
package androidx.legacy;

import java.util.stream.BaseStream;

public abstract class StreamCloser {
    public static void closeStream(BaseStream stream) {
        stream.close();
    }
}
