/*
 * Sets layoutInDisplayCutoutMode on the given window LayoutParams in place. That field requires
 * Android API level 28 or later.
 */
package androidx.legacy;

import android.view.WindowManager;

public abstract class f21 {
    public static void a(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
