/*
 * Edit-stocks screen whose searches are limited to the Fund search type.
 */
package it.lanrira;

import it.lanrira.tasks.TaskStockSearch;

public class ActivityEditFunds extends ActivityEditStocks {
    @Override
    public TaskStockSearch.StockSearchType getStockSearchType() {
        return TaskStockSearch.StockSearchType.Fund;
    }
}
