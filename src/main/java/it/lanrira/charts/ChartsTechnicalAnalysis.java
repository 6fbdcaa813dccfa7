/*
 * Turns a quote collection into two candlestick charts, one for the past year and one for the past
 * month, each with an optional volume histogram below it, and places them in FrameLayouts supplied
 * by the caller. setData has to run first. It filters the quotes into mQuotesYear and mQuotesMonth
 * and creates four Series whose point adapters read those lists by index when the chart asks for
 * points. setChartYear and setChartMonth then build a StockChartViewPro from those series and
 * remember the layouts, so the resetZoom methods can rebuild the same chart. The indicator,
 * crosshair and drawing methods pass the stored chart view and price series to the base class.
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
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.Point2;
import com.welrorel.stockchart.points.StockPoint;
import com.welrorel.stockchart.renderers.CandlestickStockRenderer;
import com.welrorel.stockchart.renderers.HistogramRenderer;
import com.welrorel.stockchartpro.StockChartScrollerView;
import com.welrorel.stockchartpro.StockChartViewPro;

import it.lanrira.Quote;
import it.lanrira.QuoteCollection;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

public class ChartsTechnicalAnalysis extends ChartsBaseTechnicalAnalysis {
    /**
     * Remembered so that resetZoomChartYear and resetZoomChartMonth rebuild with the same volume
     * choice as the last setChart call.
     */
    private boolean mShowVolumesYear;
    private boolean mShowVolumesMonth;
    /**
     * Set by setChartYear and setChartMonth, and null until then or when setChart refused an empty
     * series; the indicator methods hand these views to the base class as they are.
     */
    private StockChartViewPro mStockChartViewYear;
    private StockChartViewPro mStockChartViewMonth;
    private StockChartScrollerView mScrollerYear;
    private StockChartScrollerView mScrollerMonth;
    private String mTicker;
    /**
     * All four series are created again on every setData; a non-null mPriceSeriesYear is also what
     * isDataSet reports.
     */
    private Series mPriceSeriesYear = null;
    private Series mVolumeSeriesYear = null;
    private Series mPriceSeriesMonth = null;
    private Series mVolumeSeriesMonth = null;
    /**
     * Layouts from the last setChartYear and setChartMonth calls, kept so that a zoom reset can
     * rebuild the chart in the same place.
     */
    private FrameLayout mViewValuesMonth = null;
    private FrameLayout mViewValuesYear = null;
    private FrameLayout mViewScrollerMonth = null;
    private FrameLayout mViewScrollerYear = null;
    /**
     * Number of trailing points visible when a chart opens; these starting values hold only until
     * setData counts the quotes in each window.
     */
    private int mValuesToShowYear = 260;
    private int mValuesToShowMonth = 24;

    // this is the list of quotes contained a year
    private  ArrayList<Quote> mQuotesYear = new ArrayList<Quote>();
    // this is the list of quotes contained a month
    private  ArrayList<Quote> mQuotesMonth = new ArrayList<Quote>();

    private String volumeLabel;
    /**
     * Static, so a build started by any instance of this class waits for a build running in any
     * other instance.
     */
    static final Object sDataLock =  new Object();

    /**
     * The chart title uses the ticker passed to setData, which sets mTicker.
     */
    public ChartsTechnicalAnalysis(Resources res, String ticker, String volumeLabel) {
        super(res);
        this.volumeLabel = volumeLabel;
    }

    /**
     * Filters eodList into the year and month lists, counts how many quotes fall inside each
     * window, and attaches index-based adapters that turn list entries into chart points. The
     * windows are measured back from the current time when the method runs.
     */
    private void buildSeriesValuesAndVolumes(List<Quote> eodList) {
        // define quote and price serie for both the year and month scroller
        // year
        mPriceSeriesYear = new Series("price", new CandlestickStockRenderer());
        mPriceSeriesYear.setName("price");
        mPriceSeriesYear.setYAxisSide(Side.RIGHT);
        mVolumeSeriesYear = new Series("volume", new HistogramRenderer());
        mVolumeSeriesYear.setName("volume");
        mVolumeSeriesYear.setYAxisSide(Side.RIGHT);
        // month
        mPriceSeriesMonth = new Series("price", new CandlestickStockRenderer());
        mPriceSeriesMonth.setName("price");
        mPriceSeriesMonth.setYAxisSide(Side.RIGHT);
        mVolumeSeriesMonth = new Series("volume", new HistogramRenderer());
        mVolumeSeriesMonth.setName("volume");
        mVolumeSeriesMonth.setYAxisSide(Side.RIGHT);

        // The lists are cleared before the empty-input check, so an empty eodList leaves both sets
        // of new series with zero points.
        mQuotesYear.clear();
        mQuotesMonth.clear();
        if ((eodList == null) || (eodList.size() == 0)) {
            return;
        }
        // lastDate starts at 0, so the first quote with a valid date is never treated as a
        // duplicate.
        long lastDate = 0; int cntYear = 0; int cntMonth = 0;
        Date now = new Date();
        Date month = DateUtils.addMonths(now, -1);
        Date year = DateUtils.addYears(now, -1);
        // Iteration locks the caller's list; a change made by code that does not lock the same
        // list can still raise ConcurrentModificationException, which setData catches.
        synchronized(eodList) {
            for (Quote quote : eodList) {
                if (quote == null)
                    continue;
                if ((quote.date == null) || (quote.value == null))
                    continue; // it's better to jump
                // Only the previous accepted quote is compared, so duplicates are dropped only
                // when they are adjacent. In the sequence A, A, B the second A is skipped, but in
                // A, B, A both copies of A are kept.
                if (quote.date.getTime() == lastDate) {
                    continue; // this is a duplicate date (quote)
                }
                lastDate = quote.date.getTime();
                // The comparison is strict: a quote dated exactly one month before now is left out
                // of the month list.
                if (quote.date.after(month)) {
                    mQuotesMonth.add(quote);
                }
                    if (quote.date.after(month)) {
                        cntMonth++;
                }
                // Each accepted quote goes into the year list, however old it is; cntYear counts
                // only those within the last year. With 600 accepted quotes of which 250 are from
                // the last year, the year series holds 600 points and opens showing the last 250.
                mQuotesYear.add(quote);
                if (quote.date.after(year)) {
                    cntYear++;
                }
            }//end for loop
        }
        // When no quote falls in the month window, the previous value is kept: 24 at first, or
        // whatever an earlier setData left. When none falls in the year window, the year view
        // shows all quotes.
        if (cntMonth > 0) {
            // cntMonth always equals the size of mQuotesMonth, so the month chart opens showing
            // its whole list.
            mValuesToShowMonth = cntMonth;
        }
        if (cntYear > 0) {
            mValuesToShowYear = cntYear;
        } else {
            mValuesToShowYear = mQuotesYear.size();
        }

        // add both quote and volume PointAdapter for the year
        Series.IPointAdapter adapterPriceYear = new Series.IPointAdapter() {
            // A new StockPoint is built on every call from the current list entry, in open, high,
            // low, close order, and carries the quote date as its ID.
            public AbstractPoint getPointAt(int pos) {
                AbstractPoint p = null;
                Quote quote = mQuotesYear.get(pos);
                if (quote != null) {
                    p = new StockPoint(quote.openValue, quote.highValue, quote.lowValue, quote.value);
                    p.setID(quote.date);
                }
                return p;
            }
            public int getPointCount() {
                return mQuotesYear !=null ? mQuotesYear.size() : 0;
            }
        };
        mPriceSeriesYear.setPointAdapter(adapterPriceYear);
        // volume series
        Series.IPointAdapter adapterVolumeYear = new Series.IPointAdapter() {
            public AbstractPoint getPointAt(int pos) {
                // The default Point2(0, 1) is returned only for a null entry; the filter above
                // keeps nulls out of the list, so in practice each point carries the quote's
                // volume and date.
                AbstractPoint p = new Point2(0, 1);
                Quote quote = mQuotesYear.get(pos);
                if (quote != null) {
                    double value = ( quote.volumeValue != 0 ? quote.volumeValue : 0 );
                    p = new Point2(0, value);
                    p.setID(quote.date);
                }
                return p;
            }
            public int getPointCount() {
                return mQuotesYear !=null ? mQuotesYear.size() : 0;
            }
        };
        mVolumeSeriesYear.setPointAdapter(adapterVolumeYear);

        // add both quote and volume PointAdapter for the month
        // month series
        Series.IPointAdapter adapterPriceMonth = new Series.IPointAdapter() {
            // Mirrors the year price adapter but reads mQuotesMonth, so the month chart holds only
            // quotes from the last month.
            public AbstractPoint getPointAt(int pos) {
                AbstractPoint p = null;
                Quote q = mQuotesMonth.get(pos);
                if (q != null) {
                    p = new StockPoint(q.openValue, q.highValue, q.lowValue, q.value);
                    p.setID(q.date);
                }
                return p;
            }
            public int getPointCount() {
                return mQuotesMonth !=null ? mQuotesMonth.size() : 0;
            }
        };
        mPriceSeriesMonth.setPointAdapter(adapterPriceMonth);
        // volume series
        Series.IPointAdapter adapterVolumeMonth = new Series.IPointAdapter() {
            // Same volume mapping as the year adapter, applied to the month list.
            public AbstractPoint getPointAt(int pos) {
                AbstractPoint p = new Point2(0, 1);
                Quote quote = mQuotesMonth.get(pos);
                if (quote != null) {
                    double value = (quote.volumeValue != 0 ? quote.volumeValue : 0);
                    p = new Point2(0, value);
                    p.setID(quote.date);
                }
                return p;
            }
            public int getPointCount() {
                return mQuotesMonth !=null ? mQuotesMonth.size() : 0;
            }
        };
        mVolumeSeriesMonth.setPointAdapter(adapterVolumeMonth);
    }

    /**
     * Builds a fresh chart view with a price area and, if requested, a volume area, then swaps it
     * into viewValues. It returns null without touching the layout when there is no layout or no
     * price point to draw.
     */
    private StockChartViewPro setChart(Series priceSeries, Series volumeSeries
            , FrameLayout viewValues, SimpleDateFormat dateFormat, int valuesToShow, boolean showVolumes) {
        if (( viewValues == null) || (priceSeries == null) ||
                (priceSeries.getPointCount() == 0)) {
            return null;
        }
        StockChartViewPro chartView = new StockChartViewPro(viewValues.getContext());
        setCrossHairSettings(chartView);

        // 1/2) define the price area
        Area prizeArea = chartView.addArea();
        // The series is linked to its area through the matching name "price"; the volume pair
        // below uses "volume" in the same way.
        prizeArea.setName("price");
        priceSeries.setAreaName("price");

        // The theme foreground colour is used for the title here and for the volume bar outline
        // further down.
        int tc = AndroidUtils.getThemeForegroundColor(viewValues.getContext());
        setTitle( prizeArea, mTicker, tc );

        chartView.getSeries().add(priceSeries);
        setAxisXLabelFormatter( priceSeries, prizeArea, dateFormat);
        setAxisYLabelFormatter(prizeArea);
        // A window of zero or less leaves the axis at the library's automatic range.
        if (valuesToShow > 0) {
            setMaxValuesToShow(prizeArea.getBottomAxis().getAxisRange(), valuesToShow, priceSeries.getPointCount());
        }
        setAreaSettings(prizeArea);
        MyDateTimeScaleValuesProvider dateProvider = new MyDateTimeScaleValuesProvider(priceSeries);
        prizeArea.getBottomAxis().setScaleValuesProvider( dateProvider );

        // 2/2) also display the volume values
        if ((showVolumes == true) && (volumeSeries != null) && (volumeSeries.getPointCount() > 0)) {
            Area volumeArea = chartView.addArea();
            volumeArea.setName("volume");
            volumeSeries.setAreaName("volume");
            chartView.getSeries().add(volumeSeries);
            setAxisXLabelFormatter(volumeSeries, volumeArea, dateFormat);
            setAxisYVolumeLabelFormatter(volumeArea);
            if (valuesToShow > 0) {
                setMaxValuesToShow(volumeArea.getBottomAxis().getAxisRange(), valuesToShow, volumeSeries.getPointCount() );
            }
            setAreaSettings(volumeArea);
            MyDateTimeScaleValuesProvider volumeProvider = new MyDateTimeScaleValuesProvider(volumeSeries);
            volumeArea.getBottomAxis().setScaleValuesProvider( volumeProvider );
            // set special merged settings for the volume
            volumeSeries.getRenderer().getAppearance().setFillColors(Color.GRAY);
            volumeSeries.getRenderer().getAppearance().setOutlineColor(tc);
        }

        // both the series should be zoomable and movable with their axis
        AxisRange a = new AxisRange();
        if (valuesToShow > 0) {
            setMaxValuesToShow(a, valuesToShow, priceSeries.getPointCount() );
        }
        a.setZoomable(true);
        a.setMovable(true);
        chartView.enableGlobalAxisRange(Side.BOTTOM, a);

        // Removing the old child first means repeated calls, including zoom resets, replace the
        // chart instead of stacking a new one on top.
        viewValues.removeAllViews();
        viewValues.addView(chartView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return chartView;
    }

    // this method expands the chart in order to show the last 'valuesToShow' values
    private void setMaxValuesToShow(AxisRange a,int valuesToShow, int seriesSize) {
        // Example: seriesSize 600 and valuesToShow 250 give min 350, so the axis shows points 350
        // to 600. When valuesToShow exceeds seriesSize, min goes below zero.
        double min = seriesSize - valuesToShow;
        a.expandAutoValues( seriesSize, min );
        a.setViewValues(seriesSize, min);
        a.setZoomable(true);
        a.setMovable(true);
    }

    // set the data which this class should deal with , these are quotes
    public void setData(String ticker, QuoteCollection quotes) {
        // A null or empty collection returns at once and leaves the series and lists from the
        // previous call in place.
        if ((quotes == null)||(quotes.size() == 0)) {
            return;
        }
        mTicker = ticker;
        // On failure the year series is dropped, so isDataSet() is false and the next quotes
        // update rebuilds the charts.
        try {
            // Holding the static lock means concurrent setData calls on any instance rebuild one
            // at a time.
            synchronized (sDataLock) {  // handle concurrency for this operation
                buildSeriesValuesAndVolumes(quotes.quoteList);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            mPriceSeriesYear = null;
        } catch (Exception e) {
            e.printStackTrace();
            mPriceSeriesYear = null;
        }

    }


    /**
     * Does nothing until setData has produced year series. The year chart uses two-line labels
     * with the year above the month name and shows its scroller.
     */
    public void setChartYear(FrameLayout viewValues, FrameLayout viewScroller, boolean showVolumes) {
        if ((viewValues != null)&&(mPriceSeriesYear != null)) {

            mShowVolumesYear = showVolumes;
            // chart
            mStockChartViewYear = setChart(mPriceSeriesYear, mVolumeSeriesYear,
                    viewValues, new SimpleDateFormat("yyyy\nMMM"), mValuesToShowYear, mShowVolumesYear);

            // scroller
            if (viewScroller != null) {
                // show-hide the scroller
                viewScroller.setVisibility(View.VISIBLE);
                // createScroller receives mStockChartViewYear even when setChart returned null for
                // an empty series.
                mScrollerYear = createScroller( mStockChartViewYear, mPriceSeriesYear, viewScroller);
                if (mScrollerYear != null) {
                    mScrollerYear.recalc();
                    mScrollerYear.invalidate();
                }
            }
            mViewValuesYear = viewValues;
            mViewScrollerYear = viewScroller;

        }
    }

    /**
     * Builds the month chart with year and month-day labels. The scroller layout is hidden, and no
     * scroller is created for this chart.
     */
    public void setChartMonth(FrameLayout viewValues, FrameLayout viewScroller, boolean showVolumes) {
        if ((viewValues != null)&&(mPriceSeriesMonth != null)) {

            mShowVolumesMonth = showVolumes;
            // chart
            mStockChartViewMonth = setChart(mPriceSeriesMonth, mVolumeSeriesMonth,
                    viewValues, new SimpleDateFormat("yyyy\nMMM-dd"), mValuesToShowMonth, mShowVolumesMonth);

            // scroller
            if (viewScroller != null) {
                // show-hide the scroller
                viewScroller.setVisibility(View.GONE);
            }
            mViewValuesMonth = viewValues;
            mViewScrollerMonth = viewScroller;
        }
    }

    /**
     * Recalculates and redraws any scroller that exists, so it fits the new layout size after a
     * configuration change.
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
     * True after a setData whose build did not throw, even if the build found no usable quote and
     * the series are empty.
     */
    public boolean isDataSet(){
        return (mPriceSeriesYear != null) ? true : false;
    }

    /**
     * Each indicator method forwards the chosen chart's view and price series to the base class;
     * calling one before setChartYear or setChartMonth passes a null view.
     */
    public void showSMAOnChartYear(int ticks) {
        super.showSMA(mStockChartViewYear, mPriceSeriesYear,  ticks);
    }
    public void showSMAOnChartMonth(int ticks) {
        super.showSMA(mStockChartViewMonth, mPriceSeriesMonth, ticks );
    }

    public void showRSIOnChartYear(int ticks) {
        super.showRSI(mStockChartViewYear, mPriceSeriesYear , ticks);
    }
    public void showRSIOnChartMonth(int ticks) {
        super.showRSI(mStockChartViewMonth, mPriceSeriesMonth, ticks);
    }

    public void showMACDOnChartYear(int ticks) {
        super.showMACD(mStockChartViewYear, mPriceSeriesYear, ticks);
    }
    public void showMACDOnChartMonth(int ticks) { super.showMACD(mStockChartViewMonth, mPriceSeriesMonth,  ticks); }

    public void showStochasticOnChartYear(int ticks) { super.showStochastic(mStockChartViewYear, mPriceSeriesYear, ticks ); }
    public void showStochasticOnChartMonth(int ticks) { super.showStochastic(mStockChartViewMonth, mPriceSeriesMonth, ticks); }

    public void showADXOnChartYear(int ticks) { super.showADX(mStockChartViewYear, mPriceSeriesYear, ticks); }
    public void showADXOnChartMonth(int ticks) { super.showADX(mStockChartViewMonth, mPriceSeriesMonth, ticks); }

    public void showEnvelopesOnChartYear(int coefficient) {
        super.showEnvelopes(mStockChartViewYear, mPriceSeriesYear, coefficient);
    }
    public void showEnvelopesOnChartMonth(int coefficient) {
        super.showEnvelopes(mStockChartViewMonth, mPriceSeriesMonth, coefficient);
    }

    public void showBollingerOnChartYear(int ticks) { super.showBollinger(mStockChartViewYear, mPriceSeriesYear, ticks); }
    public void showBollingerOnChartMonth(int ticks) {
        super.showBollinger(mStockChartViewMonth, mPriceSeriesMonth, ticks);
    }

    public void showATROnChartYear(int ticks) { super.showATR(mStockChartViewYear, mPriceSeriesYear, ticks); }
    public void showATROnChartMonth(int ticks) {
        super.showATR(mStockChartViewMonth, mPriceSeriesMonth, ticks);
    }

    /**
     * The crosshair toggle, line drawing and indicator clearing methods act only on the view
     * stored for the chosen period.
     */
    public void showHideCrossHairOnChartYear() {
            showHideCrossHair(mStockChartViewYear);
    }
    public void drawLineOnChartYear() {
        letTheUserGlueSticker(mStockChartViewYear);
    }
    public void clearIndicatorsOnChartYear() {
        super.clearIndicators(mStockChartViewYear);
    }

    public void showHideCrossHairOnChartMonth() {
        showHideCrossHair(mStockChartViewMonth);
    }
    public void drawLineOnChartMonth() {
        letTheUserGlueSticker(mStockChartViewMonth);
    }
    public void clearIndicatorsOnChartMonth() {
        super.clearIndicators(mStockChartViewMonth);
    }

    /**
     * Rebuilds the whole chart in the stored layout, which restores the starting window of
     * mValuesToShowYear points. It does nothing if setChartYear has never received a layout.
     */
    public void resetZoomChartYear() {
        if ( (mViewValuesYear != null) ) {
            setChartYear(mViewValuesYear, mViewScrollerYear, mShowVolumesYear);
        }
    }

    /**
     * Same as the year reset, using the month layout, scroller and volume choice remembered by
     * setChartMonth.
     */
    public void resetZoomChartMonth() {
        if ( (mViewValuesMonth != null) ) {
            setChartMonth(mViewValuesMonth, mViewScrollerMonth, mShowVolumesMonth);
        }
    }
}
