/*
 * Matches an argument by equality against one fixed ComponentName, and builds compound predicates
 * through PredicateUtils.
 */
package androidx.legacy;

import android.content.ComponentName;

import androidx.core.util.Predicate;

/** Implements {@link Predicate} for {@link ComponentName}. */
public final class ComponentNamePredicate2 implements Predicate {
  public final ComponentName componentName;

  public ComponentNamePredicate2(ComponentName componentName) {
    this.componentName = componentName;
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
    // A non-null argument of another type fails the cast with ClassCastException. A null argument
    // passes the cast, and equals returns false for it. If the stored componentName is null, this
    // line throws NullPointerException.
    return componentName.equals((ComponentName) arg);
  }
}
