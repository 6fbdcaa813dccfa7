/*
 * Combines two stored predicates into one. The test method passes both of them, in constructor
 * order, together with the input to PredicateUtils.testOr and returns that result. The negate, and
 * and or methods each hand this combined predicate to PredicateUtils as the first operand.
 */
package androidx.legacy;

import androidx.core.util.Predicate;

public final class dd0 implements Predicate {
    public final Predicate a;
    public final Predicate b;

    public dd0(Predicate a, Predicate b) {
        this.a = a;
        this.b = b;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return PredicateUtils.testOr(this.a, this.b, obj);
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
