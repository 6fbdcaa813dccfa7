package androidx.legacy;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.ViewUtils;

/** Helps the app to easily show/hide keyboard on different focus situations. */
public abstract class vj {

  /**
   * Sets a {@link View.OnFocusChangeListener} on the input {@code txtViews}. When an {@link
   * EditText} that is in focus loses focus (i.e. all views in {@code txtViews} do not have focus),
   * the keyboard will be hidden.
   */
  public static void c(EditText... txtViews) {
    // This return comes before any listener is set, so txtViews[0] below is never read from an
    // empty array. A null array throws here.
    if (txtViews.length == 0) {
      return;
    }

    View.OnFocusChangeListener focusChangeListener =
        (v, hasFocus) -> {
          // The keyboard stays up while focus moves between the given fields, and it hides only
          // when none of them holds focus.
          for (EditText editText : txtViews) {
            if (editText.hasFocus()) {
              return;
            }
          }
          ViewUtils.hideKeyboard(v, false);
        };

    for (EditText editText : txtViews) {
      editText.setOnFocusChangeListener(focusChangeListener);
    }

    // The first EditText gets focus and shows the keyboard after a short delay.
    View firstView = txtViews[0];
    firstView.postDelayed(() -> ViewUtils.requestFocusAndShowKeyboard(firstView, false), 100);
  }
}
