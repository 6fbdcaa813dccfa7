/*
 * Wraps IntentSanitizer.Builder.l as a Predicate: test casts its argument to Uri, so other types
 * throw ClassCastException, while and, or and negate build combined predicates through
 * PredicateUtils.
 */
package androidx.legacy;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate3 implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.andPredicate(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.negatePredicate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.orPredicate(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.l((Uri) obj);
    }
}
