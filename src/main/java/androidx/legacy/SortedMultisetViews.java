/*
 * Both getters call the same elementSet_3 method and return its result, typed once as Set and once
 * as SortedSet.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public abstract class SortedMultisetViews {
    public static Set getElementSetAsSet(SortedMultiset pSortedMultiset){
        return pSortedMultiset.elementSet_3();
    }
    public static SortedSet getElementSetAsSortedSet(SortedMultiset pSortedMultiset){
        return pSortedMultiset.elementSet_3();
    }
}
