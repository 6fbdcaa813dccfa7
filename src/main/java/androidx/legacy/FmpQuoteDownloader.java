/*
 * Keeps a Stock's daily quote history current from a remote JSON price history, using the
 * inherited cache first. updateHistoricalQuotes drives it: it loads the cache when the stock holds
 * no quotes, stops when the stored quotes already reach dtTo's day, and otherwise calls
 * downloadHistory, which passes the body from fetchHistoryJson to parseHistoryJson. Only a
 * download that grows the quote count is treated as a change, and then the collection is sorted
 * and written back to the cache.
 */
package androidx.legacy;

import android.content.Context;
import android.util.Log;

import it.lanrira.Quote;
import it.lanrira.QuoteCollection;
import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DateUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FmpQuoteDownloader extends HistoricalQuoteCache implements HistoricalQuoteDownloader
{
    /**
     * One instance serves every parse here; SimpleDateFormat is not thread-safe, so concurrent
     * calls need outside locking. Parsed days land at local midnight.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public FmpQuoteDownloader(Context parent)
    {
        super(parent);
    }

    /**
     * Returns true when the cache supplied quotes, when the stored data already reaches dtTo's
     * day, when dtFrom and dtTo share a day, or when quotes were added; the return value of
     * downloadHistory is not used.
     */
    @Override
    public boolean updateHistoricalQuotes(Stock stock, Date dtFrom, Date dtTo)
    {
        boolean changed = false;
        try
        {
            if (stock.historicalQuotes == null || stock.historicalQuotes.size() == 0)
                changed = super.loadFromCache(stock);

            // quotes loaded from cache: no download
            if (changed)
                return changed;

            // check date range
            if (stock.historicalQuotes != null && stock.historicalQuotes.size() > 1)
            {
                // With two or more quotes, a last quote on dtTo's day counts as up to date;
                // otherwise the range starts on the last quote's day.
                Date dt = stock.historicalQuotes.last().date;
                if (dt != null)
                {
                    if (DateUtils.isSameDay(dtTo, dt))
                        return true;
                    dtFrom = dt;
                }
            }

            if (DateUtils.isSameDay(dtFrom, dtTo))
                return true;

            if (stock.historicalQuotes == null)
                stock.historicalQuotes = new QuoteCollection();

            // Size before the download; growth past it is the only sign of new data.
            int currentFldCount = stock.historicalQuotes.size();

            this.downloadHistory(stock, dtFrom, dtTo);

            changed = (stock.historicalQuotes != null ? stock.historicalQuotes.size() : 0) > currentFldCount;

            if (changed)
            {
                stock.historicalQuotes.sort();
                super.saveToCache(stock);
            }
        }
        catch(Exception e)
        {
            // A caught exception leaves changed at the value it held when thrown.
            Log.d("HistQuoteDownlFromFMP", e.toString());
        }

        return changed;
    }

    /**
     * Returns the body, or null for a missing or empty ticker or any failure. The request carries
     * only the symbol, so the whole history comes back and the date cutoff in parseHistoryJson
     * does the filtering.
     */
    public final String fetchHistoryJson(Stock stock, Date dtFrom, Date dtTo)
    {
        String result = null;
        try
        {
            String symbol = stock.getYahooFullTicker();
            if(symbol == null || symbol.isEmpty())
                return null;

            String url = "https://financialmodelingprep.com/api/v3/historical-price-full/" + symbol + "?apikey=YOUR_FMP_API_KEY";

            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                result = AndroidUtils.readStream(in);
            } finally {
                urlConnection.disconnect();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public final boolean downloadHistory(Stock stock, Date dtFrom, Date dtTo)
    {
        String json = this.fetchHistoryJson(stock, dtFrom, dtTo);
        if(json == null || json.isEmpty())
            return false;

        if(stock.historicalQuotes == null)
            stock.historicalQuotes = new QuoteCollection();

        return this.parseHistoryJson(stock, json);
    }

    /**
     * Expects a root object with a historical array of entries holding date, open, high, low,
     * close and volume. Returns false if that array cannot be read; otherwise true unless some
     * entry threw, in which case only that entry is lost.
     */
    public final boolean parseHistoryJson(Stock stock, String json)
    {
        try
        {
            Date dtLast = null;
            if(stock.historicalQuotes != null && stock.historicalQuotes.size() > 0)
            {
                Quote qt = stock.historicalQuotes.last();
                if(qt != null && qt.date != null)
                    dtLast = new Date(qt.date.getTime());
            }

            // The copy made above keeps these setters off the stored quote. Example: a last quote
            // on day D gives a cutoff of D 23:59, so an entry for D, parsed as D 00:00, is skipped
            // and one for D+1 is added.
            if(dtLast != null)
            {
                dtLast.setHours(23);
                dtLast.setMinutes(59);
            }

            JSONObject rootObj = new JSONObject(json);
            JSONArray historicalArr = rootObj.getJSONArray("historical");
            // a failing entry is skipped and marks the whole result as failed
            boolean result = true;
            for(int i = 0; i < historicalArr.length(); i++)
            {
                try
                {
                    JSONObject dataObj = historicalArr.getJSONObject(i);

                    String sDate = dataObj.getString("date");
                    double open = dataObj.getDouble("open");
                    double high = dataObj.getDouble("high");
                    double low = dataObj.getDouble("low");
                    double close = dataObj.getDouble("close");
                    // A missing or non-numeric field throws into the inner catch, which skips this
                    // entry and sets result to false; an unparseable date is skipped without
                    // changing result.
                    long volume = dataObj.getLong("volume");
                    Date dt = null;

                    try {
                        dt = this.dateFormat.parse(sDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (dt == null)
                        continue;

                    if (dtLast != null && dt.before(dtLast))
                        continue;

                    Quote qt = new Quote();
                    qt.date = dt;
                    qt.openValue = open;
                    qt.value = close;
                    qt.highValue = high;
                    qt.lowValue = low;
                    qt.volumeValue = volume;
                    stock.historicalQuotes.add(qt);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    result = false;
                }
            }
            return result;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
