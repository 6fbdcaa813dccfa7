/*
 * Static helper constructing a FileSystemLoopException with the given string as its file argument.
 */
package androidx.legacy;

import java.nio.file.FileSystemLoopException;

public abstract class FileSystemLoopFactory {
    public static FileSystemLoopException newFileSystemLoopException(String str) {
        return new FileSystemLoopException(str);
    }
}
