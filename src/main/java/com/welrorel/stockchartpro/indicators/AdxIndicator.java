/*
 * Computes ADX together with +DI and -DI from high/low/close points. Each bar after the first
 * yields a true range and two directional movements, and each of the three is Wilder-smoothed.
 * Once the smoothed true range is a number, the DI values and a DX value are produced. ADX is a
 * simple moving average of DX, read through an adapter over the growing DX list, and the three
 * result lists are keyed by the ID constants in one IndicatorData.
 */
package com.welrorel.stockchartpro.indicators;

import android.graphics.Color;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.Point1;
import com.welrorel.stockchart.points.StockPoint;
import com.welrorel.stockchart.renderers.AbstractRenderer;
import com.welrorel.stockchartpro.indicators.utils.WilderSmoothing;

import java.util.ArrayList;

public class AdxIndicator extends AbstractIndicator {
	public final static int ID_ADX = 2000;
	public final static int ID_PLUS_DI = 2001;
	public final static int ID_MINUS_DI = 2002;

	/**
	 * Scratch bars overwritten on every loop step with the current and previous source points.
	 */
	private final StockPoint fCurr = new StockPoint();
	private final StockPoint fPrev = new StockPoint();
	private final SmaIndicator fSma = new SmaIndicator();


	public AdxIndicator() {
		super(new AdxConfiguration());
		setPeriodsCount(14);
	}

	public IndicatorData recalc(Series.IPointAdapter src) {
		IndicatorData data = new IndicatorData();

		final WilderSmoothing tr = new WilderSmoothing(getPeriodsCount());
		final WilderSmoothing dmPlus = new WilderSmoothing(getPeriodsCount());
		final WilderSmoothing dmMinus = new WilderSmoothing(getPeriodsCount());

		final IndicatorData.Values plusDiValues = new IndicatorData.Values();
		final IndicatorData.Values minusDiValues = new IndicatorData.Values();
		final IndicatorData.Values adxValues = new IndicatorData.Values();

		final ArrayList<Double> dxList = new ArrayList<Double>();
		fSma.setPeriodsCount(getPeriodsCount());
		// The adapter reads dxList at call time, so DX values appended later in the loop become
		// visible to the iterator; its single Point1 is reused for every read.
		SmaIndicator.SmaIterator smaIter = fSma.iterator(new Series.IPointAdapter() {
			final Point1 fPoint = new Point1();

			@Override
			public AbstractPoint getPointAt(int i) {
				fPoint.setValue(dxList.get(i));
				return fPoint;
			}

			@Override
			public int getPointCount() {
				return dxList.size();
			}
		});

		for (int i = 1; i < src.getPointCount(); i++) {
			fCurr.setValues(src.getPointAt(i));
			fPrev.setValues(src.getPointAt(i - 1));

			// Example: previous close 9, current high 11, low 7.5 gives range 3.5, |11-9| = 2 and
			// |7.5-9| = 1.5, so TR is 3.5.
			double trValue = Math.max(fCurr.getHigh() - fCurr.getLow(),
					Math.max(Math.abs(fCurr.getHigh() - fPrev.getClose()), Math.abs(fCurr.getLow() - fPrev.getClose())));

			// The up-move counts only when it beats the down-move and is positive; previous high
			// 10 and low 8 against 11 and 7.5 give up 1 and down 0.5, so +DM is 1 and -DM is 0.
			double dmPlusValue = (fCurr.getHigh() - fPrev.getHigh() > fPrev.getLow() - fCurr.getLow()) ?
					Math.max(fCurr.getHigh() - fPrev.getHigh(), 0.0) : 0.0;
			double dmMinusValue = (fPrev.getLow() - fCurr.getLow() > fCurr.getHigh() - fPrev.getHigh()) ?
					Math.max(fPrev.getLow() - fCurr.getLow(), 0.0) : 0.0;

			trValue = tr.smooth(trValue);
			dmPlusValue = dmPlus.smooth(dmPlusValue);
			dmMinusValue = dmMinus.smooth(dmMinusValue);

			// Smoothed TR is NaN while smoothing warms up; those bars add nothing, so the output
			// lists are shorter than the source.
			if (!Double.isNaN(trValue)) {
				double plusDiValue = 100.0 * dmPlusValue / trValue;
				double minusDiValue = 100.0 * dmMinusValue / trValue;
				double dx = 100.0 * Math.abs(plusDiValue - minusDiValue) / (plusDiValue + minusDiValue);
				dxList.add(dx);

				plusDiValues.add(plusDiValue);
				minusDiValues.add(minusDiValue);

				// ADX gets a value only once the SMA over DX has one, so the ADX list is shorter
				// than the DI lists.
				if (smaIter.hasNext())
					adxValues.add(smaIter.getNext());
			}
		}

		data.put(ID_ADX, adxValues);
		data.put(ID_PLUS_DI, plusDiValues);
		data.put(ID_MINUS_DI, minusDiValues);

		return data;
	}


	/////////////////////////////////////////////
	// INNER CLASSES
	/////////////////////////////////////////////

	public static class AdxConfiguration extends IndicatorConfiguration {
		public AdxConfiguration() {
			super(true, ID_ADX, ID_PLUS_DI, ID_MINUS_DI);
		}

		/**
		 * Starts from the base renderer and only changes its outline color by output: green for
		 * +DI, red for -DI, blue for ADX.
		 */
		public AbstractRenderer createRenderer(int id) {
			AbstractRenderer r = super.createRenderer(id);

			int color = Color.BLUE;
			if (id == ID_PLUS_DI)
				color = Color.GREEN;
			else if (id == ID_MINUS_DI)
				color = Color.RED;

			r.getAppearance().setOutlineColor(color);
			return r;
		}
	}
}
