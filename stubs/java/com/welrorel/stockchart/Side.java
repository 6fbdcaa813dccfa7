// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

public enum Side {
    LEFT, TOP, RIGHT, BOTTOM;

    public boolean isHorizontal() {
        return this == TOP || this == BOTTOM;
    }
}
