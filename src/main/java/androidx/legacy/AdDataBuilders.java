/*
 * Returns a fresh AdData.Builder on each call; callers configure it themselves.
 */
package androidx.legacy;

import android.adservices.common.AdData;

/**
 * Creates instances of android.adservices.common.AdData.Builder.
 */
public abstract class AdDataBuilders {
    public static AdData.Builder newAdDataBuilder() {
        return new AdData.Builder();
    }
}
