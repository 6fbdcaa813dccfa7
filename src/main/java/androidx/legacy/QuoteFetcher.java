/*
 * Single-method contract that YahooQuoteDownloader2 implements: fetchQuote takes a Stock and
 * reports success.
 */
package androidx.legacy;

import it.lanrira.Stock;

public interface QuoteFetcher {
    boolean fetchQuote(Stock stock);
}
