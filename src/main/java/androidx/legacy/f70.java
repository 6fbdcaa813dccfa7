/*
 * The single static method has an empty body, so calling it does nothing.
 */
package androidx.legacy;

public abstract class f70 {
    public static void a() {
    }
}
