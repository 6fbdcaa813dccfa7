// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Line data and bar data drawn together; its data sets are those of both.
 */
public class CombinedData extends ChartData<IDataSet> {
    private LineData mLineData;
    private BarData mBarData;

    public void setData(LineData data) {
        mLineData = data;
    }

    public void setData(BarData data) {
        mBarData = data;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    @Override
    public List<IDataSet> getDataSets() {
        List<IDataSet> sets = new ArrayList<>();
        if (mLineData != null)
            sets.addAll(mLineData.getDataSets());
        if (mBarData != null)
            sets.addAll(mBarData.getDataSets());
        return sets;
    }
}
