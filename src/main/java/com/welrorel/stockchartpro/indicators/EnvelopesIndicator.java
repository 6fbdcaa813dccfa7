/*
 * Envelope bands a fixed percentage above and below an EMA of the chosen value. Each recalc copies
 * this indicator's period and value index into the held EMA, then scales every EMA value both
 * ways. The percentage is serialized with the base fields.
 */
package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvelopesIndicator extends AbstractIndicator {
	public final static int ID_ENVELOPES_UPPER = 600;
	public final static int ID_ENVELOPES_LOWER = 500;

	private final EmaIndicator fEma = new EmaIndicator();
	private double fPercent = 1.0;


    public EnvelopesIndicator() {
	    super(new IndicatorConfiguration(false, ID_ENVELOPES_LOWER, ID_ENVELOPES_UPPER));
    }

	public IndicatorData recalc(Series.IPointAdapter src) {
		// Copying here keeps the shared EMA in step with setters called since the last recalc.
		fEma.setPeriodsCount(getPeriodsCount());
		fEma.setValueIndex(getValueIndex());
		EmaIndicator.EmaIterator iter = fEma.iterator(src);

		IndicatorData.Values upper = new IndicatorData.Values();
		IndicatorData.Values lower = new IndicatorData.Values();

		while (iter.hasNext()) {
			double ema = iter.getNext();

			// Example: percent 1 with EMA 100 gives a lower band of 99 and an upper band of 101; a
			// negative percent swaps which band lies above.
			double ld = ema * (1.0 - getPercent() / 100.0);
			double ud = ema * (1.0 + getPercent() / 100.0);

			upper.add(ud);
			lower.add(ld);
		}

		IndicatorData data = new IndicatorData();
		data.put(ID_ENVELOPES_LOWER, lower);
		data.put(ID_ENVELOPES_UPPER, upper);

		return data;
	}

	public double getPercent() {
		return fPercent;
	}

	public void setPercent(double v) {
		fPercent = v;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();
		json.put("percent", getPercent());
		return json;
	}

	public void fromJSONObject(JSONObject json) throws JSONException {
		super.fromJSONObject(json);
		// Read after the base fields; a missing "percent" key throws.
		fPercent = json.getDouble("percent");
	}

	public String toString() {
		return String.format("%s, %.2f", super.toString(), fPercent);
	}
}
