/*
 * Exposes a static helper that builds an AccessibilityNodeInfo.TouchDelegateInfo from a map
 * through its constructor.
 */
package androidx.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public abstract class TouchDelegateInfoFactory {
    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }
}
