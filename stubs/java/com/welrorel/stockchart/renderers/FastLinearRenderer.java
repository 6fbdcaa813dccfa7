// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.SeriesPaintInfo;
import com.welrorel.stockchart.points.AbstractPoint;

/**
 * A line through the last value of each point; NaN values leave a gap.
 */
public class FastLinearRenderer extends AbstractRenderer {
    @Override
    public void draw(Canvas canvas, Series series, SeriesPaintInfo info, Paint paint, int first, int last) {
        getAppearance().applyOutline(paint);
        float px = Float.NaN, py = Float.NaN;
        for (int i = first; i <= last; i++) {
            AbstractPoint p = series.getPointAt(i);
            double v = p == null ? Double.NaN : p.getLineValue();
            if (Double.isNaN(v)) {
                px = py = Float.NaN;
                continue;
            }
            float x = x(series, info, i), y = info.y.getCoordinate(v);
            if (!Float.isNaN(px))
                canvas.drawLine(px, py, x, y, paint);
            px = x;
            py = y;
        }
    }
}
