/*
 * Offers a static initialize method whose empty body does nothing.
 */
package androidx.legacy;

public abstract class NoOpInitializer {
    public static void initialize() {}
}
