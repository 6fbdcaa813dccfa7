/*
 * Creates a WebTriggerParams.Builder seeded only with the trigger Uri. Further settings are made
 * on the returned builder.
 */
package androidx.legacy;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

/** Factory for {@link WebTriggerParams.Builder}. */
public abstract class WebTriggerParamsFactory {
  /** See {@link WebTriggerParams.Builder#Builder(Uri)}. */
  public static WebTriggerParams.Builder createWebTriggerBuilder(Uri triggerUri) {
    return new WebTriggerParams.Builder(triggerUri);
  }
}
