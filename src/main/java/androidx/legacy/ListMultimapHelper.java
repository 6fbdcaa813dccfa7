/*
 * Forwards lookups, removals and replacements by key to a ListMultimap's get_2, removeAll_2 and
 * replaceValues_2. Each method returns whatever collection the multimap produces.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ListMultimap;

import java.util.Collection;

/** Static accessors for the value collections of a {@link ListMultimap}. */
public abstract class ListMultimapHelper {
  public static Collection getValues(ListMultimap receiver, Object key) {
    return receiver.get_2(key);
  }

  public static Collection removeAllValues(ListMultimap receiver, Object key) {
    return receiver.removeAll_2(key);
  }

  public static Collection replaceValues(ListMultimap receiver, Object key,
      Iterable values) {
    // The values iterable is passed along as given, without being copied or checked here.
    return receiver.replaceValues_2(key, values);
  }
}
