// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import android.graphics.Paint;

public class Font {
    private float fSizeInDips = 12f;
    private int fColor = Theme.getCurrentTheme().getTextColor();

    public float getSizeInDips() {
        return fSizeInDips;
    }

    public void setSizeInDips(float size) {
        fSizeInDips = size;
    }

    public int getColor() {
        return fColor;
    }

    public void setColor(int color) {
        fColor = color;
    }

    public void applyTo(Paint paint, float density) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fColor);
        paint.setTextSize(fSizeInDips * density);
        paint.setAntiAlias(true);
    }
}
