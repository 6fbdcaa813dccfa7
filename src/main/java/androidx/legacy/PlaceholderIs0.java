/*
 * Declares an abstract class with no members, so it carries no behavior.
 */
package androidx.legacy;

public abstract class PlaceholderIs0 {
}
