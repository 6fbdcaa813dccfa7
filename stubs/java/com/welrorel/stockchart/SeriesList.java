// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import java.util.ArrayList;

public class SeriesList extends ArrayList<Series> {
    public Series findSeriesByName(String name) {
        for (Series s : this)
            if (s.getName() != null && s.getName().equals(name))
                return s;
        return null;
    }

    public boolean removeSeriesByName(String name) {
        Series s = findSeriesByName(name);
        return s != null && remove(s);
    }
}
