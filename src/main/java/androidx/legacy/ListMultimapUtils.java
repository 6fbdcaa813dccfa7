/*
 * Static wrappers over a Guava ListMultimap. They return the live value view for a key, the values
 * removed for a key, or the values replaced by new ones.
 */
package androidx.legacy;

import com.google.common.collect.ListMultimap;

import java.util.Collection;

public abstract class ListMultimapUtils {
    public static Collection getValues(ListMultimap listMultimap, Object obj) {
        return listMultimap.get(obj);
    }

    public static Collection removeValues(ListMultimap listMultimap, Object obj) {
        return listMultimap.removeAll(obj);
    }

    public static Collection replaceValues(ListMultimap listMultimap, Object obj, Iterable iterable) {
        return listMultimap.replaceValues(obj, iterable);
    }
}
