/*
 * Adapts a Uri check to the androidx Predicate interface. test casts its argument and returns
 * IntentSanitizer.Builder.m's result. and, negate and or pass this instance to PredicateUtils for
 * composition.
 */
package androidx.legacy;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriSanitizerPredicate implements Predicate {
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
        // A non-Uri argument makes this cast throw ClassCastException before m runs.
        return IntentSanitizer.Builder.m((Uri) obj);
    }
}
