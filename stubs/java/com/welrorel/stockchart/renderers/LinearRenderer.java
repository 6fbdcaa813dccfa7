// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.SeriesPaintInfo;
import com.welrorel.stockchart.points.AbstractPoint;

/**
 * A line with the area below it filled in the primary fill colour (made translucent).
 */
public class LinearRenderer extends FastLinearRenderer {
    @Override
    public void draw(Canvas canvas, Series series, SeriesPaintInfo info, Paint paint, int first, int last) {
        Path path = new Path();
        float bottom = Math.max(info.y.start, info.y.end);
        boolean open = false;
        float lastX = 0;
        for (int i = first; i <= last; i++) {
            AbstractPoint p = series.getPointAt(i);
            if (p == null || Double.isNaN(p.getLineValue()))
                continue;
            float x = x(series, info, i), y = info.y.getCoordinate(p.getLineValue());
            if (!open) {
                path.moveTo(x, bottom);
                open = true;
            }
            path.lineTo(x, y);
            lastX = x;
        }
        if (open) {
            path.lineTo(lastX, bottom);
            path.close();
            getAppearance().applyFill(paint, 0);
            paint.setAlpha(70);
            canvas.drawPath(path, paint);
        }
        super.draw(canvas, series, info, paint, first, last);
    }
}
