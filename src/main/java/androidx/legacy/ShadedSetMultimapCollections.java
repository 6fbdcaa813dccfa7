/*
 * Mirrors the same four SetMultimap calls for the relocated Guava copy under the Crashlytics
 * build-tools package. Callers holding that relocated type get entries, per-key values, removal
 * and replacement, with results passed through unchanged.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.SetMultimap;

import java.util.Collection;

public abstract class ShadedSetMultimapCollections {

  public static Collection entries(SetMultimap setMultimap) {
    return setMultimap.entries();
  }

  public static Collection valuesFor(SetMultimap setMultimap, Object key) {
    return setMultimap.get(key);
  }

  /**
   * Guava returns the values just removed; a key with no values gives an empty collection.
   */
  public static Collection removeValues(SetMultimap setMultimap, Object key) {
    return setMultimap.removeAll(key);
  }

  public static Collection replaceValuesFor(
      SetMultimap setMultimap, Object key, Iterable iterable) {
    return setMultimap.replaceValues(key, iterable);
  }
}
