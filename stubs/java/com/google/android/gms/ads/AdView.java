// Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not served): a plain View
// that keeps its unit id and size; no ad ever loads, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** No ad server is reachable: the request is dropped and the banner shows nothing. */
    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
