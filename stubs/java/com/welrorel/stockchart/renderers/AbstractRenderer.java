// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welrorel.stockchart.Appearance;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.SeriesPaintInfo;

public abstract class AbstractRenderer {
    private final Appearance fAppearance = new Appearance();

    public Appearance getAppearance() {
        return fAppearance;
    }

    /** Draws the points first..last (array indexes) of the series. */
    public abstract void draw(Canvas canvas, Series series, SeriesPaintInfo info, Paint paint, int first, int last);

    protected float x(Series s, SeriesPaintInfo info, int i) {
        return info.x.getCoordinate(s.convertToScaleIndex(i));
    }

    /** Half the width of one point step, in pixels. */
    protected float halfStep(SeriesPaintInfo info) {
        return Math.abs(info.x.getCoordinate(1.0) - info.x.getCoordinate(0.0)) / 2f;
    }
}
