/*
 * Fetches the latest quote for a Stock from the Yahoo Finance v8 chart endpoint and writes the
 * price, previous close, date and change fields into it. Control runs fetchQuote → fetchQuoteData
 * → downloadChartJson, which fetches the text. It then goes to parseChartJson, which finds the
 * meta object, and to applyChartMeta, which stores values, calls computeChangeFields and then
 * applyCurrencyConversion. Each stage catches its own exceptions and turns them into null or
 * false. The Stock is changed in place, including its currencyConversionRate, which stays on the
 * object between calls.
 */
package androidx.legacy;

import android.util.Log;

import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DataUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class YahooQuoteDownloader2 implements QuoteFetcher {

    /**
     * Returns false for a null stock or on any exception; otherwise it passes on fetchQuoteData's
     * result and logs entry and outcome under the tag "DQuoteDownloadFromYho".
     */
    @Override
    public boolean fetchQuote(Stock stock) {
        boolean success = false;

        if (stock == null)
            return false;

        try {
            Log.i("DQuoteDownloadFromYho", "getQuoteData: Enter");
            success = fetchQuoteData(stock);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("DQuoteDownloadFromYho", "getQuoteData: Exit=" + Boolean.toString(success));
        return success;
    }

    /**
     * Rescales prices, the change and the ranges in place by currencyConversionRate,
     * rounding each to three decimals.
     */
    public final void applyCurrencyConversion(Stock stock) {
        if (stock == null)
            return;

        // Rates of 0 and 1 both leave the stock untouched.
        if (stock.currencyConversionRate == 0 || stock.currencyConversionRate == 1)
            return;

        // Any exception stops the conversion silently, and fields converted before it keep their
        // new values.
        try {
            // Example at rate 0.01: a value of 1234 becomes 12.34. Open and previous close are
            // scaled only when they are non-zero.
            if (stock.dailyQuote.value != null)
                stock.dailyQuote.value = DataUtils.roundDouble(stock.dailyQuote.value * stock.currencyConversionRate, 3);

            if (stock.dailyQuote.openValue != 0)
                stock.dailyQuote.openValue = DataUtils.roundDouble(stock.dailyQuote.openValue * stock.currencyConversionRate, 3);

            if (stock.dailyQuote.prevCloseValue != 0)
                stock.dailyQuote.prevCloseValue = DataUtils.roundDouble(stock.dailyQuote.prevCloseValue * stock.currencyConversionRate, 3);

            // valueChange
            if (stock.dailyQuote.valueChange != null) {
                // The change text is parsed and scaled, then rewritten with a "+" only when
                // positive, e.g. "150" at 0.01 becomes "+1.5". Text that parses to null is left as
                // it was.
                Double temp_value = DataUtils.safeParseDouble(stock.dailyQuote.valueChange);
                if (temp_value != null) {
                    temp_value = DataUtils.roundDouble(temp_value * stock.currencyConversionRate, 3);
                    if (temp_value > 0)
                        stock.dailyQuote.valueChange = "+" + temp_value;
                    else
                        stock.dailyQuote.valueChange = "" + temp_value;
                }
            }
            // range
            if (stock.dailyQuote.range != null && !stock.dailyQuote.range.isEmpty() && stock.dailyQuote.range.contains("-")) {
                // Splits on "-" into low and high, scales both and rebuilds the text, e.g.
                // "100-200" at 0.01 gives low 1.0, high 2.0 and "1.0-2.0".
                String[] rangeString = stock.dailyQuote.range.split("-");
                stock.dailyQuote.lowValue = DataUtils.roundDouble(DataUtils.safeParseDbl(rangeString[0]) * stock.currencyConversionRate, 3);
                stock.dailyQuote.highValue = DataUtils.roundDouble(DataUtils.safeParseDbl(rangeString[1]) * stock.currencyConversionRate, 3);
                stock.dailyQuote.range = Double.toString(stock.dailyQuote.lowValue) + "-" + Double.toString(stock.dailyQuote.highValue);
            }
            // rangeYear
            if (stock.rangeYear != null && !stock.rangeYear.isEmpty() && stock.rangeYear.contains("-")) {
                String[] rangeString = stock.rangeYear.split("-");
                Double temp_low = DataUtils.roundDouble(DataUtils.safeParseDbl(rangeString[0]) * stock.currencyConversionRate, 3);
                Double temp_high = DataUtils.roundDouble(DataUtils.safeParseDbl(rangeString[1]) * stock.currencyConversionRate, 3);
                stock.rangeYear = Double.toString(temp_low) + "-" + Double.toString(temp_high);
            }
            // yield
            if (stock.yield != null) {
                // Yield is only rounded to three decimals; the rate never scales it.
                Double temp_value = DataUtils.safeParseDbl(stock.yield);
                temp_value = DataUtils.roundDouble(temp_value, 3);
                stock.yield = Double.toString(temp_value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets valueChange and percentageChange only when value and previous close are both non-null
     * and non-zero; otherwise the fields keep their earlier text. The passed NumberFormat is
     * reconfigured, and afterwards it has grouping off and two fraction digits.
     */
    public final void computeChangeFields(Stock stock, NumberFormat numberFormat) {
        try {
            if (stock.dailyQuote.value != null && stock.dailyQuote.prevCloseValue != 0 && stock.dailyQuote.value != 0 && stock.dailyQuote.prevCloseValue != 0) {
                double valueChange = (stock.dailyQuote.value - stock.dailyQuote.prevCloseValue);
                numberFormat.setMaximumFractionDigits(3);
                numberFormat.setGroupingUsed(false);
                // Example: value 10.5 and previous close 10.0 give a change of 0.5, formatted
                // "+0.5", and a percentage formatted "5%". A fall keeps the formatter's minus
                // sign, and the percentage never gets a "+".
                double percentageChange = ((valueChange / (double) stock.dailyQuote.prevCloseValue) * 100.0);
                stock.dailyQuote.valueChange = numberFormat.format(valueChange);
                if (valueChange > 0)
                    stock.dailyQuote.valueChange = "+" + stock.dailyQuote.valueChange;
                numberFormat.setMaximumFractionDigits(2);
                stock.dailyQuote.percentageChange = numberFormat.format(percentageChange) + "%";
            }
        } catch (Exception e) {
        }
    }

    public final boolean fetchQuoteData(Stock stock) {
        String jsonText = downloadChartJson(stock);
        if (jsonText != null && !jsonText.isEmpty())
            return parseChartJson(stock, jsonText);
        return false;
    }

    /**
     * Returns the response body for the stock's full Yahoo ticker. Returns null if that ticker is
     * null or empty or any step throws. The ticker is appended to the URL without encoding.
     */
    public final String downloadChartJson(Stock stock) {
        String yhoTicker;
        String url;

        try {
            yhoTicker = stock.getYahooFullTicker();
            if (yhoTicker == null || yhoTicker.isEmpty())
                return null;

            url = "https://query1.finance.yahoo.com/v8/finance/chart/" + yhoTicker;

            URL aurl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) aurl.openConnection();
            try {
                urlConnection.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The connection is closed in finally, whether reading succeeds or throws.
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                return AndroidUtils.readStream(in);
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects chart.result[0].meta. A missing key, an empty result array or malformed JSON is
     * printed and gives false.
     */
    public final boolean parseChartJson(Stock stock, String jsonText) {
        boolean success = false;

        try {
            JSONObject json = new JSONObject(jsonText);
            JSONArray jsonArray = json.getJSONObject("chart").getJSONArray("result");

            JSONObject jMeta = jsonArray.getJSONObject(0).getJSONObject("meta");
            success = applyChartMeta(stock, jMeta);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public final boolean applyChartMeta(Stock stock, JSONObject jMeta) {
        boolean success = false;

        if (stock != null && jMeta != null) {
            try {
                // gmtoffset, exchangeName, regularMarketTime, regularMarketPrice and
                // chartPreviousClose must all be present, because a missing one throws and makes
                // the call return false. Only currency is optional.
                long gmtOffset = jMeta.getLong("gmtoffset");
                String exchangeName = jMeta.getString("exchangeName");

                String regularMarketTime = jMeta.getString("regularMarketTime");
                String regularMarketPrice = jMeta.getString("regularMarketPrice");
                String chartPreviousClose = jMeta.getString("chartPreviousClose");
                try {
                    String currencyName = jMeta.getString("currency");
                    if (currencyName != null) {
                        // A currency name starting with "zac", in any case, sets the rate to 0.01,
                        // so a price of 1234 is later stored as 12.34.
                        if (currencyName.toLowerCase().startsWith("zac"))
                            stock.currencyConversionRate = 0.01;
                    }
                } catch (Exception ignored) {
                }

                Date stockDate = stock.getDateFromTimeStamp(regularMarketTime);

                // The price is rounded to three decimals, and lastActualQuoteUpdate is set to the
                // current time only when price text is present.
                if (!DataUtils.isEmptyString(regularMarketPrice)) {
                    stock.dailyQuote.value = DataUtils.roundDouble(DataUtils.safeParseDouble(regularMarketPrice), 3);
                    stock.lastActualQuoteUpdate = new Date();
                }

                if (stockDate != null)
                    stock.dailyQuote.date = stockDate;

                if (!DataUtils.isEmptyString(chartPreviousClose))
                    stock.dailyQuote.prevCloseValue = DataUtils.roundDouble(DataUtils.safeParseDbl(chartPreviousClose), 3);

                // The change is computed before conversion, in the feed's units. Scaling value,
                // previous close and change by the same rate keeps the percentage right: 1050 over
                // a close of 1000 at 0.01 ends as value 10.5, close 10.0 and "5%".
                NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                numberFormat.setMaximumFractionDigits(2);
                computeChangeFields(stock, numberFormat);

                // The rate may remain from an earlier call on this stock, since only "zac" sets it
                // here. The chart gives no open or ranges: those were converted when they were
                // stored, so they are put back as they were.
                if (stock.currencyConversionRate != 0.0d) {
                    double openValue = stock.dailyQuote.openValue, lowValue = stock.dailyQuote.lowValue, highValue = stock.dailyQuote.highValue;
                    String range = stock.dailyQuote.range, rangeYear = stock.rangeYear;
                    // A rate of 1 passes the check, but applyCurrencyConversion returns without
                    // changes. The yield rounding is kept, unlike the restored fields.
                    applyCurrencyConversion(stock);
                    stock.dailyQuote.openValue = openValue;
                    stock.dailyQuote.lowValue = lowValue;
                    stock.dailyQuote.highValue = highValue;
                    stock.dailyQuote.range = range;
                    stock.rangeYear = rangeYear;
                }

                success = true;
            } catch (Exception ve) {
                ve.printStackTrace();
            }
        }

        return success;
    }
}
