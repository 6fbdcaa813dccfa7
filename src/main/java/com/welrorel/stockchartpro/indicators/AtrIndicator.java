/*
 * Average true range over periodsCount bars. The first output, at index N, is the mean of the true
 * ranges summed for bars 0 to N-1. Later outputs use the Wilder update (previous ATR × (N-1) + TR)
 * / N. Source points are cast to StockPoint.
 */
package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.points.StockPoint;

public class AtrIndicator extends AbstractIndicator {
	public final static int ID_ATR = 400;


	public AtrIndicator() {
		super(new IndicatorConfiguration(true, ID_ATR));
	}

	public IndicatorData recalc(Series.IPointAdapter src) {
		int N = getPeriodsCount();
		double sum = 0;
		final IndicatorData.Values values = new IndicatorData.Values();

		for (int i = 0; i < src.getPointCount(); i++) {
			StockPoint curr = (StockPoint)src.getPointAt(i);
			double range = curr.getHigh() - curr.getLow();

			double dist1, dist2;
			if (i > 0) {
				StockPoint prev = (StockPoint)src.getPointAt(i - 1);
				dist1 = Math.abs(curr.getHigh() - prev.getClose());
				dist2 = Math.abs(curr.getLow() - prev.getClose());
			} else {
				// With no previous close, Double.MIN_VALUE keeps the maximum at the bar's own
				// range.
				dist1 = dist2 = Double.MIN_VALUE;
			}

			double tr = Math.max(range, Math.max(dist1, dist2));

			if (i >= N) {
				double atr;
				if (!values.isEmpty()) {
					double prevAtr = values.get(values.size() - 1);
					// Example: N = 14, previous ATR 2.0, TR 3.4 gives (26 + 3.4) / 14 = 2.1.
					atr = (prevAtr * (N - 1.0) + tr) / (double)N;
				} else {
					atr = sum / (double)N;
				}
				values.add(atr);

			} else {
				sum += tr;
			}
		}

		return IndicatorData.create(ID_ATR, values);
	}
}
