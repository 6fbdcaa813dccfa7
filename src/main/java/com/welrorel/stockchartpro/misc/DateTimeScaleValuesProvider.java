package com.welrorel.stockchartpro.misc;

import com.welrorel.stockchart.Axis;
import com.welrorel.stockchart.PaintInfo;
import com.welrorel.stockchart.Series;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Scale values of a date axis: the x values of the shown points that open a new hour, day, month
 * or year. The unit follows the time the shown points span. The point IDs must be Dates.
 */
public class DateTimeScaleValuesProvider implements Axis.IScaleValuesProvider {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Series fSeries;


	public DateTimeScaleValuesProvider(Series series) {
		fSeries = series;
	}

	/**
	 * When more points open a new unit than numMajorTicks, only every k-th is kept so that at
	 * most numMajorTicks remain. A year of daily points gives 12 month starts, thinned to 4 for 5
	 * ticks.
	 */
	@Override
	public void getScaleValues(PaintInfo paintInfo, int numMajorTicks, ArrayList<Double> resultListToFill) {
		int first = Math.max(0, fSeries.convertToArrayIndex(Math.ceil(paintInfo.min)));
		int last = Math.min(fSeries.getPointCount() - 1, fSeries.convertToArrayIndex(Math.floor(paintInfo.max)));
		if (first > last || numMajorTicks <= 0)
			return;

		long span = getDate(last).getTime() - getDate(first).getTime();
		int unit = span <= 2 * DAY ? Calendar.HOUR_OF_DAY
				: span <= 92 * DAY ? Calendar.DAY_OF_YEAR
				: span <= 3 * 365 * DAY ? Calendar.MONTH : Calendar.YEAR;

		ArrayList<Integer> starts = new ArrayList<Integer>();
		Calendar cal = Calendar.getInstance();
		long prevKey = first > 0 ? getKey(cal, getDate(first - 1), unit) : Long.MIN_VALUE;
		for (int i = first; i <= last; i++) {
			long key = getKey(cal, getDate(i), unit);
			if (key != prevKey)
				starts.add(i);
			prevKey = key;
		}

		int step = (starts.size() + numMajorTicks - 1) / numMajorTicks;
		for (int k = 0; k < starts.size(); k += step)
			resultListToFill.add(fSeries.convertToScaleIndex(starts.get(k)));
	}

	private Date getDate(int i) {
		return (Date)fSeries.getPointAt(i).getID();
	}

	/**
	 * A number that is the same for two dates in the same unit (hour, day, month or year).
	 */
	private static long getKey(Calendar cal, Date date, int unit) {
		cal.setTime(date);
		long key = cal.get(Calendar.YEAR);
		if (unit == Calendar.MONTH)
			key = key * 12 + cal.get(Calendar.MONTH);
		else if (unit != Calendar.YEAR)
			key = key * 366 + cal.get(Calendar.DAY_OF_YEAR);
		if (unit == Calendar.HOUR_OF_DAY)
			key = key * 24 + cal.get(Calendar.HOUR_OF_DAY);
		return key;
	}
}
