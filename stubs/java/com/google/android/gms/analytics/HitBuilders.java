// Stand-in for Google Analytics v4's HitBuilders (play-services-analytics' implementation is not
// served): builds a hit as the map of parameters a Tracker sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
