// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.SeriesPaintInfo;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.StockPoint;

/**
 * Candles of StockPoints: a wick from low to high and a body from open to close, in the first
 * fill colour when the close is not below the open and in the second otherwise.
 */
public class CandlestickStockRenderer extends AbstractRenderer {
    public CandlestickStockRenderer() {
        getAppearance().setFillColors(0xFF2E7D32, 0xFFC62828);
    }

    @Override
    public void draw(Canvas canvas, Series series, SeriesPaintInfo info, Paint paint, int first, int last) {
        float half = halfStep(info) * 0.7f;
        for (int i = first; i <= last; i++) {
            AbstractPoint ap = series.getPointAt(i);
            if (!(ap instanceof StockPoint))
                continue;
            StockPoint p = (StockPoint)ap;
            float x = x(series, info, i);
            getAppearance().applyFill(paint, p.getClose() >= p.getOpen() ? 0 : 1);
            canvas.drawLine(x, info.y.getCoordinate(p.getHigh()), x, info.y.getCoordinate(p.getLow()), paint);
            float o = info.y.getCoordinate(p.getOpen()), c = info.y.getCoordinate(p.getClose());
            canvas.drawRect(x - half, Math.min(o, c), x + half, Math.max(o, c) + 1f, paint);
        }
    }
}
