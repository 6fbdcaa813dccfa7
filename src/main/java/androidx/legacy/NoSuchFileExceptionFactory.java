/*
 * Returns a new NoSuchFileException built from file, other and reason, passed through unchanged;
 * it is not thrown here.
 */
package androidx.legacy;

import java.nio.file.NoSuchFileException;

/**
 * Creates instances of java.nio.file.NoSuchFileException.
 */
public abstract class NoSuchFileExceptionFactory {
    public static NoSuchFileException createNoSuchFileException(
            String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
