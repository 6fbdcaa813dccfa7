/*
 * Stateless predicate that is true for exactly the inputs PredicateUtils.isNull accepts, because
 * test passes each input straight through. The negate, and and or methods hand this instance to
 * PredicateUtils as the first operand, so every instance behaves the same way.
 */
package androidx.legacy;

import androidx.core.util.Predicate;

public final class ed0 implements Predicate {
    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return PredicateUtils.isNull(obj);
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
