// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve: it
// keeps the data the app hands it and draws it plainly.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Only top and bottom exist here; the library's alignment also has CENTER.
     */
    public enum LegendVerticalAlignment {
        TOP, BOTTOM
    }

    private boolean mDrawInside = false;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }

    public void setDrawInside(boolean inside) {
        mDrawInside = inside;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
