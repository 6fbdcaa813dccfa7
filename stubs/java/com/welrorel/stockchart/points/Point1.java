// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.points;

public class Point1 extends AbstractPoint {
    public Point1() {
        super(1);
    }

    public Point1(double value) {
        super(1);
        fValues[0] = value;
    }

    public double getValue() {
        return fValues[0];
    }

    public void setValue(double value) {
        fValues[0] = value;
    }
}
