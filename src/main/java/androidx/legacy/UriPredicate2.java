/*
 * Predicate on a Uri that keeps an allowed-URI string given at construction. test returns
 * IntentSanitizer.Builder.h applied to that string and the Uri.
 */
package androidx.legacy;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate2 implements Predicate<Uri> {
    public final String allowedUri;

    public UriPredicate2(String allowedUri) {
        this.allowedUri = allowedUri;
    }

    @Override
    public boolean test(Uri it) {
        return IntentSanitizer.Builder.h(allowedUri, it);
    }
}
