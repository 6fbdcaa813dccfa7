// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.utils;

public class MathUtils {
    public static int round(float v) {
        return Math.round(v);
    }
}
