/*
 * Calls apply on a Predicate from the relocated com.google.common.base package and returns its
 * boolean result.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.base.Predicate;

/** Static accessor for {@link Predicate#apply}. */
public abstract class PredicateHelper {
  public static boolean applyPredicate(Predicate predicate, Object arg) {
    return predicate.apply(arg);
  }
}
