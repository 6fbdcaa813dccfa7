package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;

public class SmaIndicator extends AbstractIndicator {
	public final static int ID_SMA = 10;


	public SmaIndicator() {
		super(new IndicatorConfiguration(false, ID_SMA));
	}

	public SmaIterator iterator(Series.IPointAdapter src) {
		return new SmaIterator(src);
	}

	public IndicatorData recalc(Series.IPointAdapter src) {
		IndicatorData.Values values = new IndicatorData.Values();

		SmaIterator smaIter = iterator(src);
		while (smaIter.hasNext())
			values.add(smaIter.getNext());

		return IndicatorData.create(ID_SMA, values);
	}

	public class SmaIterator {
		/**
		 * The last source index of the next window. It starts at N-1, so hasNext is false when
		 * there are fewer than N points.
		 */
		public int index = getPeriodsCount() - 1;

		private final Series.IPointAdapter fSrc;
		private final int N = getPeriodsCount();


		public SmaIterator(Series.IPointAdapter src) {
			fSrc = src;
		}

		/**
		 * The mean of the N values ending at index. The window is summed anew each time, so a NaN
		 * spoils only the N means that include it.
		 */
		public double getNext() {
			int valueIndex = getValueIndex();

			double sum = 0;
			for (int i = index - N + 1; i <= index; i++)
				sum += fSrc.getPointAt(i).getValueAt(valueIndex);

			index++;
			return sum / (double)N;
		}

		public boolean hasNext() {
			return index < fSrc.getPointCount();
		}
	}
}
