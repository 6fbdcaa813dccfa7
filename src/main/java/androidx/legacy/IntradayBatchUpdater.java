/*
 * Declares one batch update over a raw ArrayList that returns a boolean.
 */
package androidx.legacy;

import java.util.ArrayList;

public interface IntradayBatchUpdater {
    boolean updateAll(ArrayList stocks);
}
