/*
 * Declares an abstract class with no fields, methods or nested types.
 */
package androidx.legacy;

public abstract class ol0 {
}
