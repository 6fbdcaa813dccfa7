// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A chart view holding its data, highlights and selection listener. Highlighting does not call
 * the listener.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight[] mHighlighted;
    private boolean mTouchEnabled = true;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Draws the data at once: this stand-in does not animate. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return mSelectionListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public Highlight[] getHighlighted() {
        return mHighlighted;
    }

    /** Null clears the highlights. */
    public void highlightValues(Highlight[] highlights) {
        mHighlighted = highlights;
        invalidate();
    }

    /**
     * Any data set index is stored as given, even with no data; the library clears the highlight
     * when the index is outside the chart's data sets.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlightValues(new Highlight[] { new Highlight(x, Float.NaN, dataSetIndex) });
    }

    protected boolean isHighlighted(float x, int dataSetIndex) {
        if (mHighlighted == null)
            return false;
        for (Highlight h : mHighlighted)
            if (h != null && h.getX() == x && h.getDataSetIndex() == dataSetIndex)
                return true;
        return false;
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
