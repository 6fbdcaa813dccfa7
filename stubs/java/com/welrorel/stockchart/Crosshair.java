// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

/**
 * Crosshair state: visibility, whether it snaps to the nearest point (auto), and its position.
 */
public class Crosshair {
    private boolean fVisible = false;
    private boolean fAuto = false;
    private final Appearance fAppearance = new Appearance();
    private float fX = Float.NaN;
    private float fY = Float.NaN;

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(boolean visible) {
        fVisible = visible;
    }

    public boolean isAuto() {
        return fAuto;
    }

    public void setAuto(boolean auto) {
        fAuto = auto;
    }

    public Appearance getAppearance() {
        return fAppearance;
    }

    public float getX() {
        return fX;
    }

    public float getY() {
        return fY;
    }

    public void setPosition(float x, float y) {
        fX = x;
        fY = y;
    }
}
