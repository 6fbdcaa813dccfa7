/*
 * Creates a WebSourceParams.Builder seeded only with the registration Uri. Every other setting is
 * left for the caller to set on the returned builder.
 */
package androidx.legacy;

import android.adservices.measurement.WebSourceParams;
import android.net.Uri;

/** Factory for {@link WebSourceParams.Builder}. */
public abstract class WebSourceParamsFactory {
  /** See {@link WebSourceParams.Builder#Builder(Uri)}. */
  public static WebSourceParams.Builder createWebSourceBuilder(Uri registrationUri) {
    return new WebSourceParams.Builder(registrationUri);
  }
}
