// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Slices in proportion to the entries' values, starting at the rotation angle, with the hole and
 * each slice's label and value (as a percentage with usePercentValues).
 */
public class PieChart extends Chart<PieData> {
    /**
     * A pie chart that draws with its defaults when the app sets none.
     */
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mUsePercentValues = false;
    private CharSequence mCenterText = "";
    private int mEntryLabelColor = Color.WHITE;

    public PieChart(Context context) {
        super(context);
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setDrawCenterText(boolean draw) {
        mDrawCenterText = draw;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0)
            return;
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (PieEntry e : set.getEntries())
            total += e.getValue();
        if (total <= 0f)
            return;

        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(8);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = mRotationAngle;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = 360f * e.getValue() / total;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            // The slice space is taken as degrees, and half of it is cut from each slice's end;
            // the library takes the slice space in dp.
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace() / 2f), true, mPaint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float lx = cx + (float)Math.cos(mid) * radius * 0.75f, ly = cy + (float)Math.sin(mid) * radius * 0.75f;
            float value = mUsePercentValues ? 100f * e.getValue() / total : e.getValue();
            mPaint.setColor(mEntryLabelColor);
            mPaint.setTextSize(dp(11));
            if (e.getLabel() != null)
                canvas.drawText(e.getLabel(), lx, ly, mPaint);
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize());
            // Values are drawn even when the set's drawing of values is off, unlike the library,
            // which skips them then.
            canvas.drawText(set.getValueFormatter().getFormattedValue(value), lx, ly + dp(12), mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }
        if (mDrawCenterText && mCenterText != null && mCenterText.length() > 0) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(mCenterText.toString(), cx, cy, mPaint);
        }
    }
}
