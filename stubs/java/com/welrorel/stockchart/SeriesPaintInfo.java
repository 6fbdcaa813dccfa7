// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

/**
 * The horizontal and vertical mappings a series (or sticker) is painted with.
 */
public class SeriesPaintInfo {
    public final PaintInfo x;
    public final PaintInfo y;

    public SeriesPaintInfo(PaintInfo x, PaintInfo y) {
        this.x = x;
        this.y = y;
    }
}
