/*
 * Predicate bound to one stored object. The test method returns
 * PredicateUtils.objectsEqual(stored, input), always with the stored value as the first argument.
 * The constructor accepts any value, null included, without checks. The negate, and and or methods
 * delegate to PredicateUtils with this instance as the first operand.
 */
package androidx.legacy;

import androidx.core.util.Predicate;

public final class fd0 implements Predicate {
    public final Object a;

    public fd0(Object a) {
        this.a = a;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return PredicateUtils.objectsEqual(this.a, obj);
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
