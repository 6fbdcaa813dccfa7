/*
 * Builds and shows two historical price charts for one ticker: a one-month chart, and a chart over
 * the whole quote list whose visible window starts at the trailing year. Each chart can have a
 * volume histogram beneath it. setData filters the quotes, under a static lock, into two quote
 * lists and creates price and volume series whose point adapters read those lists on demand.
 * setChartMonth and setChartYear pass the series to setChart, which builds a StockChartViewPro
 * inside the given container and limits the X axis to a trailing window; the year chart also gets
 * a scroller. Containers and flags from the last successful setChart call are kept, so the
 * resetZoom, crosshair and drawing methods act on the views built last.
 */
package it.lanrira.charts;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.AxisRange;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.Side;
import com.welrorel.stockchart.StockChartView;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.Point1;
import com.welrorel.stockchart.points.Point2;
import com.welrorel.stockchart.renderers.HistogramRenderer;
import com.welrorel.stockchart.renderers.LinearRenderer;
import com.welrorel.stockchartpro.StockChartScrollerView;
import com.welrorel.stockchartpro.StockChartViewPro;

import it.lanrira.Quote;
import it.lanrira.QuoteCollection;
import it.lanrira.R;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

public class ChartsHistorical extends ChartsBase {

    /**
     * Chart scrollers, refreshed by configurationChanged; the year scroller is created by
     * setChartYear when a scroller container is supplied.
     */
    private StockChartScrollerView mScrollerYear;
    private StockChartScrollerView mScrollerMonth;

    private StockChartViewPro mStockChartViewMonth;
    private StockChartViewPro mStockChartViewYear;

    /**
     * Filled by buildSeriesValuesAndVolumes and read lazily by the series point adapters, so the
     * series show whatever these lists hold at draw time.
     */
    private ArrayList<Quote> mQuotesYear = new ArrayList<Quote>();
    private ArrayList<Quote> mQuotesMonth = new ArrayList<Quote>();

    private String volumeLabel;

    private String mTicker;

    /**
     * Only volumeLabel is kept here; the ticker used for chart titles is set later by setData.
     */
    public ChartsHistorical(Resources res, String ticker, String volumeLabel) {
        super(res);

        this.volumeLabel = volumeLabel;
    }

    private Series mPriceSeriesMonth = null;
    private Series mVolumeSeriesMonth = null;

    private Series mPriceSeriesYear = null;
    private Series mVolumeSeriesYear = null;

    private FrameLayout mViewValuesMonth = null;
    private FrameLayout mViewValuesYear = null;

    private FrameLayout mViewScrollerMonth = null;
    private FrameLayout mViewScrollerYear = null;

    /**
     * Defaults, used only until a build finds quotes inside the window; after that they hold the
     * number of trailing points each chart shows.
     */
    private int mValuesToShowYear = 260;
    private int mValuesToShowMonth = 24;

    /**
     * Remembered by setChartMonth and setChartYear so that the resetZoom methods can rebuild a
     * chart with the same options.
     */
    private boolean mIsSmallChartMonth;

    private boolean mIsMoveAndZoomEnabledMonth;
    private boolean mIsMoveAndZoomEnabledYear;

    private boolean mShowVolumesMonth;
    private boolean mShowVolumesYear;

    // Data locking object to synchronize
    static final Object sDataLock = new Object();

