/*
 * Tests for equality with one stored string. The test method casts its input to String and calls
 * a.equals on it.
 */
package androidx.legacy;

import androidx.core.util.Predicate;

public final class du implements Predicate {
    public final String a;

    public du(String a) {
        this.a = a;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        // A null input gives false, because String.equals(null) is false, and a non-String input
        // throws ClassCastException. For example, new du("x").test("x") is true and test("X") is
        // false.
        return this.a.equals((String) obj);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateUtils.negatePredicate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return PredicateUtils.andPredicate(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return PredicateUtils.orPredicate(this, predicate);
    }
}
