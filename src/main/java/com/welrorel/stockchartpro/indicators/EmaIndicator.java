/*
 * Exponential moving average of the chosen point value, seeded with the simple average of the
 * first N points. The iterator is public so other indicators can drive it lazily.
 */
package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;

public class EmaIndicator extends AbstractIndicator {
	public final static int ID_EMA = 20;


	public EmaIndicator() {
		super(new IndicatorConfiguration(false, ID_EMA));
	}

	public EmaIterator iterator(Series.IPointAdapter src) {
		return new EmaIterator(src);
	}

	public IndicatorData recalc(Series.IPointAdapter src) {
		IndicatorData.Values values = new IndicatorData.Values();

		EmaIterator emaIter = iterator(src);
		while (emaIter.hasNext())
			values.add(emaIter.getNext());

		return IndicatorData.create(ID_EMA, values);
	}

	public static double getK(int n) {
		return 2.0 / ((double)n + 1.0);
	}

	/**
	 * index is the next source point to read, starting at N-1. With fewer than N points, hasNext
	 * is false at once and no values come out.
	 */
	public class EmaIterator {
		public double ema = Double.NaN;
		public int index = getPeriodsCount() - 1;

		private final Series.IPointAdapter fSrc;
		private final double K = 2.0 / (getPeriodsCount() + 1.0);


		public EmaIterator(Series.IPointAdapter src) {
			fSrc = src;
		}

		public double getNext() {
			int valueIndex = getValueIndex();

			// NaN means no seed yet: the first call averages points 0 to N-1 and moves index to N.
			if (Double.isNaN(ema)) {
				double sum = 0;
				for (int i = 0; i < getPeriodsCount(); i++)
					sum += fSrc.getPointAt(i).getValueAt(valueIndex);

				ema = sum / (double)getPeriodsCount();
				index++;
				return ema;

			} else {
				double value = fSrc.getPointAt(index).getValueAt(valueIndex);
				// K = 2/(N+1); for N = 9, K = 0.2, so value 12 on a previous EMA of 10 gives 10.4.
				ema = K * value + (1.0 - K) * ema;

				index++;
				return ema;
			}
		}

		public boolean hasNext() {
			return index < fSrc.getPointCount();
		}
	}
}
