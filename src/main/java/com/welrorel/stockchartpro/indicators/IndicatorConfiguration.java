/*
 * Describes an indicator's outputs and binds them to a chart view. fIds maps each output id to the
 * name of the series showing it, and that name stays null until constructAt creates the series.
 * constructAt records the source name, optionally adds an area, and makes one series per id;
 * createAdapters later points those series at computed values, and destroyAt removes them.
 * isConstructed guards both construction and destruction and is true only when the source and
 * every output series exist in the view.
 */
package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.StockChartView;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.Point1;
import com.welrorel.stockchart.renderers.AbstractRenderer;
import com.welrorel.stockchart.renderers.FastLinearRenderer;
import com.welrorel.stockchart.utils.JSONSerializable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorConfiguration extends JSONSerializable {
	private String fSrcName;
	private final boolean fOwnArea;
	/**
	 * Key is the output id; value is the destination series name, or null before construction.
	 */
	private final HashMap<Integer, String> fIds = new HashMap<Integer, String>();

	
	public IndicatorConfiguration(boolean ownArea, Integer... ids) {
		fOwnArea = ownArea;
		for (int id : ids)
			fIds.put(id, null);
	}

	public void constructAt(StockChartView view, Series src) {
		// A repeated call does nothing while all series are still present.
		if (isConstructed(view))
			return;

		fSrcName = src.getName();

		Area area = view.getAreas().findAreaByName(src.getAreaName());

		// All outputs go into a single area: the source's own, or one new area when ownArea is
		// set.
		if (fOwnArea) {
			Area newArea = view.addArea();
			setupArea(view, src, newArea, area);
			area = newArea;
		}

		for (Map.Entry<Integer, String> entry : fIds.entrySet()) {
			Series s = new Series(area.getName(), createRenderer(entry.getKey()));
			s.setXAxisSide(src.getXAxisSide());
			s.setYAxisSide(src.getYAxisSide());
			// The name generated by Series is recorded so later lookups by name find this series.
			entry.setValue(s.getName());

			view.getSeries().add(s);
		}
	}

	/**
	 * One Point1 is reused, so a caller must read a value before the next getPointAt.
	 */
	public Series.IPointAdapter createAdapter(int id, final IndicatorData.Values values) {
		return new Series.IPointAdapter() {
			final Point1 fPoint = new Point1();

			@Override
			public AbstractPoint getPointAt(int i) {
				fPoint.setValue(values.get(i));
				return fPoint;
			}

			@Override
			public int getPointCount() {
				return values.size();
			}
		};
	}

	public void createAdapters(IndicatorData data, StockChartView view) {
		for (Map.Entry<Integer, String> entry : fIds.entrySet()) {
			IndicatorData.Values values = data.get(entry.getKey());
			// Ids with no values in the data are skipped and keep their previous adapter.
			if (values != null) {
				Series s = view.getSeries().findSeriesByName(entry.getValue());
				s.setPointAdapter(createAdapter(entry.getKey(), values));
				// The offset is computed by the values against the source series, so shorter
				// outputs line up with the source points.
				s.setIndexOffset(values.calcIndexOffset(getSrc(view)));
			}
		}
	}

	public AbstractRenderer createRenderer(int id) {
	    return new FastLinearRenderer();
    }

	public void destroyAt(StockChartView view) {
		if (!isConstructed(view))
			return;

		for (String s : getDstNames())
			destroySeries(view, s);

		fSrcName = null;
	}

	public void destroySeries(StockChartView view, String seriesName) {
		String areaName = view.getSeries().findSeriesByName(seriesName).getAreaName();
		view.getSeries().removeSeriesByName(seriesName);
		// The area is removed once its last series is gone, so an own area disappears with the
		// indicator's last output.
		if (!view.hasSeries(areaName))
			view.getAreas().removeAreaByName(areaName);
	}

    public void fromJSONObject(JSONObject json) throws JSONException {
		// optString does not throw when "src" is absent, unlike getJSONArray below.
		fSrcName = json.optString("src");

		// The ids come entirely from JSON; any ids set by the constructor are discarded.
		fIds.clear();
		JSONArray jsonIds = json.getJSONArray("ids");
		for (int i = 0; i < jsonIds.length(); i++) {
			JSONObject idJson = jsonIds.getJSONObject(i);

			int key = idJson.getInt("key");
			String value = idJson.optString("value");
			fIds.put(key, value);
		}
    }

    public String getDstName(int id) {
		return fIds.get(id);
	}

	public String[] getDstNames() {
		return fIds.values().toArray(new String[fIds.size()]);
	}

	public Series getSrc(StockChartView view) {
		return view.getSeries().findSeriesByName(fSrcName);
	}

	public String getSrcName() {
		return fSrcName;
	}

	public boolean isConstructed(StockChartView view) {
		for (String dstName : getDstNames()) {
			if (dstName == null)
				return false;

			if (view.getSeries().findSeriesByName(dstName) == null)
				return false;
		}

		// With an empty id map, only the source check decides.
		return fSrcName != null && view.getSeries().findSeriesByName(fSrcName) != null;
	}

	public void setupArea(StockChartView view, Series src, Area indicatorArea, Area srcArea) {
		// Gives the new area a fixed height and copies the source's left and right axis
		// visibility. It shares the source's top and bottom scale providers so the horizontal
		// scales match.
		indicatorArea.setAutoHeight(false);
		indicatorArea.setHeightInPercents(0.2f);
		indicatorArea.setAxesVisible(
				srcArea.getLeftAxis().isVisible(), false,
				srcArea.getRightAxis().isVisible(), false);
		indicatorArea.getLeftAxis().setLinesCount(3);
		indicatorArea.getRightAxis().setLinesCount(3);
		indicatorArea.getTopAxis().setScaleValuesProvider(
				srcArea.getTopAxis().getScaleValuesProvider());
		indicatorArea.getBottomAxis().setScaleValuesProvider(
				srcArea.getBottomAxis().getScaleValuesProvider());
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();

		// org.json drops a key put with a null value, so an unconstructed configuration writes no
		// "src".
		json.put("src", fSrcName);

		Iterator<Map.Entry<Integer, String>> idsIter = fIds.entrySet().iterator();
		JSONArray jsonIds = new JSONArray();

		while (idsIter.hasNext()) {
			Map.Entry<Integer, String> entry = idsIter.next();

			JSONObject idJson = new JSONObject();
			idJson.put("key", entry.getKey());
			idJson.put("value", entry.getValue());

			jsonIds.put(idJson);
		}

		json.put("ids", jsonIds);

		return json;
	}
}
