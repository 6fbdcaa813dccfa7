/*
 * Adapts a ClipData check to the androidx Predicate interface. test casts its argument and returns
 * IntentSanitizer.Builder.q's result. and, negate and or hand this instance to PredicateUtils to
 * build composed predicates.
 */
package androidx.legacy;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClipDataPredicate implements Predicate {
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
    public final boolean test(Object obj) {
        // An argument that is not a ClipData makes this cast throw ClassCastException before q is
        // reached.
        return IntentSanitizer.Builder.q((ClipData) obj);
    }
}
