// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.points;

/**
 * Two values; a histogram bar runs from the first to the second.
 */
public class Point2 extends AbstractPoint {
    public Point2() {
        super(2);
    }

    public Point2(double value1, double value2) {
        super(2);
        fValues[0] = value1;
        fValues[1] = value2;
    }

    @Override
    public double getLineValue() {
        return fValues[1];
    }
}
