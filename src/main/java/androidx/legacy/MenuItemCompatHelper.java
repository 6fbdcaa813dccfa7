/*
 * Passes content-description and tooltip text to a SupportMenuItem's setContentDescription_2 and
 * setTooltipText_2. Each returns the MenuItem that the call gives back, so calls can be chained.
 */
package androidx.legacy;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

/** Static wrappers around setters of {@link SupportMenuItem}. */
public abstract class MenuItemCompatHelper {
  public static MenuItem setContentDescription(SupportMenuItem item, CharSequence value) {
    return item.setContentDescription_2(value);
  }

  public static MenuItem setTooltipText(SupportMenuItem item, CharSequence value) {
    return item.setTooltipText_2(value);
  }
}
