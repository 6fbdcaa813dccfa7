package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchartpro.indicators.utils.WilderSmoothing;

public class RsiIndicator extends AbstractIndicator {
	public final static int ID_RSI = 300;


	public RsiIndicator() {
		super(new IndicatorConfiguration(true, ID_RSI));
		setPeriodsCount(14);
	}

	/**
	 * Gains and losses between consecutive values are smoothed with Wilder's average, and RSI is
	 * 100 - 100/(1 + avgGain/avgLoss), or 100 when there was no loss. The first value belongs to
	 * point N, the first one with N changes before it.
	 */
	public IndicatorData recalc(Series.IPointAdapter src) {
		int valueIndex = getValueIndex();
		final WilderSmoothing gains = new WilderSmoothing(getPeriodsCount());
		final WilderSmoothing losses = new WilderSmoothing(getPeriodsCount());
		final IndicatorData.Values values = new IndicatorData.Values();

		for (int i = 1; i < src.getPointCount(); i++) {
			// The previous value is read first, since an adapter may reuse one point object.
			double prev = src.getPointAt(i - 1).getValueAt(valueIndex);
			double change = src.getPointAt(i).getValueAt(valueIndex) - prev;

			double avgGain = gains.smooth(Math.max(change, 0.0));
			double avgLoss = losses.smooth(Math.max(-change, 0.0));

			if (!Double.isNaN(avgGain))
				values.add(avgLoss == 0.0 ? 100.0 : 100.0 - 100.0 / (1.0 + avgGain / avgLoss));
		}

		return IndicatorData.create(ID_RSI, values);
	}
}
