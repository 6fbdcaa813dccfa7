/*
 * Predicate that consults one stored UriMatcher. The test method casts each input to Uri and
 * returns UriMatcherCompat.a(matcher, uri). Any non-Uri input throws ClassCastException. The
 * negate, and and or methods delegate to PredicateUtils with this instance as the first operand.
 */
package androidx.legacy;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class dr0 implements Predicate {
    public final UriMatcher a;

    public dr0(UriMatcher a) {
        this.a = a;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return UriMatcherCompat.a(this.a, (Uri) obj);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateUtils.negatePredicate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return PredicateUtils.andPredicate(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return PredicateUtils.orPredicate(this, predicate);
    }
}
