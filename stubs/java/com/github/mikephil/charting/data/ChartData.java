// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a chart. The value settings apply to every data set.
 */
public class ChartData<T extends IDataSet> {
    protected final List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public void addDataSet(T dataSet) {
        mDataSets.add(dataSet);
    }

    public int getEntryCount() {
        int n = 0;
        for (IDataSet set : getDataSets())
            n += set.getEntryCount();
        return n;
    }

    public void setValueTextColor(int color) {
        for (IDataSet set : getDataSets())
            set.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (IDataSet set : getDataSets())
            set.setValueTextSize(size);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (IDataSet set : getDataSets())
            set.setValueFormatter(formatter);
    }
}
