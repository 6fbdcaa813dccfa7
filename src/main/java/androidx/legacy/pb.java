/*
 * Wraps an IOException in a new UncheckedIOException that has it as its cause.
 */
package androidx.legacy;

import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class pb {
    public static UncheckedIOException a(IOException exception) {
        return new UncheckedIOException(exception);
    }
}
