/*
 * Holds one static method that does nothing when called.
 */
package androidx.legacy;

public abstract class NoOpHelper2 {
    public static void noOp() {
    }
}
