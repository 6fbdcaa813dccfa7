/*
 * Edit-stocks screen whose searches are limited to the Market search type.
 */
package it.lanrira;

import it.lanrira.tasks.TaskStockSearch;

public class ActivityEditMarkets extends ActivityEditStocks {
    @Override
    public TaskStockSearch.StockSearchType getStockSearchType() {
        return TaskStockSearch.StockSearchType.Market;
    }
}
