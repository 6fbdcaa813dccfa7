/*
 * Static helper that returns a new DeletionRequest.Builder made by its no-argument constructor.
 */
package androidx.legacy;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequestFactory {
    public static DeletionRequest.Builder newDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }
}
