/*
 * Turns a list of intraday quotes into two candlestick-and-volume charts: one holds only the
 * quotes of the last day present in the data, and the other spans every day but thins each day to
 * at most one quote per 15 minutes. They are labelled by time and by month-day respectively.
 * setData filters the quotes into two lists and builds series whose adapters read those lists on
 * demand. setChartIntraDay1 and setChartIntraDay5 then build a chart view into a caller-supplied
 * layout, and they do nothing unless setData has built the series first. The remaining public
 * methods hand the chart view and price series last built for one chart to the base class's
 * indicator, crosshair and drawing helpers.
 */
package it.lanrira.charts;

import android.content.res.Resources;
import android.graphics.Color;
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

public class ChartsTechnicalAnalysisIntraDay extends ChartsBaseTechnicalAnalysis {
	/**
	 * Used as the price area title; it is set by setData, not by the constructor, so it stays null
	 * until data arrives.
	 */
	private String mTicker;
	/**
	 * Quotes of the last calendar day present in the data, in input order; the single-day adapters
	 * index this list directly.
	 */
	private ArrayList<Quote> mQuotes1 = new ArrayList<Quote>();
	/**
	 * Quotes thinned to 15-minute spacing within each day, across all days; the multi-day adapters
	 * index this list directly.
	 */
	private ArrayList<Quote> mQuotes5 = new ArrayList<Quote>();
	/**
	 * Static, so setData calls on every instance of this class serialize on this one lock.
	 */
	static final Object sDataLock = new Object();

	private SimpleDateFormat mTimeFormat = null;
	private SimpleDateFormat mDateFormat = null;
	private String volumeLabel;

	private Series mPriceSeriesIntraDay1 = null;
	private Series mVolumeSeriesIntraDay1 = null;
	private boolean mShowVolumesIntraDay1;
	private StockChartViewPro mStockChartViewIntraDay1 = null;
	private StockChartScrollerView mScrollerIntraDay1 = null;
	/**
	 * The layouts and volume flag from the last accepted setChartIntraDay1 call, kept so
	 * resetZoomChartIntraDay1 can repeat it with the same arguments.
	 */
	private FrameLayout mViewValuesIntraDay1 = null;
	private FrameLayout mViewScrollerIntraDay1 = null;

	private Series mPriceSeriesIntraDay5;
	private Series mVolumeSeriesIntraDay5;
	private boolean mShowVolumesIntraDay5;
	private StockChartViewPro mStockChartViewIntraDay5;
	private StockChartScrollerView mScrollerIntraDay5;
	/**
	 * The same saved arguments for the multi-day chart, used by resetZoomChartIntraDay5.
	 */
	private FrameLayout mViewValuesIntraDay5 = null;
	private FrameLayout mViewScrollerIntraDay5 = null;

	public ChartsTechnicalAnalysisIntraDay(Resources res, String ticker,
			String volumeLabel) {
		super(res);
		// The single-day axis shows hours and minutes, while the multi-day axis shows month and
		// day because its points span several days.
		mTimeFormat = new SimpleDateFormat("HH:mm");
		mDateFormat = new SimpleDateFormat("MMM-dd");
		mRes = res;
		this.volumeLabel = volumeLabel;
	}

