/*
 * Holds a Class and a Predicate, and answers test by passing both, along with the tested argument,
 * to IntentSanitizer.Builder.e. The and, negate and or methods do not combine anything here; each
 * passes this object to the matching PredicateUtils helper.
 */
package androidx.legacy;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/** Implements {@link Predicate} for {@link Class} and {@link Predicate}. */
public final class ClassFilterPredicate implements Predicate {
  public final Class type;
  public final Predicate predicate;

  public ClassFilterPredicate(Class type, Predicate predicate) {
    this.type = type;
    this.predicate = predicate;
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
    // This class does no checks of its own, so a null or unrelated argument reaches the static
    // call unchanged, and its result is returned as is.
    return IntentSanitizer.Builder.e(type, predicate, arg);
  }
}
