/*
 * Draws three rays from the leftmost of two points, extended past the canvas's right edge. One ray
 * is aimed at the rightmost point. The other two are aimed at one third and two thirds of the way
 * from the rightmost point's height toward the leftmost point's height.
 */
package com.welrorel.stockchartpro.stickers;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.welrorel.stockchart.SeriesPaintInfo;
import com.welrorel.stockchart.utils.PaintUtils;

/**
 * Implements a speed line identifier
 */
public class SpeedLinesSticker extends AbstractSticker {

	public SpeedLinesSticker() {
	}

	public SpeedLinesSticker(String name) {
		super(name);
	}

	@Override
	public void draw(SeriesPaintInfo info, PointF point1, PointF point2, Canvas canvas) {

		fAppearance.applyOutline(fPaint);

		PointF rightmost = Utils.getRightmost(point1, point2);
		PointF leftmost = Utils.getLeftmost(point1, point2);
		boolean isRising = Utils.isRising(point1, point2);

		float y = Math.max(point1.y, point2.y);
		float y0 = Math.min(point1.y, point2.y);
		// When the x values differ, min is the rightmost point's y and range is leftmost.y minus
		// min. Example: leftmost (0,100) and rightmost (50,40) give min 40, range 60, and levels
		// 59.8 and 80.02.
		float min = isRising ? y0 : y;

		float range = (y - y0) * (isRising ? 1 : -1);

		float level1 = min + 0.33f * range;
		float level2 = min + 0.667f * range;
		// x1 lies at least one pixel beyond the canvas width, and getY extends each aim line out
		// to that x.
		float x1 = Math.max(rightmost.x, canvas.getWidth() + 1);

		PaintUtils.drawLine(canvas, leftmost.x, leftmost.y, x1, Utils.getY(leftmost.x, leftmost.y, rightmost.x, level1, x1), fPaint, getAppearance());
		PaintUtils.drawLine(canvas, leftmost.x, leftmost.y, x1, Utils.getY(leftmost.x, leftmost.y, rightmost.x, level2, x1), fPaint, getAppearance());
		PaintUtils.drawLine(canvas, leftmost.x, leftmost.y, x1, Utils.getY(leftmost.x, leftmost.y, rightmost.x, min, x1), fPaint, getAppearance());
	}


}
