/*
 * Casts the slider argument to Slider and forwards it, together with value and fromUser, to the
 * listener's onValueChange.
 */
package androidx.legacy;

import com.google.android.material.slider.Slider;

public abstract class pi0 {
    public static void a(Slider.OnChangeListener onChangeListener, Object slider, float value, boolean fromUser) {
        onChangeListener.onValueChange((Slider) slider, value, fromUser);
    }
}
