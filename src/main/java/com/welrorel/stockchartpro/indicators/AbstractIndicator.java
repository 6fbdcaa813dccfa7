/*
 * Base for chart indicators: it keeps a fixed output configuration plus the window length and the
 * point value index that subclasses read in recalc. It round-trips both through JSON with the
 * configuration nested under "conf". Subclasses that add fields override the JSON methods and call
 * super first, so these keys always come along.
 */
package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.utils.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractIndicator extends JSONSerializable {
	private final IndicatorConfiguration fConfig;

	/**
	 * Window length in points; a subclass constructor may replace this default of 20.
	 */
	private int fPeriodsCount = 20;
	/**
	 * Index handed to getValueAt on each source point to choose which value of the point is read.
	 */
	private int fValueIndex = 0;


	public AbstractIndicator(IndicatorConfiguration config) {
		fConfig = config;
	}

	public abstract IndicatorData recalc(Series.IPointAdapter src);

	/**
	 * getJSONObject and getInt throw JSONException when a key is missing, so a partial object
	 * stops the load before the later fields are set.
	 */
	public void fromJSONObject(JSONObject jsonObject) throws JSONException {
		JSONObject confJson = jsonObject.getJSONObject("conf");
		getConfiguration().fromJSONObject(confJson);

		fPeriodsCount = jsonObject.getInt("periodsCount");
		fValueIndex = jsonObject.getInt("valueIndex");
	}

	public IndicatorConfiguration getConfiguration() {
		return fConfig;
	}

	public int getPeriodsCount() {
		return fPeriodsCount;
	}

	public int getValueIndex() {
		return fValueIndex;
	}

	public void setPeriodsCount(int n) {
		fPeriodsCount = n;
	}

	public void setValueIndex(int i) {
		fValueIndex = i;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("conf", getConfiguration().toJSONObject());
		jsonObject.put("valueIndex", fValueIndex);
		jsonObject.put("periodsCount", fPeriodsCount);
		return jsonObject;
	}

	public String toString() {
		return String.format("%d", fPeriodsCount);
	}
}
