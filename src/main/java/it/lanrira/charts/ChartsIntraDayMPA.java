/*
 * Turns a time-ordered quote list into two chart series and draws either one as an MPAndroidChart
 * combined chart: a price line with volume bars. The one-day series holds every 5-minute quote on
 * the day of the list's last dated quote. The multi-day series is thinned to at least 15 minutes
 * between points within each day. setData builds both series under a lock shared by all instances
 * and retries once after a concurrent change to the list. The setChartIntraDay methods then render
 * the last built series into a given FrameLayout, and they draw nothing before any build has
 * succeeded.
 */
package it.lanrira.charts;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import it.lanrira.Quote;
import it.lanrira.QuoteCollection;
import it.lanrira.R;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChartsIntraDayMPA extends ChartBaseMPA {

    private boolean mShowVolumesIntraDay1, mShowVolumesIntraDay5;
    /**
     * Static, so only one build at a time runs across all instances of the class, not just within
     * one.
     */
    final static Object sDataLock = new Object();
    private Date mStartDate;
    private SimpleDateFormat mTimeFormat;
    private SimpleDateFormat mDateFormat;
    private boolean mIsSmallChartIntraDay1;
    private String volumeLabel, mTicker;
    /**
     * Price level for the dashed limit line on the one-day chart, stored by setData; no line is
     * drawn when it is null or zero.
     */
    private Double mPreviousCloseIntraDay1;
    /**
     * mQuotes1 holds the quotes of the reference day and mQuotes5 the thinned quotes of every day;
     * both are cleared at the start of each build.
     */
    private ArrayList<Quote> mQuotes1, mQuotes5;

    private LineDataSet mPriceSeriesIntraDay1 = null;
    private BarDataSet mVolumeSeriesIntraDay1 = null;
    private FrameLayout mViewValuesIntraDay1 = null;

    private LineDataSet mPriceSeriesIntraDay5 = null;
    private BarDataSet mVolumeSeriesIntraDay5 = null;
    private FrameLayout mViewValuesIntraDay5 = null;

    public ChartsIntraDayMPA(Resources resources, String ticker, String volumeLabel){
        super(resources);
        mQuotes1 = new ArrayList<>();
        mQuotes5 = new ArrayList<>();
        Date date =new Date();
        // Start of a window ten days before construction time, computed once here.
        mStartDate = DateUtils.addDays(date, -10);
        // The one-day chart labels its x axis with clock times and the multi-day chart with month
        // and day; each format is passed to setChart as dateTimeFormat.
        mTimeFormat = new SimpleDateFormat("HH:mm");
        mDateFormat = new SimpleDateFormat("MMM-dd");
        this.volumeLabel = volumeLabel;
    }

    private void setChartValues(final BarDataSet valuesSet, FrameLayout viewValues){
    }

    /**
     * Builds a new CombinedChart for the given series and puts it in place of whatever the
     * container held. The price line uses the right axis and the volume bars use the left axis,
     * whose labels are hidden, so volumes scale apart from prices. Nothing happens when valuesSet
     * or containerView is null. Any exception is logged, and if it is thrown before the view swap
     * the container keeps its old content.
     */
    private void setChart(LineDataSet valuesSet, BarDataSet volumeSet, FrameLayout containerView, Double previousClose, boolean hasVolumeSeries, boolean isSmallChart, boolean isDesignModeValue, final SimpleDateFormat dateTimeFormat) {
        CombinedChart lineBarChart;
        if (valuesSet != null && containerView != null) {
            try {
                lineBarChart = new CombinedChart(containerView.getContext());
                int colorLine = PreferenceUtils.getChartColors(containerView.getContext());
                boolean isDarkTheme = PreferenceUtils.isDarkTheme(containerView.getContext());
                int backGroundColor = (isDarkTheme ? Color.BLACK : Color.WHITE);
                int foreGroundColor = (isDarkTheme ? Color.WHITE : Color.BLACK);


                // In design mode no click listener is attached; the multi-day chart always passes
                // true here.
                if (!isDesignModeValue) {
                    this._setOnClickListener(lineBarChart);
                }

                // disable description text
                Description description = lineBarChart.getDescription();
                description.setEnabled(false);

                lineBarChart.setBackgroundColor(backGroundColor);
                // disable grid background
                lineBarChart.setDrawGridBackground(false);

                lineBarChart.setDrawBarShadow(false);
                lineBarChart.setHighlightFullBarEnabled(false);
                // Lines are drawn first and bars after them, so volume bars paint over the filled
                // price area.
                lineBarChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR});
                lineBarChart.getLegend().setEnabled(false);   // Hide the legend

                YAxis rightAxis = lineBarChart.getAxisRight();
                rightAxis.setDrawAxisLine(true);
                rightAxis.setDrawGridLines(true);
                rightAxis.setTextColor(foreGroundColor);
                rightAxis.setAxisLineColor(foreGroundColor);

                // get the left axis
                YAxis leftAxis = lineBarChart.getAxisLeft();
                leftAxis.setEnabled(true);
                leftAxis.setDrawAxisLine(true);
                leftAxis.setDrawGridLines(false);
                leftAxis.setTextColor(foreGroundColor);
                leftAxis.setDrawLabels(false);
                leftAxis.setAxisLineColor(foreGroundColor);

                XAxis xAxis = lineBarChart.getXAxis();
                xAxis.setDrawAxisLine(true);
                xAxis.setDrawGridLines(true);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setTextColor(foreGroundColor);
                xAxis.setAxisLineColor(foreGroundColor);


                xAxis.setGranularityEnabled(true);
                // Entries sit at consecutive integer x positions, so labels stay at least six
                // entries apart; on the one-day series of 5-minute quotes that is at least 30
                // minutes.
                xAxis.setGranularity(6f);
                // Small charts force exactly four labels; larger charts allow up to eight.
                xAxis.setLabelCount(isSmallChart? 4 : 8, isSmallChart);
                // x values are entry indexes, not times, so each label comes from the Date stored
                // as that entry's data.
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getAxisLabel(float value, AxisBase axis) {
                        String formatter = "";
                        Date tempDate = null;
                        if (value >= 0) {
                            try {
                                // An x with no entry leaves the list empty and get(0) throws; the
                                // catch turns that into an empty label, the same result as a
                                // negative x.
                                Entry entry = valuesSet.getEntriesForXValue(value).get(0);
                                if(entry!=null)
                                    tempDate =  (Date) entry.getData();
                                if (tempDate != null) {
                                    Log.d("Chart",tempDate.toString());
                                    formatter = dateTimeFormat.format(tempDate);
                                }
                            } catch (Exception ex) {

                            }
                        }
                        return formatter;
                    }
                });

                // Example: a previous close of 101.5 draws a dashed line on the price axis at
                // 101.5, labelled "prev. ".
                if (previousClose!=null && previousClose!=0) {
                    LimitLine ll1 = new LimitLine(previousClose.floatValue(), "prev. ");
                    ll1.setLineWidth(4f);
                    ll1.enableDashedLine(10f, 10f, 0f);
                    ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                    ll1.setTextSize(10f);

                    rightAxis.setDrawLimitLinesBehindData(false);
                    // add limit lines
                    rightAxis.addLimitLine(ll1);
                }

                CombinedData comData = new CombinedData();
                LineData datasets = new LineData();
                valuesSet.setDrawValues(false);
                valuesSet.setDrawCircles(false);

                valuesSet.setColor(colorLine);
                valuesSet.setFillColor(colorLine);
                valuesSet.setFillAlpha(65);
                valuesSet.setLineWidth(1.5f);
                valuesSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                valuesSet.setDrawFilled(true);
                datasets.addDataSet(valuesSet);

                comData.setData(datasets);

                // Volume bars are added only when the caller asks for them and a volume set
                // exists; without them the combined data holds only the line.
                if (volumeSet != null && hasVolumeSeries) {
                    BarData datasetsBar = new BarData();
                    volumeSet.setDrawValues(false);
                    volumeSet.setColor(Color.BLACK);
                    volumeSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    datasetsBar.addDataSet(volumeSet);
                    // A width of 1 equals one x step, so neighbouring bars touch.
                    datasetsBar.setBarWidth(1f);
                    comData.setData(datasetsBar);
                }

                lineBarChart.setData(comData);
                if (mRes != null)
                    ((CombinedData) lineBarChart.getData()).setValueTextSize(mRes.getDimension(R.dimen.chart_bar_text_size));
                lineBarChart.setLeft(5);
                lineBarChart.setRight(5);
                lineBarChart.setTop(5);
                lineBarChart.setBottom(5);

                // Old views are removed first, so repeated calls replace the chart instead of
                // stacking charts in the container.
                containerView.removeAllViews();
                containerView.addView(lineBarChart);
                lineBarChart.invalidate();


            } catch (Exception e) {
                Log.d("ChartsIntraday", e.toString());
            }
        }
    }

    /**
     * Rebuilds all four series from a time-ordered list. For a null or empty list only the quote
     * lists are cleared, and the series built before stay as they were. Iterating can throw
     * ConcurrentModificationException if another thread changes the list without holding its
     * monitor; setData catches that and retries.
     */
    public void buildSeriesValuesAndVolumes(List<Quote> listQuote){
        mQuotes1.clear();
        mQuotes5.clear();
        if (listQuote!=null && listQuote.size()!=0) {
            Date oldestQuoteDate = null;
            synchronized (listQuote) {
                // Scans backwards for the last non-null quote that has a date; that date sets the
                // reference day for the one-day series.
                for(int i = listQuote.size()-1 ; i >= 0; i--){
                    Quote quoteNow = listQuote.get(i);
                    if(quoteNow==null) continue;
                    oldestQuoteDate=quoteNow.date;
                    if(oldestQuoteDate == null) continue;
                    break;
                }
                Quote lastQuoteAdded=null;
                long mMills = 0;
                for (Quote quote : listQuote) {
                    // keep one quote per timestamp, only on 5 minute marks
                    if (quote != null && quote.date != null && quote.value != null && quote.date.getTime()!=mMills) {
                        // Quotes off a 5-minute mark, such as 10:07, are skipped before mMills
                        // changes.
                        if (quote.date.getMinutes()%5!=0) continue;
                        // Only a repeat of the last accepted timestamp is dropped by the test
                        // above; an equal time seen later, after other accepted quotes, would
                        // pass.
                        mMills = quote.date.getTime();
                        boolean isToday = oldestQuoteDate != null && DateUtils.isSameDay(quote.date, oldestQuoteDate);

                        // Example: same-day quotes at 09:00, 09:05, 09:10, 09:15 and 09:20 put
                        // 09:00 and 09:15 into mQuotes5, while mQuotes1 gets all five if that is
                        // the reference day. The first quote of each new day always starts a new
                        // point.
                        if(lastQuoteAdded==null || !DateUtils.isSameDay(quote.date, lastQuoteAdded.date) ||
                                DateUtils.getMinutesBetween(lastQuoteAdded.date, quote.date) >= 15 ) {
                            // fill quotes5 dataset
                            mQuotes5.add(quote);
                            lastQuoteAdded=quote;
                        }

                        if (isToday) {
                            // fill quotes1 dataset
                            mQuotes1.add(quote);
                        }


                    }
                }

            }

            // fill series for 1 minute and 5 minutes
            ArrayList<Entry> valuesPrice1 = new ArrayList<>();
            ArrayList<BarEntry> valuesVolumes1 = new ArrayList<BarEntry>();
            int i = 0;
            // x is the position in the list, so nights and weekends take no space on the axis; the
            // Date rides along as entry data for the axis labels.
            for (Quote q:mQuotes1) {
                valuesPrice1.add(new Entry(i,(float)DataUtils.roundDouble(q.value, 3),q.date));
                valuesVolumes1.add(new BarEntry(i, q.volumeValue, q.date));
                i++;
            }

            ArrayList<Entry> valuesPrice5 = new ArrayList<>();
            ArrayList<BarEntry> valuesVolumes5 = new ArrayList<>();
            i = 0;
            for (Quote q : mQuotes5) {
                long minutes = TimeUnit.MILLISECONDS.toMinutes(q.date.getTime());
                valuesPrice5.add(new Entry(i, (float)DataUtils.roundDouble(q.value, 3),q.date));
                valuesVolumes5.add(new BarEntry(i, q.volumeValue, q.date));
                i++;
            }

            mPriceSeriesIntraDay1 = new LineDataSet(valuesPrice1, "price");
            mVolumeSeriesIntraDay1 = new BarDataSet(valuesVolumes1, "volume");
            mPriceSeriesIntraDay5 = new LineDataSet(valuesPrice5, "price");
            mVolumeSeriesIntraDay5 = new BarDataSet(valuesVolumes5, "volume");
        }
    }

    /**
     * Draws the one-day series with clock-time labels and the previous-close line, and does
     * nothing until a build has produced series. Exceptions are swallowed, and the container is
     * recorded only after setChart returns.
     */
    public void setChartIntraDay1(FrameLayout containerView, boolean hasVolumeSeries, boolean isDesignModeValue, boolean isSmallChart) {
        if (containerView!=null && mPriceSeriesIntraDay1!=null)
            try {
                mShowVolumesIntraDay1 = hasVolumeSeries;
                mIsSmallChartIntraDay1 = isSmallChart;
                setChart(mPriceSeriesIntraDay1, mVolumeSeriesIntraDay1, containerView, mPreviousCloseIntraDay1, hasVolumeSeries, isSmallChart,isDesignModeValue, mTimeFormat);
                mViewValuesIntraDay1 = containerView;
            }catch (Exception e){}
    }

    /**
     * Draws the multi-day series with month-day labels, no previous-close line and the larger
     * label count, and never attaches a click listener.
     */
    public void setChartIntraDay5(FrameLayout containerView, boolean hasVolumeSeries){
        if (containerView!=null && mPriceSeriesIntraDay5!=null)
            try {
                mShowVolumesIntraDay5 = hasVolumeSeries;
                setChart(mPriceSeriesIntraDay5, mVolumeSeriesIntraDay5, containerView, null, hasVolumeSeries,false, true, mDateFormat);
                mViewValuesIntraDay5 = containerView;
            }catch (Exception e){}
    }

    /**
     * A null or empty collection is ignored, leaving the earlier series and the earlier previous
     * close in place.
     */
    public void setData(String ticker, QuoteCollection quotesCollection, Double previousClose) {
        if (quotesCollection!=null && quotesCollection.size()!=0) {
            mTicker = ticker;
            mPreviousCloseIntraDay1 = previousClose;

            // The static lock stops builds from overlapping across threads and instances; inside
            // the build the list's own monitor is held as well.
            synchronized (sDataLock) {
                int exceptionCount = 0;
                boolean loop = true;
                // The counter is incremented before each test, so at most two builds run. After a
                // first ConcurrentModificationException loop stays true and the build retries;
                // after a second one the counter reaches 3 and the loop ends. Any other exception
                // ends it at once.
                while (++exceptionCount < 3 && loop) {
                    try {
                        buildSeriesValuesAndVolumes(quotesCollection.quoteList);
                        loop = false;
                    } catch (ConcurrentModificationException ex) {
                        ex.printStackTrace();
                        loop = (exceptionCount < 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loop = false;
                    }

                }
            }
        }
    }
}
