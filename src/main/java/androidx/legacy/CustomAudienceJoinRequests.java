/*
 * Creates a fresh, unconfigured builder for a join custom audience request on each call.
 */
package androidx.legacy;

import android.adservices.customaudience.JoinCustomAudienceRequest;

public abstract class CustomAudienceJoinRequests {
    public static JoinCustomAudienceRequest.Builder newJoinRequestBuilder() {
        return new JoinCustomAudienceRequest.Builder();
    }

}
