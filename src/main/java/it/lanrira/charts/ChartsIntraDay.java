/*
 * Builds two stock-chart views for one ticker from a list of quotes: one for the latest trading
 * day, and one spanning several days whose points are thinned to at least 15 minutes apart within
 * a day. setData, or buildSeriesValuesAndVolumes, must run first; it fills two quote lists and
 * creates price and volume series whose point adapters read those lists on demand.
 * setChartIntraDay1 and setChartIntraDay5 then pass the series to setChart, which builds a
 * StockChartViewPro and places it in the given FrameLayout. The layout is remembered so the reset
 * methods can rebuild the chart later. The small-chart flag is shared state, read by the
 * overridden setAreaSettings, setAxisXLabelFormatter and setTitle while a chart is being built.
 */
package it.lanrira.charts;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.Axis;
import com.welrorel.stockchart.AxisRange;
import com.welrorel.stockchart.Line;
import com.welrorel.stockchart.OutlineStyle;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.Side;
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

public class ChartsIntraDay extends ChartsBase{
	/**
	 * Static, so it serializes setData across every instance, not just this one.
	 */
	final static Object sDataLock = new Object();
	/**
	 * Quotes of the newest day only. The 1-day adapters read this list each time they are called,
	 * so clearing and refilling it also changes what an already built chart shows.
	 */
	private ArrayList<Quote> mQuotes1 = new ArrayList<Quote>();
	/**
	 * Quotes thinned so that, within one day, kept points are at least 15 minutes apart. This list
	 * feeds the 5-day adapters.
	 */
	private ArrayList<Quote> mQuotes5 = new ArrayList<Quote>();
	private Double mPreviousCloseIntraDay1;
	private String mTicker;
	private boolean mShowVolumesIntraDay1;
	private boolean mShowVolumesIntraDay5;
	private boolean mIsMoveAndZoomEnabledIntraDay1;
	/**
	 * Read by the overridden formatting methods while setChart runs, so it affects whichever chart
	 * is being built at that moment.
	 */
	private boolean mIsSmallChartIntraDay1;
	private SimpleDateFormat mTimeFormat=null;
	private SimpleDateFormat mDateFormat=null;
	private StockChartViewPro mStockChartViewIntraDay1;
	private StockChartViewPro mStockChartViewIntraDay5;
	private Series mPriceSeriesIntraDay1=null;
	private Series mVolumeSeriesIntraDay1=null;
	private FrameLayout mViewScrollerIntraDay1=null;
	/**
	 * Container of the last 1-day chart, kept so resetZoomChartIntraDay1 can rebuild into it. It
	 * stays null until a chart has been set.
	 */
	private FrameLayout mViewValuesIntraDay1=null;
	private StockChartScrollerView mScrollerIntraDay1;

	private Series mPriceSeriesIntraDay5=null;
	private Series mVolumeSeriesIntraDay5=null;
	private FrameLayout mViewScrollerIntraDay5=null;
	private FrameLayout mViewValuesIntraDay5=null;
	private StockChartScrollerView mScrollerIntraDay5;

	private String volumeLabel;

	public ChartsIntraDay(Resources res, String ticker, String volumeString) {
		super(res);
		// HH:mm gives 1-day axis labels such as 09:30, which the small-chart formatter below
		// relies on; MMM-dd gives month and day for the 5-day axis.
		mTimeFormat=new SimpleDateFormat("HH:mm");
		mDateFormat=new SimpleDateFormat("MMM-dd");
		volumeLabel=volumeString;
	}

