/*
 * Searches Borsa Italiana bond listing pages for rows whose name or symbol contains a given text,
 * and adds a Stock for each match to the caller's list. matches acts only for the BTP search type.
 * It scrapes the BTP pages first, then the BOT list, the euro bond pages and the euro-bond pages,
 * each fallback only while the list is still empty. fetchPage downloads one page or returns null,
 * and parseStockRows reads its table. The emptiness checks look at the caller's list, so a list
 * that already holds items skips every fallback.
 */
package androidx.legacy;

import it.lanrira.Stock;
import it.lanrira.tasks.TaskStockSearch;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BorsaItalianaSearcher implements StockSearchFilter {
    /**
     * Returns true once any page fetch yields a document, even if no row matched. Returns false
     * for a null or empty name, for any type but BTP, or when no fetch succeeds.
     */
    @Override
    public boolean matches(ArrayList stocks, String name, TaskStockSearch.StockSearchType stockSearchType) {
        boolean success = false;

        if (name == null || name.length() == 0)
            return false;

        try {
            if (stockSearchType != TaskStockSearch.StockSearchType.BTP)
                return false;

            String type = typeCode(stockSearchType);
            int page;

            // Fetches pages 1 to 7; a page that fails is printed and skipped, so later pages still
            // load.
            for (page = 1; page < 8; page++) {
                try {
                    Document doc = fetchPage("https://www.borsaitaliana.it/borsa/obbligazioni/mot/btp/lista.html", page);
                    if (doc != null) {
                        parseStockRows(stocks, doc, name, type);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Page 0 makes fetchPage leave out the page parameter, so the BOT list is fetched
            // once, as is, and its hits are tagged "BO".
            if (stocks.size() == 0) {
                try {
                    Document doc = fetchPage("https://www.borsaitaliana.it/borsa/obbligazioni/mot/bot/lista.html", 0);
                    if (doc != null) {
                        parseStockRows(stocks, doc, name, "BO");
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (stocks.size() == 0) {
                for (page = 1; page < 4; page++) {
                    try {
                        Document doc = fetchPage("https://www.borsaitaliana.it/borsa/obbligazioni/mot/obbligazioni-euro/lista.html", page);
                        if (doc != null) {
                            parseStockRows(stocks, doc, name, "BB");
                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (stocks.size() == 0) {
                // The last fallback walks pages 1 to 65 of the euro-bond list and tags hits "BE".
                for (page = 1; page < 66; page++) {
                    try {
                        Document doc = fetchPage("https://www.borsaitaliana.it/borsa/obbligazioni/mot/euro-obbligazioni/lista.html", page);
                        if (doc != null) {
                            parseStockRows(stocks, doc, name, "BE");
                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Adds "?&page=N" only when page is above zero, so page 3 gives ".../lista.html?&page=3".
     * Connects through Jsoup with TLS certificate checks on and any content type accepted; on any
     * error it prints the error and returns null.
     */
    public final Document fetchPage(String baseUrl, int page) {
        Document doc = null;

        try {
            String url = baseUrl;
            if (page > 0)
                url += ("?&page=" + page);
            Connection con = Jsoup.connect(url);
            con.validateTLSCertificates(true);
            con.ignoreContentType(true);
            doc = con.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Maps Stock to "S", Fund to "M", ETF to "E" and BTP to "B", and anything else to null.
     */
    public final String typeCode(TaskStockSearch.StockSearchType stockSearchType) {
        String type = null;

        switch (stockSearchType) {
            case Stock:
                type = "S";
                break;
            case Fund:
                type = "M";
                break;
            case ETF:
                type = "E";
                break;
            case BTP:
                type = "B";
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Uses the first element with class "m-table" and skips its first two tr rows. If the page has
     * no such element, get(0) throws into the caller's catch, and that page adds nothing.
     */
    public final void parseStockRows(ArrayList stocks, Document doc, String stockName, String type) {
        stockName = stockName.toLowerCase();

        Elements els = doc.getElementsByClass("m-table").get(0).select("tr");

        for (int index = 2; index < els.size(); index++) {
            try {
                // In the first cell, the first "t-text" element holds the symbol in a nested child
                // and the second holds the name; a row of another shape throws and is skipped
                // silently.
                Elements row = els.get(index).select("td").get(0).getElementsByClass("t-text");

                org.jsoup.nodes.Element text1 = row.get(0);
                org.jsoup.nodes.Element text2 = row.get(1);
                String symbol = text1.childNode(1).childNode(0).toString().trim();
                String name = text2.childNode(0).toString().trim();

                // Trims a leading "-" off the name and a trailing "-" off the symbol, e.g. "- BTP
                // 2030" becomes "BTP 2030".
                if (name != null) {
                    if (name.startsWith("-"))
                        name = name.substring(1).trim();
                }
                if (symbol != null) {
                    if (symbol.endsWith("-"))
                        symbol = symbol.substring(0, symbol.length() - 1).trim();
                }

                // Matching is a case-insensitive substring test on the name or the symbol; rows
                // with an empty name or symbol are never added.
                if (!name.isEmpty() && !symbol.isEmpty() && (name.toLowerCase().contains(stockName) || symbol.toLowerCase().contains(stockName))) {
                    Stock stock = new Stock();
                    stock.type = type;
                    stock.ticker = symbol;
                    stock.name = name;
                    stocks.add(stock);
                }
            } catch (Exception e) {
            }
        }
    }
}
