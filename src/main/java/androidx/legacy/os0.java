/*
 * Builds a WindowInsetsAnimation.Bounds from the given lower and upper insets, passing both
 * straight to its constructor.
 */
package androidx.legacy;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public abstract class os0 {
    public static WindowInsetsAnimation.Bounds a(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
}
