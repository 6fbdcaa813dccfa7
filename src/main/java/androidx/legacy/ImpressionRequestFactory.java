/*
 * Creates an AdServices ReportImpressionRequest from an ad selection id and its AdSelectionConfig.
 */
package androidx.legacy;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

public abstract class ImpressionRequestFactory {
    public static ReportImpressionRequest newImpressionRequest(long adSelectionId, AdSelectionConfig config) {
        return new ReportImpressionRequest(adSelectionId, config);
    }
}
