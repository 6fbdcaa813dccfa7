/*
 * Exposes a static init method that does nothing when called.
 */
package androidx.legacy;

public abstract class NoOpSierraOneOne {
    public static void init() {
    }
}
