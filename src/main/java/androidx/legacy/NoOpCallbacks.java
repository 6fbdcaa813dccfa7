/*
 * Holds one static method whose empty body makes calling it have no effect.
 */
package androidx.legacy;

public abstract class NoOpCallbacks {
  public static void noOp() {}
}
