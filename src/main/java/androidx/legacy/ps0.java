/*
 * Declares an abstract class whose only member is a static method that does nothing.
 */
package androidx.legacy;

public abstract class ps0 {
    public static void a() {
    }
}
