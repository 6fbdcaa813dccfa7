/*
 * Returns a new, empty WindowInsets.Builder from its no-argument constructor.
 */
package androidx.legacy;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {
    public static WindowInsets.Builder newWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }
}
