/*
 * Returns a fresh TrustedBiddingData.Builder on each call, with nothing set on it here.
 */
package androidx.legacy;

import android.adservices.customaudience.TrustedBiddingData;

/**
 * Creates instances of android.adservices.customaudience.TrustedBiddingData.Builder.
 */
public abstract class TrustedBiddingDataBuilders {
    public static TrustedBiddingData.Builder newTrustedBiddingDataBuilder() {
        return new TrustedBiddingData.Builder();
    }
}
