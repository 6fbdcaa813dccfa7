/*
 * Contract for updating a raw list of stocks and reporting overall success.
 */
package androidx.legacy;

import java.util.ArrayList;

public interface StockBatchUpdater {
    boolean updateAll(ArrayList stocks);
}
