/*
 * Returns a new, unconfigured WebView TracingConfig builder on every call.
 */
package androidx.legacy;

import android.webkit.TracingConfig;

public abstract class TracingConfigs {
    public static TracingConfig.Builder newTracingBuilder() {
        return new TracingConfig.Builder();
    }

}
