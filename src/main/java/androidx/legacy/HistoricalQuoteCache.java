/*
 * Keeps a stock's historical quotes in a serialized cache file and judges whether a loaded series
 * is recent enough. loadFromCache resolves the file name from the stock and deserializes a
 * QuoteCollection. It caps the collection's length, assigns it to stock.historicalQuotes and
 * returns isCacheFresh. saveToCache deletes the old file and writes the current series through
 * writeToCache on a new thread. The Context given to the constructor is shared by every file
 * operation.
 */
package androidx.legacy;

import android.content.Context;
import android.util.Log;

import it.lanrira.QuoteCollection;
import it.lanrira.Stock;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.InternalMemoryFileUtils;

import java.util.Date;

public class HistoricalQuoteCache {

    /**
     * Passed to every file helper; when it is null, both load and save return false.
     */
    public Context context;

    public HistoricalQuoteCache (Context context) {
        this.context = context;
    }

    /**
     * Returns true when the last quote falls on yesterday, or when the gap to yesterday is within
     * the allowed days. Non-forex series whose last quote is a Friday get a two-day weekend
     * credit. A null stock or fewer than three quotes counts as stale.
     */
    public final boolean isCacheFresh (Stock stock) {
        if (stock == null) {return false;}
        if (stock.historicalQuotes == null || stock.historicalQuotes.size() < 3) {return false;}
        int maxMissingDays = 1;
        if (stock.type != null) {
            // Types m and b, in any case, allow three missing days instead of one.
            if (stock.type.equalsIgnoreCase("m") || stock.type.equalsIgnoreCase("b")) {maxMissingDays = 3;}
        }

        // The reference date is yesterday, so a series ending yesterday counts as current.
        Date now = DateUtils.addDays(new Date(), -1);
        Date last = stock.historicalQuotes.last().date;

        boolean isCacheUptodate = DateUtils.isSameDay(now, last);
        if (isCacheUptodate) {return true;}

        // Exchange CCY marks forex, which gets no weekend credit below.
        boolean isForex = stock.exch != null && stock.exch.equalsIgnoreCase("CCY");

        long daysMissing = DateUtils.getDaysBetween(last, now);
        if (daysMissing <= maxMissingDays) {return true;}
        // getDay uses 0 for Sunday, so 5 is Friday. Example with the default limit of 1: last
        // quote Friday, yesterday Monday; if DateUtils reports 3 days, subtracting 2 leaves 1,
        // which passes.
        if (last.getDay() == 5) { // last quote on a Friday
            if (!isForex) {
                daysMissing = daysMissing - 2; // two days for the weekend
                if (daysMissing <= maxMissingDays) {return true;}
            }
        }

        // At this point isCacheUptodate is always false, since the true case returned earlier.
        return isCacheUptodate;

    }

    /**
     * Returns whether the loaded series is fresh; any exception is logged and gives false.
     */
    public boolean loadFromCache (Stock stock) {
        try {
            if (context == null) {return false;}
            if (stock == null) {return false;}

            String cacheFilename = stock.getSerializationFileNameForHistorical();
            cacheFilename = InternalMemoryFileUtils.getCacheFullPath(context, cacheFilename);
            boolean fileExist = InternalMemoryFileUtils.fileExist(context, cacheFilename);
            if (!fileExist) {return false;}

            QuoteCollection quotes = (QuoteCollection) InternalMemoryFileUtils.deserialize(context, cacheFilename);
            if (quotes == null) {return false;}

            if (stock.type != null && stock.type.startsWith("C")) {
            }

            // Above 3000 entries, this removes items at index 0 until 2900 remain; for example,
            // 3500 entries lose their first 600.
            if (quotes.size() > 2) {
                int maxSize = 3000;
                if (quotes.size() > maxSize) {
                    int oldSize = quotes.size();
                    int removeCount = maxSize - 100;
                    for (int c = 0; c < (oldSize - removeCount); c++) {
                        quotes.quoteList.remove(0);
                    }
                }
            }

            if (quotes.size() <= 0) {return false;}

            // The series is assigned before the freshness check, so stock.historicalQuotes changes
            // even when the method then returns false.
            stock.historicalQuotes = quotes;
            return isCacheFresh(stock);

        }
        catch (Exception ex) {
            Log.e("HistQuoteDownlFromCache","getQuoteDataFromCache:" + ex.toString());
        }
        return false;
    }

    /**
     * Runs on the thread started by saveToCache and reads stock.historicalQuotes when that thread
     * runs, not when saveToCache was called.
     */
    public final void writeToCache (String cacheFilename, Stock stock) {
        InternalMemoryFileUtils.safeSerialize(context, cacheFilename, stock.historicalQuotes);
    }

    /**
     * Returns true once the old file is deleted and, for a non-empty series, the write thread has
     * started. It does not wait for the write, so a load right afterwards can find no file.
     */
    public boolean saveToCache (Stock stock) {
        boolean result = false;
        if (context == null || stock == null) {return false;}
        try {
            String cacheFilename = stock.getSerializationFileNameForHistorical();
            cacheFilename = InternalMemoryFileUtils.getCacheFullPath(context, cacheFilename);
            boolean fileExist = InternalMemoryFileUtils.fileExist(context, cacheFilename);
            if (fileExist) {
                InternalMemoryFileUtils.deleteFile(context, cacheFilename);
            }

            // A null or empty series leaves no file behind and still reports success.
            if (stock.historicalQuotes == null || stock.historicalQuotes.size() == 0) {return true;}

            final String fullFileName = cacheFilename;
            Thread thread = new Thread(() -> {
                writeToCache(fullFileName, stock);
            });
            thread.start();
            result = true;
        }
        catch (Exception ex) {
            Log.e("HistQuoteDownlFromCache","putIntradayQuoteDataInCache:" + ex.toString());
        }
        return result;
    }

}
