/*
 * Returns whatever values_2 gives for the passed BiMap; a null map throws NullPointerException.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.BiMap;

import java.util.Collection;

public abstract class x9 {
    public static Collection a(BiMap biMap) {
        return biMap.values_2();
    }
}
