/*
 * Predicate over ComponentName values that is bound to one stored string. The test method casts
 * its input to ComponentName and returns IntentSanitizer.Builder.c(string, component). Any
 * non-ComponentName input throws ClassCastException. The negate, and and or methods delegate to
 * PredicateUtils with this instance as the first operand.
 */
package androidx.legacy;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class eu implements Predicate {
    public final String a;

    public eu(String a) {
        this.a = a;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.c(this.a, (ComponentName) obj);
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
