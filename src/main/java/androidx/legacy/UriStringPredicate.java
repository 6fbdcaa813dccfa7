/*
 * Tests a Uri argument against one stored string by passing both to IntentSanitizer.Builder.n. The
 * and, negate and or methods defer to PredicateUtils.
 */
package androidx.legacy;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/** Implements {@link Predicate} for {@link Uri}. */
public final class UriStringPredicate implements Predicate {
  public final String value;

  public UriStringPredicate(String value) {
    this.value = value;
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
    // A non-null argument that is not a Uri fails the cast with ClassCastException before the
    // static call runs. A null argument passes through unchanged.
    return IntentSanitizer.Builder.n(value, (Uri) arg);
  }
}