	/**
	 * Replaces all four series with new ones and empties both quote lists before refilling them.
	 * On null or empty input the series get no point adapter and both lists stay empty.
	 */
	private void buildSeriesValuesAndVolumes(List<Quote> quoteList) {
		mPriceSeriesIntraDay1 = new Series("price",
				new CandlestickStockRenderer());
		mPriceSeriesIntraDay1.setName("price");
		mPriceSeriesIntraDay1.setYAxisSide(Side.RIGHT);

		mVolumeSeriesIntraDay1 = new Series("volume", new HistogramRenderer());
		mVolumeSeriesIntraDay1.setName("volume");
		mVolumeSeriesIntraDay1.setYAxisSide(Side.RIGHT);

		mPriceSeriesIntraDay5 = new Series("price",
				new CandlestickStockRenderer());
		mPriceSeriesIntraDay5.setName("price");
		mPriceSeriesIntraDay5.setYAxisSide(Side.RIGHT);

		mVolumeSeriesIntraDay5 = new Series("volume", new HistogramRenderer());
		mVolumeSeriesIntraDay5.setName("volume");
		mVolumeSeriesIntraDay5.setYAxisSide(Side.RIGHT);

		mQuotes1.clear();
		mQuotes5.clear();

		if (quoteList != null && quoteList.size() != 0) {
			// Locks the source list itself, so writers that synchronize on it cannot change it
			// during the two passes below.
			synchronized (quoteList) {
				long prevTimestamp = 0;
				Date lastQuoteDate = null;
				// Scans backward for the newest quote that has a date; that date decides which day
				// the single-day chart shows.
				for (int it = quoteList.size() - 1; it >= 0; it--) {
					Quote quoteData = quoteList.get(it);
					if (quoteData != null && quoteData.date != null) {
						lastQuoteDate = quoteData.date;
						break;
					}
				}
				Quote quoteLast5Min = null;
				for (Quote quoteData : quoteList) {
					if (quoteData == null || quoteData.date == null)
						continue;
					// A quote with a zero open, high or low, or a null closing value, cannot form
					// a candle and is dropped from both charts.
					if (quoteData.openValue == 0 || quoteData.highValue == 0
							|| quoteData.lowValue == 0
							|| quoteData.value == null)
						continue;
					// Drops a quote whose timestamp equals that of the last kept quote; equal
					// timestamps separated by another kept quote both pass.
					if (quoteData.date.getTime() == prevTimestamp)
						continue;

					prevTimestamp = quoteData.date.getTime();

					// the single-day chart keeps only quotes of the last day
					boolean inToday = lastQuoteDate != null
							&& DateUtils.isSameDay(quoteData.date,
									lastQuoteDate);
					// the multi-day chart keeps one quote every 15 minutes
					boolean is5Min = !(quoteLast5Min != null
							&& DateUtils.isSameDay(quoteData.date,
									quoteLast5Min.date) && DateUtils
							.getMinutesBetween(quoteLast5Min.date,
									quoteData.date) < 15);

					// A quote can land in both lists, and each list keeps the order of the input.
					if (inToday) {
						mQuotes1.add(quoteData);
					}

					// The gap is measured from the last quote kept here, not from the previous
					// input quote. For example, 9:00, 9:05, 9:15, 9:20 and 9:31 keep 9:00, 9:15
					// and 9:31. The first valid quote of a new day is always kept, whatever the
					// gap.
					if (is5Min) {
						mQuotes5.add(quoteData);
						quoteLast5Min = quoteData;
					}
				}
			}

			// The adapters index the lists when the chart asks rather than copying them, so the
			// point count and the points follow whatever the lists hold at draw time.
			Series.IPointAdapter adapterValueIntraday1 = new Series.IPointAdapter() {

				@Override
				public int getPointCount() {
					return mQuotes1 != null ? mQuotes1.size() : 0;
				}

				@Override
				public AbstractPoint getPointAt(int index) {
					Quote quoteData = mQuotes1.get(index);
					AbstractPoint point = null;
					if (quoteData != null) {
						{
							// The candle is built from open, high, low and the close taken from
							// value, and the quote date is stored as the point ID.
							point = new StockPoint(quoteData.openValue,
									quoteData.highValue, quoteData.lowValue,
									quoteData.value.doubleValue());
						}
						point.setID(quoteData.date);
					}
					return point;
				}
			};
			mPriceSeriesIntraDay1.setPointAdapter(adapterValueIntraday1);

			Series.IPointAdapter adapterVolIntraday1 = new Series.IPointAdapter() {

				@Override
				public int getPointCount() {
					return mQuotes1 != null ? mQuotes1.size() : 0;
				}

				@Override
				public AbstractPoint getPointAt(int index) {
					// A null quote yields a placeholder point of height 1 instead of a null point.
					AbstractPoint point = new Point2(0, 1);
					Quote quoteData = mQuotes1.get(index);
					if (quoteData != null) {
						double volumeDbl = (quoteData.volumeValue != 0) ? (double) quoteData.volumeValue
								: 0;
						point = new Point2(0, volumeDbl);
						point.setID(quoteData.date);
					}

					return point;
				}
			};
			mVolumeSeriesIntraDay1.setPointAdapter(adapterVolIntraday1);

			Series.IPointAdapter adapterValueIntraday5 = new Series.IPointAdapter() {

				@Override
				public int getPointCount() {
					return mQuotes5 != null ? mQuotes5.size() : 0;
				}

				@Override
				public AbstractPoint getPointAt(int index) {
					Quote quoteData = mQuotes5.get(index);
					AbstractPoint point = null;
					if (quoteData != null) {
						{
							point = new StockPoint(quoteData.openValue,
									quoteData.highValue, quoteData.lowValue,
									quoteData.value.doubleValue());
						}
						// Multi-day points take RoundDate of the quote date as their ID, while
						// single-day points use the raw date.
						point.setID(RoundDate(quoteData.date));
					}
					return point;
				}
			};
			mPriceSeriesIntraDay5.setPointAdapter(adapterValueIntraday5);

			Series.IPointAdapter adapterVolIntraday5 = new Series.IPointAdapter() {

				@Override
				public int getPointCount() {
					return mQuotes5 != null ? mQuotes5.size() : 0;
				}

				@Override
				public AbstractPoint getPointAt(int index) {
					AbstractPoint point = new Point2(0, 1);
					Quote quoteData = mQuotes5.get(index);
					if (quoteData != null) {
						double volumeDbl = (quoteData.volumeValue != 0) ? (double) quoteData.volumeValue
								: 0;
						point = new Point2(0, volumeDbl);
						point.setID(RoundDate(quoteData.date));
					}

					return point;
				}
			};
			mVolumeSeriesIntraDay5.setPointAdapter(adapterVolIntraday5);
		}
	}

