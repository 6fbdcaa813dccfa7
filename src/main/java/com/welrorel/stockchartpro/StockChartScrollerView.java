package com.welrorel.stockchartpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.AxisRange;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.StockChartView;
import com.welrorel.stockchart.Theme;
import com.welrorel.stockchart.points.AbstractPoint;

/**
 * A small overview of one series of a chart with a window over the part the chart shows.
 * Touching it centres the chart's view on the point touched.
 */
public class StockChartScrollerView extends View {
	public interface IEventListener {
		void onViewValuesChanged(double min, double max);
	}

	private final Paint fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private StockChartView fChart;
	private String fSeriesName;
	private IEventListener fListener;

	/**
	 * The line value of each point of the series and their extremes, as of the last recalc.
	 */
	private double[] fValues = new double[0];
	private double fMin = Double.NaN;
	private double fMax = Double.NaN;


	public StockChartScrollerView(Context context) {
		super(context);
	}

	public StockChartScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(StockChartView chart, String seriesName) {
		fChart = chart;
		fSeriesName = seriesName;
		recalc();
	}

	public void setEventListener(IEventListener listener) {
		fListener = listener;
	}

	public double[] getValues() {
		return fValues;
	}

	/**
	 * Reads the series again; call it when the series' points change.
	 */
	public void recalc() {
		Series s = fChart == null ? null : fChart.findSeriesByName(fSeriesName);
		int n = s == null ? 0 : s.getPointCount();
		fValues = new double[n];
		fMin = fMax = Double.NaN;
		for (int i = 0; i < n; i++) {
			AbstractPoint p = s.getPointAt(i);
			double v = p == null ? Double.NaN : p.getLineValue();
			fValues[i] = v;
			if (!Double.isNaN(v)) {
				fMin = Double.isNaN(fMin) ? v : Math.min(fMin, v);
				fMax = Double.isNaN(fMax) ? v : Math.max(fMax, v);
			}
		}
	}

	/**
	 * The range of the chart's x axis in the series' area: the global one when enabled.
	 */
	public AxisRange getAxisRange() {
		Area area = fChart == null ? null : fChart.findAreaBySeriesName(fSeriesName);
		return area == null ? null : area.getBottomAxis().getAxisRangeOrGlobalAxisRange();
	}

	/**
	 * Point i is centred in the i-th of n equal slots, so x value -0.5 is the left edge.
	 */
	private float toX(double value) {
		return (float)((value + 0.5) * getWidth() / fValues.length);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = fValues.length;
		if (n == 0 || Double.isNaN(fMin))
			return;

		float h = getHeight();
		double span = fMax > fMin ? fMax - fMin : 1.0;
		fPaint.setStyle(Paint.Style.STROKE);
		fPaint.setColor(Theme.getCurrentTheme().getOutlineColor());
		float px = Float.NaN, py = Float.NaN;
		for (int i = 0; i < n; i++) {
			if (Double.isNaN(fValues[i]))
				continue;
			float x = toX(i), y = (float)(h - 2 - (fValues[i] - fMin) / span * (h - 4));
			if (!Float.isNaN(px))
				canvas.drawLine(px, py, x, y, fPaint);
			px = x;
			py = y;
		}

		AxisRange range = getAxisRange();
		if (range == null || Double.isNaN(range.getViewMin()))
			return;
		float left = toX(range.getViewMin()), right = toX(range.getViewMax());
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setColor(0x40808080);
		canvas.drawRect(0, 0, left, h, fPaint);
		canvas.drawRect(right, 0, getWidth(), h, fPaint);
		fPaint.setStyle(Paint.Style.STROKE);
		fPaint.setColor(Theme.getCurrentTheme().getTextColor());
		canvas.drawRect(left, 0, right, h - 1, fPaint);
	}

	/**
	 * Keeps the width of the shown window, inside the range's auto values, and only when the range
	 * is movable.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		AxisRange range = getAxisRange();
		int action = e.getActionMasked();
		if (range == null || !range.isMovable() || fValues.length == 0 || getWidth() == 0
				|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE))
			return super.onTouchEvent(e);

		double half = (range.getViewMax() - range.getViewMin()) / 2.0;
		double center = e.getX() * fValues.length / (double)getWidth() - 0.5;
		center = Math.max(range.getAutoMin() + half, Math.min(range.getAutoMax() - half, center));
		range.setViewValues(center - half, center + half);

		if (fListener != null)
			fListener.onViewValuesChanged(center - half, center + half);
		invalidate();
		return true;
	}
}
