/*
 * Static adapters over the SortedSetMultimap type imported from the com.google.firebase...reloc
 * package, forwarding to its get_3, removeAll_3 and replaceValues_3 methods. Each operation
 * appears twice with the same body: one method is typed to return Collection and the other Set, so
 * a caller can choose the static type it needs. The multimap, key and replacement values pass
 * through unchanged, with no checks here.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.Set;

public abstract class dj0 {
    public static Collection a(SortedSetMultimap sortedSetMultimap, Object key) {
        return sortedSetMultimap.get_3(key);
    }

    public static Set b(SortedSetMultimap sortedSetMultimap, Object key) {
        return sortedSetMultimap.get_3(key);
    }

    public static Collection c(SortedSetMultimap sortedSetMultimap, Object key) {
        return sortedSetMultimap.removeAll_3(key);
    }

    public static Set d(SortedSetMultimap sortedSetMultimap, Object key) {
        return sortedSetMultimap.removeAll_3(key);
    }

    public static Collection e(SortedSetMultimap sortedSetMultimap, Object key, Iterable iterable) {
        return sortedSetMultimap.replaceValues_3(key, iterable);
    }

    public static Set f(SortedSetMultimap sortedSetMultimap, Object key, Iterable iterable) {
        return sortedSetMultimap.replaceValues_3(key, iterable);
    }
}
