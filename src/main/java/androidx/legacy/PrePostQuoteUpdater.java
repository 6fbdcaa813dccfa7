/*
 * Fetches pre- and post-market quotes for a batch of stocks from a remote JSON endpoint and stores
 * them on each stock's dailyQuote. updateAll keeps plain stocks, and fetchQuotesJson sends their
 * tickers in one request. parseQuotesJson matches each returned symbol to a stock and hands it to
 * updateStockFromJson. That method stores the ask price, converts it by the stock's currency rate
 * and rebuilds the change strings through updateChangeFields. Every step catches its own
 * exceptions and reports failure through a false or null return.
 */
package androidx.legacy;

import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DataUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrePostQuoteUpdater implements StockBatchUpdater {

    public SimpleDateFormat dateFormat = null;

    public PrePostQuoteUpdater () {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * Keeps only stocks whose type is null or s, in any case, and sends them in one batch. Returns
     * false when no JSON comes back or any entry fails.
     */
    @Override
    public boolean updateAll (ArrayList stocks) {
        ArrayList<Stock> onlyStocks = new ArrayList<>();
        for (Stock stock : (ArrayList<Stock>) stocks) {
            String type = stock.type;
            if (type == null || type.equalsIgnoreCase("s")) {
                onlyStocks.add(stock);
            }
        }

        return fetchAndUpdate(onlyStocks);
    }

    private boolean fetchAndUpdate (ArrayList<Stock> stocks) {
        String json = fetchQuotesJson(stocks);
        // A null or empty body, including one caused by a network error swallowed in
        // fetchQuotesJson, gives false without touching any stock.
        if (json == null || json.isEmpty()) {
            return false;
        }
        return parseQuotesJson(stocks, json);
    }

    /**
     * Returns the response body, or null on any exception; the connection is disconnected in every
     * case.
     */
    private String fetchQuotesJson (ArrayList<Stock> stocks) {
        String result = null;
        HttpURLConnection urlConnection = null;

        try {
            StringBuilder sb = new StringBuilder();
            String ticker;
            for (Stock stock : stocks) {
                ticker = stock.getYahooFullTicker();
                if (ticker == null || ticker.isEmpty()) {
                    continue;
                }
                // The comma goes before every ticker but the first, so three usable tickers give
                // t1,t2,t3 after encoding.
                if (sb.length() == 0) {sb.append(URLEncoder.encode(ticker, "utf-8"));}
                else {sb.append(",").append(URLEncoder.encode(ticker, "utf-8"));}
            }

            ticker = sb.toString();
            // When no stock has a usable ticker, no request is made.
            if (ticker == null || ticker.isEmpty()) {return null;}

            String urlString = "https://financialmodelingprep.com/api/v4/batch-pre-post-market/" + ticker;
            String p = urlString + "?apikey=" + "YOUR_API_KEY";

            URL url = new URL(p);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            result = AndroidUtils.readStream(in);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns true only when every array entry matches a stock by its symbol field and updates it.
     * A missing symbol, an unknown ticker, a failed update or an exception sets the result false,
     * but later entries are still processed. Stocks absent from the response do not affect the
     * result, and an unparsable array gives false.
     */
    private boolean parseQuotesJson (ArrayList<Stock> stocks, String json) {
        boolean result = false;
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject;
            boolean successForAll = true;

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    String ticker = jsonObject.has("symbol") ? jsonObject.getString("symbol") : null;
                    Stock stock = Stock.findByTicker(stocks, ticker);
                    if (stock != null) {
                        boolean ok = updateStockFromJson(stock, jsonObject);
                        // Once successForAll is false it stays false. Later stocks are still
                        // updated, because the update call runs before this check.
                        if (successForAll && ok) {
                            continue;
                        }
                    }
                    successForAll = false;
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    successForAll = false;
                }
            }
            result = successForAll;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Reads timestamp and ask, stores the ask rounded to 3 decimals as et_value with et_date, and
     * converts it by the stock's rate. It then refreshes the change strings. Returns false if
     * either field is missing or any step throws.
     */
    private boolean updateStockFromJson (Stock stock, JSONObject jsonObject) {
        boolean result = false;
        if (stock == null || jsonObject == null) {return false;}

        try {
            String timeString = jsonObject.getString("timestamp");
            String askString = jsonObject.getString("ask");
            long timeStampLong = DataUtils.safeParseLng(timeString);
            Date timestamp = stock.getDateFromTimeStamp(timeStampLong);
            // A quote less than 3 minutes (180000 ms) newer than the regular daily quote, or older
            // than it, resets et_value to 0 and stops there. For example, a 2-minute gap clears
            // the value and still returns true.
            if (stock.dailyQuote != null && stock.dailyQuote.date != null) {
                long timeDiff = timestamp.getTime() - stock.dailyQuote.date.getTime();
                if (timeDiff < 3 * 60 * 1000) {
                    stock.dailyQuote.et_value = 0;
                    return true;
                }
            }


            if (!DataUtils.isEmptyString(askString)) {
                // When dailyQuote is null, this throws, the exception is caught below, and the
                // method returns false.
                stock.dailyQuote.et_value = DataUtils.roundDouble(DataUtils.safeParseDouble(askString), 3);
                stock.dailyQuote.et_date = timestamp;
            }

            // Conversion runs only with a non-zero rate and a non-empty ask, so a zero rate keeps
            // the raw ask.
            if (stock.currencyConversionRate != 0 && !DataUtils.isEmptyString(askString)) {
                applyCurrencyConversion(stock);
            }

            // The US locale gives a dot decimal separator and comma grouping regardless of the
            // device settings.
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMaximumFractionDigits(2);
            updateChangeFields(stock, formatter);
            result = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Derives et_valueChange and et_percentageChange from et_value, using dailyQuote.value as the
     * previous close. Does nothing when that value is null or zero, and swallows any exception.
     * Example: close 100 and et_value 101.5 give +1.5 and 1.5%.
     */
    public final void updateChangeFields (Stock stock, NumberFormat formatter) {
        try {
            if (stock == null || stock.dailyQuote == null || stock.dailyQuote.value == null) {
                return;
            }
            double previousClose = stock.dailyQuote.value;
            if (previousClose == 0) {return;}

            double change = stock.dailyQuote.et_value - previousClose;
            formatter.setMaximumFractionDigits(3);
            double percentageChange = change / previousClose;
            percentageChange = percentageChange * 100;
            stock.dailyQuote.et_valueChange = formatter.format(change);
            // Only positive changes get a plus sign; negative values already carry the formatter's
            // minus, and zero stays unsigned.
            if (change > 0) {stock.dailyQuote.et_valueChange = "+" + stock.dailyQuote.et_valueChange;}
            formatter.setMaximumFractionDigits(2);
            stock.dailyQuote.et_percentageChange = formatter.format(percentageChange) + "%";
        }
        catch (Exception ex) {
        }
    }

    /**
     * Multiplies et_value by currencyConversionRate and rounds to 3 decimals. A rate of 0 or 1, or
     * an et_value of 0, leaves it unchanged; for example, 10.0 at rate 0.9 becomes 9.0.
     */
    private void applyCurrencyConversion (Stock stock) {
        try {
            if (stock == null) {return;}
            double rate = stock.currencyConversionRate;
            if (rate == 0 || rate == 1) {return;}

            if (stock.dailyQuote.et_value != 0) {
                stock.dailyQuote.et_value = DataUtils.roundDouble(stock.dailyQuote.et_value * rate, 3);
            }
        }
        catch (Exception ex) {
        }
    }

}
