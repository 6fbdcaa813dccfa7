/*
 * Offers a static factory that returns a newly constructed CustomAudience.Builder on each call.
 */
package androidx.legacy;

import android.adservices.customaudience.CustomAudience;

public abstract class xi {
    public static CustomAudience.Builder a() {
        return new CustomAudience.Builder();
    }
}
