// Stand-in for the StockChart library (com.welrorel.stockchart), which no registry serves: it keeps
// what the app hands it and draws it plainly.
package com.welrorel.stockchart;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Colours that new chart elements start with. A theme file is a JSON object whose keys
 * "background", "text", "outline" and "fill" hold colours in Color.parseColor form.
 */
public class Theme {
    private static Theme sCurrent = new Theme();

    private int fBackgroundColor = Color.WHITE;
    private int fTextColor = Color.BLACK;
    private int fOutlineColor = Color.DKGRAY;
    private int fFillColor = Color.LTGRAY;

    public static Theme getCurrentTheme() {
        return sCurrent;
    }

    public static void setDefaultTheme() {
        sCurrent = new Theme();
    }

    public static void setCurrentThemeFromResources(Context context, int rawResId) throws IOException, JSONException {
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            sCurrent = fromJSONObject(new JSONObject(out.toString("UTF-8")));
        } finally {
            in.close();
        }
    }

    public static Theme fromJSONObject(JSONObject json) throws JSONException {
        Theme t = new Theme();
        t.fBackgroundColor = Color.parseColor(json.getString("background"));
        t.fTextColor = Color.parseColor(json.getString("text"));
        t.fOutlineColor = Color.parseColor(json.getString("outline"));
        t.fFillColor = Color.parseColor(json.getString("fill"));
        return t;
    }

    public int getBackgroundColor() {
        return fBackgroundColor;
    }

    public int getTextColor() {
        return fTextColor;
    }

    public int getOutlineColor() {
        return fOutlineColor;
    }

    public int getFillColor() {
        return fFillColor;
    }
}
