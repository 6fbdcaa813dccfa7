/*
 * Wraps the DelegateLastClassLoader constructor in a static factory taking dex path and parent.
 */
package androidx.legacy;

import dalvik.system.DelegateLastClassLoader;

public abstract class DelegateLastClassLoaders {
    public static DelegateLastClassLoader newDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
