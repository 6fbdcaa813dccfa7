/*
 * Reports whether the device has a usable network, choosing the check by API level: capabilities
 * of the active network from Android 10 onward, active network info before that. A null context or
 * a missing connectivity service gives false. Background tasks call it before downloading.
 */
package it.lanrira.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectivityUtils
{
    public static boolean isNetworkAvailable(Context context)
    {
        // prevent null context
        if (context == null)
            return false;

        // get the connectivity manager
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            // Android 10+ - check the capabilities of the active network
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // When there is no active network the capabilities come back null, which leads to
                // the false below.
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null)
                {
                    // Only cellular, Wi-Fi and Ethernet transports count; an active network with
                    // none of them returns false.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        return true;

                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        return true;

                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        return true;

                    return false;
                }

                return false;
            }
            // older versions
            else
            {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // Counts a network that is still connecting as available.
                return (netInfo != null && netInfo.isConnectedOrConnecting());
            }
        }

        // false by default
        return false;
    }
}
