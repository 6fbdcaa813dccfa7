/*
 * Derives shades from an ARGB color int: one darkens by a fixed factor, the other blends toward
 * white by a caller-given fraction.
 */
package it.lanrira.utils;

import android.graphics.Color;

public class ColorUtils
{
    public static int darker(int color)
    {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        final double f = 0.7;
        // Each channel is scaled by 0.7 and truncated, so 200 becomes 140; alpha is dropped and
        // the result is opaque.
        return Color.rgb((int)(r*f), (int)(g*f), (int)(b*f));
    }

    public static int lighten(int color, float fraction)
    {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        // blend each channel towards white by the given fraction
        float inverse = 1.0f - fraction;
        // With fraction 0.5, red 100 becomes (100 * 0.5 / 255 + 0.5) * 255 = 177.5, truncated to
        // 177; fraction 0 keeps the color and 1 gives white.
        red = (int) ((red * inverse / 255.0f + fraction) * 255.0f);
        green = (int) ((green * inverse / 255.0f + fraction) * 255.0f);
        blue = (int) ((blue * inverse / 255.0f + fraction) * 255.0f);
        return Color.rgb(red, green, blue);
    }
}
