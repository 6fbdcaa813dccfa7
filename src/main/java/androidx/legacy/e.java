/*
 * Returns the collection's own spliterator by delegating entirely to Collection.spliterator.
 */
package androidx.legacy;

import java.util.Collection;
import java.util.Spliterator;

public abstract class e {
    public static Spliterator a(Collection collection) {
        return collection.spliterator();
    }
}
