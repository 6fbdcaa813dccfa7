package androidx.cardview;

public final class R {

  private R() {}

  /** Attribute declarations. */
  public static final class attr {
    public static final int cardBackgroundColor = 0x7f0400a5;

    public static final int cardCornerRadius = 0x7f0400a6;

    public static final int cardElevation = 0x7f0400a7;

    public static final int cardMaxElevation = 0x7f0400a9;

    public static final int cardPreventCornerOverlap = 0x7f0400aa;

    public static final int cardUseCompatPadding = 0x7f0400ab;

    public static final int cardViewStyle = 0x7f0400ac;

    public static final int contentPadding = 0x7f04013f;

    public static final int contentPaddingBottom = 0x7f040140;

    public static final int contentPaddingLeft = 0x7f040142;

    public static final int contentPaddingRight = 0x7f040143;

    public static final int contentPaddingTop = 0x7f040145;

    private attr() {}
  }

  /** Color definitions. */
  public static final class color {
    public static final int cardview_dark_background = 0x7f06003b;

    public static final int cardview_light_background = 0x7f06003c;

    public static final int cardview_shadow_end_color = 0x7f06003d;

    public static final int cardview_shadow_start_color = 0x7f06003e;

    private color() {}
  }

  /** Dimension declarations. */
  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f070054;

    public static final int cardview_default_elevation = 0x7f070055;

    public static final int cardview_default_radius = 0x7f070056;

    private dimen() {}
  }

  /** Style declarations. */
  public static final class style {
    public static final int Base_CardView = 0x7f130010;

    public static final int CardView = 0x7f13011f;

    public static final int CardView_Dark = 0x7f130120;

    public static final int CardView_Light = 0x7f130121;

    private style() {}
  }

  /** Attributes that can be assigned to styleable attribute names. */
  public static final class styleable {
    /** Attributes that can be assigned to <code>CardView</code>.
     *  @see #CardView_android_minWidth
     *  @see #CardView_android_minHeight
     *  @see #CardView_cardBackgroundColor
     *  @see #CardView_cardCornerRadius
     *  @see #CardView_cardElevation
     *  @see #CardView_cardMaxElevation
     *  @see #CardView_cardPreventCornerOverlap
     *  @see #CardView_cardUseCompatPadding
     *  @see #CardView_contentPadding
     *  @see #CardView_contentPaddingBottom
     *  @see #CardView_contentPaddingLeft
     *  @see #CardView_contentPaddingRight
     *  @see #CardView_contentPaddingTop
     */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f0400a5, 0x7f0400a6,
      0x7f0400a7, 0x7f0400a9, 0x7f0400aa, 0x7f0400ab,
      0x7f04013f, 0x7f040140, 0x7f040142, 0x7f040143,
      0x7f040145
    };

    /** @attr name android:minWidth */
    public static final int CardView_android_minWidth = 0;

    /** @attr name android:minHeight */
    public static final int CardView_android_minHeight = 1;

    /** @attr name app:cardBackgroundColor */
    public static final int CardView_cardBackgroundColor = 2;

    /** @attr name app:cardCornerRadius */
    public static final int CardView_cardCornerRadius = 3;

    /** @attr name app:cardElevation */
    public static final int CardView_cardElevation = 4;

    /** @attr name app:cardMaxElevation */
    public static final int CardView_cardMaxElevation = 5;

    /** @attr name app:cardPreventCornerOverlap */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /** @attr name app:cardUseCompatPadding */
    public static final int CardView_cardUseCompatPadding = 7;

    /** @attr name app:contentPadding */
    public static final int CardView_contentPadding = 8;

    /** @attr name app:contentPaddingBottom */
    public static final int CardView_contentPaddingBottom = 9;

    /** @attr name app:contentPaddingLeft */
    public static final int CardView_contentPaddingLeft = 10;

    /** @attr name app:contentPaddingRight */
    public static final int CardView_contentPaddingRight = 11;

    /** @attr name app:contentPaddingTop */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
