/*
 * Wraps the ContentInfo.Builder copy constructor, starting a builder from an existing ContentInfo.
 */
package androidx.legacy;

import android.view.ContentInfo;

public abstract class ContentInfoFactory2 {
    public static ContentInfo.Builder newContentInfoBuilder(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }
}
