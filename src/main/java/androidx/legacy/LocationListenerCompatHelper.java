/*
 * Gives static entry points for LocationListenerCompat callbacks. Only the batch location method
 * does any work; the status and provider methods ignore their arguments.
 */
package androidx.legacy;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

/** Static versions of {@link LocationListenerCompat} callbacks. */
public abstract class LocationListenerCompatHelper {
  public static void notifyLocationsChanged(
      LocationListenerCompat listener, List locations) {
    // The size is read once, before the loop, so the list must not grow or shrink while listeners
    // run. An empty list makes no calls.
    int size = locations.size();
    for (int i = 0; i < size; i++) {
      // Locations are delivered one call at a time, in list order. Any element that is not a
      // Location fails this cast.
      listener.onLocationChanged((Location) locations.get(i));
    }
  }

  public static void notifyStatusChanged(LocationListenerCompat listener, int status) {}

  public static void notifyProviderEnabled(LocationListenerCompat listener, String provider) {}

  public static void notifyProviderDisabled(LocationListenerCompat listener, String provider) {}

  public static void notifyStatusChangedWithExtras(
      LocationListenerCompat listener, String provider, int status, Bundle extras) {}
}
