/*
 * Creates a fresh, unconfigured builder for a leave custom audience request on each call.
 */
package androidx.legacy;

import android.adservices.customaudience.LeaveCustomAudienceRequest;

public abstract class CustomAudienceLeaveRequests {
    public static LeaveCustomAudienceRequest.Builder newLeaveRequestBuilder() {
        return new LeaveCustomAudienceRequest.Builder();
    }

}
