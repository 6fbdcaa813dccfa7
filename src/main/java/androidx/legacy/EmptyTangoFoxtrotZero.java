/*
 * Declares an abstract class that has no fields, methods or constructors.
 */
package androidx.legacy;

public abstract class EmptyTangoFoxtrotZero {
}
