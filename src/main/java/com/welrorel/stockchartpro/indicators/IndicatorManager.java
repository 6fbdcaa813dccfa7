/*
 * Keeps an ordered list of indicators for one chart view. Adding constructs their series unless
 * they already exist, and recalcIndicators feeds each source series' adapter into recalc and binds
 * the results. Removal and clear destroy the series first. Loading from JSON rebuilds the list
 * without touching the view, so a recalc afterwards needs series with the stored names to be
 * present.
 */
package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.StockChartView;
import com.welrorel.stockchart.utils.JSONSerializable;
import com.welrorel.stockchart.utils.Reflection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorManager extends JSONSerializable {
	private final StockChartView fView;
	private final ArrayList<AbstractIndicator> fIndicators = new ArrayList<AbstractIndicator>();
	
	
	public IndicatorManager(StockChartView view) {
		fView = view;
	}

	public void addIndicator(AbstractIndicator i, Series target) {
		// A configuration restored from JSON may already name existing series, which are then
		// reused.
		if (!i.getConfiguration().isConstructed(fView))
			i.getConfiguration().constructAt(fView, target);

		fIndicators.add(i);
	}

	public void clear() {
		for (AbstractIndicator i : fIndicators)
			i.getConfiguration().destroyAt(fView);

		fIndicators.clear();
	}

	public Area findAreaByIndicator(AbstractIndicator i) {
		// All outputs share one area, so the first name in the HashMap's iteration order is
		// enough.
		return i.getConfiguration().isConstructed(fView) ? fView.findAreaBySeriesName(
				i.getConfiguration().getDstNames()[0]) : null;
	}

	public void fromJSONObject(JSONObject json) throws JSONException {
		JSONArray jsonArray = json.getJSONArray("array");
		// The list is cleared before parsing, so a failure partway leaves only the entries read so
		// far.
		fIndicators.clear();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject o = jsonArray.getJSONObject(i);

			// Each entry is instantiated from its stored class name, then its params are applied.
			AbstractIndicator indicator = (AbstractIndicator)Reflection.newInstance(o.getString("className"));
			indicator.fromJSONObject(o.getJSONObject("params"));
			fIndicators.add(indicator);
		}
	}

	public ArrayList<AbstractIndicator> getIndicators() {
		return fIndicators;
	}

	public void recalcIndicators() {
		for (AbstractIndicator i : fIndicators) {
			IndicatorData data = i.recalc(
					fView.getSeries().findSeriesByName(i.getConfiguration().getSrcName()).getPointAdapter());
			i.getConfiguration().createAdapters(data, fView);
		}
	}

	public void removeIndicator(AbstractIndicator i) {
		// Series are destroyed before the indicator leaves the list.
		i.getConfiguration().destroyAt(fView);
		fIndicators.remove(i);
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();

		JSONArray jsonArray = new JSONArray();
		for (AbstractIndicator i : fIndicators) {
			JSONObject o = new JSONObject();

			o.put("className", i.getClass().getName());
			o.put("params", i.toJSONObject());
			jsonArray.put(o);
		}

		json.put("array", jsonArray);
		return json;
	}
}
