package androidx.legacy;

import android.view.WindowInsets;

/**
 * Creates a {@link WindowInsets.Builder} that starts from existing insets.
 */
public abstract class WindowInsetsBuilderFactory {

    /**
     * The returned builder starts from the given insets' values rather than from empty insets.
     */
    public static WindowInsets.Builder newWindowInsetsBuilder(WindowInsets windowInsets) {
        return new android.view.WindowInsets.Builder(windowInsets);
    }
}
