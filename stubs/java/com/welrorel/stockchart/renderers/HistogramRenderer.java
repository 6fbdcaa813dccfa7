// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.SeriesPaintInfo;
import com.welrorel.stockchart.points.AbstractPoint;

/**
 * A bar per point from its smallest to its largest value.
 */
public class HistogramRenderer extends AbstractRenderer {
    @Override
    public void draw(Canvas canvas, Series series, SeriesPaintInfo info, Paint paint, int first, int last) {
        float half = halfStep(info) * 0.8f;
        for (int i = first; i <= last; i++) {
            AbstractPoint p = series.getPointAt(i);
            if (p == null || Double.isNaN(p.getMax()))
                continue;
            float x = x(series, info, i);
            float top = info.y.getCoordinate(p.getMax()), bottom = info.y.getCoordinate(p.getMin());
            getAppearance().applyFill(paint, 0);
            canvas.drawRect(x - half, Math.min(top, bottom), x + half, Math.max(top, bottom), paint);
            getAppearance().applyOutline(paint);
            canvas.drawRect(x - half, Math.min(top, bottom), x + half, Math.max(top, bottom), paint);
        }
    }
}
