/*
 * Draws horizontal lines, glued stickers and a crosshair over what the base chart paints, and
 * decides who gets each touch. A touch goes first to a sticker being glued, then to a visible
 * crosshair, and only otherwise to the base chart. A sticker joins the drawn list only after its
 * second tap. The getters return the same lists that onDraw walks, so changes made through them
 * show on the next redraw.
 */
package com.welrorel.stockchartpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.Axis;
import com.welrorel.stockchart.Crosshair;
import com.welrorel.stockchart.Line;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.Side;
import com.welrorel.stockchart.StockChartView;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.utils.PaintUtils;
import com.welrorel.stockchartpro.indicators.IndicatorManager;
import com.welrorel.stockchartpro.stickers.AbstractSticker;

import java.util.ArrayList;

/**
 * The stock chart with indicators, horizontal lines, stickers glued by the user and a crosshair.
 */
public class StockChartViewPro extends StockChartView {
	private final IndicatorManager fIndicatorManager = new IndicatorManager(this);
	private final Crosshair fCrosshair = new Crosshair();
	private final ArrayList<Line> fLines = new ArrayList<Line>();
	private final ArrayList<AbstractSticker> fStickers = new ArrayList<AbstractSticker>();

	/**
	 * The sticker waiting for the user's taps; fGluedPoints counts the points it already has.
	 */
	private AbstractSticker fStickerToGlue;
	private int fGluedPoints;


	public StockChartViewPro(Context context) {
		super(context);
	}

	public StockChartViewPro(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndicatorManager getIndicatorManager() {
		return fIndicatorManager;
	}

	public Crosshair getCrosshair() {
		return fCrosshair;
	}

	public ArrayList<Line> getLines() {
		return fLines;
	}

	public ArrayList<AbstractSticker> getStickers() {
		return fStickers;
	}

	/**
	 * The next two taps set the sticker's first and second point, in the area named like the
	 * sticker or, when there is none, in the area tapped first. Then it is drawn with the chart.
	 */
	public void letTheUserGlueSticker(AbstractSticker sticker) {
		fStickerToGlue = sticker;
		fGluedPoints = 0;
	}

	public boolean isGluingSticker() {
		return fStickerToGlue != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While a sticker waits, every touch is consumed. Only the lift of a finger places a
		// point, so a drag gives one point where it ends.
		if (fStickerToGlue != null) {
			if (e.getActionMasked() == MotionEvent.ACTION_UP)
				glueAt(e.getX(), e.getY());
			return true;
		}

		// While the crosshair is shown, touches move it instead of the chart.
		if (fCrosshair.isVisible()) {
			int action = e.getActionMasked();
			// Only down and move reposition the crosshair; up and cancel are still consumed and
			// leave it where it was.
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				moveCrosshair(e.getX(), e.getY());
				invalidate();
			}
			return true;
		}

		return super.onTouchEvent(e);
	}

	private Area findAreaAt(float x, float y) {
		for (Area a : getAreas())
			if (a.getBounds().contains(x, y))
				return a;
		return null;
	}

	private void glueAt(float x, float y) {
		// After the first tap names the sticker after its area, the second tap looks up that name,
		// so both points are read in the same area even if the second tap lands elsewhere.
		Area area = findAreaByName(fStickerToGlue.getName());
		if (area == null) {
			area = findAreaAt(x, y);
			// A tap outside every area is ignored, and the count of glued points stays unchanged.
			if (area == null)
				return;
			fStickerToGlue.setName(area.getName());
		}

		double vx = area.getValueByCoordinate(fStickerToGlue.getHorizontalAxis(), x, false);
		double vy = area.getValueByCoordinate(fStickerToGlue.getVerticalAxis(), y, false);
		if (fGluedPoints == 0) {
			fStickerToGlue.setFirstPoint(vx, vy);
			fGluedPoints = 1;
		} else {
			fStickerToGlue.setSecondPoint(vx, vy);
			// Clearing fStickerToGlue ends gluing, so later touches go back to the crosshair or
			// the chart.
			fStickers.add(fStickerToGlue);
			fStickerToGlue = null;
		}
		invalidate();
	}

