package com.welrorel.stockchartpro.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.welrorel.stockchart.Appearance;
import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.SeriesPaintInfo;
import com.welrorel.stockchart.Side;

/**
 * A drawing glued to an area by two points given in axis values, so it follows the chart when it
 * is moved or zoomed. The name is the name of the area it belongs to.
 */
public abstract class AbstractSticker {
	protected final Paint fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Appearance fAppearance = new Appearance();

	private String fName;
	private Side fHorizontalAxis = Side.BOTTOM;
	private Side fVerticalAxis = Side.RIGHT;
	private double fX1 = Double.NaN, fY1 = Double.NaN;
	private double fX2 = Double.NaN, fY2 = Double.NaN;


	public AbstractSticker() {
	}

	public AbstractSticker(String name) {
		fName = name;
	}

	/**
	 * Draws the sticker between the two points' coordinates.
	 */
	public abstract void draw(SeriesPaintInfo info, PointF point1, PointF point2, Canvas canvas);

	/**
	 * Maps both points with the area's last drawing and draws the sticker. Nothing is drawn until
	 * both points are set.
	 */
	public void paint(Area area, Canvas canvas) {
		if (!isComplete())
			return;

		PointF p1 = new PointF(area.getCoordinate(fHorizontalAxis, fX1), area.getCoordinate(fVerticalAxis, fY1));
		PointF p2 = new PointF(area.getCoordinate(fHorizontalAxis, fX2), area.getCoordinate(fVerticalAxis, fY2));
		draw(new SeriesPaintInfo(area.getPaintInfo(fHorizontalAxis), area.getPaintInfo(fVerticalAxis)), p1, p2, canvas);
	}

	public boolean isComplete() {
		return !Double.isNaN(fX1) && !Double.isNaN(fY1) && !Double.isNaN(fX2) && !Double.isNaN(fY2);
	}

	public Appearance getAppearance() {
		return fAppearance;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public Side getHorizontalAxis() {
		return fHorizontalAxis;
	}

	public Side getVerticalAxis() {
		return fVerticalAxis;
	}

	public void setAxes(Side horizontal, Side vertical) {
		fHorizontalAxis = horizontal;
		fVerticalAxis = vertical;
	}

	public double getX1() {
		return fX1;
	}

	public double getY1() {
		return fY1;
	}

	public double getX2() {
		return fX2;
	}

	public double getY2() {
		return fY2;
	}

	public void setFirstPoint(double x, double y) {
		fX1 = x;
		fY1 = y;
	}

	public void setSecondPoint(double x, double y) {
		fX2 = x;
		fY2 = y;
	}
}
