/*
 * Forwards slider touch start and stop events to a RangeSlider listener, casting the untyped
 * slider argument; a non-RangeSlider throws ClassCastException.
 */
package androidx.legacy;

import com.google.android.material.slider.RangeSlider;

public abstract class SliderTouchDispatch {
  public static void dispatchStartTouch(RangeSlider.OnSliderTouchListener listener, Object slider) {
    listener.onStartTrackingTouch((RangeSlider) slider);
  }

  public static void dispatchStopTouch(RangeSlider.OnSliderTouchListener listener, Object slider) {
    listener.onStopTrackingTouch((RangeSlider) slider);
  }

}
