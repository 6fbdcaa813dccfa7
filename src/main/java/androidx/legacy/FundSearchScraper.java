/*
 * Searches a fund listing web page for a query and turns its result table into Stock entries.
 * matches checks the query and search type, fetchSearchPage downloads and parses the HTML with
 * Jsoup, and parseSearchResults reads the table cells in name and ticker pairs, appending one
 * Stock per pair to the caller's list.
 */
package androidx.legacy;

import it.lanrira.Stock;
import it.lanrira.tasks.TaskStockSearch;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FundSearchScraper implements StockSearchFilter {
    /**
     * Returns true only when the query is non-empty, the mode is Fund and a page was fetched and
     * parsed; other modes return false before any request. Results are appended to stocks, which
     * is never cleared here.
     */
    @Override
    public boolean matches(ArrayList stocks, String searchStr, TaskStockSearch.StockSearchType searchMode) {
        if (searchStr == null || searchStr.length() == 0)
            return (false);

        boolean applied = false;
        try {
            if (searchMode != TaskStockSearch.StockSearchType.Fund)
                return(false);

            Document doc = null;
            doc = fetchSearchPage(searchStr);

            if (doc == null) {
                return(false);
            }

            parseSearchResults(stocks, doc, searchStr, searchMode);
            applied = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return (applied);
    }

    /**
     * Returns the parsed page, or null when encoding or the request fails; the query is
     * URL-encoded as UTF-8 and the asset class is fixed.
     */
    public final Document fetchSearchPage(String searchStr) {
        Document doc = null;

        try {
            Connection conn = null;

            conn = Jsoup.connect("https://markets.ft.com/data/search?query=" + URLEncoder.encode(searchStr, "UTF-8") + "&assetclass=fund");

            // Lets Jsoup parse the body even when the server reports a non-HTML content type.
            conn.ignoreContentType(true);
            doc = conn.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return (doc);
    }

    public final void parseSearchResults(ArrayList stocks, Document doc, String searchStr, TaskStockSearch.StockSearchType mode) {
        String stockType = null;
        // Full leaves the type null; a mode with no case returns without adding results.
        switch (mode) {
            case Full:
                break;
            case Stock:
                stockType = "S";
                break;
            case Fund:
                stockType = "M";
                break;
            case ETF:
                stockType = "E";
                break;
            case BTP:
                stockType = "B";
                break;
            default:
                return;
        }

        Elements elems = doc.getElementsByClass("mod-ui-table__cell--text");
        // An odd trailing cell is ignored, so 5 cells give 2 stocks.
        if (elems.size() == 0)
            return;

        // Cells come in pairs: name cell followed by ticker cell
        for (int ii = 0; ii < elems.size() / 2; ii++) {
            try {
                Element eName = elems.get(ii * 2);
                Element ticker = elems.get(ii * 2 + 1);

                // The ticker is the cell's first child, the name sits one level deeper; a row
                // shaped otherwise throws and only that row is skipped.
                String tickerName = ticker.childNode(0).toString();
                String stockName = eName.childNode(0).childNode(0).toString();

                Stock stock = new Stock();
                stock.type = stockType;
                stock.ticker = tickerName;
                stock.name = stockName;
                stock.isTickerFromMorningstar = true;
                stocks.add(stock);
            } catch (Exception e) {
            }
        }
    }
}
