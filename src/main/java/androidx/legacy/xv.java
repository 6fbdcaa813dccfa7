/*
 * Returns what getLifecycle_2 gives for the passed owner; a null owner throws
 * NullPointerException.
 */
package androidx.legacy;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

public abstract class xv {
    public static Lifecycle a(LifecycleRegistryOwner lifecycleRegistryOwner) {
        return lifecycleRegistryOwner.getLifecycle_2();
    }
}
