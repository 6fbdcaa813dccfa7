/*
 * Abstract class whose only member is an empty static placeholder method.
 */
package androidx.legacy;

public abstract class LegacyPlaceholderCobalt {

    public static void placeholder() {}
}
