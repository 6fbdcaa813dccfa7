package androidx.legacy;

import android.content.res.Configuration;

/** Sets the color mode of a {@link Configuration}. */
public abstract class u7 {

  /**
   * Mutates the given Configuration in place and stores the value unchecked.
   */
  public static void a(Configuration configuration, int colorMode) {
    configuration.colorMode = colorMode;
  }
}
