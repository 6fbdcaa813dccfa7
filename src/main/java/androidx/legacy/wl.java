/*
 * Passes the string to FileSystemException's one-argument constructor, which records it as the
 * file.
 */
package androidx.legacy;

import java.nio.file.FileSystemException;

/** Factory for creating FileSystemExceptions. */
public abstract class wl {

  public static FileSystemException a(String message) {
    return new FileSystemException(message);
  }
}
