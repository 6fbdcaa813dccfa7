// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import android.graphics.RectF;

/**
 * A horizontal band of the chart with a plot and four axes. The mappings of the last drawing are
 * kept so that values and coordinates can be converted.
 */
public class Area {
    public static class Plot {
        private final Appearance fAppearance = new Appearance();

        public Appearance getAppearance() {
            return fAppearance;
        }
    }

    private final StockChartView fParent;
    private String fName;
    private String fTitle;
    private boolean fAutoHeight = true;
    private float fHeightInPercents = 0f;
    private final Plot fPlot = new Plot();
    private final Appearance fAppearance = new Appearance();
    private final Axis fLeftAxis = new Axis(this, Side.LEFT);
    private final Axis fTopAxis = new Axis(this, Side.TOP);
    private final Axis fRightAxis = new Axis(this, Side.RIGHT);
    private final Axis fBottomAxis = new Axis(this, Side.BOTTOM);
    private final RectF fBounds = new RectF();
    private final RectF fPlotBounds = new RectF();
    private final PaintInfo fXInfo = new PaintInfo();
    private final PaintInfo fLeftInfo = new PaintInfo();
    private final PaintInfo fRightInfo = new PaintInfo();

    public Area(StockChartView parent, String name) {
        fParent = parent;
        fName = name;
    }

    public StockChartView getParent() {
        return fParent;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        fTitle = title;
    }

    public boolean isAutoHeight() {
        return fAutoHeight;
    }

    public void setAutoHeight(boolean auto) {
        fAutoHeight = auto;
    }

    public float getHeightInPercents() {
        return fHeightInPercents;
    }

    public void setHeightInPercents(float fraction) {
        fHeightInPercents = fraction;
    }

    public void setAxesVisible(boolean left, boolean top, boolean right, boolean bottom) {
        fLeftAxis.setVisible(left);
        fTopAxis.setVisible(top);
        fRightAxis.setVisible(right);
        fBottomAxis.setVisible(bottom);
    }

    public Plot getPlot() {
        return fPlot;
    }

    public Appearance getAppearance() {
        return fAppearance;
    }

    public Axis getLeftAxis() {
        return fLeftAxis;
    }

    public Axis getTopAxis() {
        return fTopAxis;
    }

    public Axis getRightAxis() {
        return fRightAxis;
    }

    public Axis getBottomAxis() {
        return fBottomAxis;
    }

    public Axis getAxis(Side side) {
        switch (side) {
            case LEFT: return fLeftAxis;
            case TOP: return fTopAxis;
            case RIGHT: return fRightAxis;
            default: return fBottomAxis;
        }
    }

    public RectF getBounds() {
        return fBounds;
    }

    public RectF getPlotBounds() {
        return fPlotBounds;
    }

    /** The mapping of the given side: horizontal sides share the x mapping. */
    public PaintInfo getPaintInfo(Side side) {
        if (side.isHorizontal())
            return fXInfo;
        return side == Side.LEFT ? fLeftInfo : fRightInfo;
    }

    public float getCoordinate(Side side, double value) {
        return getPaintInfo(side).getCoordinate(value);
    }

    /** With round, the value is rounded to a whole number (a point index on the x axis). */
    public double getValueByCoordinate(Side side, float coordinate, boolean round) {
        double v = getPaintInfo(side).getValue(coordinate);
        return round ? Math.round(v) : v;
    }
}
