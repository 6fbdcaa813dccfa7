/*
 * Predicate over any object; test returns whatever IntentSanitizer.Builder.i gives for that
 * object.
 */
package androidx.legacy;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ObjectPredicate implements Predicate<Object> {
    @Override
    public boolean test(Object t) {
        return IntentSanitizer.Builder.i(t);
    }
}
