/*
 * Predicate over Uri values that is bound to a single stored string. The test method casts its
 * input to Uri, passes the string and the Uri to IntentSanitizer.Builder.g and returns that
 * answer. Any non-Uri input throws ClassCastException. The negate, and and or methods delegate to
 * PredicateUtils with this instance as the first operand.
 */
package androidx.legacy;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class cu implements Predicate {
    public final String a;

    public cu(String a) {
        this.a = a;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.g(this.a, (Uri) obj);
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
