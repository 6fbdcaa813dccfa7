/*
 * Predicate over Uri values built around one stored string; and, or and negate delegate to
 * PredicateUtils to combine it with other predicates.
 */
package androidx.legacy;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate implements Predicate {
    public final String allowedValue;

    public UriPredicate(String str) {
        this.allowedValue = str;
    }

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

    /**
     * A non-Uri argument fails the cast with ClassCastException; otherwise the answer is what
     * IntentSanitizer.Builder.d returns for allowedValue and the Uri.
     */
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.d(this.allowedValue, (Uri) obj);
    }
}
