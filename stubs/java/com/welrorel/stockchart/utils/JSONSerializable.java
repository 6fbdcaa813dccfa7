// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart.utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONSerializable {
    public abstract JSONObject toJSONObject() throws JSONException;

    public abstract void fromJSONObject(JSONObject json) throws JSONException;
}
