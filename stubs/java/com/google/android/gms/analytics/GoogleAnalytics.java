// Stand-in for Google Analytics v4 (play-services-analytics' implementation is not served): hands
// out Trackers that record the hits sent to them instead of sending them to Google.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics(context.getApplicationContext());

        return instance;
    }

    /** A tracker set up from an XML config: its ga_trackingId string becomes the hits' "&tid". */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
                    trackingId = parser.nextText().trim();
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Bad analytics config " + configResId, ex);
        }

        return new Tracker(trackingId);
    }
}
