/*
 * Builds a WebTriggerRegistrationRequest.Builder, passing the trigger parameter list and
 * destination Uri straight to its constructor.
 */
package androidx.legacy;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class o50 {
    public static WebTriggerRegistrationRequest.Builder a(List webTriggerParamsList, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(webTriggerParamsList, destination);
    }
}
