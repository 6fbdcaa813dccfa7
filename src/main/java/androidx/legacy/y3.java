/*
 * Declares an abstract class with no members of its own.
 */
package androidx.legacy;

public abstract class y3 {
}
