/*
 * Builds MPAndroidChart bar and pie charts inside a FrameLayout and shares styling among chart
 * subclasses. setBarChart and setPieChart each make a new chart from its data, apply layout
 * options, then call the type-specific formatter and text-color helpers, clear the container, add
 * the chart and start a 1.5 second animation. Text sizes come from dimension resources only when
 * mRes is not null. A click on a CombinedChart is sent through to the listener stored by
 * setOnClickListener.
 */
package it.lanrira.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import it.lanrira.R;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * MPAndroidChart implementation
 */
public abstract class ChartBaseMPA {

    /**
     * May be null; every read checks it first, and the resource-based text sizes are skipped when
     * it is.
     */
    protected Resources mRes;

    public ChartBaseMPA(Resources res) {
        mRes = res;
    }

    public class MyXAxisValueFormatter extends ValueFormatter {
        private String[] mValues;

        public MyXAxisValueFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            int index = (int) value;
            if (mValues != null &&
                index<mValues.length && index>=0)
                return mValues[index];
            else
                return "";
        }
    }


    public class MyValueFormatter extends ValueFormatter {
        public MyValueFormatter() {
        }

        @Override
        public String getAxisLabel(float value, AxisBase axisBase) {
            // Passes the value and 2 to DataUtils.roundDouble and appends a percent sign, so each
            // label and drawn value ends with "%".
            return Double.toString(DataUtils.roundDouble(value, 2)) + "%";
        }

        @Override
        public String getFormattedValue(float value) {
            // Drawn values share the axis-label formatting, which does not use the axis argument.
            return getAxisLabel(value, null);
        }
    }

    /**
     * Read at click time by the wrapper from _setOnClickListener, so it can be set before or after
     * that call.
     */
    private View.OnClickListener mOnClickListener;

    private void setChartTextColors(BarChart mpp) {
        if (mpp == null)
            return;
        Context context = mpp.getContext();
        // Only the dark theme changes colors here; otherwise the library defaults stay.
        if (PreferenceUtils.isDarkTheme(context)) {
            int textColor = AndroidUtils.getThemeForegroundColor(context);

            mpp.getLegend().setTextColor(textColor);
            ((BarData) mpp.getData()).setValueTextColor(textColor);
            mpp.getXAxis().setTextColor(textColor);
        }
    }


    private void setValuesFormatter(BarChart mpp) {
        if (mpp == null)
            return;
        //set appropriate formatter for values (e.g. 1000 -> 1K)
        float min=Float.MAX_VALUE;
        for (IBarDataSet ds : ((BarData)mpp.getData()).getDataSets()) {
            if (ds != null) {
                float localMin = ds.getYMin();
                if (localMin > 0 && localMin<min)
                    min = localMin;
            }
        }
        if (min>10*1000 && min<Float.MAX_VALUE) {
            ((BarData)mpp.getData()).setValueFormatter(new LargeValueFormatter());
        }
    }

    public void _setOnClickListener(CombinedChart cc) {
        if (cc != null) {
            // The wrapper logs each click and forwards it only when a listener has been set.
            cc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("Charts", "onClick");
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(v);
                }
            });
        }
    }

    /**
     * Joins four library palettes in fixed order and ends with holo blue; pie slices take colors
     * in list order.
     */
    public ArrayList<Integer> getPieColors() {
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        return colors;
    }

    public BarChart setBarChart(BarData datasetValues, FrameLayout chartView) {
        // Returns null without touching the container when data or container is missing.
        if (datasetValues == null || chartView == null)
            return null;
        BarChart mpp = new BarChart(chartView.getContext());
        mpp.setData(datasetValues);

        mpp.setTouchEnabled(true);
        mpp.setDrawValueAboveBar(true);
        mpp.setPinchZoom(false);
        mpp.setDrawBarShadow(false);
        mpp.setDrawGridBackground(false);
        mpp.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mpp.getXAxis().setDrawAxisLine(true);
        mpp.getXAxis().setDrawGridLines(true);
        mpp.getAxisLeft().setDrawAxisLine(true);
        mpp.getAxisLeft().setDrawGridLines(false);
        mpp.getAxisRight().setDrawAxisLine(true);
        mpp.getAxisRight().setDrawGridLines(false);
        mpp.getLegend().setDrawInside(false);

        // The formatter and colors are set after setData, since both helpers read the chart's
        // data.
        setValuesFormatter(mpp);
        setChartTextColors(mpp);

        if (mRes != null) {
            //Stock chart data text
            float textSize = mRes.getDimension(R.dimen.chart_bar_text_size);
            ((BarData)mpp.getData()).setValueTextSize(textSize);
        }

        // Clearing first keeps one chart in the container when this is called again.
        chartView.removeAllViews();
        chartView.addView(mpp);
        mpp.animateXY(1500, 1500);

        return mpp;
    }


    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    public PieChart setPieChart(PieData datasetValues, FrameLayout chartView,
                                boolean showXValues) {
        if (datasetValues == null || chartView == null)
            return null;
        PieChart mpp = new PieChart(chartView.getContext());

        mpp.setData(datasetValues);

        // In the dark theme only the hole turns black, matching the dark background.
        if (PreferenceUtils.isDarkTheme(chartView.getContext())) {
            mpp.setHoleColor(Color.BLACK);
        }
        mpp.setHoleRadius(40);
        mpp.setDrawCenterText(true);
        mpp.setDrawHoleEnabled(true);
        mpp.setRotationAngle(0);
        // enable rotation of the chart by touch
        mpp.setRotationEnabled(true);
        // With percent values on, the library hands each slice's share of the total to the
        // formatter, so MyValueFormatter shows it as a percentage.
        mpp.setUsePercentValues(true);

        setValuesFormatter(mpp);
        mpp.setCenterText("");
        Legend l = mpp.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);

        l.setDrawInside(false);
        l.setXEntrySpace(5f);
        l.setYEntrySpace(5f);

        chartView.removeAllViews();
        chartView.addView(mpp);
        // Text colors are applied after the chart is added, reading the theme from the chart's
        // context.
        setChartTextColors(mpp);

        if (mRes != null) {
            //Stock chart data text
            float textSize = mRes.getDimension(R.dimen.chart_pie_text_size);
            mpp.getData().setValueTextSize(textSize);
        }

        mpp.animateXY(1500, 1500);

        return mpp;
    }


    private void setValuesFormatter(PieChart mpp) {
        if (mpp == null)
            return;

        // Only the pie's single dataset gets the percent formatter.
        mpp.getData().getDataSet().setValueFormatter(new MyValueFormatter());
    }

    private void setChartTextColors(PieChart mpp) {
        if (mpp == null)
            return;
        Context context = mpp.getContext();
        if (PreferenceUtils.isDarkTheme(context)) {
            int textColor = AndroidUtils.getThemeForegroundColor(context);
            mpp.getLegend().setTextColor(textColor);
            // Slice labels are black in both themes; only the legend text follows the dark theme.
            mpp.setEntryLabelColor(Color.BLACK);
        } else{
            mpp.setEntryLabelColor(Color.BLACK);
        }
    }

}
