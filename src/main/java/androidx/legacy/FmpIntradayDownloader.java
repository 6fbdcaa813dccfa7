/*
 * Downloads five-minute intraday bars for a stock from a JSON historical-chart endpoint, merges
 * them into the stock's intraday quote collection, and saves them through the inherited cache.
 * updateStock drives the flow in this order: load cached quotes when the stock holds none, ask the
 * stock whether a refresh is due, fetch text with fetchIntradayJson, parse it with
 * parseIntradayJson, then sort and save. parseIntradayJson appends only rows newer than the last
 * held quote, or rebuilds the collection when a row reaches back to the first held quote, and
 * scales prices with applyCurrencyConversion. updateAll repeats updateStock over a list, and every
 * parse call shares the one date format field.
 */
package androidx.legacy;

import android.content.Context;

import it.lanrira.Quote;
import it.lanrira.QuoteCollection;
import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes loadFromCache and saveToCache from IntradayQuoteCache and fulfils IntradayBatchUpdater
 * through updateAll. Per-stock state (quotes, conversion rate, last update time) lives on each
 * Stock, and this class adds only the date format field.
 */
public class FmpIntradayDownloader extends IntradayQuoteCache implements IntradayBatchUpdater {

    /**
     * Matches row dates written as year-month-day hour:minute:second, which SimpleDateFormat reads
     * in the device's default time zone unless its zone is changed. It is created in the
     * constructor, so it is non-null before any parse, and one instance is reused for every row.
     */
    public SimpleDateFormat dateTimeFormat = null;

