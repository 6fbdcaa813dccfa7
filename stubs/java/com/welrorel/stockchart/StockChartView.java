// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welrorel.stockchart.points.AbstractPoint;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * A chart of areas stacked top to bottom, each showing the series whose area name is its name.
 * Dragging moves and pinching zooms the bottom range when it allows it; a tap is a click.
 */
public class StockChartView extends View {
    private final AreaList fAreas = new AreaList();
    private final SeriesList fSeries = new SeriesList();
    private final EnumMap<Side, AxisRange> fGlobalRanges = new EnumMap<Side, AxisRange>(Side.class);
    private int fAreaCounter = 0;
    protected final Paint fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float fDownX, fLastX, fLastSpan;
    private boolean fMoved;

    public StockChartView(Context context) {
        super(context);
    }

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Area addArea() {
        Area area = new Area(this, "area" + (++fAreaCounter));
        fAreas.add(area);
        return area;
    }

    public AreaList getAreas() {
        return fAreas;
    }

    public SeriesList getSeries() {
        return fSeries;
    }

    public Area findAreaByName(String name) {
        return fAreas.findAreaByName(name);
    }

    public Series findSeriesByName(String name) {
        return fSeries.findSeriesByName(name);
    }

    public Area findAreaBySeriesName(String seriesName) {
        Series s = findSeriesByName(seriesName);
        return s == null ? null : findAreaByName(s.getAreaName());
    }

    /** True when some series is drawn in the named area. */
    public boolean hasSeries(String areaName) {
        for (Series s : fSeries)
            if (s.getAreaName() != null && s.getAreaName().equals(areaName))
                return true;
        return false;
    }

    public void enableGlobalAxisRange(Side side, AxisRange range) {
        fGlobalRanges.put(side, range);
    }