	/**
	 * Returns the new view, or null when nothing could be built; the caller stores it for the
	 * crosshair and drawing helpers.
	 */
	private StockChartViewPro setChart(Series fPriceSeries, Series fVolumeSeries, Double previousClose, FrameLayout chartView, SimpleDateFormat dtFormat, boolean showVolumes, boolean isMoving, boolean isSmallCharts) {
		StockChartViewPro chart=null;

		// Without a container, or with a price series that has no points, nothing is built and
		// null is returned, so an empty quote list leaves any earlier view on screen.
		if(chartView!=null &&
				fPriceSeries!=null &&
				fPriceSeries.getPointCount()!=0){
			try {
				chart=new StockChartViewPro(chartView.getContext());
				setCrossHairSettings(chart);
				// The shared "price" name on the area and the series is what binds the series to
				// this area; the volume series and the previous-close line are bound the same way.
				Area priceArea=chart.addArea();
				priceArea.setName("price");
				fPriceSeries.setAreaName("price");
				int color = AndroidUtils.getThemeForegroundColor(chartView.getContext());
				int areaBkgColor = AndroidUtils.getThemeBackgroundColor(chartView.getContext());

				setTitle(priceArea, mTicker, color);

				chart.getSeries().add(fPriceSeries);
				setAxisXLabelFormatter(fPriceSeries,priceArea,dtFormat);
				setAxisYLabelFormatter(priceArea);
				setAreaSettings(priceArea);
				MyDateTimeScaleValuesProvider dateTimeScaleValuesProvider = new MyDateTimeScaleValuesProvider(fPriceSeries);
				priceArea.getBottomAxis().setScaleValuesProvider(dateTimeScaleValuesProvider);
				priceArea.getAppearance().setOutlineColor(areaBkgColor);

				super.setChartGradient(fPriceSeries,PreferenceUtils.getChartColors(chartView.getContext()),PreferenceUtils.isDarkTheme(chartView.getContext()));

				// Only the 1-day chart passes a value. It is drawn as a thin dashed red line on
				// the right axis, with the axis' own value tag for lines turned off.
				if(previousClose!=null){
					Line previousCloseLine=new Line(previousClose.doubleValue(),Side.RIGHT);
					previousCloseLine.getAppearance().setOutlineColor(Color.RED);
					previousCloseLine.getAppearance().setOutlineWidth(1);
					previousCloseLine.getAppearance().setOutlineStyle(OutlineStyle.DASH);
					previousCloseLine.setAreaName("price");
					priceArea.getRightAxis().setDrawLineValues(false);
					chart.getLines().add(previousCloseLine);
				}

				// The volume area is added only when requested and the series has points;
				// otherwise the chart has the price area alone.
				if(showVolumes && fVolumeSeries!=null && fVolumeSeries.getPointCount()>0){
					Area volumeArea=chart.addArea();
					volumeArea.setName("volume");
					fVolumeSeries.setAreaName("volume");
					chart.getSeries().add(fVolumeSeries);
					setAxisXLabelFormatter(fVolumeSeries,volumeArea,dtFormat);
					setAxisYVolumeLabelFormatter(volumeArea);
					setAreaSettings(volumeArea);
					// set area colors
					volumeArea.getAppearance().setOutlineColor(color);
					MyDateTimeScaleValuesProvider dateTimeScaleValuesProviderVolume = new MyDateTimeScaleValuesProvider(fVolumeSeries);
					volumeArea.getBottomAxis().setScaleValuesProvider(dateTimeScaleValuesProviderVolume);
					fVolumeSeries.getRenderer().getAppearance().setFillColors(Color.GRAY);
					fVolumeSeries.getRenderer().getAppearance().setOutlineColor(color);
				}

				// One range shared by every area on the bottom side keeps price and volume panning
				// and zooming together; zoom and move both follow isMoving.
				AxisRange globalRange = new AxisRange();
				globalRange.setZoomable(isMoving);
				globalRange.setMovable(isMoving);
				chart.enableGlobalAxisRange(Side.BOTTOM, globalRange);

				// Static charts get a click listener instead of pan and zoom gestures.
				if(!isMoving){
					_setOnClickListener(chart);
				}

				// Replacing the container's children discards any earlier chart and its zoom
				// state, which is how the reset methods restore the full view.
				chartView.removeAllViews();
				chartView.addView(chart,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

			} catch (Exception e) {
				// Failures are only logged. Once the view object exists it is still returned, even
				// if configuring or attaching it stopped part way.
				Log.d("ChartsIntraday",e.toString());
			}
		}
		return chart;
	}

	public void buildSeriesValuesAndVolumes(List<Quote> quotes) {
		Quote previousQuote5 = null;
		Quote lastAvailableQuote = null;
		
		// Series are recreated before the empty check, so a null or empty list leaves empty series
		// that setChart refuses to draw, while isDataSet already reports true.
		mPriceSeriesIntraDay1 = new Series("price",new LinearRenderer());
		mPriceSeriesIntraDay1.setName("price");
		mPriceSeriesIntraDay1.setYAxisSide(Side.RIGHT);
		mVolumeSeriesIntraDay1 = new Series("volume",new HistogramRenderer());
		mVolumeSeriesIntraDay1.setName("volume");
		mVolumeSeriesIntraDay1.setYAxisSide(Side.RIGHT);
		
		mPriceSeriesIntraDay5 = new Series("price",new LinearRenderer());
		mPriceSeriesIntraDay5.setName("price");
		mPriceSeriesIntraDay5.setYAxisSide(Side.RIGHT);
		mVolumeSeriesIntraDay5 = new Series("volume",new HistogramRenderer());
		mVolumeSeriesIntraDay5.setName("volume");
		mVolumeSeriesIntraDay5.setYAxisSide(Side.RIGHT);

		mQuotes1.clear();
		mQuotes5.clear();


		if(quotes==null || quotes.size()==0){
			return;
		}
		
		// Locks the list object itself. Writers that lock the same object are held off; others can
		// still raise ConcurrentModificationException, which setData retries.
		synchronized (quotes) {
			// Scans backwards for the newest quote with a date. Its day decides which quotes enter
			// the 1-day list, even if that quote's value is null.
			for (int i = quotes.size()-1; i >= 0; i--) {
				Quote tQuote = quotes.get(i);
				if(tQuote!=null && tQuote.date!=null){
					lastAvailableQuote = tQuote;
					break;
				}
			}
			long previousTime = 0;
			for (Quote quote : quotes) {
				// Drops incomplete quotes and any quote whose time equals the last accepted one.
				// Only adjacent repeats are caught: times 10:00, 10:00, 10:05, 10:00 keep three
				// points.
				if(quote==null || quote.date==null || quote.value==null || quote.date.getTime()==previousTime){
					continue;
				}

				previousTime=quote.date.getTime();

				boolean lastQuoteHasSameDay=false;
				boolean isOlderThan5Min=false;
				
				if(lastAvailableQuote!=null && DateUtils.isSameDay(quote.date, lastAvailableQuote.date)){
					lastQuoteHasSameDay=true;
				}

				// The first quote of a new day is always kept, since the same-day test fails.
				// Example with 09:00 kept: 09:05, where getMinutesBetween gives 5, is dropped;
				// 09:15, giving 15, is kept and becomes the new reference.
				if(previousQuote5!=null && DateUtils.isSameDay(quote.date, previousQuote5.date)){
					long minBetween = DateUtils.getMinutesBetween(previousQuote5.date,quote.date);
					if(minBetween<15)
						isOlderThan5Min=true;
				}
				
				// The flag is true for a quote less than 15 minutes after the last kept one. Only
				// quotes where it is false are added and become the reference.
				if(!isOlderThan5Min){
					mQuotes5.add(quote);
					previousQuote5=quote;
				}


				// The 1-day list takes every accepted quote of the newest day, without the
				// 15-minute thinning.
				if(lastQuoteHasSameDay){
					mQuotes1.add(quote);
				}
			}
		}

		// Adapters read the fields at call time rather than a copy. The point index gives the x
		// position, and the ID date is what the axis label formatters print.
		Series.IPointAdapter priceIntraday1Adapter = new Series.IPointAdapter() {
			@Override
			public AbstractPoint getPointAt(int pointIndex) {
				AbstractPoint ret = null;
				Quote quote =mQuotes1!=null?mQuotes1.get(pointIndex):null;

				if(quote==null){
					return ret;
				}

				Point1 pt = new Point1(quote.value.doubleValue()); // point value
				pt.setID(quote.date); // point ID (quote date)
				ret = pt;
				return ret;
			}

			@Override
			public int getPointCount() {
				return mQuotes1!=null?mQuotes1.size():0;
			}
		};

		mPriceSeriesIntraDay1.setPointAdapter(priceIntraday1Adapter);

		Series.IPointAdapter volumeIntraday1Adapter = new Series.IPointAdapter() {

			@Override
			public AbstractPoint getPointAt(int pointIndex) {
				AbstractPoint ret = new Point2(0,1);
				Quote quote =mQuotes1!=null?mQuotes1.get(pointIndex):null;

				if(quote==null){
					return ret;
				}

				// use volume as second y-value for histogram and use first x-value as 0
				double volume = quote.volumeValue<=0?0:quote.volumeValue;
				// Volumes of zero or below are drawn as 0, so a volume of -5 gives a bar of height
				// 0. The first value 0 makes each bar start at the baseline.
				Point2 pt = new Point2(0,volume);
				pt.setID(quote.date);
				ret = pt;
				return ret;
			}

			@Override
			public int getPointCount() {
				return mQuotes1!=null?mQuotes1.size():0;
			}
		};

		mVolumeSeriesIntraDay1.setPointAdapter(volumeIntraday1Adapter);

		Series.IPointAdapter priceIntraday5Adapter = new Series.IPointAdapter() {
			@Override
			public AbstractPoint getPointAt(int pointIndex) {
				AbstractPoint ret = null;
				Quote quote =mQuotes5!=null?mQuotes5.get(pointIndex):null;

				if(quote==null){
					return ret;
				}

				Point1 pt = new Point1(quote.value.doubleValue()); // point value
				// Unlike the 1-day series, the 5-day IDs pass through RoundDate rather than using
				// the raw quote date.
				pt.setID(RoundDate(quote.date)); // point ID (quote date)
				ret = pt;
				return ret;
			}

			@Override
			public int getPointCount() {
				return mQuotes5!=null?mQuotes5.size():0;
			}
		};

		mPriceSeriesIntraDay5.setPointAdapter(priceIntraday5Adapter);

		Series.IPointAdapter volumeIntraday5Adapter = new Series.IPointAdapter() {

			@Override
			public AbstractPoint getPointAt(int pointIndex) {
				AbstractPoint ret = new Point2(0,1);
				Quote quote =mQuotes5!=null?mQuotes5.get(pointIndex):null;

				if(quote==null){
					return ret;
				}

				// use volume as second y-value for histogram and use first x-value as 0
				double volume = quote.volumeValue<=0?0:quote.volumeValue;
				Point2 pt = new Point2(0,volume);
				pt.setID(RoundDate(quote.date));
				ret = pt;
				return ret;
			}

			@Override
			public int getPointCount() {
				return mQuotes5!=null?mQuotes5.size():0;
			}
		};

		mVolumeSeriesIntraDay5.setPointAdapter(volumeIntraday5Adapter);
	}

	/**
	 * Delegates to the base class with the stored view, which is null until setChartIntraDay1 has
	 * built a chart.
	 */
	public void drawLineOnChartIntraDay1() {
		letTheUserGlueSticker(mStockChartViewIntraDay1);
	}

	public void drawLineOnChartIntraDay5() {
		letTheUserGlueSticker(mStockChartViewIntraDay5);
	}

	/**
	 * True once buildSeriesValuesAndVolumes has run, even with empty input.
	 */
	public boolean isDataSet() {
		return mPriceSeriesIntraDay1!=null && mPriceSeriesIntraDay5!=null;
	}

	/**
	 * Rebuilds into the same container with the remembered flags, dropping the current zoom. It
	 * does nothing until a chart has been set.
	 */
	public void resetZoomChartIntraDay1(){
		if(mViewValuesIntraDay1!=null){
			setChartIntraDay1(mViewValuesIntraDay1, mShowVolumesIntraDay1, mIsMoveAndZoomEnabledIntraDay1, mIsSmallChartIntraDay1);
		}
	}
	
	public void resetZoomChartIntraDay5(){
		if(mViewValuesIntraDay5!=null){
			setChartIntraDay5(mViewValuesIntraDay5, mShowVolumesIntraDay5);
		}
	}

	@Override
	public void setAreaSettings(Area area) {
		if(area==null){
			return;
		}
		
		// Small charts use the small text and margin dimension resources. Any error is ignored,
		// leaving the area's defaults.
		if(!mIsSmallChartIntraDay1)
			super.setAreaSettings(area);
		else{
			try {
				if(mRes!=null){
					area.getPlot().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_small));
					area.getBottomAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_axis_small));
					area.getLeftAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_axis_small));
					area.getRightAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size_axis_small));
					area.getTopAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_top_small));
					area.getBottomAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_bottom_small));
					area.getRightAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_right_small));
					area.getLeftAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_left_small));
				}
			} catch (Exception e) {
			}
			
		}
	}

	@Override
	public void setAxisXLabelFormatter(final Series fPriceSeries, Area area, final SimpleDateFormat dateTimeFormat) {
		if(area==null){
			return;
		}
		
		if(!mIsSmallChartIntraDay1)
			super.setAxisXLabelFormatter(fPriceSeries, area, dateTimeFormat);
		else{
			// Labels only full hours: "10:00" becomes "10", while "10:30" yields null, so no label
			// is drawn. Positions outside the series also give null.
			Axis.ILabelFormatProvider labelFormatProvider = new Axis.ILabelFormatProvider() {
				@Override
				public String getAxisLabel(Axis axis, double value) {
					String label = null;
					int idx = fPriceSeries.convertToArrayIndex(value);
					if(idx>=0 && idx<fPriceSeries.getPointCount()){
						Date dt = (Date)fPriceSeries.getPointAt(idx).getID();
						label = dateTimeFormat.format(dt);
						if(label.endsWith(":00")){
							label=label.replace(":00", "");
						}
						else{
							label=null;
						}
					}
					return label;
				}
			};

			area.getBottomAxis().setLabelFormatProvider(labelFormatProvider);
		}
	}

	/**
	 * The flags are stored before setChart because the overrides read mIsSmallChartIntraDay1
	 * during the build. The container is stored afterwards for the reset method.
	 */
	public void setChartIntraDay1(FrameLayout chartView, boolean showVolumes, boolean isMoving, boolean isSmallCharts) {
		if(chartView!=null && mPriceSeriesIntraDay1!=null){
			try {
				mShowVolumesIntraDay1=showVolumes;
				mIsMoveAndZoomEnabledIntraDay1=isMoving;
				mIsSmallChartIntraDay1=isSmallCharts;
				mStockChartViewIntraDay1=setChart(mPriceSeriesIntraDay1, 
						mVolumeSeriesIntraDay1,
						mPreviousCloseIntraDay1,
						chartView, 
						mTimeFormat, 
						showVolumes,
						isMoving,
						isSmallCharts);
				mViewValuesIntraDay1 = chartView;
			} catch (Exception e) {}
		}
	}

	/**
	 * mIsSmallChartIntraDay1 is cleared while the 5-day chart is built and restored afterwards,
	 * so the 5-day chart always uses the normal settings.
	 */
	public void setChartIntraDay5(FrameLayout chartView, boolean showVolumes) {
		if(chartView!=null && mPriceSeriesIntraDay5!=null){
			try {
				mShowVolumesIntraDay5=showVolumes;
				boolean isSmallChartIntraDay1=mIsSmallChartIntraDay1;
				mIsSmallChartIntraDay1=false;
				// The 5-day chart is always movable and zoomable, has no previous-close line and
				// uses date labels.
				mStockChartViewIntraDay5=setChart(mPriceSeriesIntraDay5, 
						mVolumeSeriesIntraDay5, 
						null,
						chartView, 
						mDateFormat, 
						showVolumes, true, false);
				mIsSmallChartIntraDay1=isSmallChartIntraDay1;
				mViewValuesIntraDay5 = chartView;
			} catch (Exception e) {}
		}
	}

	public void setData(String ticker, QuoteCollection quotes, Double previousClose) {
		// Empty input returns early and keeps the series from the previous call.
		if(quotes == null || quotes.size()==0)
			return;
		// Stored before the build, and kept even if it fails. They are used as the title and the
		// dashed line the next time a chart is set.
		mTicker=ticker;
		mPreviousCloseIntraDay1=previousClose;
		synchronized (sDataLock) {
			int attempt = 0;
			// The body runs for attempts 1 and 2 only, so there are at most two tries. A
			// ConcurrentModificationException continues to the next try; any other exception stops
			// at once.
			while(++attempt<3){
				boolean isDone = false;
				try {
					buildSeriesValuesAndVolumes(quotes.quoteList);
					isDone = true;
				} catch (ConcurrentModificationException e) {
					e.printStackTrace();
					if(attempt<3){
						continue;
					}
					else{
						isDone = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isDone = true;
				}
				if(isDone)
					break;
			}
		}
	}

	@Override
	public void setTitle(Area area, String ticker, int color) {
		// Small charts get no title.
		if(!mIsSmallChartIntraDay1)
			super.setTitle(area, ticker, color);
	}

	/**
	 * Delegates to the base class with the stored 1-day view, which is null until that chart has
	 * been set.
	 */
	public void showHideCrossHairOnChartIntraDay1() {
		showHideCrossHair(mStockChartViewIntraDay1);
	}

	public void showHideCrossHairOnChartIntraDay5() {
		showHideCrossHair(mStockChartViewIntraDay5);
	}
}
