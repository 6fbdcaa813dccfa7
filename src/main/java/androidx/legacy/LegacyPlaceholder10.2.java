package androidx.legacy;

/**
 * Has no members; being abstract, it can be subclassed but never instantiated.
 */
public abstract class LegacyPlaceholder10 {}
