// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

/**
 * The extent of the data along an axis (auto values) and the part of it shown (view values).
 * Without view values the whole auto range is shown.
 */
public class AxisRange {
    public interface IEventListener {
        /** Returns replacement auto values {min, max}, or null to keep the new ones. */
        double[] onAutoValuesChanged(AxisRange axisRange, double oldMin, double oldMax, double newMin, double newMax);

        void onZoomViewValues(AxisRange axisRange, double oldMin, double oldMax, double newMin, double newMax);

        void onMoveViewValues(AxisRange axisRange, double oldMin, double oldMax, double newMin, double newMax);
    }

    private double fAutoMin = Double.NaN;
    private double fAutoMax = Double.NaN;
    private double fViewMin = Double.NaN;
    private double fViewMax = Double.NaN;
    private boolean fZoomable = false;
    private boolean fMovable = false;
    private IEventListener fListener;

    public void expandAutoValues(double a, double b) {
        double oldMin = fAutoMin, oldMax = fAutoMax;
        double min = Double.isNaN(fAutoMin) ? Math.min(a, b) : Math.min(fAutoMin, Math.min(a, b));
        double max = Double.isNaN(fAutoMax) ? Math.max(a, b) : Math.max(fAutoMax, Math.max(a, b));
        if (min == oldMin && max == oldMax)
            return;
        fAutoMin = min;
        fAutoMax = max;
        if (fListener != null) {
            double[] r = fListener.onAutoValuesChanged(this, oldMin, oldMax, min, max);
            if (r != null && r.length == 2) {
                fAutoMin = r[0];
                fAutoMax = r[1];
            }
        }
    }

    public void resetAutoValues() {
        fAutoMin = fAutoMax = Double.NaN;
    }

    public void setViewValues(double a, double b) {
        fViewMin = Math.min(a, b);
        fViewMax = Math.max(a, b);
    }

    public double getAutoMin() {
        return fAutoMin;
    }

    public double getAutoMax() {
        return fAutoMax;
    }

    public double getViewMin() {
        return Double.isNaN(fViewMin) ? fAutoMin : fViewMin;
    }

    public double getViewMax() {
        return Double.isNaN(fViewMax) ? fAutoMax : fViewMax;
    }

    /** Shifts the view by delta, kept inside the auto values. */
    public void moveViewValues(double delta) {
        if (!fMovable)
            return;
        double min = getViewMin(), max = getViewMax();
        if (min + delta < fAutoMin)
            delta = fAutoMin - min;
        if (max + delta > fAutoMax)
            delta = fAutoMax - max;
        fViewMin = min + delta;
        fViewMax = max + delta;
        if (fListener != null)
            fListener.onMoveViewValues(this, min, max, fViewMin, fViewMax);
    }

    /** Scales the view around its centre: a factor below 1 zooms in. */
    public void zoomViewValues(double factor) {
        if (!fZoomable)
            return;
        double min = getViewMin(), max = getViewMax();
        double c = (min + max) / 2.0, half = (max - min) * factor / 2.0;
        fViewMin = Math.max(fAutoMin, c - half);
        fViewMax = Math.min(fAutoMax, c + half);
        if (fListener != null)
            fListener.onZoomViewValues(this, min, max, fViewMin, fViewMax);
    }

    public boolean isZoomable() {
        return fZoomable;
    }

    public void setZoomable(boolean zoomable) {
        fZoomable = zoomable;
    }

    public boolean isMovable() {
        return fMovable;
    }

    public void setMovable(boolean movable) {
        fMovable = movable;
    }

    public IEventListener getEventListener() {
        return fListener;
    }

    public void setEventListener(IEventListener listener) {
        fListener = listener;
    }
}
