/*
 * Bollinger bands: a simple moving average of the chosen value per window, plus the population
 * standard deviation of the same N points. The deviation is scaled by separate upper and lower
 * coefficients. The coefficients are serialized alongside the base fields.
 */
package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;

import org.json.JSONException;
import org.json.JSONObject;

public class BollingerBandsIndicator extends AbstractIndicator {
	public final static int ID_BB_UPPER = 100;
	public final static int ID_BB_LOWER = 200;

	private double fUpperCoeff = 2.0;
	private double fLowerCoeff = 2.0;

	private final SmaIndicator fSma = new SmaIndicator();


	public BollingerBandsIndicator() {
		super(new IndicatorConfiguration(false, ID_BB_UPPER, ID_BB_LOWER));
	}

	public IndicatorData recalc(Series.IPointAdapter src) {
		final IndicatorData.Values upper = new IndicatorData.Values();
		final IndicatorData.Values lower = new IndicatorData.Values();

		int N = getPeriodsCount();
		int valueIndex = getValueIndex();

		// The shared SMA helper takes this indicator's settings on each recalc, so setters called
		// since the last run apply.
		fSma.setPeriodsCount(N);
		fSma.setValueIndex(valueIndex);

		SmaIndicator.SmaIterator iter = fSma.iterator(src);

		// i starts at N-1 and advances once per SMA value, so each deviation sum covers the N
		// points ending at i.
		for (int i = N - 1; iter.hasNext(); i++) {
			double ma = iter.getNext();

			double sum2 = 0;
			for (int j = 0; j < N; j++) {
				double delta = src.getPointAt(i - j).getValueAt(valueIndex) - ma;
				sum2 += delta * delta;
			}

			// Divides by N, not N-1. Example: values 1, 2, 3 with N = 3 give mean 2 and sum2 = 2,
			// so band ≈ 0.816 and the upper band with coefficient 2 is ≈ 3.63.
			double band = Math.sqrt(sum2 / (double)N);
			upper.add(ma + getUpperCoeff() * band);
			lower.add(ma - getLowerCoeff() * band);
		}

		IndicatorData data = new IndicatorData();
		data.put(ID_BB_LOWER, lower);
		data.put(ID_BB_UPPER, upper);

		return data;
	}

	public double getLowerCoeff() {
		return fLowerCoeff;
	}

	public double getUpperCoeff() {
		return fUpperCoeff;
	}

	public void setLowerCoeff(double coeff) {
		fLowerCoeff = coeff;
	}

	public void setUpperCoeff(double coeff) {
		fUpperCoeff = coeff;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();

		json.put("lowerCoeff", getLowerCoeff());
		json.put("upperCoeff", getUpperCoeff());

		return json;
	}

	/**
	 * After the base fields, both coefficients must be present or getDouble throws.
	 */
	public void fromJSONObject(JSONObject json) throws JSONException {
		super.fromJSONObject(json);

		fLowerCoeff = json.getDouble("lowerCoeff");
		fUpperCoeff = json.getDouble("upperCoeff");
	}

	public String toString() {
		return String.format("%s, %.2f, %.2f", super.toString(), fUpperCoeff, fLowerCoeff);
	}
}
