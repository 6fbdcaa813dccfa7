/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package androidx.legacy;

public abstract class v7 {
}
