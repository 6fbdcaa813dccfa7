/*
 * Static adapters over Guava's com.google.common.collect.SortedSetMultimap, forwarding to its
 * get_3, removeAll_3 and replaceValues_3 methods. Each operation comes in a pair with the same
 * body, one typed to return Collection and one to return Set, so callers get the static type they
 * need. The arguments are passed on unchanged and nothing is checked or cached here.
 */
package androidx.legacy;

import com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.Set;

public abstract class ej0 {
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
