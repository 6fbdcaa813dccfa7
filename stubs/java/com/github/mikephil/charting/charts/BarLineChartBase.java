// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars and lines over x positions, each data set scaled to the y axis it depends on; bars start
 * at zero. Labels are drawn under the x axis and beside the right axis.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * These three flags are only stored: onDraw draws no grid background and no bar shadows, and
     * the view does no pinch zoom at all. MPAndroidChart draws the first two when they are set and
     * handles pinch zoom through its touch listener.
     */
    private boolean mDrawGridBackground = true;
    private boolean mPinchZoom = false;
    private boolean mDrawBarShadow = false;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean draw) {
        mDrawGridBackground = draw;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean draw) {
        mDrawBarShadow = draw;
    }

    protected abstract BarData getBarData();

    protected abstract LineData getLineData();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData bars = getBarData();
        LineData lines = getLineData();
        List<IDataSet> sets = new ArrayList<>();
        if (bars != null)
            sets.addAll(bars.getDataSets());
        if (lines != null)
            sets.addAll(lines.getDataSets());

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] yMin = { 0f, 0f }, yMax = { 0f, 0f };
        boolean[] hasY = { false, false };
        for (IDataSet set : sets) {
            int axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
            boolean isBar = set instanceof IBarDataSet;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                float lo = isBar ? Math.min(0f, e.getY()) : e.getY(), hi = isBar ? Math.max(0f, e.getY()) : e.getY();
                yMin[axis] = hasY[axis] ? Math.min(yMin[axis], lo) : lo;
                yMax[axis] = hasY[axis] ? Math.max(yMax[axis], hi) : hi;
                hasY[axis] = true;
            }
        }
        if (xMin > xMax)
            return;

        final float left = dp(8), top = dp(16), right = getWidth() - dp(52), bottom = getHeight() - dp(36);
        final float x0 = xMin - 0.5f, xSpan = xMax - xMin + 1f;
        for (int a = 0; a < 2; a++)
            if (yMax[a] == yMin[a])
                yMax[a] = yMin[a] + 1f;

        float barHalf = (bars == null ? 0.85f : bars.getBarWidth()) / 2f;
        for (int s = 0; bars != null && s < bars.getDataSetCount(); s++) {
            IBarDataSet set = bars.getDataSets().get(s);
            int a = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float l = left + (e.getX() - barHalf - x0) / xSpan * (right - left);
                float r = left + (e.getX() + barHalf - x0) / xSpan * (right - left);
                float yv = y(e.getY(), yMin[a], yMax[a], top, bottom), y0 = y(0f, yMin[a], yMax[a], top, bottom);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(l, Math.min(yv, y0), r, Math.max(yv, y0), mPaint);
                if (isHighlighted(e.getX(), s)) {
                    mPaint.setColor(0x60000000);
                    canvas.drawRect(l, Math.min(yv, y0), r, Math.max(yv, y0), mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getValueTextColor());
                    mPaint.setTextSize(set.getValueTextSize());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), (l + r) / 2, Math.min(yv, y0) - dp(2), mPaint);
                }
            }
        }

        for (int s = 0; lines != null && s < lines.getDataSetCount(); s++) {
            LineDataSet set = lines.getDataSets().get(s);
            int a = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - x0) / xSpan * (right - left), yv = y(e.getY(), yMin[a], yMax[a], top, bottom);
                if (i == 0)
                    path.moveTo(x, yv);
                else
                    path.lineTo(x, yv);
            }
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
        }

        // Every limit line and its label are drawn in one fixed colour, and any line or text
        // colour set on the LimitLine is ignored. MPAndroidChart draws them in those colours.
        for (YAxis axis : new YAxis[] { mAxisLeft, mAxisRight }) {
            int a = axis == mAxisLeft ? 0 : 1;
            for (LimitLine ll : axis.getLimitLines()) {
                float yv = y(ll.getLimit(), yMin[a], yMax[a], top, bottom);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(ll.getLineWidth());
                mPaint.setColor(0xFFED5B5B);
                mPaint.setPathEffect(ll.getDash() == null ? null : new DashPathEffect(new float[] { ll.getDash()[0], ll.getDash()[1] }, ll.getDash()[2]));
                canvas.drawLine(left, yv, right, yv, mPaint);
                mPaint.setPathEffect(null);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(dp(ll.getTextSize()));
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(ll.getLabel(), right, yv - dp(2), mPaint);
            }
        }

        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(10));
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(mXAxis.isGranularityEnabled() ? mXAxis.getGranularity() : 1f,
                    (float)Math.ceil(xSpan / Math.max(1, mXAxis.getLabelCount())));
            for (float x = (float)Math.ceil(xMin); x <= xMax; x += step) {
                String label = mXAxis.getFormattedLabel(x);
                float cx = left + (x - x0) / xSpan * (right - left), ty = bottom;
                for (String line : label.split("\n")) {
                    ty += mPaint.getTextSize();
                    canvas.drawText(line, cx, ty, mPaint);
                }
            }
        }
        // Only right-axis labels are drawn, five of them evenly spaced over the data range, and
        // the left axis never gets labels. MPAndroidChart draws left-axis labels too and takes the
        // axis minimum and maximum that were set.
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled() && (hasY[0] || hasY[1])) {
            int a = hasY[1] ? 1 : 0;
            mPaint.setColor(mAxisRight.getTextColor());
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (int k = 0; k <= 4; k++) {
                float v = yMin[a] + k * (yMax[a] - yMin[a]) / 4f;
                canvas.drawText(mAxisRight.getFormattedLabel(v), right + dp(4), y(v, yMin[a], yMax[a], top, bottom), mPaint);
            }
        }
    }

    private static float y(float v, float min, float max, float top, float bottom) {
        return bottom - (v - min) / (max - min) * (bottom - top);
    }
}
