/*
 * Gives one static factory that returns a new AdSelectionConfig.Builder for the caller to fill.
 */
package androidx.legacy;

import android.adservices.adselection.AdSelectionConfig;

public abstract class AdSelectionConfigBuilders {
    public static AdSelectionConfig.Builder newAdSelectionConfigBuilder() {
        return new AdSelectionConfig.Builder();
    }
}
