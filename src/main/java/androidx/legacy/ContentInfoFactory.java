/*
 * Creates a platform ContentInfo.Builder from a ClipData and a source value.
 */
package androidx.legacy;

import android.content.ClipData;
import android.view.ContentInfo;

public abstract class ContentInfoFactory {
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }
}
