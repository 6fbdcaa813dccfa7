// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served): an ad request
// carries no targeting here, the app builds it empty.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
