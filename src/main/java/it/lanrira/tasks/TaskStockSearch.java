package it.lanrira.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.legacy.BorsaItalianaSearcher;
import androidx.legacy.FmpStockSearcher;
import androidx.legacy.FundSearchScraper;
import androidx.legacy.QuotesUpdateListener;
import androidx.legacy.StockSearchFilter;
import androidx.legacy.YahooStockSearcher;

import it.lanrira.R;
import it.lanrira.Stock;
import it.lanrira.utils.ConnectivityUtils;

import java.util.ArrayList;

/**
 * Searches online for stocks matching the filter text. Matches are added to the list passed to
 * execute, or to a new list if that argument is null.
 */
public class TaskStockSearch extends AsyncTask<ArrayList<Stock>, Integer, Boolean>
{
    // define all type of search available
    public enum StockSearchType { Full, Market, Stock, Fund, Currency, ETF, Future, BTP }

    private Activity activity;
    private ProgressDialog dialog;
    /**
     * This is the same list object the caller passed to execute (when non-null), so results are
     * visible to the caller in place.
     */
    private ArrayList<Stock> quotes = null;
    private String filter;
    private StockSearchType stockSearchType;

    public TaskStockSearch(Activity activity, ProgressDialog dialog, String filter, StockSearchType stockSearchType)
    {
        this.activity = activity;
        this.filter = filter;
        this.dialog = dialog;
        this.stockSearchType = stockSearchType;
    }

    /**
     * Matches ignoring case and ignoring any suffix after the last dot of the listed ticker. For
     * example, "ABC.MI" matches "abc". A leading dot at position 0 is kept. Every listed stock
     * must have a non-null ticker.
     */
    private boolean containsFundTicker(ArrayList<Stock> items, String ticker)
    {
        // control if a fund ticker is already present in the list found
        String itemTicker;
        for (Stock stock : items)
        {
            // remove the suffix after the last dot from the ticker
            itemTicker = stock.ticker;
            int quotePosition = itemTicker.lastIndexOf(".");
            if (quotePosition > 0)
                itemTicker = itemTicker.substring(0, quotePosition);

            // check if it contains the fund ticker
            if (itemTicker.equalsIgnoreCase(ticker))
                return true;
        }

        // defualt return
        return false;
    }

    /**
     * Whole-ticker match ignoring case. Every listed stock must have a non-null ticker.
     */
    private boolean containsTicker(ArrayList<Stock> items, String ticker)
    {
        // control if a ticker is already present in the list found
        for (Stock stock : items)
            if (stock.ticker.equalsIgnoreCase(ticker))
                return true;

        // defualt return
        return false;
    }

    private boolean downloadFromYahoo(ArrayList<Stock> quotes, String symbol, StockSearchType type)
    {
        StockSearchFilter yps = new YahooStockSearcher();
        return yps.matches(quotes, symbol, type);
    }

    /**
     * The connectivity check uses the activity, so a null activity makes this return false without
     * searching.
     */
    public boolean getTickerNames(ArrayList<Stock> quotes, String symbol, StockSearchType stockSearchType) // search online if a stock exist with a ticker name
    {
        // initialize the result
        boolean result = false;

        try
        {
            // if network is not available return false
            if (!ConnectivityUtils.isNetworkAvailable(activity))
                return false;

            // if string is null or empty
            if (symbol == null || symbol.isEmpty())
                return false;

            // BTP searches use their own searcher only
            if (stockSearchType == StockSearchType.BTP)
            {
                // BTP searches return here and never reach the other searchers.
                BorsaItalianaSearcher bis = new BorsaItalianaSearcher();
                return bis.matches(quotes, symbol, stockSearchType);
            }
            // every other type starts from the first searcher
            else
            {
                // first try the first searcher
                result = downloadFromYahoo(quotes, symbol, stockSearchType);

                // then try the second searcher if nothing was found (not for funds)
                if (stockSearchType != StockSearchType.Fund && (!result || (quotes == null || quotes.size() == 0)))
                {
                    // The second searcher runs when the first reported failure or left the list
                    // empty. Fund searches never use it.
                    FmpStockSearcher fmp = new FmpStockSearcher();
                    result = fmp.matches(quotes, symbol,  stockSearchType);
                }

                // funds are always searched also with the dedicated fund searcher
                if (stockSearchType == StockSearchType.Fund)
                {
                    StockSearchFilter fundFetcher = new FundSearchScraper();

                    // Fund matches go into a separate list first, so entries whose base ticker is
                    // already listed are dropped before being added.
                    ArrayList<Stock> items = new ArrayList<>();
                    boolean fundRes = fundFetcher.matches(items, symbol, stockSearchType);

                    // mark success if the fund search succeeded
                    if (fundRes)
                        result = true;

                    // if result of fund search is successfull
                    if (fundRes && items.size() > 0)
                    {
                        // if quotes is null initialize with an empty list
                        if (quotes == null)
                            quotes = new ArrayList<>();

                        // add result to the original passed result
                        for (Stock fund : items)
                            if (!containsFundTicker(quotes, fund.ticker))
                                quotes.add(fund);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // return the result
        return result;
    }

    @Override
    public void onPreExecute()
    {
        if (dialog == null)
            return;

        // A non-null dialog requires a non-null activity here, because the message comes from its
        // resources.
        String text = activity.getResources().getString(R.string.string_searching);
        text += "...";
        dialog.setMessage(text);
        dialog.show();
    }

    @Override
    public Boolean doInBackground(ArrayList<Stock>... stocks)
    {
        // A null argument is replaced by a new list. That list is reachable only through this
        // field.
        quotes = stocks[0];
        if (quotes == null)
            quotes = new ArrayList<Stock>();

        return getTickerNames(quotes, filter, stockSearchType);
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        // close progress dialog if it appeared
        try
        {
            // Any exception from dismissing is ignored, so the listener is still notified.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
        catch (Exception ex)
        {
        }

        final boolean res = result;

        // if activity is not finishing and context is QuoteUpdateListener inform back to the listener
        //     that the quotes were updated
        if (activity != null && !activity.isFinishing() && activity instanceof QuotesUpdateListener)
        {
            activity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           ((QuotesUpdateListener)activity).onQuotesUpdated(res);
                                       }
                                   }
            );
        }
    }
}
