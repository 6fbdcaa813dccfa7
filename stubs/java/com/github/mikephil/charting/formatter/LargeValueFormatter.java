// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Short forms of large numbers: 1500 is "1.5k", 2300000 is "2.3m", then "b" and "t".
 */
public class LargeValueFormatter extends ValueFormatter {
    private static final String[] SUFFIXES = { "", "k", "m", "b", "t" };

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIXES.length - 1) {
            v /= 1000;
            i++;
        }
        return new DecimalFormat("#,##0.#").format(v) + SUFFIXES[i];
    }
}
