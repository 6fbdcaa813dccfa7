/*
 * Declares an abstract class with an empty body and no declared members.
 */
package androidx.legacy;

public abstract class EmptyStubLima {
}
