// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

/**
 * Maps the values shown along one axis (min..max) to pixel coordinates (start..end).
 */
public class PaintInfo {
    public double min;
    public double max;
    public float start;
    public float end;

    public PaintInfo() {
    }

    public PaintInfo(double min, double max, float start, float end) {
        set(min, max, start, end);
    }

    public void set(double min, double max, float start, float end) {
        this.min = min;
        this.max = max;
        this.start = start;
        this.end = end;
    }

    public float getCoordinate(double value) {
        if (max == min)
            return (start + end) / 2f;
        return (float)(start + (value - min) * (end - start) / (max - min));
    }

    public double getValue(float coordinate) {
        if (end == start)
            return min;
        return min + (coordinate - start) * (max - min) / (end - start);
    }
}
