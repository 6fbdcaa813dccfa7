/*
 * Holds three mutable strings. The constructor sets only a, so b and c stay null until they are
 * assigned.
 */
package androidx.legacy;

public class dp0 {
    public String b;
    public String c;
    public String a;

    public dp0(String a) {
        this.a = a;
    }
}
