/*
 * Creates a new GetTopicsRequest.Builder through a static factory method.
 */
package androidx.legacy;

import android.adservices.topics.GetTopicsRequest;

public abstract class op0 {
    public static GetTopicsRequest.Builder a() {
        return new GetTopicsRequest.Builder();
    }
}
