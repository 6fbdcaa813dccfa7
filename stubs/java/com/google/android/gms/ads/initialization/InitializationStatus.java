// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads is not served): the
// state of each ad adapter after initialisation; the stand-in has none.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