	/**
	 * Builds a new chart view inside the given layout and returns it. It returns null without
	 * touching the layout when the layout is null or the price series has no points. The price
	 * area is always added first, and a volume area follows only when volumes are requested and
	 * the volume series has points.
	 */
	private StockChartViewPro setChart(Series priceSeries,
			Series volumeSeries, FrameLayout scrollerLayout,
			SimpleDateFormat labelFormat, boolean showVolumes) {
		StockChartViewPro chartView = null;
		if (scrollerLayout != null && priceSeries != null
				&& priceSeries.getPointCount() != 0) {
			chartView = new StockChartViewPro(scrollerLayout.getContext());
			setCrossHairSettings(chartView);
			Area priceArea = chartView.addArea();

			priceArea.setName("price");
			priceSeries.setAreaName("price");
			int foreGround = AndroidUtils.getThemeForegroundColor(scrollerLayout
					.getContext());
			// The title text is the ticker from setData, drawn in the theme's foreground color.
			setTitle(priceArea, mTicker, foreGround);

			chartView.getSeries().add(priceSeries);

			setAxisXLabelFormatter(priceSeries, priceArea, labelFormat);

			setAxisYLabelFormatter(priceArea);

			setAreaSettings(priceArea);
			// Each area gets its own date-time scale provider, bound to that area's own series.
			MyDateTimeScaleValuesProvider xAxisValueProvider = new MyDateTimeScaleValuesProvider(
					priceSeries);
			priceArea.getBottomAxis().setScaleValuesProvider(xAxisValueProvider);

			if (showVolumes && volumeSeries != null
					&& volumeSeries.getPointCount() > 0) {

				Area volumeArea;
				volumeArea = chartView.addArea();

				volumeArea.setName("volume");
				volumeSeries.setAreaName("volume");

				chartView.getSeries().add(volumeSeries);

				setAxisXLabelFormatter(volumeSeries, volumeArea, labelFormat);
				setAxisYVolumeLabelFormatter(volumeArea);
				setAreaSettings(volumeArea);
				xAxisValueProvider = new MyDateTimeScaleValuesProvider(
						volumeSeries);
				volumeArea.getBottomAxis().setScaleValuesProvider(
						xAxisValueProvider);

				volumeSeries.getRenderer().getAppearance().setFillColors(Color.GRAY);
				volumeSeries.getRenderer().getAppearance().setOutlineColor(foreGround);
			}

			// A single zoomable and movable range is registered for the bottom side of the whole
			// chart view rather than per area.
			AxisRange xAxisRange = new AxisRange();
			xAxisRange.setZoomable(true);
			xAxisRange.setMovable(true);
			chartView.enableGlobalAxisRange(Side.BOTTOM, xAxisRange);

			// Removes any earlier chart from the layout, so repeated calls replace the view
			// instead of stacking views.
			scrollerLayout.removeAllViews();

			scrollerLayout.addView(chartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return chartView;
	}

	public void clearIndicatorsOnChartIntraDay1() {
		super.clearIndicators(mStockChartViewIntraDay1);
	}

	public void clearIndicatorsOnChartIntraDay5() {
		super.clearIndicators(mStockChartViewIntraDay5);
	}

	public void drawLineOnChartIntraDay1() {
		super.letTheUserGlueSticker(mStockChartViewIntraDay1);
	}

	public void drawLineOnChartIntraDay5() {
		super.letTheUserGlueSticker(mStockChartViewIntraDay5);
	}

	/**
	 * True once buildSeriesValuesAndVolumes has run, even if the series it built ended up with no
	 * points.
	 */
	public boolean isDataSet() {
		return mPriceSeriesIntraDay1 != null && mPriceSeriesIntraDay5 != null;
	}

	/**
	 * Rebuilds the chart view from scratch with the stored arguments, so zoom starts over; does
	 * nothing before the first accepted setChartIntraDay1 call.
	 */
	public void resetZoomChartIntraDay1() {
		if (mViewValuesIntraDay1 != null) {
			setChartIntraDay1(mViewValuesIntraDay1, mViewScrollerIntraDay1,
					mShowVolumesIntraDay1);
		}
	}

	public void resetZoomChartIntraDay5() {
		if (mViewValuesIntraDay5 != null) {
			setChartIntraDay5(mViewValuesIntraDay5, mViewScrollerIntraDay5,
					mShowVolumesIntraDay5);
		}
	}

	public void setChartIntraDay1(FrameLayout viewValues,
			FrameLayout viewScroller, boolean showVolumes) {
		// Without data or a target layout nothing changes, including the arguments stored for
		// resetZoomChartIntraDay1.
		if (viewValues == null || mPriceSeriesIntraDay1 == null)
			return;
		mShowVolumesIntraDay1 = showVolumes;

		// Stored even when setChart returns null, in which case the indicator methods receive a
		// null view.
		mStockChartViewIntraDay1 = setChart(mPriceSeriesIntraDay1,
				mVolumeSeriesIntraDay1, viewValues, mTimeFormat, showVolumes);

		if (viewScroller != null) {

			// The scroller is bound to the new chart view and the price series, then recalculated
			// and redrawn.
			mScrollerIntraDay1 = super.createScroller(mStockChartViewIntraDay1,
					mPriceSeriesIntraDay1, viewScroller);
			if (mScrollerIntraDay1 != null) {
				mScrollerIntraDay1.recalc();
				mScrollerIntraDay1.invalidate();
			}

		}
		mViewValuesIntraDay1 = viewValues;
		mViewScrollerIntraDay1 = viewScroller;
	}

	/**
	 * Mirrors setChartIntraDay1 for the thinned multi-day data, using month-day axis labels.
	 */
	public void setChartIntraDay5(FrameLayout viewValues,
			FrameLayout viewScroller, boolean showVolumes) {
		if (viewValues == null || mPriceSeriesIntraDay5 == null)
			return;
		mShowVolumesIntraDay5 = showVolumes;

		mStockChartViewIntraDay5 = setChart(mPriceSeriesIntraDay5,
				mVolumeSeriesIntraDay5, viewValues, mDateFormat, showVolumes);

		if (viewScroller != null) {
			mScrollerIntraDay5 = super.createScroller(mStockChartViewIntraDay5,
					mPriceSeriesIntraDay5, viewScroller);

			if (mScrollerIntraDay5 != null) {
				mScrollerIntraDay5.recalc();
				mScrollerIntraDay5.invalidate();
			}
		}

		mViewValuesIntraDay5 = viewValues;
		mViewScrollerIntraDay5 = viewScroller;
	}

	/**
	 * Leaves the existing series untouched when the collection is null or empty, though the ticker
	 * is only updated when data is accepted.
	 */
	public void setData(String ticker, QuoteCollection qc) {
		if (qc != null && qc.size() != 0) {
			this.mTicker = ticker;
			synchronized (sDataLock) {
				// Exceptions are printed and swallowed. Because the series are replaced before the
				// lists are filled, a failure mid-loop leaves new series without adapters and
				// partly filled lists.
				try {
					buildSeriesValuesAndVolumes(qc.quoteList);
				} catch (ConcurrentModificationException cmex) {
					cmex.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each indicator method passes on the chart view and price series from the last
	 * setChartIntraDay1 or setChartIntraDay5 call, with numBars unchanged.
	 */
	public void showADXOnChartIntraDay1(int numBars) {
		super.showADX(mStockChartViewIntraDay1, mPriceSeriesIntraDay1, numBars);
	}

	public void showADXOnChartIntraDay5(int numBars) {
		super.showADX(mStockChartViewIntraDay5, mPriceSeriesIntraDay5, numBars);
	}

	public void showATROnChartIntraDay1(int numBars) {
		super.showATR(mStockChartViewIntraDay1, mPriceSeriesIntraDay1, numBars);
	}

	public void showATROnChartIntraDay5(int numBars) {
		super.showATR(mStockChartViewIntraDay5, mPriceSeriesIntraDay5, numBars);
	}

	public void showBollingerOnChartIntraDay1(int numBars) {
		super.showBollinger(mStockChartViewIntraDay1, mPriceSeriesIntraDay1,
				numBars);
	}

	public void showBollingerOnChartIntraDay5(int numBars) {
		super.showBollinger(mStockChartViewIntraDay5, mPriceSeriesIntraDay5,
				numBars);
	}

	public void showEnvelopesOnChartIntraDay1(int numBars) {
		super.showEnvelopes(mStockChartViewIntraDay1, mPriceSeriesIntraDay1,
				numBars);
	}

	public void showEnvelopesOnChartIntraDay5(int numBars) {
		super.showEnvelopes(mStockChartViewIntraDay5, mPriceSeriesIntraDay5,
				numBars);
	}

	/**
	 * Acts on whichever single-day chart view setChartIntraDay1 stored last.
	 */
	public void showHideCrossHairOnChartIntraDay1() {
		super.showHideCrossHair(mStockChartViewIntraDay1);
	}

	public void showHideCrossHairOnChartIntraDay5() {
		super.showHideCrossHair(mStockChartViewIntraDay5);
	}

	public void showMACDOnChartIntraDay1(int numBars) {
		super.showMACD(mStockChartViewIntraDay1, mPriceSeriesIntraDay1, numBars);
	}

	public void showMACDOnChartIntraDay5(int numBars) {
		super.showMACD(mStockChartViewIntraDay5, mPriceSeriesIntraDay5, numBars);
	}

	public void showRSIOnChartIntraDay1(int numBars) {
		super.showRSI(mStockChartViewIntraDay1, mPriceSeriesIntraDay1, numBars);
	}

	public void showRSIOnChartIntraDay5(int numBars) {
		super.showRSI(mStockChartViewIntraDay5, mPriceSeriesIntraDay5, numBars);
	}

	public void showSMAOnChartIntraDay1(int numBars) {
		super.showSMA(mStockChartViewIntraDay1, mPriceSeriesIntraDay1, numBars);
	}

	public void showSMAOnChartIntraDay5(int numBars) {
		super.showSMA(mStockChartViewIntraDay5, mPriceSeriesIntraDay5, numBars);
	}

	public void showStochasticOnChartIntraDay1(int numBars) {
		super.showStochastic(mStockChartViewIntraDay1, mPriceSeriesIntraDay1,
				numBars);
	}

	/**
	 * Works on the thinned multi-day price series, so each bar covers at least 15 minutes within a
	 * day.
	 */
	public void showStochasticOnChartIntraDay5(int numBars) {
		super.showStochastic(mStockChartViewIntraDay5, mPriceSeriesIntraDay5,
				numBars);
	}
}
