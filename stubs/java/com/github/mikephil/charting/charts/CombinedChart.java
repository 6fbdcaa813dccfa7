// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

/**
 * Bars and lines in one chart; this stand-in always draws the bars first.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder {
        BAR, LINE
    }

    private DrawOrder[] mDrawOrder = { DrawOrder.BAR, DrawOrder.LINE };
    private boolean mHighlightFullBar = false;

    public CombinedChart(Context context) {
        super(context);
    }

    public DrawOrder[] getDrawOrder() {
        return mDrawOrder;
    }

    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBar = enabled;
    }

    @Override
    protected BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    @Override
    protected LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }
}
