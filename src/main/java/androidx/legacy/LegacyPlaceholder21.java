package androidx.legacy;

/**
 * Declared abstract, and its only member is the no-op static reserved().
 */
public abstract class LegacyPlaceholder21 {
    // Intentionally does nothing.
    public static void reserved() { }
}
