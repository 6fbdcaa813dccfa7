package com.welrorel.stockchartpro.stickers;

import android.graphics.PointF;

public class Utils {

	/**
	 * When x is equal, getLeftmost and getRightmost both return point2.
	 */
	public static PointF getLeftmost(PointF point1, PointF point2) {
		return (point1.x < point2.x) ? point1 : point2;
	}

	public static PointF getRightmost(PointF point1, PointF point2) {
		return (point1.x > point2.x) ? point1 : point2;
	}

	/**
	 * Screen y grows downward, so rising means the right point has the smaller y.
	 */
	public static boolean isRising(PointF point1, PointF point2) {
		return getRightmost(point1, point2).y < getLeftmost(point1, point2).y;
	}

	/**
	 * Gets y coordinate for x lying on the straight line formed by points (x0, y0) and (x1, y1)
	 */
	public static float getY(float x0, float y0, float x1, float y1, float x) {
		// Requires x1 != x0. Example: (0,0) and (2,4) at x=3 give 6.
		return (-(x0 * y1 - x1 * y0) - (y0 - y1) * x) / (x1 - x0);
	}
}
