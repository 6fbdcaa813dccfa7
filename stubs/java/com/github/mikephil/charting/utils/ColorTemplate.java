// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.utils;

/**
 * Colour sets for data sets (this stand-in's own choice of colours).
 */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = { 0xFFA5D6A7, 0xFFFFF59D, 0xFFFFCC80, 0xFF90CAF9, 0xFFEF9A9A };
    public static final int[] COLORFUL_COLORS = { 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5 };
    public static final int[] LIBERTY_COLORS = { 0xFFB2DFDB, 0xFF80CBC4, 0xFF4DB6AC, 0xFF26A69A, 0xFF00897B };
    public static final int[] PASTEL_COLORS = { 0xFFCE93D8, 0xFFB39DDB, 0xFF9FA8DA, 0xFF81D4FA, 0xFFBCAAA4 };

    public static int getHoloBlue() {
        return 0xFF29B6F6;
    }
}
