/*
 * Provides a static method that returns at once and does nothing.
 */
package androidx.legacy;

public abstract class NoOps {
    public static void noOp() {
        //do nothing
    }

}
