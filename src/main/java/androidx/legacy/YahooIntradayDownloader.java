/*
 * Downloads five-minute intraday bars for the last five days from a JSON chart endpoint, merges
 * them into the stock's intraday quote collection, and saves them through the inherited cache.
 * updateStock runs the sequence: load cached quotes if none are held, check whether a refresh is
 * due, fetch with downloadChartJson, parse with parseChartJson, then sort and save. parseChartJson
 * reads parallel arrays of timestamps and open, close, high, low and volume. It also sets the
 * stock's time zone and, for one currency code prefix, its conversion rate before scaling prices.
 * updateAll applies updateStock across a list.
 */
package androidx.legacy;

import android.content.Context;
import android.util.Log;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same flow as FmpIntradayDownloader, but the download, parse and scaling helpers are private.
 * State carried between calls lives on the Stock: quotes, time zone, conversion rate and last
 * update time.
 */
public class YahooIntradayDownloader extends IntradayQuoteCache implements IntradayBatchUpdater {

    public YahooIntradayDownloader(Context context) {
        super(context);
    }

    /**
     * Rates of 0 and 1 return early. Otherwise a non-null close and non-zero open, high and low
     * are multiplied and rounded to 3 decimals; for example, with the 0.01 rate set in
     * parseChartJson, a close of 2550.0 becomes 25.5.
     */
    private void applyCurrencyConversion(Quote quote, double multiplier) {
        if (quote == null || multiplier == 0 || multiplier == 1) {
            return;
        }
        try {

            // The null check avoids an unboxing exception that the empty catch would turn into
            // partly scaled prices.
            if (quote.value != null) {
                quote.value = DataUtils.roundDouble(quote.value * multiplier, 3);
            }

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
     * Returns the response body, or null when the ticker is missing, setup throws, or the read
     * fails.
     */
    private String downloadChartJson(Stock stock)
    {
        String data = null;

        try {

            String fullTicker = stock.getYahooFullTicker();
            if (fullTicker == null || fullTicker.isEmpty()) {
                return null;
            }

            Date currentTime = new Date();
            long period1TimeMs = 0;
            long period2TimeMs = 0;



            Date date = DateUtils.addDays(currentTime, -5);


            // The endpoint takes period bounds in whole seconds, so both millisecond times are
            // divided by 1000 and the remainder is dropped. period1 lies five days before period2.
            period1TimeMs = DateUtils.getTimeMilliSeconds(date) / 1000;
            period2TimeMs = DateUtils.getTimeMilliSeconds(currentTime) / 1000;

            // Encoding keeps ticker characters such as '^' or '=' from breaking the URL path.
            String strTickerEncoded = URLEncoder.encode(fullTicker, "utf-8");

            String strUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"+strTickerEncoded+"?interval=5m&indicators=quote&period1="+period1TimeMs+"&period2="+period2TimeMs;

            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                try {
                    // The header is set in its own try, so a failure here is printed and the
                    // request still goes ahead.
                    urlConnection.setRequestProperty ( "User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                try {
                    // getInputStream sends the request, and an error status throws here instead of
                    // returning a body.
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    data = AndroidUtils.readStream(in);
                }
                catch (Exception ex)
                {
                    // A read failure is logged and leaves data null, so updateStock reports no
                    // update.
                    Log.d("IntraQuoteDownYahoo", ex.toString());
                }

            } finally {
                // Reached after both inner catches, so the connection is released on success and
                // on read failure alike.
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
     * Expects chart, then result[0] holding meta, timestamp and indicators.quote[0]; any missing
     * key throws into the outer catch. Returns early and leaves the stock unchanged when
     * chart.error is not JSON null or when result or quote does not hold exactly one entry.
     */
    private void parseChartJson(Stock stock, String strResult) {

        try {

            JSONObject jsonObj = new JSONObject(strResult);

            JSONObject chartObj = jsonObj.getJSONObject("chart");

            // A JSON null prints as "null", so any other error value, whether an object or a
            // string, stops the parse.
            if (!chartObj.get("error").toString().equals("null")) {
                return;
            }


            JSONArray chartArray = chartObj.getJSONArray("result");

            if (chartArray == null || chartArray.length() != 1) {
                return;
            }

            JSONObject chartResponseObj = chartArray.getJSONObject(0);

            JSONObject metaObj = chartResponseObj.getJSONObject("meta");

            JSONArray timestampArray = chartResponseObj.getJSONArray("timestamp");

            JSONObject indicatorsObj = chartResponseObj.getJSONObject("indicators");
            JSONArray quoteArray = indicatorsObj.getJSONArray("quote");
            if (quoteArray == null || quoteArray.length() != 1) {
                return;
            }

            JSONObject quoteObj = quoteArray.getJSONObject(0);
            JSONArray openArray = quoteObj.getJSONArray("open");
            JSONArray closeArray = quoteObj.getJSONArray("close");
            JSONArray highArray = quoteObj.getJSONArray("high");
            JSONArray lowArray = quoteObj.getJSONArray("low");
            JSONArray volumeArray = quoteObj.getJSONArray("volume");

            try {
                // This lookup has its own catch, so a missing currency field does not abort
                // parsing, and the stock's rate keeps its previous value.
                String iso4217CurrencyCode = metaObj.getString("currency");

                // Matching ignores case. The rate is set on the stock before the loop, so every
                // row of this response is scaled by 0.01. No other code resets it here, so a rate
                // set earlier persists.
                if (iso4217CurrencyCode != null && iso4217CurrencyCode.toLowerCase().startsWith("zac")) {
                    stock.currencyConversionRate = 0.01;
                }
            }
            catch (Exception ex)
            {

            }

            // Bounds come from the collection's first() and last() quotes; 0 means no bound.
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


            // Unlike currency, a missing gmtoffset or exchangeTimezoneName throws into the outer
            // catch and stops the whole parse. The offset is later multiplied by 1000, so it is
            // read as seconds.
            String strGmtOffsetMs = metaObj.getString("gmtoffset");
            long gmtOffsetMs = 0;
            if (!DataUtils.isEmptyString(strGmtOffsetMs)) {
                gmtOffsetMs = DataUtils.safeParseLng(strGmtOffsetMs);
            }

            String timezoneName = metaObj.getString("exchangeTimezoneName");
            if (timezoneName != null && !timezoneName.isEmpty()) {
                try {
                    // TimeZone.getTimeZone returns GMT for an unknown ID instead of throwing, so
                    // the stock's zone can become GMT.
                    stock.setTimeZone(TimeZone.getTimeZone(timezoneName));
                }
                catch (Exception ex)
                {
                }
            }

            // The loop length comes from the open array, and the other five arrays are read at the
            // same index. A shorter array throws JSONException and ends the parse, keeping the
            // rows added so far.
            for (int i = 0; i < openArray.length(); i++) {

                String strTimestamp = timestampArray.getString(i);
                String strClose = closeArray.getString(i);
                String strHigh = highArray.getString(i);
                String strLow = lowArray.getString(i);
                String strOpen = openArray.getString(i);
                String strVolume = volumeArray.getString(i);



                long timeMs = DataUtils.safeParseLng(strTimestamp) * 1000;

                // For example, timestamp 1000 and offset 3600 give 1,000,000 + 3,600,000 =
                // 4,600,000 ms. Integer division by 60000 gives 76, and multiplying back gives
                // 4,560,000, dropping the 40 leftover seconds.
                timeMs = timeMs + gmtOffsetMs * 1000;

                //round on minutes
                timeMs = timeMs / 60000;
                timeMs = timeMs * 60000;

                //reset intraday quotes
                if (timeMs <= firstTimeStampDwn) {
                    // If held quotes start at 10:00, a row at or before 10:00 empties the
                    // collection and zeroes both bounds, so every later row of this response is
                    // appended.
                    stock.intraDayQuotes.clear();

                    lastTimeStampDwn = 0;
                    firstTimeStampDwn = 0;
                }

                // The bound is not advanced inside the loop, so this filters only against quotes
                // held before the parse began.
                if (timeMs <= lastTimeStampDwn) {
                    continue;
                }

                Double value = null;

                if (!DataUtils.isEmptyString(strClose)) {
                    double tmp = DataUtils.safeParseDouble(strClose);
                    value = DataUtils.roundDouble(tmp, 4);
                }


                // Rows with an empty close are dropped only after the reset check, so such a row
                // can still clear the collection.
                if (DataUtils.isEmptyString(strClose)) {
                    continue;
                }

                Quote quote = new Quote();
                // The stored date comes from stock.getDateFromTimeStamp on the raw timestamp
                // string. The shifted, minute-truncated timeMs serves only the reset and skip
                // comparisons.
                quote.date = stock.getDateFromTimeStamp(strTimestamp);
                quote.value = value;



                if (!DataUtils.isEmptyString(strOpen)) {
                    quote.openValue = DataUtils.roundDouble(DataUtils.safeParseDbl(strOpen), 4);
                }

                if (!DataUtils.isEmptyString(strHigh)) {
                    quote.highValue = DataUtils.roundDouble(DataUtils.safeParseDbl(strHigh), 4);
                }

                if (!DataUtils.isEmptyString(strLow)) {
                    quote.lowValue = DataUtils.roundDouble(DataUtils.safeParseDbl(strLow), 4);
                }


                // Volume is parsed as a long and never scaled.
                if (!DataUtils.isEmptyString(strVolume)) {
                    quote.volumeValue = DataUtils.safeParseLng(strVolume);
                }

                // Volume is not scaled, and applyCurrencyConversion also skips a rate of 1.
                if (stock.currencyConversionRate != 0) {
                    // Scaling runs after the 4-decimal rounding and rounds again to 3 decimals.
                    applyCurrencyConversion(quote, stock.currencyConversionRate);
                }

                // Appended in response order; updateStock sorts before saving.
                stock.intraDayQuotes.add(quote);
            }
            // Set only after every row is read, so a mid-loop exception keeps the added quotes but
            // not this timestamp.
            stock.lastIntraDayQuotesUpdate = new Date();

        } catch (Exception ex) {
            // Errors are printed and swallowed; updateStock sees only the change in quote count.
            ex.printStackTrace();
        }
    }



    /**
     * Returns true when no refresh is due or when parsing added net quotes, and false on a failed
     * download or no growth. The cache is loaded first, so later checks see the stock with cached
     * quotes in place.
     */
    public boolean updateStock(Stock stock)
    {
        QuoteCollection prevQuotes = stock.intraDayQuotes;
        if (prevQuotes == null || prevQuotes.size() == 0) {
            // super.loadFromCache runs only when the stock has no intraday quotes yet.
            super.loadFromCache(stock);
        }

        if (!stock.intradayQuotesNeedUpdate(false)) {
            return true;
        }


        // A null or empty body returns before the collection is touched, so loaded quotes are kept
        // unsaved.
        String data = downloadChartJson(stock);
        if (data == null || data.isEmpty()) {
            return false;
        }


        if (stock.intraDayQuotes == null) {
            stock.intraDayQuotes = new QuoteCollection();
        }
        // For example, 40 cached quotes plus 3 new rows give 43 > 40, so the result is true. A
        // reset refilling 38 rows gives false even though the fetch worked.
        int prevCount = stock.intraDayQuotes.size();
        this.parseChartJson(stock, data);

        if (stock.intraDayQuotes != null && stock.intraDayQuotes.size() > 0) {

            // Sorted before super.saveToCache, which runs only when at least one quote is present.
            stock.intraDayQuotes.sort();
            super.saveToCache(stock);
        }

        int newCount = stock.intraDayQuotes != null ? stock.intraDayQuotes.size() : 0;

        // A reset inside parseChartJson can drop older quotes, so a successful refetch with fewer
        // or equal rows still returns false.
        if (newCount > prevCount) {
            return true;
        }
        return false;
    }

    @Override
    public boolean updateAll(ArrayList stocks) {
        // Every stock is processed even after a failure. The result is true only if each
        // updateStock call succeeded, and true for an empty list.
        boolean result = true;
        // Each element is cast to Stock, so a non-Stock entry throws ClassCastException and ends
        // the loop early.
        for (Stock stock : (ArrayList<Stock>) stocks) {

            if (!this.updateStock(stock))
                result = false;
        }
        return result;
    }
}
