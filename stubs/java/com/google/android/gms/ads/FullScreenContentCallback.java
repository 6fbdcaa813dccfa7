// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads is not served):
// the callbacks of a full-screen ad, empty by default as in the SDK.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
