/*
 * Keeps a Stock's daily quote history current from a Yahoo Finance CSV download, using the
 * inherited cache first. updateHistoricalQuotes loads the cache for an empty collection, returns
 * early when the stored quotes reach dtTo's day, and otherwise calls downloadHistory, which gets
 * the CSV from fetchCsv, checks its header and hands it to parseCsv. parseCsv turns each row into
 * a Quote through parseCsvLine and appends rows newer than the last stored quote; growth in the
 * count triggers a sort and a cache save.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YahooQuoteDownloader extends HistoricalQuoteCache implements HistoricalQuoteDownloader
{
    /**
     * Shared across calls and not thread-safe; rows parse to local midnight, which the 23:59
     * cutoff in parseCsv compares against.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public YahooQuoteDownloader(Context parent)
    {
        super(parent);
    }

    /**
     * Returns true for a cache hit, for stored data that already reaches dtTo's day, for dtFrom
     * and dtTo on one day, or when the download added quotes; exceptions are logged and leave
     * changed as it was.
     */
    @Override
    public boolean updateHistoricalQuotes(Stock stock, Date dtFrom, Date dtTo)
    {
        boolean changed = false;
        try
        {
            if (stock.historicalQuotes == null || stock.historicalQuotes.size() == 0)
                changed = super.loadFromCache(stock);

            if (changed)
                return changed;

            // With two or more quotes, a last quote on dtTo's day counts as up to date; otherwise
            // the range starts on the last quote's day.
            if (stock.historicalQuotes != null && stock.historicalQuotes.size() > 1)
            {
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

            int currentFldCount = stock.historicalQuotes.size();

            this.downloadHistory(stock, dtFrom, dtTo);

            // The result of downloadHistory is ignored; growth past the earlier size is the only
            // sign of new rows.
            changed = (stock.historicalQuotes != null ? stock.historicalQuotes.size() : 0) > currentFldCount;

            if (changed)
            {
                stock.historicalQuotes.sort();
                super.saveToCache(stock);
            }
        }
        catch(Exception e)
        {
            Log.d("HistQuoteDownlFromFMP", e.toString());
        }

        return changed;
    }

    /**
     * Returns the CSV text, or null for a missing or empty ticker or any failure. The period
     * bounds are the DateUtils.getTimeMilliSeconds values divided by 1000, and the IntentInfo
     * built for the symbol supplies its description as the crumb parameter and its title as the B
     * cookie when non-null.
     */
    private String fetchCsv(Stock stock, Date dtFrom, Date dtTo)
    {
        String result = null;
        try
        {
            String symbol = stock.getYahooFullTicker();
            if(symbol == null || symbol.isEmpty())
                return null;
            long fromSecs = DateUtils.getTimeMilliSeconds(dtFrom) / 1000;
            long toSecs = DateUtils.getTimeMilliSeconds(dtTo) / 1000;

            IntentInfo intentInfo = new IntentInfo(symbol);
            String sCrumb = intentInfo.description;

            String url;
            // In the template, %1s, %2s and %3s are plain width-1 string conversions, not indexed
            // ones, so String.format fills them in order with the encoded symbol, fromSecs and
            // toSecs.
            if(sCrumb != null)
                url = "https://query1.finance.yahoo.com/v7/finance/download/%1s?period1=%2s&period2=%3s&interval=1d&events=history&crumb=" + sCrumb;
            else
                url = "https://query1.finance.yahoo.com/v7/finance/download/%1s?period1=%2s&period2=%3s&interval=1d&events=history";
            symbol = URLEncoder.encode(symbol, "utf-8");
            url = String.format(url, symbol, fromSecs, toSecs);

            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();

            try
            {
                String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4";
                urlConnection.setRequestProperty("User-agent", userAgent);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            if(intentInfo.title != null)
            {
                String sCookie = "B=" + intentInfo.title;
                urlConnection.setRequestProperty("Cookie", sCookie);
            }

            // Only a 2-second connect timeout is set; reads use the connection's default.
            urlConnection.setConnectTimeout(2000); // milliseconds

            try
            {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                result = AndroidUtils.readStream(in);
            }
            finally
            {
                urlConnection.disconnect();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    private boolean downloadHistory(Stock stock, Date dtFrom, Date dtTo)
    {
        String csv = this.fetchCsv(stock, dtFrom, dtTo);
        if(csv == null || csv.isEmpty())
            return false;
        // A body not starting with the Date, header is rejected before any parsing, so a non-CSV
        // reply adds nothing.
        if(!csv.startsWith("Date,"))
            return false;

        if(stock.historicalQuotes == null)
            stock.historicalQuotes = new QuoteCollection();

        return this.parseCsv(stock, csv);
    }

    /**
     * Returns false when the text has no row after the header, true otherwise even if no row was
     * added. Rows without a date or close, or dated before the cutoff, are skipped; a last quote
     * on day D gives cutoff D 23:59, so a row for D is dropped and one for D+1 kept.
     */
    private boolean parseCsv(Stock stock, String csv)
    {
        String[] lines = csv.split("\n");

        int iMax = lines.length - 1;
        if(lines.length <= 1)
            return false;

        Date dtLast = null;
        if(stock.historicalQuotes != null && stock.historicalQuotes.size() > 0)
        {
            Quote qt = stock.historicalQuotes.last();
            if(qt != null)
                dtLast = qt.date;
        }

        if(dtLast != null)
        {
            dtLast = new Date(dtLast.getTime());
            dtLast.setHours(23);
            dtLast.setMinutes(59);
        }

        // first line is the CSV header
        for(int i = 1; i <= iMax; i++)
        {
            String line = lines[i];
            Quote qt = new Quote();
            parseCsvLine(qt, line);
            if(qt.value == null || qt.date == null)
                continue;
            else if(dtLast != null && qt.date.before(dtLast))
                continue;
            stock.historicalQuotes.add(qt);
        }

        return true;
    }

    /**
     * Reads fields 0 to 4 as date, open, high, low and close and field 6 as volume, leaving field
     * 5 unread; a line with fewer than seven fields throws out of this method. Example: fields
     * after the date of 10.5, 11, 10, 10.8, 10.7, 1200 give open 10.5, high 11, low 10, close 10.8
     * and volume 1200.
     */
    public final void parseCsvLine(Quote qt, String line)
    {
        if(line == null || line.isEmpty())
            return;
        String[] parts = line.split(",");
        String dateStr = parts[0];
        String openStr = parts[1];
        String highStr = parts[2];
        String lowStr = parts[3];
        String closeStr = parts[4];
        String volStr = parts[6];
        Date dt = null;
        try
        {
            // A parse failure leaves dt null, which parseCsv treats as a row to skip.
            dt = dateFormat.parse(dateStr);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }
        try
        {
            // Empty fields leave the matching Quote field unset by this method; close goes into
            // the nullable value field that parseCsv checks.
            if(!DataUtils.isEmptyString(closeStr))
            {
                Double value = DataUtils.safeParseDouble(closeStr);
                qt.value = value;
            }

            qt.date = dt;

            if(!DataUtils.isEmptyString(openStr))
            {
                double open = DataUtils.safeParseDbl(openStr);
                qt.openValue = open;
            }

            if(!DataUtils.isEmptyString(highStr))
            {
                double high = DataUtils.safeParseDbl(highStr);
                qt.highValue = high;
            }

            if(!DataUtils.isEmptyString(lowStr))
            {
                double low = DataUtils.safeParseDbl(lowStr);
                qt.lowValue = low;
            }

            if(!DataUtils.isEmptyString(volStr))
            {
                long vol = DataUtils.safeParseLng(volStr);
                qt.volumeValue = vol;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
