/*
 * Builds a FileSystemException from the file, other file and reason, and returns it without
 * throwing it.
 */
package androidx.legacy;

import java.nio.file.FileSystemException;

public abstract class e70 {
    public static FileSystemException a(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }
}
