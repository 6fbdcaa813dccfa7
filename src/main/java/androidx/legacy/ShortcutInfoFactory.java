/*
 * Creates a platform ShortcutInfo.Builder for a context and shortcut id.
 */
package androidx.legacy;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutInfoFactory {
    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
