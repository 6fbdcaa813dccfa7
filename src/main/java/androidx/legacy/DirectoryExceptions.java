/*
 * Wraps an IOException in an unchecked DirectoryIteratorException, so I/O failures can leave code
 * that cannot throw checked exceptions.
 */
package androidx.legacy;

import java.io.IOException;
import java.nio.file.DirectoryIteratorException;

/** Factory for {@link DirectoryIteratorException}. */
public abstract class DirectoryExceptions {
  public static DirectoryIteratorException wrapIoException(IOException cause) {
    // The platform constructor rejects a null cause with NullPointerException.
    return new DirectoryIteratorException(cause);
  }
}
