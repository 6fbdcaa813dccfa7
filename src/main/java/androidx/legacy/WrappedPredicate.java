/*
 * Stores one delegate Predicate and answers test by passing it and the input to
 * PredicateUtils.testNegate. The and, negate and or methods wrap this object through
 * PredicateUtils.
 */
package androidx.legacy;

import androidx.core.util.Predicate;

/** Negates a {@link Predicate}. */
public final class WrappedPredicate implements Predicate {
  public final Predicate delegate;

  public WrappedPredicate(Predicate delegate) {
    this.delegate = delegate;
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

  @Override
  public final boolean test(Object input) {
    // The input is not checked here, so null or a value of any type reaches the helper unchanged.
    return PredicateUtils.testNegate(delegate, input);
  }
}
