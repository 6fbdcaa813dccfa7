/*
 * Wraps the library's date-time axis scale provider so that any exception thrown while computing
 * tick values is swallowed, leaving whatever the result list already holds.
 */
package it.lanrira.charts;

import com.welrorel.stockchart.PaintInfo;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchartpro.misc.DateTimeScaleValuesProvider;

import java.util.ArrayList;

public class MyDateTimeScaleValuesProvider extends DateTimeScaleValuesProvider {

	public MyDateTimeScaleValuesProvider(Series aSeries) {
		super(aSeries);
	}

	@Override
	public void getScaleValues(PaintInfo aPaintInfo, int aNumMajorTicks, 
			ArrayList<Double> aResultListToFill) {
		try {

			super.getScaleValues(aPaintInfo, aNumMajorTicks, aResultListToFill);
		} catch (Exception e) {
			// failures while computing the axis labels are ignored
		}
	}

	public static class ComparerListPair {
	}
}
