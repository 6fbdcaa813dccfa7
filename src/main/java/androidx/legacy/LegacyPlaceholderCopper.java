/*
 * Empty abstract class with no members, so it cannot be instantiated.
 */
package androidx.legacy;

public abstract class LegacyPlaceholderCopper {}
