// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import java.util.ArrayList;

public class AreaList extends ArrayList<Area> {
    public Area findAreaByName(String name) {
        for (Area a : this)
            if (a.getName() != null && a.getName().equals(name))
                return a;
        return null;
    }

    public boolean removeAreaByName(String name) {
        Area a = findAreaByName(name);
        return a != null && remove(a);
    }
}
