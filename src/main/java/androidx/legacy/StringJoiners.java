/*
 * Wraps the three-argument StringJoiner constructor; a null delimiter, prefix or suffix throws
 * NullPointerException.
 */
package androidx.legacy;

import java.util.StringJoiner;

/**
 * Creates {@link StringJoiner} instances.
 */
public abstract class StringJoiners {
  public static StringJoiner newStringJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
    return new StringJoiner(delimiter, prefix, suffix);
  }
}
