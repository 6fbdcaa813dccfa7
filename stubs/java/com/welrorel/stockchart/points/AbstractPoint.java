// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.points;

/**
 * A point of a series: a fixed number of values and an ID (the app stores the point's date).
 */
public abstract class AbstractPoint {
    protected final double[] fValues;
    private Object fID;

    protected AbstractPoint(int valuesCount) {
        fValues = new double[valuesCount];
    }

    public Object getID() {
        return fID;
    }

    public void setID(Object id) {
        fID = id;
    }

    public int getValuesCount() {
        return fValues.length;
    }

    public double getValueAt(int i) {
        return fValues[i];
    }

    public void setValueAt(int i, double value) {
        fValues[i] = value;
    }

    /** The value a line through the points follows: value 0 (the close of a StockPoint). */
    public double getLineValue() {
        return fValues[0];
    }

    public double getMin() {
        double m = Double.NaN;
        for (double v : fValues)
            if (!Double.isNaN(v) && (Double.isNaN(m) || v < m))
                m = v;
        return m;
    }

    public double getMax() {
        double m = Double.NaN;
        for (double v : fValues)
            if (!Double.isNaN(v) && (Double.isNaN(m) || v > m))
                m = v;
        return m;
    }

    /** Copies the ID and as many values as both points have. */
    public void setValues(AbstractPoint p) {
        fID = p.getID();
        for (int i = 0; i < Math.min(fValues.length, p.getValuesCount()); i++)
            fValues[i] = p.getValueAt(i);
    }
}