    /**
     * Always replaces all four series and empties both lists before the empty check, so a null or
     * empty list leaves series with zero points, which setChart declines to draw. The month list
     * keeps quotes dated after one month ago. The year list keeps every accepted quote whatever
     * its date, and only the count of quotes after one year ago sets its window. Example: 300
     * accepted quotes, 250 in the last year and 20 in the last month give a year chart over 300
     * points showing the last 250, and a month chart of 20.
     */
    private void buildSeriesValuesAndVolumes(List<Quote> data) {
        mPriceSeriesYear = new Series("price", new LinearRenderer());
        mPriceSeriesYear.setName("price");
        mPriceSeriesYear.setYAxisSide(Side.RIGHT);
        mVolumeSeriesYear = new Series("volume", new HistogramRenderer());
        mVolumeSeriesYear.setName("volume");
        mVolumeSeriesYear.setYAxisSide(Side.RIGHT);

        mPriceSeriesMonth = new Series("price", new LinearRenderer());
        mPriceSeriesMonth.setName("price");
        mPriceSeriesMonth.setYAxisSide(Side.RIGHT);
        mVolumeSeriesMonth = new Series("volume", new HistogramRenderer());
        mVolumeSeriesMonth.setName("volume");
        mVolumeSeriesMonth.setYAxisSide(Side.RIGHT);

        mQuotesYear.clear();
        mQuotesMonth.clear();
        
        if (data == null || data.size() == 0) {
            return;
        }

        Date now = new Date();

        Date monthAgo = DateUtils.addMonths(now, -1);
        Date yearAgo = DateUtils.addYears(now, -1);

        int countTotalYear = 0, countTotalMonth = 0;
        long lastDateTime = 0;

        // Locking on the list itself means other threads that also lock it cannot change it during
        // the loop; unlocked changes can still raise ConcurrentModificationException, which
        // setData catches.
        synchronized (data) {
            for (Quote quote : data) {

                // Null quotes, dates and values are dropped here, so the adapters below can
                // dereference value and date without checks.
                if (quote == null || quote.date == null || quote.value == null) {
                    continue;
                }

                // Skip consecutive quotes with the same timestamp
                if (quote.date.getTime() != lastDateTime) {
                    lastDateTime = quote.date.getTime();

                    if (quote.date.after(monthAgo)) {
                        mQuotesMonth.add(quote);
                        if (quote.date.after(monthAgo)) {
                            countTotalMonth++;
                        }
                    }
                    mQuotesYear.add(quote);
                    if (quote.date.after(yearAgo)) {
                        countTotalYear++;
                    }
                }
            }
        }

        // If no quote falls inside the month window, the previous month count stays in place (24 on
        // the first call), not zero. If none falls inside the year window, the year view shows all
        // quotes.
        if (countTotalMonth > 0) {
            mValuesToShowMonth = countTotalMonth;
        }
        if (countTotalYear > 0) {
            mValuesToShowYear = countTotalYear;
        } else {
            mValuesToShowYear = mQuotesYear.size();
        }

        // Each point takes the quote date as its ID, linking it to its timestamp; the index i is
        // assumed to be within getPointCount.
        Series.IPointAdapter priceSeriesPointAdapter1 = new Series.IPointAdapter() {
            @Override
            public AbstractPoint getPointAt(int i) {
                Quote value = mQuotesYear != null ? mQuotesYear.get(i) : null;
                AbstractPoint toRet = null;
                if (value != null) {
                    toRet = new Point1(value.value.doubleValue());
                    toRet.setID(value.date);
                }
                return toRet;
            }

            @Override
            public int getPointCount() {
                return mQuotesYear != null ? mQuotesYear.size() : 0;
            }
        };

        mPriceSeriesYear.setPointAdapter(priceSeriesPointAdapter1);

        Series.IPointAdapter volumeSeriesPointAdapter1 = new Series.IPointAdapter() {
            @Override
            public AbstractPoint getPointAt(int i) {
                // The volume adapters return a Point2, holding 0 and the volume, for every index.
                AbstractPoint toRet = new Point2(0, 1);
                Quote value = mQuotesYear != null ? mQuotesYear.get(i) : null;
                if (value != null) {
                    // Zero or negative volumes are drawn as 0.
                    double volume = value.volumeValue > 0 ? value.volumeValue : 0;
                    toRet = new Point2(0, volume);
                    toRet.setID(value.date);
                }
                return toRet;
            }

            @Override
            public int getPointCount() {
                return mQuotesYear != null ? mQuotesYear.size() : 0;
            }
        };

        mVolumeSeriesYear.setPointAdapter(volumeSeriesPointAdapter1);

        Series.IPointAdapter priceSeriesPointAdapter2 = new Series.IPointAdapter() {
            @Override
            public AbstractPoint getPointAt(int i) {
                Quote value = mQuotesMonth != null ? mQuotesMonth.get(i) : null;
                AbstractPoint toRet = null;
                if (value != null) {
                    toRet = new Point1(value.value.doubleValue());
                    toRet.setID(value.date);
                }
                return toRet;
            }

            @Override
            public int getPointCount() {
                return mQuotesMonth != null ? mQuotesMonth.size() : 0;
            }
        };

        mPriceSeriesMonth.setPointAdapter(priceSeriesPointAdapter2);

        Series.IPointAdapter volumeSeriesPointAdapter2 = new Series.IPointAdapter() {
            @Override
            public AbstractPoint getPointAt(int i) {
                AbstractPoint toRet = new Point2(0, 1);
                Quote value = mQuotesMonth != null ? mQuotesMonth.get(i) : null;
                if (value != null) {
                    double volume = value.volumeValue > 0 ? value.volumeValue : 0;
                    toRet = new Point2(0, volume);
                    toRet.setID(value.date);
                }
                return toRet;
            }

            @Override
            public int getPointCount() {
                return mQuotesMonth != null ? mQuotesMonth.size() : 0;
            }
        };

        mVolumeSeriesMonth.setPointAdapter(volumeSeriesPointAdapter2);
    }

