/*
 * Looks up stocks that match typed text through a remote search service and appends one bare Stock
 * per result. matches checks the input, fetchSearchResults downloads the JSON body, and
 * parseSearchResults turns each array entry into a Stock with ticker, name and exchange set.
 * Failures are printed rather than thrown.
 */
package androidx.legacy;

import it.lanrira.Stock;
import it.lanrira.tasks.TaskStockSearch;
import it.lanrira.utils.AndroidUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmpStockSearcher implements StockSearchFilter {

    @Override
    public boolean matches(ArrayList stocks, String input, TaskStockSearch.StockSearchType filter_type) {
        // Empty or null input returns false without a request; true only means a body arrived,
        // even if it added no stocks.
        if (input == null || input.length() == 0) return false;
        if (stocks == null) stocks = new ArrayList<>();
        String res = fetchSearchResults(input);
        if (res == null) return false;
        parseSearchResults(stocks, res, input, filter_type);
        return true;
    }

    public final String fetchSearchResults(String input) {
        String res = null;
        try {
            // The query text is URL-encoded and the result count is capped at 50.
            String sUrl = "https://financialmodelingprep.com/api/v3/search?query=" + URLEncoder.encode(input, "utf-8")
                    + "&limit=50&apikey=YOUR_FMP_API_KEY";
            URL url = new URL(sUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Disconnect runs whether or not reading succeeds; an HTTP error status makes
            // getInputStream throw, which the outer catch turns into null.
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                res = AndroidUtils.readStream(in);
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public final void parseSearchResults(ArrayList stocks, String res, String input, TaskStockSearch.StockSearchType filter_type) {
        try {
            // A body that is not a JSON array throws here and adds nothing; an error later keeps
            // the stocks already added.
            JSONArray array = new JSONArray(res);
            for (int index = 0; index < array.length(); index++) {
                JSONObject jObj = null;
                String symbol = null, name = null, stock_exchange = null;
                try {
                    // Entries that are not objects or lack a symbol are skipped.
                    jObj = array.getJSONObject(index);
                    symbol = jObj.getString("symbol");
                } catch (JSONException ex) {
                    continue;
                }
                try {
                    // A missing name or exchange is stored as null instead of dropping the entry.
                    name = jObj.getString("name");
                } catch (Exception ex) {
                    name = null;
                }
                try {
                    stock_exchange = jObj.getString("exchangeShortName");
                } catch (Exception ex) {
                    stock_exchange = null;
                }
                Stock searchedStock = new Stock();
                // Search results carry only identity fields; quote, history, portfolio and opinion
                // data stay null.
                searchedStock.intraDayQuotes = null;
                searchedStock.historicalQuotes = null;
                searchedStock.portfolios = null;
                searchedStock.dailyQuote = null;
                searchedStock.analystOpinions = null;
                searchedStock.isTickerFromYahoo = true;
                searchedStock.type = "S";
                searchedStock.ticker = symbol;
                searchedStock.name = name;
                searchedStock.exch = stock_exchange;
                stocks.add(searchedStock);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
