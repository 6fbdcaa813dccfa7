// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.points;

/**
 * A bar of a stock: the close is value 0 (the one indicators read by default, and the one a line
 * follows), then open, high and low at 1 to 3.
 */
public class StockPoint extends AbstractPoint {
    public StockPoint() {
        super(4);
    }

    public StockPoint(double open, double high, double low, double close) {
        super(4);
        fValues[0] = close;
        fValues[1] = open;
        fValues[2] = high;
        fValues[3] = low;
    }

    public double getClose() {
        return fValues[0];
    }

    public double getOpen() {
        return fValues[1];
    }

    public double getHigh() {
        return fValues[2];
    }

    public double getLow() {
        return fValues[3];
    }
}