    public FmpIntradayDownloader(Context context) {
        super(context);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public boolean updateAll(ArrayList stocks) {
        // Every stock is processed even after a failure. The result is true only if each
        // updateStock call returned true, and true for an empty list.
        boolean result = true;
        // The raw list is cast per element, so an entry that is not a Stock throws
        // ClassCastException and stops the loop, and later stocks are not processed.
        for (Stock stock : (ArrayList<Stock>) stocks) {

            if (!this.updateStock(stock))
                result = false;
        }
        return result;
    }

    /**
     * Multiplies close, open, high and low by the multiplier and rounds each to 3 decimals,
     * leaving volume alone; for example a close of 1234.5 with multiplier 0.01 becomes 12.345.
     */
    public final void applyCurrencyConversion(Quote quote, double multiplier) {
        // A multiplier of 0 or 1 returns at once, so the quote keeps its parsed prices.
        if (quote == null || multiplier == 0 || multiplier == 1) {
            return;
        }
        try {

            // Without this check, unboxing a null close would throw, and the empty catch would
            // then leave open, high and low unscaled.
            if (quote.value != null) {
                quote.value = DataUtils.roundDouble(quote.value * multiplier, 3);
            }

            // A zero open, high or low stays zero; only non-zero fields are scaled.
            if (quote.openValue != 0) {
                quote.openValue = DataUtils.roundDouble(quote.openValue * multiplier, 3);
            }

            if (quote.highValue != 0) {
                quote.highValue = DataUtils.roundDouble(quote.highValue * multiplier, 3);
            }

            if (quote.lowValue != 0) {
                quote.lowValue = DataUtils.roundDouble(quote.lowValue * multiplier, 3);
            }
        } catch (Exception ex) {
        }
    }




    /**
     * Returns the raw response body, or null when the ticker is missing or when building the URL,
     * connecting or reading throws. updateStock treats null and empty alike as a failed download.
     */
    public final String fetchIntradayJson(Stock stock)
    {
        String data = null;

        try {

            String fullTicker = stock.getYahooFullTicker();
            if (fullTicker == null || fullTicker.isEmpty()) {
                return null;
            }

            Date currentTime = new Date();



            // Only a start bound is sent: the calendar day five days before now, formatted in the
            // device's time zone. No end bound is given.
            Date date = DateUtils.addDays(currentTime, -5);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = formatter.format(date);


            // Encoding keeps ticker characters such as '^' or '=' from breaking the URL path.
            String strTickerEncoded = URLEncoder.encode(fullTicker, "utf-8");

            String strUrl = "https://financialmodelingprep.com/api/v3/historical-chart/5min/"+strTickerEncoded+"?apikey=YOUR_FMP_API_KEY&from="+strDate;


            URL url = new URL(strUrl);
            // openConnection does not contact the server yet; getInputStream below sends the
            // request.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // HttpURLConnection.getInputStream throws on an error status, so an HTTP error
                // reaches the outer catch and the method returns null.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                data = AndroidUtils.readStream(in);

            } finally {
                // Runs on success and on failure alike, releasing the connection before any
                // exception reaches the outer catch.
                urlConnection.disconnect();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  data;
    }


    /**
     * Returns true when no refresh is due or when parsing grew the collection, and false when the
     * download fails or adds no net quotes. The cache is loaded first, so the freshness check and
     * prevCount both run against the stock after any cached quotes are in place.
     */
    public boolean updateStock(Stock stock) {

        QuoteCollection prevQuotes = stock.intraDayQuotes;
        if (prevQuotes == null || prevQuotes.size() == 0) {
            // super.loadFromCache runs only when the stock has no intraday quotes yet.
            super.loadFromCache(stock);
        }

        if (!stock.intradayQuotesNeedUpdate(false)) {
            return true;
        }


        // A failed or empty download returns before the collection is touched, so loaded quotes
        // stay as they are and nothing is saved.
        String data = fetchIntradayJson(stock);
        if (data == null || data.isEmpty()) {
            return false;
        }


        if (stock.intraDayQuotes == null) {
            stock.intraDayQuotes = new QuoteCollection();
        }
        // For example, 40 quotes from the cache plus 3 appended rows give 43 > 40, so the result
        // is true. A reset that refills only 38 rows gives false.
        int prevCount = stock.intraDayQuotes.size();
        this.parseIntradayJson(stock, data);

        if (stock.intraDayQuotes != null && stock.intraDayQuotes.size() > 0) {

            // Sorted before super.saveToCache, which runs only when at least one quote is present.
            stock.intraDayQuotes.sort();
            super.saveToCache(stock);
        }

        int newCount = stock.intraDayQuotes != null ? stock.intraDayQuotes.size() : 0;

        // A reset inside parseIntradayJson can drop older quotes, so a successful refetch with
        // fewer or equal rows still returns false.
        if (newCount > prevCount) {
            return true;
        }
        return false;
    }

    /**
     * Parses the JSON text and merges its rows into stock.intraDayQuotes. Every failure is caught
     * here, so the method never throws to updateStock.
     */
    public final void parseIntradayJson(Stock stock, String strResult) {

        try {
            if (strResult == null || strResult.isEmpty()) {
                return;
            }
            // The top level must be a JSON array of row objects, or JSONException ends the parse.
            // An empty array returns before lastIntraDayQuotesUpdate is set.
            JSONArray chartArray = new JSONArray(strResult);
            if (chartArray.length() == 0) {
                return;
            }


            // The bounds come from the collection's first() and last() quotes. A value of 0 means
            // no bound, so any row with a positive time passes both checks.
            long lastTimeStampDwn = 0;
            long firstTimeStampDwn = 0;

            if (stock.intraDayQuotes != null) {
                Quote lastQuote = stock.intraDayQuotes.last();
                if (lastQuote != null && lastQuote.date != null) {
                    lastTimeStampDwn = DateUtils.getTimeMilliSeconds(lastQuote.date);
                }

                Quote firstQuote = stock.intraDayQuotes.first();
                if (firstQuote != null && firstQuote.date != null) {
                    firstTimeStampDwn = DateUtils.getTimeMilliSeconds(firstQuote.date);
                }

            }

            if (stock.intraDayQuotes == null) {
                stock.intraDayQuotes = new QuoteCollection();
            }


            for (int i = 0; i < chartArray.length(); i++) {

                JSONObject jsonObj = chartArray.getJSONObject(i);

                // getString throws when a key is missing, which aborts the whole parse and keeps
                // only the rows already added.
                String strDatetime = jsonObj.getString("date");
                String strClose = jsonObj.getString ("close");

                String strHigh = jsonObj.getString ("high");
                String strLow = jsonObj.getString ("low");

                String strOpen = jsonObj.getString ("open");
                String strVolume = jsonObj.getString ("volume");


                // A date parse failure is swallowed and leaves d null, so the row still goes
                // through the time checks below.
                Date d = null;
                if (!DataUtils.isEmptyString(strDatetime)) {
                    try {
                        d = dateTimeFormat.parse(strDatetime);
                    } catch (Exception ex) {

                    }
                }

                long timeMs = 0;
                timeMs = DateUtils.getTimeMilliSeconds(d);

                //reset intraday quotes
                if (timeMs <= firstTimeStampDwn) {
                    // Suppose the held quotes run from 10:00 to 10:30. A row at 09:55 or 10:00
                    // empties the collection and zeroes both bounds, so every later row in this
                    // response is appended. A first row at 10:05 clears nothing, and rows up to
                    // 10:30 are skipped.
                    stock.intraDayQuotes.clear();

                    lastTimeStampDwn = 0;
                    firstTimeStampDwn = 0;
                }

                // The bound is not moved as rows are added, so this filters only against quotes
                // held before the parse began.
                if (timeMs <= lastTimeStampDwn) {
                    continue;
                }

                Double value = null;

                if (!DataUtils.isEmptyString(strClose)) {
                    double tmp = DataUtils.safeParseDouble(strClose);
                    value = DataUtils.roundDouble(tmp, 4);
                }


                // Rows with an empty close are dropped only here, after the reset check, so such a
                // row can still clear the collection.
                if (DataUtils.isEmptyString(strClose)) {
                    continue;
                }

                Quote quote = new Quote();
                // When the date did not parse, the date is rebuilt from timeMs rather than left
                // null.
                quote.date = d != null ? d : new Date(timeMs);
                quote.value = value;



                // Open, high and low are rounded to 4 decimals. An empty field leaves that value
                // as Quote sets it.
                if (!DataUtils.isEmptyString(strOpen)) {
                    quote.openValue = DataUtils.roundDouble(DataUtils.safeParseDbl(strOpen), 4);
                }

                if (!DataUtils.isEmptyString(strHigh)) {
                    quote.highValue = DataUtils.roundDouble(DataUtils.safeParseDbl(strHigh), 4);
                }

                if (!DataUtils.isEmptyString(strLow)) {
                    quote.lowValue = DataUtils.roundDouble(DataUtils.safeParseDbl(strLow), 4);
                }


                if (!DataUtils.isEmptyString(strVolume)) {
                    quote.volumeValue = DataUtils.safeParseLng(strVolume);
                }

                // Volume is not scaled, and applyCurrencyConversion also skips a rate of 1.
                if (stock.currencyConversionRate != 0) {
                    // Scaling runs after the 4-decimal rounding and rounds again to 3 decimals.
                    applyCurrencyConversion(quote, stock.currencyConversionRate);
                }

                // Quotes are appended in response order, and updateStock sorts them before saving.
                stock.intraDayQuotes.add(quote);
            }
            // Set only after the whole array is read. An exception partway keeps the quotes
            // already added but skips this timestamp.
            stock.lastIntraDayQuotesUpdate = new Date();

        } catch (Exception ex) {
            // Errors are printed and swallowed, so updateStock judges the outcome only by the
            // change in quote count.
            ex.printStackTrace();
        }
    }

}
