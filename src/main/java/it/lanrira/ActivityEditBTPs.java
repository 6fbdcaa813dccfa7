/*
 * Edit-stocks screen whose searches are limited to the BTP search type.
 */
package it.lanrira;

import it.lanrira.tasks.TaskStockSearch;

public class ActivityEditBTPs extends ActivityEditStocks {
    @Override
    public TaskStockSearch.StockSearchType getStockSearchType() {
        return TaskStockSearch.StockSearchType.BTP;
    }
}
