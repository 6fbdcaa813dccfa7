/*
 * Builds straight guide stickers and copies of them shifted sideways. createParallel maps a
 * template's two data points to pixel coordinates through an Area. It then moves both pixels by
 * the same perpendicular distance in getParallel and maps the moved pixels back to data values for
 * a new sticker. Drawing is a single segment between the two screen points.
 */
package com.welrorel.stockchartpro.stickers;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.SeriesPaintInfo;
import com.welrorel.stockchart.Side;
import com.welrorel.stockchart.utils.MathUtils;
import com.welrorel.stockchart.utils.PaintUtils;

public class SimpleGuideSticker extends AbstractSticker {


	/**
	 * The no-arg constructor is the one createParallel uses to make the copy.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public SimpleGuideSticker() {
	}

	public SimpleGuideSticker(String name) {
		super(name);
	}


	public SimpleGuideSticker createParallel(Area area, float interval) {
		return createParallel(area, this, interval);
	}

	/**
	 * Pixels are read and written back through the template's horizontal and vertical axes, so
	 * interval is measured in pixels rather than in data units.
	 */
	public static SimpleGuideSticker createParallel(Area area, SimpleGuideSticker template, float interval) {
		Side ha = template.getHorizontalAxis();
		Side va = template.getVerticalAxis();

		float   x1 = area.getCoordinate(ha, template.getX1()),
				x2 = area.getCoordinate(ha, template.getX2()),
				y1 = area.getCoordinate(va, template.getY1()),
				y2 = area.getCoordinate(va, template.getY2());

		Point[] p = getParallel(x1, y1, x2, y2, interval);

		SimpleGuideSticker sticker = new SimpleGuideSticker();
		sticker.setFirstPoint(area.getValueByCoordinate(ha, p[0].x, false), area.getValueByCoordinate(va, p[0].y, false));
		sticker.setSecondPoint(area.getValueByCoordinate(ha, p[1].x, false), area.getValueByCoordinate(va, p[1].y, false));

		return sticker;
	}

	/**
	 * Moves both ends along the unit normal (-dy, dx)/len by interval pixels and rounds them to
	 * ints. Example: (0,0)-(10,0) with interval 5 gives dx=-10 and len=10, so x stays the same and
	 * both y become -5. If the points coincide, len is 0 and the offsets are NaN before rounding.
	 */
	private static Point[] getParallel(float x1, float y1, float x2, float y2, float interval) {

		float dx = x1 - x2, dy = y1 - y2;

		float len = (float)Math.sqrt(dx * dx + dy * dy);

		Point[] d = new Point[2];
		d[0] = new Point();
		d[1] = new Point();

		d[0].x = MathUtils.round(x1 + interval * (y2 - y1) / len);
		d[1].x = MathUtils.round(x2 + interval * (y2 - y1) / len);

		d[0].y = MathUtils.round(y1 + interval * dx / len);
		d[1].y =  MathUtils.round(y2 + interval * dx / len);

		return d;
	}

	@Override
	public void draw(SeriesPaintInfo info, PointF point1, PointF point2, Canvas canvas) {
		PaintUtils.drawLine(canvas, point1.x, point1.y, point2.x, point2.y, fPaint, fAppearance);
	}
}
