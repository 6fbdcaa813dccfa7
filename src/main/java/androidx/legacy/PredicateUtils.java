/*
 * Static helpers for androidx Predicate composition. Factories return new predicate objects for
 * and, or, negation and equality. The test helpers evaluate and, or and not directly on one
 * argument.
 */
package androidx.legacy;

import androidx.core.util.Predicate;

import java.util.Objects;

public abstract class PredicateUtils {
    public static Predicate andPredicate(Predicate predicate, Predicate predicate2) {
        // Only the second predicate is null-checked, so a null one throws NullPointerException
        // when combining rather than at test time.
        Objects.requireNonNull(predicate2);
        return new CombinedPredicate2(predicate, predicate2);
    }

    public static Predicate negatePredicate(Predicate predicate) {
        return new WrappedPredicate(predicate);
    }

    public static Predicate orPredicate(Predicate predicate, Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new dd0(predicate, predicate2);
    }

    public static boolean testAnd(Predicate predicate, Predicate predicate2, Object obj) {
        // Short-circuits: the second predicate runs only if the first returns true.
        return predicate.test(obj) && predicate2.test(obj);
    }

    public static boolean testNegate(Predicate predicate, Object obj) {
        return !predicate.test(obj);
    }

    public static boolean testOr(Predicate predicate, Predicate predicate2, Object obj) {
        // Short-circuits: the second predicate runs only if the first returns false.
        return predicate.test(obj) || predicate2.test(obj);
    }

    public static Predicate isEqualTo(Object object) {
        // Null and non-null targets get different predicate objects, and only the non-null case is
        // given the value.
        return object == null ? new ed0() : new fd0(object);
    }

    public static boolean isNull(Object obj) {
        return Objects.isNull(obj);
    }

    public static boolean objectsEqual(Object obj, Object obj2) {
        // Throws NullPointerException when obj is null; equality follows obj's own equals.
        return obj.equals(obj2);
    }

    public static Predicate notPredicate(Predicate predicate) {
        Objects.requireNonNull(predicate);
        // The result depends on the given predicate's own negate implementation.
        return predicate.negate();
    }
}
