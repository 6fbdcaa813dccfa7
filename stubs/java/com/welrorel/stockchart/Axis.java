// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * One side of an area: its margin, labels, scale values and (for the bottom and top sides) its
 * range.
 */
public class Axis {
    public interface ILabelFormatProvider {
        String getAxisLabel(Axis axis, double value);
    }

    public interface IScaleValuesProvider {
        void getScaleValues(PaintInfo paintInfo, int numMajorTicks, ArrayList<Double> resultListToFill);
    }

    private final Area fArea;
    private final Side fSide;
    private boolean fVisible;
    private float fSizeInDips;
    private int fLinesCount = 5;
    private boolean fDrawLineValues = true;
    private final Appearance fAppearance = new Appearance();
    private final AxisRange fAxisRange = new AxisRange();
    private ILabelFormatProvider fLabelFormatProvider;
    private IScaleValuesProvider fScaleValuesProvider;

    public Axis(Area area, Side side) {
        fArea = area;
        fSide = side;
        fVisible = side == Side.RIGHT || side == Side.BOTTOM;
        fSizeInDips = side == Side.RIGHT ? 50f : side == Side.BOTTOM ? 24f : side == Side.TOP ? 16f : 4f;
    }

    public Side getSide() {
        return fSide;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(boolean visible) {
        fVisible = visible;
    }

    public float getSizeInDips() {
        return fSizeInDips;
    }

    public void setSizeInDips(float size) {
        fSizeInDips = size;
    }

    public int getLinesCount() {
        return fLinesCount;
    }

    public void setLinesCount(int count) {
        fLinesCount = count;
    }

    public boolean isDrawLineValues() {
        return fDrawLineValues;
    }

    public void setDrawLineValues(boolean draw) {
        fDrawLineValues = draw;
    }

    public Appearance getAppearance() {
        return fAppearance;
    }

    public AxisRange getAxisRange() {
        return fAxisRange;
    }

    /** The view's global range for this side when one is enabled, else the axis's own. */
    public AxisRange getAxisRangeOrGlobalAxisRange() {
        AxisRange global = fArea.getParent() == null ? null : fArea.getParent().getGlobalAxisRange(fSide);
        return global != null ? global : fAxisRange;
    }

    public ILabelFormatProvider getLabelFormatProvider() {
        return fLabelFormatProvider;
    }

    public void setLabelFormatProvider(ILabelFormatProvider provider) {
        fLabelFormatProvider = provider;
    }

    public IScaleValuesProvider getScaleValuesProvider() {
        return fScaleValuesProvider;
    }

    public void setScaleValuesProvider(IScaleValuesProvider provider) {
        fScaleValuesProvider = provider;
    }

    /** Values to label along this axis: the provider's, or evenly spaced ones. */
    public ArrayList<Double> getScaleValues(PaintInfo info) {
        ArrayList<Double> values = new ArrayList<Double>();
        if (fScaleValuesProvider != null) {
            fScaleValuesProvider.getScaleValues(info, fLinesCount, values);
        } else if (fLinesCount > 0 && info.max > info.min) {
            for (int k = 0; k < fLinesCount; k++)
                values.add(info.min + (k + 0.5) * (info.max - info.min) / fLinesCount);
        }
        return values;
    }

    public String getLabel(double value) {
        if (fLabelFormatProvider != null)
            return fLabelFormatProvider.getAxisLabel(this, value);
        return NumberFormat.getInstance().format(value);
    }
}
