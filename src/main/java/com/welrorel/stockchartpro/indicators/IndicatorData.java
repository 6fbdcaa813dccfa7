package com.welrorel.stockchartpro.indicators;

import com.welrorel.stockchart.Series;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The values an indicator computed, keyed by the output ids of its configuration.
 */
public class IndicatorData {
	private final HashMap<Integer, Values> fValues = new HashMap<Integer, Values>();


	public static IndicatorData create(int id, Values values) {
		IndicatorData data = new IndicatorData();
		data.put(id, values);
		return data;
	}

	public Values get(Integer id) {
		return fValues.get(id);
	}

	public void put(int id, Values values) {
		fValues.put(id, values);
	}

	/**
	 * The values of one output. Every indicator computes values up to the last source point, so
	 * they line up with the end of the source.
	 */
	public static class Values extends ArrayList<Double> {
		/**
		 * The source index of value 0. With 100 source points and 81 values (an SMA of 20) it is
		 * 19.
		 */
		public int calcIndexOffset(Series src) {
			return src.getIndexOffset() + src.getPointCount() - size();
		}
	}
}
