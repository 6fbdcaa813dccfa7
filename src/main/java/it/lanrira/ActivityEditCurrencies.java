/*
 * Edit-stocks screen whose searches are limited to the Currency search type.
 */
package it.lanrira;

import it.lanrira.tasks.TaskStockSearch;

public class ActivityEditCurrencies extends ActivityEditStocks {
    @Override
    public TaskStockSearch.StockSearchType getStockSearchType() {
        return TaskStockSearch.StockSearchType.Currency;
    }
}
