// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not served): the error that
// the load callbacks receive. In this stand-in every ad load ends with one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
