/*
 * Creates a new ResourcesLoader through a static factory method.
 */
package androidx.legacy;

import android.content.res.loader.ResourcesLoader;

public abstract class pe {
    public static ResourcesLoader a() {
        return new ResourcesLoader();
    }
}
