/*
 * A Predicate over ComponentName values whose test delegates to IntentSanitizer.Builder.j, with
 * and, negate and or built through PredicateUtils.
 */
package androidx.legacy;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate3 implements Predicate {
    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils.andPredicate(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.negatePredicate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateUtils.orPredicate(this, other);
    }

    @Override
    public final boolean test(Object componentName) {
        // The cast throws ClassCastException when the argument is not a ComponentName.
        return IntentSanitizer.Builder.j((ComponentName) componentName);
    }
}
