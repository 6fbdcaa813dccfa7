/*
 * Implements a Predicate whose test casts the value to String and returns
 * IntentSanitizer.Builder.k of it, so a non-String argument throws ClassCastException. The and,
 * negate and or combinators delegate to PredicateUtils, passing this predicate first.
 */
package androidx.legacy;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class pu implements Predicate {
    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return PredicateUtils.andPredicate(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateUtils.negatePredicate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return PredicateUtils.orPredicate(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object value) {
        return IntentSanitizer.Builder.k((String) value);
    }
}
