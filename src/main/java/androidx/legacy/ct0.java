/*
 * Declares an abstract class with no fields, constructors or methods.
 */
package androidx.legacy;

public abstract class ct0 {
}
