// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Colours, outline and font of a chart element.
 */
public class Appearance {
    private int fOutlineColor = Theme.getCurrentTheme().getOutlineColor();
    private float fOutlineWidth = 1f;
    private OutlineStyle fOutlineStyle = OutlineStyle.SOLID;
    private int[] fFillColors = new int[] { Theme.getCurrentTheme().getFillColor() };
    private Gradient fGradient = Gradient.NONE;
    private final Font fFont = new Font();

    public int getOutlineColor() {
        return fOutlineColor;
    }

    public void setOutlineColor(int color) {
        fOutlineColor = color;
    }

    public float getOutlineWidth() {
        return fOutlineWidth;
    }

    public void setOutlineWidth(float width) {
        fOutlineWidth = width;
    }

    public OutlineStyle getOutlineStyle() {
        return fOutlineStyle;
    }

    public void setOutlineStyle(OutlineStyle style) {
        fOutlineStyle = style;
    }

    public int[] getFillColors() {
        return fFillColors;
    }

    public void setFillColors(int... colors) {
        fFillColors = colors;
    }

    public int getPrimaryFillColor() {
        return fFillColors[0];
    }

    public void setPrimaryFillColor(int color) {
        fFillColors = fFillColors.clone();
        fFillColors[0] = color;
    }

    public Gradient getGradient() {
        return fGradient;
    }

    public void setGradient(Gradient gradient) {
        fGradient = gradient;
    }

    public Font getFont() {
        return fFont;
    }

    public void applyOutline(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(fOutlineColor);
        paint.setStrokeWidth(fOutlineWidth);
        paint.setAntiAlias(true);
        paint.setPathEffect(fOutlineStyle == OutlineStyle.DASH ? new DashPathEffect(new float[] { 8f, 6f }, 0f) : null);
    }

    public void applyFill(Paint paint, int index) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fFillColors[Math.min(index, fFillColors.length - 1)]);
        paint.setPathEffect(null);
        paint.setAntiAlias(true);
    }
}
