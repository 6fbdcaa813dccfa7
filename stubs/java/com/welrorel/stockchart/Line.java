// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

/**
 * A horizontal line at a fixed value of the given vertical axis of an area.
 */
public class Line {
    private final double fValue;
    private final Side fAxisSide;
    private String fAreaName;
    private final Appearance fAppearance = new Appearance();

    public Line(double value, Side axisSide) {
        fValue = value;
        fAxisSide = axisSide;
    }

    public double getValue() {
        return fValue;
    }

    public Side getAxisSide() {
        return fAxisSide;
    }

    public String getAreaName() {
        return fAreaName;
    }

    public void setAreaName(String name) {
        fAreaName = name;
    }

    public Appearance getAppearance() {
        return fAppearance;
    }
}
