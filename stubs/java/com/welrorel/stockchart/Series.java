// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.renderers.AbstractRenderer;

/**
 * Points read through an adapter, drawn by a renderer in the named area. Point i sits at x value
 * i + index offset.
 */
public class Series {
    public interface IPointAdapter {
        AbstractPoint getPointAt(int i);

        int getPointCount();
    }

    private static int sCounter = 0;

    private String fName;
    private String fAreaName;
    private final AbstractRenderer fRenderer;
    private IPointAdapter fPointAdapter;
    private int fIndexOffset = 0;
    private Side fXAxisSide = Side.BOTTOM;
    private Side fYAxisSide = Side.RIGHT;

    public Series(String areaName, AbstractRenderer renderer) {
        synchronized (Series.class) {
            fName = "series" + (++sCounter);
        }
        fAreaName = areaName;
        fRenderer = renderer;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    public String getAreaName() {
        return fAreaName;
    }

    public void setAreaName(String name) {
        fAreaName = name;
    }

    public AbstractRenderer getRenderer() {
        return fRenderer;
    }

    public IPointAdapter getPointAdapter() {
        return fPointAdapter;
    }

    public void setPointAdapter(IPointAdapter adapter) {
        fPointAdapter = adapter;
    }

    public int getPointCount() {
        return fPointAdapter == null ? 0 : fPointAdapter.getPointCount();
    }

    public AbstractPoint getPointAt(int i) {
        return fPointAdapter.getPointAt(i);
    }

    public int getIndexOffset() {
        return fIndexOffset;
    }

    public void setIndexOffset(int offset) {
        fIndexOffset = offset;
    }

    /** The index of the point at x value x (rounded), which may be outside the points. */
    public int convertToArrayIndex(double x) {
        return (int)Math.round(x) - fIndexOffset;
    }

    public double convertToScaleIndex(int i) {
        return i + fIndexOffset;
    }

    public Side getXAxisSide() {
        return fXAxisSide;
    }

    public void setXAxisSide(Side side) {
        fXAxisSide = side;
    }

    public Side getYAxisSide() {
        return fYAxisSide;
    }

    public void setYAxisSide(Side side) {
        fYAxisSide = side;
    }
}
