// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getYMin();

    float getYMax();

    int getColor(int index);

    YAxis.AxisDependency getAxisDependency();

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean draw);

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);

    int getValueTextColor();

    void setValueTextColor(int color);

    float getValueTextSize();

    void setValueTextSize(float size);
}
