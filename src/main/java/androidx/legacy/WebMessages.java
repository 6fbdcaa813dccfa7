/*
 * Static factory building a WebMessage from string data and an array of message ports.
 */
package androidx.legacy;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

public abstract class WebMessages {
    public static WebMessage newWebMessage(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }
}
