/*
 * Builds monthly and yearly gain/loss bar charts from quote values with the MPAndroidChart
 * library. setDataMonth and setDataYear turn a quote collection into a two-dataset BarData plus a
 * parallel list of date labels. setChartMonth and setChartYear must run afterwards, because they
 * return early while that data is null. They draw into a placeholder that is remembered, so the
 * resetZoom methods can rebuild the chart there.
 */
package it.lanrira.charts;

import android.content.res.Resources;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import it.lanrira.Quote;
import it.lanrira.QuoteCollection;
import it.lanrira.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChartsGains extends ChartBaseMPA {
    /**
     * Labels indexed by bar x position, replaced on each setDataMonth or setDataYear call.
     */
    private ArrayList<String> xValsMonth = new ArrayList<>();
    private ArrayList<String> xValsYear = new ArrayList<>();
    private BarData mDatasetValuesChartMonth;
    private BarData mDatasetValuesChartYear;
    private FrameLayout mLayoutMonth;
    private FrameLayout mLayoutYear;
    /**
     * Legend labels for the positive and negative datasets.
     */
    private String mGainLabel;
    private String mLossLabel;

    public ChartsGains(Resources res, String gainLabel, String lossLabel)
    {
        super(res);
        this.mGainLabel = gainLabel;
        this.mLossLabel = lossLabel;
    }

    /**
     * Costruisce i dataset di guadagni e perdite; aggiunge a fCats le etichette delle date
     */
    private BarData buildDateDatasetValues(List<Quote> fData, SimpleDateFormat sdf, ArrayList<String>fCats){
        ArrayList<BarEntry> fSeriesValuesGain = new ArrayList<>();
        ArrayList<BarEntry> fSeriesValuesLoss = new ArrayList<>();
        int i =0;
        float mFloat;
        // Iterates while holding the list's lock, so other code that synchronizes on the same list
        // cannot change it during the loop.
        synchronized (fData) {
            // The x index advances only for valid quotes. Skipped quotes therefore leave no gap,
            // and label k in fCats belongs to the bar at x = k.
            i = 0;
            for (Quote quote : fData) {
                boolean flg_valid = true;
                if (quote.date == null)
                {
                    flg_valid = false;
                }
                if (quote.value == null)
                {
                    flg_valid = false;
                }
                if (flg_valid) {

                    // The value goes through DataUtils.roundDouble with 2. Losses are stored
                    // negated so both datasets draw upward; a value of -3 becomes a red bar of
                    // height 3 at its index.
                    mFloat = (float)DataUtils.roundDouble(quote.value, 2);
                    fCats.add(sdf.format(quote.date));
                    // Zero counts as a gain.
                    if (quote.value>=0)
                        fSeriesValuesGain.add(new BarEntry(i, mFloat ));
                    else
                        fSeriesValuesLoss.add(new BarEntry(i, -mFloat ));
                    i++;
                }
            }



        }
        BarDataSet setG = new BarDataSet(fSeriesValuesGain, this.mGainLabel);
        setG.setColor(Color.GREEN);
        BarDataSet setL = new BarDataSet(fSeriesValuesLoss, this.mLossLabel);
        setL.setColor(Color.RED);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(setG);dataSets.add(setL);
        BarData data = new BarData(dataSets);
        // Each bar takes 0.9 of its unit step.
        data.setBarWidth(0.9f);
        return data;
    }
    public void resetZoomChartMonth()
    {
        // Rebuilds the chart in the last placeholder used, which discards the current zoom. Before
        // the first setChartMonth call this does nothing.
        if (mLayoutMonth != null)
            setChartMonth(mLayoutMonth, true  );
    }

    public void resetZoomChartYear()
    {
        if (mLayoutYear != null)
            setChartYear(mLayoutYear, true  );
    }
    public void setChartMonth(FrameLayout fDailyChartPlaceholder, boolean fShowLastProvider)
    {
        if (mDatasetValuesChartMonth == null)
            return;
        if (fDailyChartPlaceholder == null)
            return;
        mLayoutMonth = fDailyChartPlaceholder;
        // setBarChart places the month dataset in the placeholder and returns the chart that is
        // configured below.
        BarChart fBarChart = super.setBarChart(mDatasetValuesChartMonth, fDailyChartPlaceholder );


        fBarChart.getDescription().setEnabled(false);
        final XAxis fBottomAxis = fBarChart.getXAxis();
        // Granularity 1 keeps axis steps on whole indices, so each step matches one entry in the
        // label list.
        fBottomAxis.setGranularity(1f);


        // Labels are copied at this point, so data set later by setDataMonth shows only after
        // another setChartMonth call.
        String[] valuesX = xValsMonth.toArray(new String[xValsMonth.size()]);

        fBottomAxis.setValueFormatter(new MyXAxisValueFormatter(valuesX));

        fBarChart.setFitBars(true);
        fBarChart.invalidate();

    }

    public void setChartYear(FrameLayout fDailyChartPlaceholder, boolean fShowLastProvider)
    {
        if (mDatasetValuesChartYear == null)
            return;
        if (fDailyChartPlaceholder == null)
            return;
        mLayoutYear = fDailyChartPlaceholder;
        BarChart fBarChart = super.setBarChart(mDatasetValuesChartYear, fDailyChartPlaceholder );


        fBarChart.getDescription().setEnabled(false);
        final XAxis fBottomAxis = fBarChart.getXAxis();

        fBottomAxis.setGranularity(1f);
        // The year labels are copied in the same way as the month labels.
        String[] valuesX = xValsYear.toArray(new String[xValsYear.size()]);
        fBottomAxis.setValueFormatter(new MyXAxisValueFormatter(valuesX));
        fBarChart.setFitBars(true);
        fBarChart.invalidate();

    }

    public void setDataMonth(String fLabel, QuoteCollection data){
        // Null or empty data keeps the previous dataset and labels.
        if (data == null || data.size()==0)
            return;
        xValsMonth = new ArrayList<>();
        // The month format puts the year and the abbreviated month on two lines.
        mDatasetValuesChartMonth = buildDateDatasetValues(data.quoteList, new SimpleDateFormat("yyyy\nMMM"), xValsMonth);
    }
    public void setDataYear(String fLabel, QuoteCollection data){
        if (data == null || data.size()==0)
            return;
        xValsYear = new ArrayList<>();
        mDatasetValuesChartYear = buildDateDatasetValues(data.quoteList, new SimpleDateFormat("yyyy"), xValsYear);
    }




 }