    public AxisRange getGlobalAxisRange(Side side) {
        return fGlobalRanges.get(side);
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /** Widens each area's x range to hold all points of its series. */
    public void recalc() {
        for (Area area : fAreas) {
            AxisRange range = area.getBottomAxis().getAxisRangeOrGlobalAxisRange();
            for (Series s : fSeries) {
                if (area.getName().equals(s.getAreaName()) && s.getPointCount() > 0)
                    range.expandAutoValues(s.convertToScaleIndex(0) - 0.5, s.convertToScaleIndex(s.getPointCount() - 1) + 0.5);
            }
        }
    }

    /** Lays out the areas in the given size and computes their value to pixel mappings. */
    public void layoutAreas(int width, int height) {
        float d = getDensity();
        float fixed = 0;
        int autoCount = 0;
        for (Area a : fAreas) {
            if (a.isAutoHeight())
                autoCount++;
            else
                fixed += a.getHeightInPercents() * height;
        }
        float autoHeight = autoCount == 0 ? 0 : Math.max(0, height - fixed) / autoCount;
        float top = 0;
        for (Area a : fAreas) {
            float h = a.isAutoHeight() ? autoHeight : a.getHeightInPercents() * height;
            a.getBounds().set(0, top, width, top + h);
            a.getPlotBounds().set(a.getLeftAxis().getSizeInDips() * d, top + a.getTopAxis().getSizeInDips() * d,
                    width - a.getRightAxis().getSizeInDips() * d, top + h - a.getBottomAxis().getSizeInDips() * d);
            top += h;

            RectF plot = a.getPlotBounds();
            AxisRange range = a.getBottomAxis().getAxisRangeOrGlobalAxisRange();
            a.getPaintInfo(Side.BOTTOM).set(range.getViewMin(), range.getViewMax(), plot.left, plot.right);
            setYInfo(a, Side.RIGHT, range);
            setYInfo(a, Side.LEFT, range);
        }
    }

    private void setYInfo(Area a, Side side, AxisRange xRange) {
        double min = Double.NaN, max = Double.NaN;
        for (Series s : fSeries) {
            if (!a.getName().equals(s.getAreaName()) || s.getYAxisSide() != side)
                continue;
            int first = Math.max(0, s.convertToArrayIndex(Math.ceil(xRange.getViewMin())));
            int last = Math.min(s.getPointCount() - 1, s.convertToArrayIndex(Math.floor(xRange.getViewMax())));
            for (int i = first; i <= last; i++) {
                AbstractPoint p = s.getPointAt(i);
                if (p == null || Double.isNaN(p.getMin()))
                    continue;
                min = Double.isNaN(min) ? p.getMin() : Math.min(min, p.getMin());
                max = Double.isNaN(max) ? p.getMax() : Math.max(max, p.getMax());
            }
        }
        if (!Double.isNaN(min)) {
            double pad = max > min ? (max - min) * 0.05 : Math.max(Math.abs(max) * 0.05, 1.0);
            min -= pad;
            max += pad;
        }
        RectF plot = a.getPlotBounds();
        a.getPaintInfo(side).set(min, max, plot.bottom, plot.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Theme.getCurrentTheme().getBackgroundColor());
        recalc();
        layoutAreas(getWidth(), getHeight());
        for (Area a : fAreas)
            drawArea(canvas, a);
    }

    protected void drawArea(Canvas canvas, Area a) {
        RectF plot = a.getPlotBounds();
        a.getAppearance().applyOutline(fPaint);
        canvas.drawRect(plot, fPaint);
        PaintInfo x = a.getPaintInfo(Side.BOTTOM);

        drawScale(canvas, a, false);
        canvas.save();
        canvas.clipRect(plot);
        for (Series s : fSeries) {
            if (!a.getName().equals(s.getAreaName()) || s.getRenderer() == null || s.getPointCount() == 0)
                continue;
            PaintInfo y = a.getPaintInfo(s.getYAxisSide());
            if (Double.isNaN(y.min) || Double.isNaN(x.min))
                continue;
            int first = Math.max(0, s.convertToArrayIndex(Math.floor(x.min)));
            int last = Math.min(s.getPointCount() - 1, s.convertToArrayIndex(Math.ceil(x.max)));
            if (first <= last)
                s.getRenderer().draw(canvas, s, new SeriesPaintInfo(x, y), fPaint, first, last);
        }
        canvas.restore();
        drawScale(canvas, a, true);

        if (a.getTitle() != null) {
            a.getPlot().getAppearance().getFont().applyTo(fPaint, getDensity());
            fPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(a.getTitle(), plot.left + 4 * getDensity(), plot.top + fPaint.getTextSize(), fPaint);
        }
    }

    /**
     * Grid lines at the scale values of the visible axes, or (with labels) their labels: those of
     * the vertical axes inside the plot against its edge, so that narrow margins do not cut them,
     * and those of the bottom axis below the plot, one line of text per line of the label.
     */
    private void drawScale(Canvas canvas, Area a, boolean labels) {
        float d = getDensity();
        RectF plot = a.getPlotBounds();
        for (Side side : new Side[] { Side.RIGHT, Side.LEFT, Side.BOTTOM }) {
            Axis axis = a.getAxis(side);
            PaintInfo info = a.getPaintInfo(side);
            if (!axis.isVisible() || Double.isNaN(info.min))
                continue;
            for (double v : axis.getScaleValues(info)) {
                float c = info.getCoordinate(v);
                if (side == Side.BOTTOM && (c < plot.left || c > plot.right))
                    continue;
                if (!labels) {
                    a.getAppearance().applyOutline(fPaint);
                    fPaint.setAlpha(60);
                    if (side == Side.BOTTOM)
                        canvas.drawLine(c, plot.top, c, plot.bottom, fPaint);
                    else
                        canvas.drawLine(plot.left, c, plot.right, c, fPaint);
                    continue;
                }
                String label = axis.getLabel(v);
                if (label == null)
                    continue;
                axis.getAppearance().getFont().applyTo(fPaint, d);
                if (side == Side.BOTTOM) {
                    fPaint.setTextAlign(Paint.Align.CENTER);
                    float ty = plot.bottom;
                    for (String line : label.split("\n")) {
                        ty += fPaint.getTextSize();
                        canvas.drawText(line, c, ty, fPaint);
                    }
                } else {
                    fPaint.setTextAlign(side == Side.RIGHT ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(label, side == Side.RIGHT ? plot.right - 2 * d : plot.left + 2 * d, c - 2 * d, fPaint);
                }
            }
        }
    }

    /** The bottom ranges of all areas, each once. */
    protected ArrayList<AxisRange> getBottomRanges() {
        ArrayList<AxisRange> ranges = new ArrayList<AxisRange>();
        for (Area a : fAreas) {
            AxisRange r = a.getBottomAxis().getAxisRangeOrGlobalAxisRange();
            if (!ranges.contains(r))
                ranges.add(r);
        }
        return ranges;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fDownX = fLastX = e.getX();
                fMoved = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                fLastSpan = Math.abs(e.getX(0) - e.getX(1));
                fMoved = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1) {
                    float span = Math.abs(e.getX(0) - e.getX(1));
                    if (fLastSpan > 0 && span > 0)
                        for (AxisRange r : getBottomRanges())
                            r.zoomViewValues(fLastSpan / span);
                    fLastSpan = span;
                    invalidate();
                    return true;
                }
                if (!fMoved && Math.abs(e.getX() - fDownX) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    return true;
                fMoved = true;
                float width = Math.max(1, getWidth());
                for (AxisRange r : getBottomRanges())
                    r.moveViewValues(-(e.getX() - fLastX) * (r.getViewMax() - r.getViewMin()) / width);
                fLastX = e.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!fMoved)
                    performClick();
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
