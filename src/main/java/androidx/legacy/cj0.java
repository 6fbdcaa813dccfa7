/*
 * Both static methods return sortedMultiset.elementSet_3(), typed as Set in one and as SortedSet
 * in the other.
 */
package androidx.legacy;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public abstract class cj0 {
    public static Set a(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet_3();
    }

    public static SortedSet b(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet_3();
    }
}
