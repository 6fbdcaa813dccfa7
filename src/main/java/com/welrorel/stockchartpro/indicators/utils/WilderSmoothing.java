package com.welrorel.stockchartpro.indicators.utils;

/**
 * Wilder's moving average over N values, fed one value at a time.
 */
public class WilderSmoothing {
	private final int fPeriodsCount;
	private int fCount = 0;
	private double fSum = 0;
	private double fValue = Double.NaN;


	public WilderSmoothing(int periodsCount) {
		fPeriodsCount = periodsCount;
	}

	/**
	 * Returns NaN for the first N-1 values, the mean of the first N at the N-th, and then
	 * (prev*(N-1)+value)/N. With N=3, feeding 1, 2, 3, 6 gives NaN, NaN, 2 and 10/3.
	 */
	public double smooth(double value) {
		fCount++;
		if (fCount <= fPeriodsCount) {
			fSum += value;
			if (fCount == fPeriodsCount)
				fValue = fSum / (double)fPeriodsCount;
			return fValue;
		}

		fValue = (fValue * (fPeriodsCount - 1.0) + value) / (double)fPeriodsCount;
		return fValue;
	}
}
