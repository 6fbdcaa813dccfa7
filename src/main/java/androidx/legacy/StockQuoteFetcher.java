/*
 * Fetches quote data over HTTP as JSON arrays and writes it into Stock objects. updateAll splits
 * the list into batches of at most 50, each batch's tickers are joined into one request, and the
 * response goes to parseQuotes, which matches every JSON element back to a Stock by ticker or name
 * and hands it to parseQuote to copy fields. parseQuote ends by calling applyCurrencyConversion
 * when the stock carries a conversion rate. Network, JSON and parse failures are caught and
 * logged, and come back as false or null rather than as exceptions.
 */
package androidx.legacy;

import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DataUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockQuoteFetcher implements StockBatchUpdater
{
    /**
     * Upper bound on stocks per request: 120 stocks go out as three requests of 50, 50 and 20.
     */
    final private static int BATCH_MAX_COUNT = 50;

    /**
     * Parses earningsAnnouncement values in parseQuote; SimpleDateFormat keeps mutable parse
     * state, so one instance should not be used from several threads at once.
     */
    public SimpleDateFormat dateFormat = null;

    public StockQuoteFetcher()
    {
        // The pattern carries no zone, so parsed dates use the JVM default time zone.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * Returns true if at least one batch was fetched and fully parsed; an empty list sends no
     * request and returns false. Every batch is attempted even after an earlier one fails.
     */
    @Override
    public boolean updateAll(ArrayList stocks)
    {
        boolean updated = false;

        ArrayList<Stock> currSelection = new ArrayList<Stock>();
        ArrayList<Stock> forexList = new ArrayList<Stock>();

        int batchCount = 0;
        int ii = 0;
        for (Stock tt : (ArrayList<Stock>) stocks) {
            currSelection.add(tt);

            batchCount++;
            ii++;

            // Keeps collecting until the batch holds 50 stocks or the last element is in, so a
            // final partial batch is still sent.
            if (batchCount < BATCH_MAX_COUNT && ii!=stocks.size())
                continue;

            boolean fetched = fetchQuoteBatch(currSelection);

            if (updated || fetched)
                updated = true;

            // The same list is reused; fetchQuoteBatch is finished with it by now, so the next
            // batch starts empty.
            currSelection.clear();
            batchCount = 0;
        }

        if (forexList.size() > 0) {
            boolean fetched = fetchForexBatch(forexList);

            if (updated || fetched)
                updated = true;
        }

        return (updated);
    }

    /**
     * True only when the request gave a non-empty body and parseQuotes reports every element
     * matched and parsed; a null or empty body gives false without parsing.
     */
    public final boolean fetchQuoteBatch(ArrayList stocks)
    {
        boolean updated = false;

        String response = fetchQuoteResponse(stocks);
        if (response != null && !response.isEmpty()) {
            if (parseQuotes(stocks, response) == true) {
                updated = true;
            }
        }

        return (updated);
    }

    /**
     * Like fetchQuoteBatch but queries the fx endpoint via fetchForexResponse; parseQuotes accepts
     * the ticker key such elements carry in place of symbol.
     */
    public final boolean fetchForexBatch(ArrayList stocks)
    {
        boolean updated = false;

        String response = fetchForexResponse(stocks);
        if (response != null && !response.isEmpty()) {
            if (parseQuotes(stocks, response) == true) {
                updated = true;
            }
        }

        return (updated);
    }

    /**
     * Joins each stock's getYahooFullTicker into one comma-separated, URL-encoded list, skipping
     * null or empty tickers, and returns the raw body, or null when no ticker was usable or any
     * step threw.
     */
    public final String fetchQuoteResponse(ArrayList stocks)
    {
        String response = null;

        try {
            //"IBM","AAPL","GOOG"
            String qStr = null;
            for (Stock tt : (ArrayList<Stock>) stocks) {
                String fullTicker = tt.getYahooFullTicker();

                if (fullTicker == null || fullTicker.isEmpty())
                    continue;
                
                // Currency entries (type c, any case) drop the =X suffix, and codes shorter than
                // four characters get USD prepended: EUR=X becomes EUR, then USDEUR, while
                // EURUSD=X becomes EURUSD and stays as is.
                if (tt.type != null && tt.type.equalsIgnoreCase("c")) {
                    fullTicker = fullTicker.replace("=X", "");
                    if (fullTicker.length()<4) {
                        fullTicker = "USD" + fullTicker;
                    }
                }

                // Each ticker is encoded on its own before the comma is added, so the separators
                // stay literal while characters inside a ticker are escaped.
                if (qStr == null)
                    qStr = java.net.URLEncoder.encode(fullTicker, "utf-8");
                else
                    qStr += "," + java.net.URLEncoder.encode(fullTicker, "utf-8");
            }

            if (qStr == null || qStr.isEmpty())
                return null;

            String url = "https://financialmodelingprep.com/api/v3/quote/" + qStr;
            url += "?apikey=YOUR_API_KEY";

            URL ucon = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection)ucon.openConnection();

            try {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = AndroidUtils.readStream(in);
            }
            finally {
                // Runs in finally so the connection is released even when reading throws; the
                // exception still reaches the outer catch.
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return (response);
    }

    /**
     * Applies the =X stripping and USD prefix to every ticker whatever its type, then queries the
     * fx endpoint with the same comma-joined, encoded list.
     */
    public final String fetchForexResponse(ArrayList stocks)
    {
        String response = null;

        try {
            String qStr = null;
            for (Stock tt : (ArrayList<Stock>) stocks) {
                String fullTicker = tt.getYahooFullTicker();

                if (fullTicker == null || fullTicker.isEmpty())
                    continue;

                fullTicker = fullTicker.replace("=X", "");

                if (fullTicker.length()<4) {
                    fullTicker = "USD" + fullTicker; //Vuol dire che non c'ho il primo...
                }

                if (qStr == null)
                    qStr = java.net.URLEncoder.encode(fullTicker, "utf-8");
                else
                    qStr += "," + java.net.URLEncoder.encode(fullTicker, "utf-8");
            }

            if (qStr == null || qStr.isEmpty())
                return null;

            String url = "https://financialmodelingprep.com/api/v3/fx/" + qStr;
            url += "?apikey=YOUR_API_KEY";

            URL ucon = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection)ucon.openConnection();

            try {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = AndroidUtils.readStream(in);
            }
            finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (response);
    }

    /**
     * Returns true only if the body parses as a JSON array and every element is matched and parsed
     * by parseQuote; an empty array gives true. Once ret turns false it stays false, yet later
     * elements are still processed, so one bad element does not block updates to the rest.
     */
    public final boolean parseQuotes(ArrayList stocks, String response)
    {
        boolean ret = true;

        try {
            JSONArray stockArray;
            try {
                stockArray = new JSONArray(response);
            }
            catch (Exception e) {
                e.printStackTrace();
                return (false);
            }


            if (stockArray != null) {
                for (int i = 0; i < stockArray.length(); i++) {
                    try {
                        JSONObject jsonObj_result = stockArray.getJSONObject(i);

                        String ticker1;
                        boolean safeForex = false;
                        // Elements without symbol must carry ticker and are then treated as forex
                        // whatever the exchange; an element with neither throws and only it counts
                        // as failed.
                        if (jsonObj_result.has("symbol")) {
                            ticker1 = jsonObj_result.getString("symbol");
                        }
                        else { // La chiamata forex restituisce ticker
                            ticker1 = jsonObj_result.getString("ticker");

                            safeForex = true;
                        }

                        String name1 = null;
                        if (jsonObj_result.has("name")) {
                            name1 = jsonObj_result.getString("name");
                        }

                        String exch = null;
                        if (jsonObj_result.has("exchange"))
                            exch = jsonObj_result.getString("exchange");

                        // Maps forex tickers back to the stored form: USDEUR, sent for EUR=X,
                        // becomes EUR=X; EURUSD becomes EURUSD=X; USD/JPY becomes /JPY, then JPY,
                        // then JPY=X.
                        if ((safeForex || (exch != null && exch.equalsIgnoreCase("FOREX"))) && ticker1 != null) {
                            if (ticker1.startsWith("USD")) {
                                ticker1 = ticker1.replace("USD", "");
                            }

                            if (ticker1.contains("/")) {
                                ticker1 = ticker1.replace("/", "");
                            }

                            if (ticker1.contains("=") == false) {
                                ticker1 = ticker1 + "=X";
                            }
                        }

                        // Falls back to the name when the returned ticker matches no stock; name1
                        // is null when the element has no name.
                        Stock st0 = null;
                        st0 = Stock.findByTicker(stocks, ticker1);
                        if (st0 == null) {
                            st0 = Stock.findByName(stocks, name1);
                        }

                        if (st0 != null) {
                            boolean ok = parseQuote(st0, jsonObj_result);
                            if (ret != false && ok != false)
                                ret = true;
                            else
                                ret = false;
                        }
                        else {
                            ret = false;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ret = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            ret = false;
        }

        return (ret);
    }

    /**
     * Copies one JSON element into st. The five required keys are read first, and if any is
     * missing it returns false before st is touched. Each optional group below has its own try, so
     * a missing key ends only its group, leaving the later keys of that group null. A field is
     * overwritten only when its new text is non-empty, so values absent from the response keep
     * what st held before.
     */
    public final boolean parseQuote(Stock st, JSONObject jsonObj_result)
    {
        boolean ret = true;

        if (st == null || jsonObj_result == null)
            return (false);

        try {
            String timestamp = null;
            String valueName = null;
            String valueChangeAssolute = null;
            String valueChangePercent = null;
            String prevClose = null;
            String currency = null;

            try {
                timestamp = jsonObj_result.getString("timestamp");
                valueName = jsonObj_result.getString("price");
                valueChangeAssolute = jsonObj_result.getString("change");
                valueChangePercent = jsonObj_result.getString("changesPercentage");
                prevClose = jsonObj_result.getString("previousClose");
            }
            catch (Exception e) {
                e.printStackTrace();
                return (false);
            }

            try {
                currency = jsonObj_result.getString("currency");
                // A currency starting with zac in any case makes later prices scale by 0.01; the
                // rate is stored on st and is not reset here for other currencies.
                if (currency!=null && (currency.toLowerCase().startsWith("zac"))) { //GBp == zac!!!
                    st.currencyConversionRate = 0.01;
                }
            } catch (Exception e) {
                currency = null;
            }

            String valueOpen = null;
            String valueRange = null;
            String valueRangeYear = null;
            String valueEarningsShare = null;
            String valuePeRatio = null;
            String valueEarningsDate = null;
            String valueDividendYield = null;
            String valueDividendDate = null;
            String valueDividendShare = null;
            String valueMarketCapitalization = null;
            String valueVolume = null;
            String valueAverageVolume = null;

            String dayLow = null;
            String dayHigh =null;
            String yearLow = null;
            String yearHigh = null;

            // If open is missing, the day and year ranges in this group are skipped too, since the
            // first failing getString ends the block.
            try {
                valueOpen = jsonObj_result.getString("open");

                dayLow = jsonObj_result.getString("dayLow");
                dayHigh = jsonObj_result.getString("dayHigh");

                // Ranges are stored as low-high text, each side parsed by safeParseDbl and rounded
                // by roundDouble to 3 places, such as 101.5-103.25.
                if (dayLow != null && dayHigh != null)
                    valueRange = DataUtils.roundDouble(DataUtils.safeParseDbl(dayLow), 3) + "-" + DataUtils.roundDouble(DataUtils.safeParseDbl(dayHigh), 3);

                yearLow = jsonObj_result.getString("yearLow");
                yearHigh = jsonObj_result.getString("yearHigh");

                if (yearLow != null && yearHigh != null)
                    valueRangeYear = DataUtils.roundDouble(DataUtils.safeParseDbl(yearLow), 3) + "-" + DataUtils.roundDouble(DataUtils.safeParseDbl(yearHigh), 3);
            }
            catch (Exception e) {
            }

            try {
                valueVolume = jsonObj_result.getString("volume");
                valueAverageVolume = jsonObj_result.getString("avgVolume");
            }
            catch (Exception e) {
            }

            try {
                valueMarketCapitalization = jsonObj_result.getString("marketCap");

                valuePeRatio = jsonObj_result.getString("pe");

                valueEarningsShare = jsonObj_result.getString("eps");

                valueEarningsDate = jsonObj_result.getString("earningsAnnouncement");
            }
            catch (Exception ee) {
            }

            try {
                valueDividendShare = jsonObj_result.getString("trailingAnnualDividendRate");

                valueDividendYield = jsonObj_result.getString("trailingAnnualDividendYield");

                valueDividendDate = jsonObj_result.getString("dividendDate");
            }
            catch (Exception ee) {
            }

            // Not read from the response; these stay null
            String et_date = null;
            String et_valueName = null;
            String et_valueChangeAssolute = null;
            String et_valueChangePercent = null;


            // A null result leaves the previous quote date in place.
            Date lastQuoteDate = null;
            lastQuoteDate = st.getDateFromTimeStamp(timestamp);

            if (!DataUtils.isEmptyString(valueName)) {
                // Records when a price was last received by the device clock, not the response
                // timestamp.
                st.dailyQuote.value = DataUtils.roundDouble(DataUtils.safeParseDouble(valueName), 3);

                st.lastActualQuoteUpdate = new Date();
            }

            if (lastQuoteDate!=null) {
                st.dailyQuote.date = lastQuoteDate;
            }

            if (!DataUtils.isEmptyString(prevClose))
                st.dailyQuote.prevCloseValue = DataUtils.roundDouble(DataUtils.safeParseDbl(prevClose), 3);

            if (!DataUtils.isEmptyString(valueOpen))
                st.dailyQuote.openValue = DataUtils.roundDouble(DataUtils.safeParseDbl(valueOpen), 3);

            if (!DataUtils.isEmptyString(valueRange))
                st.dailyQuote.range = valueRange;
            if (!DataUtils.isEmptyString(valueRangeYear))
                st.rangeYear = valueRangeYear;

            // Change values are kept as text after rounding: 3 places for the absolute change, 2
            // for the percentage.
            if (!DataUtils.isEmptyString(valueChangeAssolute))
                st.dailyQuote.valueChange = Double.toString(DataUtils.roundDouble(DataUtils.safeParseDouble(valueChangeAssolute), 3));
            if (!DataUtils.isEmptyString(valueChangePercent))
                st.dailyQuote.percentageChange = Double.toString(DataUtils.roundDouble(DataUtils.safeParseDouble(valueChangePercent), 2));

            // Volume is kept both as a parsed number and as the original text.
            if (!DataUtils.isEmptyString(valueVolume)) {
                st.dailyQuote.volumeValue = DataUtils.safeParseLng(valueVolume);
                st.dailyQuote.volume = valueVolume;
            }
            if (!DataUtils.isEmptyString(valueAverageVolume)) {
                st.averageVolume = valueAverageVolume;
            }

            if (!DataUtils.isEmptyString(valueMarketCapitalization))
                st.marketCapitalization = valueMarketCapitalization;

            if (!DataUtils.isEmptyString(valuePeRatio))
                st.pe = Double.toString(DataUtils.roundDouble(DataUtils.safeParseDouble(valuePeRatio), 3));

            if (!DataUtils.isEmptyString(valueEarningsShare))
                st.eps = valueEarningsShare;

            if (!DataUtils.isEmptyString(valueDividendShare))
                st.dividend = valueDividendShare;

            // The yield is multiplied by 100 before rounding to 2 places: 0.0234 becomes 2.34.
            if (!DataUtils.isEmptyString(valueDividendYield)) {
                double tmpYie = DataUtils.safeParseDouble(valueDividendYield)*100.0;
                st.yield = Double.toString(DataUtils.roundDouble(tmpYie, 2));
            }

            // A date that does not fit dateFormat's pattern is ignored, leaving the earlier
            // earningsDate.
            if (!DataUtils.isEmptyString(valueEarningsDate)) {
                try {
                    st.earningsDate = this.dateFormat.parse(valueEarningsDate);
                }
                catch (Exception e) {
                }
            }

            if (!DataUtils.isEmptyString(et_valueName)) {
                st.dailyQuote.et_value = DataUtils.safeParseDbl(et_valueName);
            }

            if (!DataUtils.isEmptyString(et_valueChangeAssolute))
                st.dailyQuote.et_valueChange = Double.toString(DataUtils.roundDouble(DataUtils.safeParseDouble(et_valueChangeAssolute), 3));
            if (!DataUtils.isEmptyString(et_valueChangePercent))
                st.dailyQuote.et_percentageChange = Double.toString(DataUtils.roundDouble(DataUtils.safeParseDouble(et_valueChangePercent), 2));

            if (!DataUtils.isEmptyString(et_date)) {
                st.dailyQuote.et_date = st.getDateFromTimeStamp(et_date);
            }

            // Runs after all fields are written so it scales the values just stored; a rate of 1.0
            // passes here but is skipped inside applyCurrencyConversion.
            if (st.currencyConversionRate!=0.0) {
                applyCurrencyConversion(st);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            ret = false;
        }

        return (ret);
    }

    /**
     * Multiplies stored prices by st.currencyConversionRate and rounds to 3 places; at rate 0.01 a
     * value of 1250.0 becomes 12.5. Open and previous close values of zero count as unset and are
     * left alone. Any exception silently stops the remaining steps, keeping those already applied.
     */
    public final void applyCurrencyConversion(Stock st)
    {
        if (st!=null && st.currencyConversionRate!=0.0 && st.currencyConversionRate!=1.0) {
            double conv = st.currencyConversionRate;

            try {
                if (st.dailyQuote.value != null)
                    st.dailyQuote.value = DataUtils.roundDouble(st.dailyQuote.value * conv, 3);

                if (st.dailyQuote.openValue != 0.0)
                    st.dailyQuote.openValue = DataUtils.roundDouble(st.dailyQuote.openValue * conv, 3);

                if (st.dailyQuote.prevCloseValue != 0.0)
                    st.dailyQuote.prevCloseValue = DataUtils.roundDouble(st.dailyQuote.prevCloseValue * conv, 3);

                if (st.dailyQuote.valueChange != null) {
                    Double dailyValueChange = DataUtils.safeParseDouble(st.dailyQuote.valueChange);
                    if (dailyValueChange != null) {
                        dailyValueChange = DataUtils.roundDouble(dailyValueChange * conv, 3);

                        // Positive changes get an explicit plus sign: 35.0 at rate 0.01 gives
                        // +0.35; zero and negatives keep their own form.
                        if (dailyValueChange > 0)
                            st.dailyQuote.valueChange = "+" + dailyValueChange;
                        else
                            st.dailyQuote.valueChange = "" + dailyValueChange;
                    }
                }

                // lowValue and highValue are filled only here, from the two halves of the range
                // text: 1250.0-1300.0 at 0.01 gives 12.5 and 13.0 and the range 12.5-13.0.
                if (st.dailyQuote.range != null && !st.dailyQuote.range.isEmpty() && st.dailyQuote.range.contains("-")) {
                    String[] ranges = st.dailyQuote.range.split("-");

                    st.dailyQuote.lowValue = DataUtils.roundDouble(DataUtils.safeParseDbl(ranges[0]) * conv, 3);

                    st.dailyQuote.highValue = DataUtils.roundDouble(DataUtils.safeParseDbl(ranges[1]) * conv, 3);

                    st.dailyQuote.range = Double.toString(st.dailyQuote.lowValue) + "-" + Double.toString(st.dailyQuote.highValue);
                }

                if (st.rangeYear != null && !st.rangeYear.isEmpty() && st.rangeYear.contains("-")) {
                    String[] ranges = st.rangeYear.split("-");
                    double rangeY1 = DataUtils.roundDouble(DataUtils.safeParseDbl(ranges[0]) * conv, 3);
                    double rangeY2 = DataUtils.roundDouble(DataUtils.safeParseDbl(ranges[1]) * conv, 3);
                    st.rangeYear = Double.toString(rangeY1) + "-" + Double.toString(rangeY2);
                }

                // Yield is a percentage, so it is not scaled; it is only re-rounded to 3 places.
                if (st.yield != null) {
                    double currentYield = DataUtils.roundDouble(DataUtils.safeParseDbl(st.yield), 3);
                    st.yield = Double.toString(currentYield);
                }
            }
            catch (Exception ee) {
            }
        }

    }
}
