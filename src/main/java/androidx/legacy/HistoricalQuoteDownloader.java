/*
 * Declares a boolean-returning update of a stock's quotes between two dates.
 */
package androidx.legacy;

import it.lanrira.Stock;

import java.util.Date;

public interface HistoricalQuoteDownloader {
    boolean updateHistoricalQuotes(Stock stock, Date startDate, Date endDate);
}
