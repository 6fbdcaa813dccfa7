// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawValueAboveBar = true;
    private boolean mFitBars = false;

    public BarChart(Context context) {
        super(context);
    }

    public void setDrawValueAboveBar(boolean above) {
        mDrawValueAboveBar = above;
    }

    public void setFitBars(boolean fit) {
        mFitBars = fit;
    }

    @Override
    protected BarData getBarData() {
        return mData;
    }

    @Override
    protected LineData getLineData() {
        return null;
    }
}
