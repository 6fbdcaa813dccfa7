package androidx.legacy;

import androidx.core.util.Predicate;

/**
 * Has no state, so every instance gives the same result for the same input.
 */
public final class ed0 implements Predicate {
    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return jd0.h(obj);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return jd0.b(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return jd0.a(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return jd0.c(this, predicate);
    }
}
