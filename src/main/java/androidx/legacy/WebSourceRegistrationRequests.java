/*
 * Static factory that starts a WebSourceRegistrationRequest.Builder from a registration parameter
 * list and a top-origin Uri. The list is raw-typed, so its element type is not checked when
 * compiling.
 */
package androidx.legacy;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebSourceRegistrationRequests {
    public static WebSourceRegistrationRequest.Builder newWebSourceRegistrationRequestBuilder(List registrationParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(registrationParams, topOriginUri);
    }
}
