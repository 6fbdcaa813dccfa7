/*
 * Sends a query to the Yahoo Finance search endpoint and turns each returned quote into a new
 * Stock appended to the caller's list. matches rejects empty queries. fetchSearchResults returns
 * the raw JSON body or null. parseSearchResults reads the "quotes" array, maps each quoteType to a
 * one-letter code with typeCode, and drops entries whose code doesn't fit the requested search
 * type. A failed request gives false; a body that fails to parse still gives true with nothing
 * added.
 */
package androidx.legacy;

import it.lanrira.Stock;
import it.lanrira.tasks.TaskStockSearch;
import it.lanrira.utils.AndroidUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooStockSearcher implements StockSearchFilter {
    /**
     * Returns the response body as text, or null when building the URL, connecting, an HTTP error
     * status or reading throws. The query is URL-encoded as UTF-8 first.
     */
    private String fetchSearchResults(String query) {
        String response = null;
        try {
            URL url = new URL("https://query2.finance.yahoo.com/v1/finance/search?q=" + URLEncoder.encode(query, "UTF-8"));
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                // If setting the header fails, the error is printed and the request still goes
                // out.
                httpURLConnection.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                response = AndroidUtils.readStream(new BufferedInputStream(httpURLConnection.getInputStream()));
            } finally {
                // Disconnects whether or not reading succeeded.
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Appends one Stock per usable entry of the "quotes" array. Invalid JSON or a missing array is
     * printed and adds nothing, while an entry missing quoteType, symbol or both names is skipped
     * on its own.
     */
    private void parseSearchResults(ArrayList list, String json, String query, TaskStockSearch.StockSearchType searchType) {
        try {
            JSONArray quotes = new JSONObject(json).getJSONArray("quotes");
            for (int i = 0; i < quotes.length(); i++) {
                try {
                    JSONObject quote = quotes.getJSONObject(i);
                    String quoteType = quote.getString("quoteType");
                    String symbol = quote.getString("symbol");
                    String name = null;
                    try {
                        // Prefers longname and falls back to shortname; if both are missing, the
                        // JSONException from the fallback skips the entry.
                        name = quote.getString("longname");
                    } catch (Exception ignored) {
                        name = quote.getString("shortname");
                    }
                    String exchange = null;
                    try {
                        // exchange is optional and stays null when absent.
                        exchange = quote.getString("exchange");
                    } catch (Exception ignored) {
                    }
                    String type = typeCode(quoteType);
                    // Results of another type than the one searched for are skipped
                    switch (searchType) {
                        case Stock:
                            // A null code, which comes from an unmapped quoteType, passes every
                            // filter below, so such results are kept with a null type. For
                            // example, "MUTUALFUND" maps to "M", so it is skipped for a Stock
                            // search and kept for a Fund search.
                            if (type != null && !type.equalsIgnoreCase("S")) {
                                continue;
                            }
                            break;
                        case Market:
                            if (type != null && !type.equalsIgnoreCase("I")) {
                                continue;
                            }
                            break;
                        case Fund:
                            if (type != null && !type.equalsIgnoreCase("M")) {
                                continue;
                            }
                            break;
                        case Currency:
                            if (type != null && !type.equalsIgnoreCase("C")) {
                                continue;
                            }
                            break;
                        case ETF:
                            if (type != null && !type.equalsIgnoreCase("E")) {
                                continue;
                            }
                            break;
                        case Future:
                            if (type != null && !type.equalsIgnoreCase("F")) {
                                continue;
                            }
                            break;
                        case BTP:
                            // BTP searches keep every result and relabel it with type "B".
                            type = "B";
                            break;
                    }
                    Stock stock = new Stock();
                    // Quote data, portfolios and opinions are set to null, so the result carries
                    // only identity fields.
                    stock.intraDayQuotes = null;
                    stock.historicalQuotes = null;
                    stock.portfolios = null;
                    stock.dailyQuote = null;
                    stock.analystOpinions = null;
                    stock.isTickerFromYahoo = true;
                    stock.type = type;
                    stock.ticker = symbol;
                    stock.name = name;
                    stock.exch = exchange;
                    list.add(stock);
                } catch (JSONException ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.legacy.StockSearchFilter
    public boolean matches(ArrayList list, String query, TaskStockSearch.StockSearchType searchType) {
        // A null or empty query returns false without any network call.
        if (query == null || query.length() == 0) {
            return false;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        String response = fetchSearchResults(query);
        // null here means the request or the read failed.
        if (response == null) {
            return false;
        }
        parseSearchResults(list, response, query, searchType);
        // true means a body was received, regardless of how many results were added.
        return true;
    }

    /**
     * Maps a quoteType to a one-letter code. Comparisons are exact and case-insensitive except for
     * FUND, which is a case-sensitive substring match. So "MUTUALFUND" gives "M", while
     * "mutualfund" and unknown types give null.
     */
    public final String typeCode(String quoteType) {
        if (quoteType == null || quoteType.isEmpty()) {
            return null;
        }
        if (quoteType.equalsIgnoreCase("EQUITY")) {
            return "S";
        }
        if (quoteType.equalsIgnoreCase("INDEX")) {
            return "I";
        }
        if (quoteType.contains("FUND")) {
            return "M";
        }
        if (quoteType.equalsIgnoreCase("CURRENCY")) {
            return "C";
        }
        if (quoteType.equalsIgnoreCase("ETF")) {
            return "E";
        }
        if (quoteType.equalsIgnoreCase("FUTURE")) {
            return "F";
        }
        return null;
    }
}
