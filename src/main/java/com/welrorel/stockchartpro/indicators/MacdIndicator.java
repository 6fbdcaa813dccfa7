package com.welrorel.stockchartpro.indicators;

import android.graphics.Color;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.Point1;
import com.welrorel.stockchart.renderers.AbstractRenderer;

public class MacdIndicator extends AbstractIndicator {
	public final static int ID_MACD = 700;
	public final static int ID_MACD_SIGNAL = 701;

	public final static int FAST_PERIODS = 12;
	public final static int SLOW_PERIODS = 26;

	private final EmaIndicator fFastEma = new EmaIndicator();
	private final EmaIndicator fSlowEma = new EmaIndicator();
	private final EmaIndicator fSignalEma = new EmaIndicator();


	/**
	 * The period count is the signal line's; the two MACD averages are fixed at 12 and 26.
	 */
	public MacdIndicator() {
		super(new MacdConfiguration());
		setPeriodsCount(9);
	}

	/**
	 * MACD is the 12-period EMA minus the 26-period EMA, from point 25 on. The signal line is the
	 * EMA of the MACD values over the period count, so it starts N-1 MACD values later.
	 */
	public IndicatorData recalc(Series.IPointAdapter src) {
		fFastEma.setPeriodsCount(FAST_PERIODS);
		fFastEma.setValueIndex(getValueIndex());
		fSlowEma.setPeriodsCount(SLOW_PERIODS);
		fSlowEma.setValueIndex(getValueIndex());
		fSignalEma.setPeriodsCount(getPeriodsCount());

		EmaIndicator.EmaIterator fast = fFastEma.iterator(src);
		EmaIndicator.EmaIterator slow = fSlowEma.iterator(src);

		// The fast EMA starts 14 points earlier; those values are stepped over so that both
		// iterators then give values of the same point.
		while (fast.hasNext() && fast.index < slow.index)
			fast.getNext();

		final IndicatorData.Values macdValues = new IndicatorData.Values();
		while (slow.hasNext())
			macdValues.add(fast.getNext() - slow.getNext());

		EmaIndicator.EmaIterator signal = fSignalEma.iterator(new Series.IPointAdapter() {
			final Point1 fPoint = new Point1();

			@Override
			public AbstractPoint getPointAt(int i) {
				fPoint.setValue(macdValues.get(i));
				return fPoint;
			}

			@Override
			public int getPointCount() {
				return macdValues.size();
			}
		});

		final IndicatorData.Values signalValues = new IndicatorData.Values();
		while (signal.hasNext())
			signalValues.add(signal.getNext());

		IndicatorData data = new IndicatorData();
		data.put(ID_MACD, macdValues);
		data.put(ID_MACD_SIGNAL, signalValues);

		return data;
	}


	/////////////////////////////////////////////
	// INNER CLASSES
	/////////////////////////////////////////////

	public static class MacdConfiguration extends IndicatorConfiguration {
		public MacdConfiguration() {
			super(true, ID_MACD, ID_MACD_SIGNAL);
		}

		/**
		 * MACD is drawn blue and the signal line red.
		 */
		public AbstractRenderer createRenderer(int id) {
			AbstractRenderer r = super.createRenderer(id);
			r.getAppearance().setOutlineColor(id == ID_MACD_SIGNAL ? Color.RED : Color.BLUE);
			return r;
		}
	}
}
