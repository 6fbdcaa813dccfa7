/*
 * Exposes four Guava SetMultimap operations as static methods over raw types: read all entries,
 * read one key's values, remove them, or replace them. Each method returns whatever Collection the
 * multimap call gives back.
 */
package androidx.legacy;

import com.google.common.collect.SetMultimap;

import java.util.Collection;

public abstract class SetMultimapCollections {
  public static Collection entries(
      com.google.common.collect.SetMultimap multimap) {
    return multimap.entries();
  }

  /**
   * Guava returns an empty collection rather than null for a key with no values.
   */
  public static Collection valuesFor(
      com.google.common.collect.SetMultimap multimap, Object key) {
    return multimap.get(key);
  }

  public static Collection removeValues(
      com.google.common.collect.SetMultimap multimap, Object key) {
    return multimap.removeAll(key);
  }

  /**
   * The returned collection holds the values the key had before; the new ones come from the
   * Iterable.
   */
  public static Collection replaceValuesFor(
      com.google.common.collect.SetMultimap multimap, Object key, Iterable values) {
    return multimap.replaceValues(key, values);
  }
}
