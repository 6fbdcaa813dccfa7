package com.welrorel.stockchartpro.indicators;

import android.graphics.Color;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.Point1;
import com.welrorel.stockchart.points.StockPoint;
import com.welrorel.stockchart.renderers.AbstractRenderer;

public class StochasticIndicator extends AbstractIndicator {
	public final static int ID_STOCHASTIC_K = 800;
	public final static int ID_STOCHASTIC_D = 801;

	/**
	 * %D is the SMA of %K over this many values.
	 */
	public final static int D_PERIODS = 3;

	private final SmaIndicator fSma = new SmaIndicator();


	public StochasticIndicator() {
		super(new StochasticConfiguration());
		setPeriodsCount(14);
	}

	/**
	 * %K = 100 * (close - lowest low) / (highest high - lowest low) over the last N bars, from bar
	 * N-1 on, and %D is the SMA of %K over 3 values. The source points must be StockPoint, or the
	 * cast throws. A window whose high equals its low gives 0/0, which yields NaN.
	 */
	public IndicatorData recalc(Series.IPointAdapter src) {
		int N = getPeriodsCount();
		final IndicatorData.Values kValues = new IndicatorData.Values();
		final IndicatorData.Values dValues = new IndicatorData.Values();

		fSma.setPeriodsCount(D_PERIODS);
		// The adapter reads kValues live, so %D starts once three %K values are there.
		SmaIndicator.SmaIterator smaIter = fSma.iterator(new Series.IPointAdapter() {
			final Point1 fPoint = new Point1();

			@Override
			public AbstractPoint getPointAt(int i) {
				fPoint.setValue(kValues.get(i));
				return fPoint;
			}

			@Override
			public int getPointCount() {
				return kValues.size();
			}
		});

		for (int i = N - 1; i < src.getPointCount(); i++) {
			double lowest = Double.MAX_VALUE;
			double highest = -Double.MAX_VALUE;
			for (int j = i - N + 1; j <= i; j++) {
				StockPoint p = (StockPoint)src.getPointAt(j);
				lowest = Math.min(lowest, p.getLow());
				highest = Math.max(highest, p.getHigh());
			}

			double close = ((StockPoint)src.getPointAt(i)).getClose();
			kValues.add(100.0 * (close - lowest) / (highest - lowest));

			if (smaIter.hasNext())
				dValues.add(smaIter.getNext());
		}

		IndicatorData data = new IndicatorData();
		data.put(ID_STOCHASTIC_K, kValues);
		data.put(ID_STOCHASTIC_D, dValues);

		return data;
	}


	/////////////////////////////////////////////
	// INNER CLASSES
	/////////////////////////////////////////////

	public static class StochasticConfiguration extends IndicatorConfiguration {
		public StochasticConfiguration() {
			super(true, ID_STOCHASTIC_K, ID_STOCHASTIC_D);
		}

		/**
		 * %K is drawn blue and %D red.
		 */
		public AbstractRenderer createRenderer(int id) {
			AbstractRenderer r = super.createRenderer(id);
			r.getAppearance().setOutlineColor(id == ID_STOCHASTIC_D ? Color.RED : Color.BLUE);
			return r;
		}
	}
}
