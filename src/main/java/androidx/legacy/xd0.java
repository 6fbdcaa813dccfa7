/*
 * Casts obj to RangeSlider and passes it with the value and flag to onValueChange; any other type
 * throws ClassCastException.
 */
package androidx.legacy;

import com.google.android.material.slider.RangeSlider;

public abstract class xd0 {
    public static void a(RangeSlider.OnChangeListener onChangeListener, Object obj, float f, boolean z) {
        onChangeListener.onValueChange((RangeSlider) obj, f, z);
    }
}