	/**
	 * With auto on, the crosshair snaps to the nearest point of the first series of the area
	 * touched.
	 */
	private void moveCrosshair(float x, float y) {
		Area area = findAreaAt(x, y);
		if (area != null && fCrosshair.isAuto()) {
			for (Series s : getSeries()) {
				if (!area.getName().equals(s.getAreaName()))
					continue;
				// The touch x becomes a scale value and then an array index. An index outside the
				// series leaves the raw touch position.
				int i = s.convertToArrayIndex(area.getValueByCoordinate(Side.BOTTOM, x, true));
				if (i >= 0 && i < s.getPointCount()) {
					AbstractPoint p = s.getPointAt(i);
					// x snaps to the centre of the point's slot. y snaps to the point's line value
					// only when the point exists; otherwise it keeps the touch y.
					x = area.getCoordinate(Side.BOTTOM, s.convertToScaleIndex(i));
					if (p != null)
						y = area.getCoordinate(s.getYAxisSide(), p.getLineValue());
				}
				// Only the first series placed in the touched area is tried, whether or not its
				// index was in range.
				break;
			}
		}
		fCrosshair.setPosition(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float d = getDensity();

		for (Line line : fLines) {
			Area area = findAreaByName(line.getAreaName());
			// A line is skipped when its area is missing or the paint info for its axis side has a
			// NaN minimum.
			if (area == null || Double.isNaN(area.getPaintInfo(line.getAxisSide()).min))
				continue;
			RectF plot = area.getPlotBounds();
			float y = area.getCoordinate(line.getAxisSide(), line.getValue());
			PaintUtils.drawLine(canvas, plot.left, y, plot.right, y, fPaint, line.getAppearance());

			Axis axis = area.getAxis(line.getAxisSide());
			if (axis.isDrawLineValues()) {
				axis.getAppearance().getFont().applyTo(fPaint, d);
				fPaint.setTextAlign(Paint.Align.RIGHT);
				// The label is right-aligned 2 density units inside the plot's right edge and 2
				// above the line.
				canvas.drawText(axis.getLabel(line.getValue()), plot.right - 2 * d, y - 2 * d, fPaint);
			}
		}

		for (AbstractSticker sticker : fStickers) {
			Area area = findAreaByName(sticker.getName());
			if (area == null)
				continue;
			canvas.save();
			// The clip keeps each sticker inside its area's plot, and restore removes it before
			// the next sticker.
			canvas.clipRect(area.getPlotBounds());
			sticker.paint(area, canvas);
			canvas.restore();
		}

		if (fCrosshair.isVisible() && !Float.isNaN(fCrosshair.getX())) {
			float x = fCrosshair.getX(), y = fCrosshair.getY();
			PaintUtils.drawLine(canvas, x, 0, x, getHeight(), fPaint, fCrosshair.getAppearance());
			PaintUtils.drawLine(canvas, 0, y, getWidth(), y, fPaint, fCrosshair.getAppearance());

			Area area = findAreaAt(x, y);
			// The value readout needs a numeric right-axis minimum; the two crosshair lines are
			// drawn either way.
			if (area != null && !Double.isNaN(area.getPaintInfo(Side.RIGHT).min)) {
				String value = area.getRightAxis().getLabel(area.getValueByCoordinate(Side.RIGHT, y, false));
				String date = area.getBottomAxis().getLabel(area.getValueByCoordinate(Side.BOTTOM, x, true));
				fCrosshair.getAppearance().getFont().applyTo(fPaint, d);
				fPaint.setTextAlign(Paint.Align.LEFT);
				// The date comes first with its newlines turned into spaces, then two spaces, then
				// the value. A null label drops its part, and the text sits 4 density units right
				// of and above the crosshair.
				canvas.drawText((date == null ? "" : date.replace('\n', ' ') + "  ") + (value == null ? "" : value),
						x + 4 * d, y - 4 * d, fPaint);
			}
		}
	}
}
