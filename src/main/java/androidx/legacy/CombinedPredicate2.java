/*
 * Pairs two Predicates and answers test by passing both to PredicateUtils.testAnd, together with
 * the argument. Combining and negating go through PredicateUtils, with this object as the left
 * operand.
 */
package androidx.legacy;

import androidx.core.util.Predicate;

/** Implements {@link Predicate} for a pair of {@link Predicate}s. */
public final class CombinedPredicate2 implements Predicate {
  public final Predicate first;
  public final Predicate second;

  public CombinedPredicate2(Predicate first, Predicate second) {
    this.first = first;
    this.second = second;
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
  public final boolean test(Object arg) {
    // The helper receives first and second in the same order they were given to the constructor.
    return PredicateUtils.testAnd(first, second, arg);
  }
}
