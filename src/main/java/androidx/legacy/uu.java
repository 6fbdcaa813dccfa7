/*
 * A Predicate whose test hands the object to IntentSanitizer.Builder.o, while and, or and negate
 * build composite predicates through PredicateUtils with this instance as the first or only
 * operand.
 */
package androidx.legacy;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class uu implements Predicate {
  @Override
  public Predicate and(final Predicate other) {
    return PredicateUtils.andPredicate(this, other);
  }

  @Override
  public final boolean test(Object o) {
    return IntentSanitizer.Builder.o(o); // delegate
  }

  @Override
  public Predicate negate() {
    return PredicateUtils.negatePredicate(this);
  }

  @Override
  public Predicate or(final Predicate other) {
    return PredicateUtils.orPredicate(this, other);
  }
}
