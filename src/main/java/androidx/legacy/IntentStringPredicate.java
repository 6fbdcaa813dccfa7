/*
 * Wraps a static string check as a Predicate: test returns that check's result, and negate, and,
 * and or build composites through PredicateUtils.
 */
package androidx.legacy;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentStringPredicate implements Predicate {
    // From Predicate
    @Override
    public final boolean test(Object str) {
        // An argument that is not a String throws ClassCastException here.
        return IntentSanitizer.Builder.p((String) str);
    }


    // From Predicate
    @Override
    public Predicate negate() {
        return PredicateUtils.negatePredicate(this);
    }

    // From Predicate
    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils.andPredicate(this, other);
    }

    // From Predicate
    @Override
    public Predicate or(Predicate other) {
        return PredicateUtils.orPredicate(this, other);
    }

}
