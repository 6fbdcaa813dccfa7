/*
 * Holds one static method whose empty body makes calling it have no effect.
 */
package androidx.legacy;

public abstract class NoOpHelper {
    public static void noOp() {}
}