    /**
     * Uses smaller fonts and axis sizes from the small-chart dimension resources. Any exception is
     * swallowed, so the settings applied before a failing call remain.
     */
    private void setAreaSettingsSmall(Area area) {
        if (area == null) {
            return;
        }

        try {
            if (mRes != null) {
                area.getPlot().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_small));
                area.getBottomAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_axis_small));
                area.getLeftAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_axis_small));
                area.getRightAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_axis_small));

                area.getTopAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_top_small));
                // The bottom axis gets 1.2 times its resource size, e.g. 20 becomes 24.
                area.getBottomAxis().setSizeInDips((float) (mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_bottom_small) * 1.2));
                area.getRightAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_right_small));
                area.getLeftAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_left_small));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null when there is no container or when the price series is missing or has no
     * points. If a later step throws, the exception is swallowed and the partly configured view is
     * returned; it may not yet have been added to viewValues.
     */
    private StockChartViewPro setChart(Series series,
                                 Series series2,
                                 FrameLayout viewValues,
                                 SimpleDateFormat axisXLabelFormatter,
                                 int maxValuesToShow,
                                 boolean showVolumes,
                                 boolean isMoveAndZoomEnabled,
                                 boolean isSmallChart) {
        StockChartViewPro stockChartView = null;

        if (viewValues == null || series == null || series.getPointCount() == 0) {
            return stockChartView;
        }

        try {
            // Create a new StockChartViewPro.
            stockChartView = new StockChartViewPro(viewValues.getContext());
            setCrossHairSettings(stockChartView);

            // Create an Area object inside the StockChartView object. In chart
            // terminology, an area is a region where data points are shown.
            Area area = stockChartView.addArea();
            // The area name and the series area name must match ("price" here, "volume" below) to
            // place each series in its area.
            area.setName("price");
            series.setAreaName("price");

            int foregroundColor = AndroidUtils.getThemeForegroundColor(viewValues.getContext());
            AndroidUtils.getThemeBackgroundColor(viewValues.getContext());

            // Small charts get no ticker title.
            if (!isSmallChart) {
                setTitle(area, mTicker, foregroundColor);
            }

            // Add the series to the series list of the StockChartView object,
            // so that it is rendered in the StockChartView.
            stockChartView.getSeries().add(series);

            // Add the label formatter to the X-Axis of the StockChartView object.
            setAxisXLabelFormatter(series, area, axisXLabelFormatter);

            setAxisYLabelFormatter(area);

            // Limiting X axis
            if (maxValuesToShow > 0) {
                AxisRange yAxisRange = area.getBottomAxis().getAxisRange();
                setMaxValuesToShow(yAxisRange, maxValuesToShow, series.getPointCount());
            }

            if (!isSmallChart) {
                setAreaSettings(area);
            } else {
                setAreaSettingsSmall(area);
            }

            MyDateTimeScaleValuesProvider scaleProvider = new MyDateTimeScaleValuesProvider(series);
            area.getBottomAxis().setScaleValuesProvider(scaleProvider);

            area.getAppearance().setOutlineColor(foregroundColor);

            // Set the chart gradient colors
            setChartGradient(series,
                    PreferenceUtils.getChartColors(viewValues.getContext()),
                    PreferenceUtils.isDarkTheme(viewValues.getContext()));

            // The volume area is added only when volumes are requested and the volume series has
            // points; it uses the general area settings even for small charts.
            if (showVolumes && series2 != null && series2.getPointCount() > 0) {
                // Add an area for volume histogram
                Area areaVolume = stockChartView.addArea();
                areaVolume.setName("volume");
                series2.setAreaName("volume");
                stockChartView.getSeries().add(series2);
                setAxisXLabelFormatter(series2, areaVolume, axisXLabelFormatter);
                setAxisYVolumeLabelFormatter(areaVolume);
                // Limiting X axis
                if (maxValuesToShow > 0) {
                    AxisRange yAxisRange = areaVolume.getBottomAxis().getAxisRange();
                    setMaxValuesToShow(yAxisRange, maxValuesToShow, series2.getPointCount());
                }

                setAreaSettings(areaVolume);

                MyDateTimeScaleValuesProvider scaleProvider2 = new MyDateTimeScaleValuesProvider(series2);
                areaVolume.getBottomAxis().setScaleValuesProvider(scaleProvider2);

                // Volume bars are filled gray and outlined in the theme foreground color.
                series2.getRenderer().getAppearance().setFillColors(Color.GRAY);
                series2.getRenderer().getAppearance().setOutlineColor(foregroundColor);
            }

            // A shared bottom axis range for every area. setMaxValuesToShow makes it zoomable and
            // movable, so the two calls after it must come later to apply the caller's flag.
            AxisRange axisRange = new AxisRange();
            // Limiting X axis
            if (maxValuesToShow > 0) {
                setMaxValuesToShow(axisRange, maxValuesToShow, series.getPointCount());
            }
            axisRange.setZoomable(isMoveAndZoomEnabled);
            axisRange.setMovable(isMoveAndZoomEnabled);

            stockChartView.enableGlobalAxisRange(Side.BOTTOM, axisRange);

            // Handle clicks when move and zoom are disabled
            if (!isMoveAndZoomEnabled) {
                _setOnClickListener(stockChartView);
            }
            // Emptying the container first leaves only the new chart in it, so a rebuild replaces
            // the old chart rather than stacking on it.
            viewValues.removeAllViews();
            viewValues.addView(stockChartView, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
        }

        return stockChartView;
    }

    /**
     * Sets the range to run from pointCount down to pointCount minus maxValuesToShow, i.e. the
     * last maxValuesToShow point indexes. Example: 300 points and 250 to show give (300, 50). When
     * more values are requested than exist, the lower bound is negative: 10 points and 24 give
     * (10, -14). Both the auto range and the visible range are set, and the range is always made
     * zoomable and movable.
     */
    private void setMaxValuesToShow(AxisRange axisRange, int maxValuesToShow, int pointCount) {
        double t1 = pointCount;
        double t2 = pointCount - maxValuesToShow;

        axisRange.expandAutoValues(t1, t2);
        axisRange.setViewValues(t1, t2);

        axisRange.setZoomable(true);
        axisRange.setMovable(true);
    }

    /**
     * Only scrollers that exist are refreshed; recalc runs before invalidate, so the redraw
     * requested afterwards uses the recalculated state.
     */
    public void configurationChanged() {
        if (mScrollerMonth != null) {
            mScrollerMonth.recalc();
            mScrollerMonth.invalidate();
        }
        if (mScrollerYear != null) {
            mScrollerYear.recalc();
            mScrollerYear.invalidate();
        }
    }

    /**
     * Passes the current month view to the base class; it is null until setChartMonth has built a
     * chart.
     */
    public void drawLineOnChartMonth() {
        letTheUserGlueSticker(mStockChartViewMonth);
    }

    public void drawLineOnChartYear() {
        letTheUserGlueSticker(mStockChartViewYear);
    }

    /**
     * True once a build has run and has not failed, even if the series are empty; before the first
     * setData, or after a failed build, it is false.
     */
    public boolean isDataSet() {
        return mPriceSeriesYear != null && mPriceSeriesMonth != null;
    }

    /**
     * Rebuilds the chart from scratch with the stored container and options, which drops the
     * current zoom and position. It does nothing until a setChartMonth call has reached its end,
     * since the container is stored last.
     */
    public void resetZoomChartMonth() {
        if (mViewValuesMonth != null) {
            setChartMonth(mViewValuesMonth, mViewScrollerMonth, mShowVolumesMonth, mIsMoveAndZoomEnabledMonth, mIsSmallChartMonth);
        }
    }

    public void resetZoomChartYear() {
        if (mViewValuesYear != null) {
            setChartYear(mViewValuesYear, mViewScrollerYear, mShowVolumesYear, mIsMoveAndZoomEnabledYear);
        }
    }

    /**
     * Does nothing if there is no container or no data has been built. The month chart always
     * hides its scroller container and starts with the crosshair hidden.
     */
    public void setChartMonth(
            FrameLayout viewValues,
            FrameLayout viewScroller,
            boolean showVolumes,
            boolean isMoveAndZoomEnabled,
            boolean isSmallChart) {

        if (viewValues == null || mPriceSeriesMonth == null) {
            return;
        }

        try {
            // The options are stored before the chart is built, so a later reset reuses them even
            // if the build fails.
            mShowVolumesMonth = showVolumes;
            mIsMoveAndZoomEnabledMonth = isMoveAndZoomEnabled;
            mIsSmallChartMonth = isSmallChart;

            mStockChartViewMonth = setChart(
                    mPriceSeriesMonth,
                    mVolumeSeriesMonth,
                    viewValues,
                    new SimpleDateFormat("yyyy\nMMM-dd"),
                    mValuesToShowMonth,
                    showVolumes,
                    isMoveAndZoomEnabled,
                    isSmallChart);

            if (viewScroller != null) {
                viewScroller.setVisibility(View.GONE);
            }

            if (mStockChartViewMonth != null) {
                mStockChartViewMonth.getCrosshair().setVisible(false);
            }

            // Containers are kept only if no exception occurred above, so the resets use the last
            // successful call.
            mViewValuesMonth = viewValues;
            mViewScrollerMonth = viewScroller;
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the full-size year chart (never small) with year and month axis labels, and shows the
     * scroller container with a scroller tied to the new chart and its price series.
     */
    public void setChartYear(
            FrameLayout viewValues,
            FrameLayout viewScroller,
            boolean showVolumes,
            boolean isMoveAndZoomEnabled) {

        if (viewValues == null || mPriceSeriesYear == null) {
            return;
        }

        try {
            mShowVolumesYear = showVolumes;
            mIsMoveAndZoomEnabledYear = isMoveAndZoomEnabled;

            mStockChartViewYear = setChart(
                    mPriceSeriesYear,
                    mVolumeSeriesYear,
                    viewValues,
                    new SimpleDateFormat("yyyy\nMMM"),
                    mValuesToShowYear,
                    showVolumes,
                    isMoveAndZoomEnabled,
                    false);

            if (viewScroller != null) {
                viewScroller.setVisibility(View.VISIBLE);

                // setChart may return null here, for example when there are no points, and it is
                // still passed to createScroller.
                mScrollerYear = createScroller(
                        mStockChartViewYear,
                        mPriceSeriesYear,
                        viewScroller);

                if (mScrollerYear != null) {
                    mScrollerYear.recalc();
                    mScrollerYear.invalidate();
                }
            }

            if (mStockChartViewYear != null) {
                mStockChartViewYear.getCrosshair().setVisible(false);
            }

            mViewValuesYear = viewValues;
            mViewScrollerYear = viewScroller;
        } catch (Exception ex) {
        }
    }

    /**
     * Null or empty input returns at once, leaving the ticker, lists and series from the previous
     * call in place. The ticker is stored before the build so the next chart title uses it even if
     * the build fails.
     */
    public void setData(String ticker, QuoteCollection data) {

        if (data == null || data.size() == 0) {
            return;
        }

        mTicker = ticker;

        // The lock is static, so builds are serialized across all instances of this class. On
        // failure the year series is dropped, so isDataSet() is false and the next update rebuilds.
        synchronized (sDataLock)
        {
            try {
                // The raw quote list is passed as is; buildSeriesValuesAndVolumes filters it and
                // locks on it while reading.
                List<Quote> value = data.quoteList;
                buildSeriesValuesAndVolumes(value);
            } catch (ConcurrentModificationException ex) {
                ex.printStackTrace();
                mPriceSeriesYear = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                mPriceSeriesYear = null;
            }
        }
    }

    /**
     * Toggles the crosshair on the current view, which setChartMonth and setChartYear first hide;
     * the view is null before a chart is built.
     */
    public void showHideCrossHairOnChartMonth() {
        showHideCrossHair(mStockChartViewMonth);
    }

    public void showHideCrossHairOnChartYear() {
        showHideCrossHair(mStockChartViewYear);
    }
}
