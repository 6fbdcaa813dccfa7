/*
 * Forwards start and stop tracking-touch events to a Slider.OnSliderTouchListener. Each method
 * casts the untyped slider argument to Slider first, so any other type throws ClassCastException.
 */
package androidx.legacy;

import com.google.android.material.slider.Slider;

public abstract class SliderTouchListeners {
  public static void notifyStartTrackingTouch(Slider.OnSliderTouchListener listener, Object slider) {
    listener.onStartTrackingTouch((Slider) slider);
  }

  public static void notifyStopTrackingTouch(Slider.OnSliderTouchListener listener, Object slider) {
    listener.onStopTrackingTouch((Slider) slider);
  }
}
