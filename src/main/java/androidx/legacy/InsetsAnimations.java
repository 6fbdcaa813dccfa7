/*
 * Builds a WindowInsetsAnimation from the given inset type mask, interpolator and duration in
 * milliseconds.
 */
package androidx.legacy;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsAnimations {
    public static WindowInsetsAnimation newInsetsAnimation(int types, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(types, interpolator, durationMillis);
    }

}
