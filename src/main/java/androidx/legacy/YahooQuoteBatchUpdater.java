/*
 * Updates a batch of stocks one at a time through a new YahooQuoteDownloader2, returning true if
 * at least one fetch succeeded. Any exception ends the loop early but keeps the result reached so
 * far.
 */
package androidx.legacy;

import it.lanrira.Stock;

import java.util.ArrayList;
import java.util.Iterator;

public class YahooQuoteBatchUpdater implements StockBatchUpdater {
    @Override // androidx.legacy.StockBatchUpdater
    public boolean updateAll(ArrayList list) {
        return fetchQuotes(list);
    }

    public boolean fetchQuotes(ArrayList list) {
        boolean anyUpdated = false;
        try {
            QuoteFetcher quoteUpdater = new YahooQuoteDownloader2();
            Iterator<Stock> iterator = ((ArrayList<Stock>) list).iterator();
            while (iterator.hasNext()) {
                if (quoteUpdater.fetchQuote(iterator.next())) {
                    anyUpdated = true;
                }
            }
        } catch (Exception ignored) {
        }
        return anyUpdated;
    }
}
