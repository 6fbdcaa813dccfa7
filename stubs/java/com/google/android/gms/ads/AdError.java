// Stand-in for Google Mobile Ads' AdError (play-services-ads is not served): the error an ad
// callback reports. Only the members the app calls.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
