/*
 * Adapts a java.util.function.Predicate over clip-data items to the androidx.core.util.Predicate
 * interface, so the platform predicate can be used where the core library type is expected.
 */
package androidx.legacy;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class cg implements Predicate {
    public final java.util.function.Predicate a;

    public cg(java.util.function.Predicate a) {
        this.a = a;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        // Each input is cast to ClipData.Item before delegating, so any other non-null type throws
        // ClassCastException.
        return this.a.test((ClipData.Item) obj);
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
