// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served): initialisation
// completes at once, on the main thread, with no ad adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null)
            return;

        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(() -> Collections.emptyMap()));
    }
}
