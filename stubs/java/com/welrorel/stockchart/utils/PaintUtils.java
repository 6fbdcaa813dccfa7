// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welrorel.stockchart.Appearance;

public class PaintUtils {
    /** Draws a line with the outline colour, width and style of the appearance. */
    public static void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint, Appearance appearance) {
        appearance.applyOutline(paint);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}
