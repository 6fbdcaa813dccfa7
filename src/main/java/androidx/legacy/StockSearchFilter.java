/*
 * Declares one boolean test over a raw list, a criteria string and a TaskStockSearch search type.
 */
package androidx.legacy;

import it.lanrira.tasks.TaskStockSearch;

import java.util.ArrayList;

public interface StockSearchFilter {
    boolean matches(ArrayList list, String criteria, TaskStockSearch.StockSearchType searchType);
}
