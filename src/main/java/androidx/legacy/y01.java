/*
 * Holds a static method a whose empty body does nothing when called.
 */
package androidx.legacy;

public abstract class y01 {
    public static void a() {
    }
}
