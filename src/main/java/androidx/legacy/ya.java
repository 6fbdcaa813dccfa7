/*
 * Declares an empty abstract class that has no fields or methods.
 */
package androidx.legacy;

public abstract class ya {

}
