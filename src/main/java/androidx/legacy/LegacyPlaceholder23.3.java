package androidx.legacy;

/**
 * Declared abstract with no members; only a subclass could ever be instantiated.
 */
public abstract class LegacyPlaceholder23 {}
