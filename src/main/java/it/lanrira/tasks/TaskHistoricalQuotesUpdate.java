package it.lanrira.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.legacy.FmpQuoteDownloader;
import androidx.legacy.QuotesUpdateListener;
import androidx.legacy.YahooQuoteDownloader;

import it.lanrira.QuoteCollection;
import it.lanrira.Stock;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fills empty historical quote collections for a list of stocks by trying two downloaders in
 * order. The progress dialog is optional.
 */
public class TaskHistoricalQuotesUpdate extends AsyncTask<ArrayList<Stock>, Integer, Boolean>
{
    private Activity activity;
    private ProgressDialog dialog;
    private Context context; // context passed to the downloaders

    public TaskHistoricalQuotesUpdate(Activity mainActivity, ProgressDialog progressDialog)
    {
        activity = mainActivity;
        dialog = progressDialog;
        context = mainActivity;
    }

    /**
     * Without an activity there is no dialog and no listener, and getQuotesData skips its
     * connectivity check.
     */
    public TaskHistoricalQuotesUpdate(Context context)
    {
        activity = null;
        this.context = context;
    }

    /**
     * Covers about ten years up to yesterday. If yesterday falls in year Y, the range starts on 1
     * January of Y-10. lastHistoricalQuotesUpdate is set only after a successful download, so a
     * failed stock keeps its previous value.
     */
    public boolean getQuotesData(Stock s)
    {
        // initialize dates
        Date to = DateUtils.addDays(new Date(), -1); // set end date as yesterday
        Date from = DateUtils.setDays(DateUtils.addYears(to, -1 * 10), 1); // set start date 10 years back, first day of the month
        from = DateUtils.setMonths(from, 0); // set January

        // initialize the result
        boolean result = false;

        try
        {
            // check if network is available to download historical quotes
            if (activity != null && !ConnectivityUtils.isNetworkAvailable(activity))
            {
                Thread.sleep(20);
                return false;
            }

            // try to download data from the first source if it was not canceled
            if (!isCancelled())
            {
                // Cancelling between the two downloads stops the second one, and the method then
                // returns whatever the first one reported.
                YahooQuoteDownloader yahooDownload = new YahooQuoteDownloader(context);
                result = yahooDownload.updateHistoricalQuotes(s, from, to);
            }

            // try to download data from the second source if it was not canceled and the first download failed
            if (!isCancelled() && !result)
            {
                FmpQuoteDownloader tdDownload = new FmpQuoteDownloader(context);
                result = tdDownload.updateHistoricalQuotes(s, from, to);
            }

            // if result of download was sucessfull update DATE OF LAST UPDATE
            if (result)
                s.lastHistoricalQuotesUpdate = new Date();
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

        dialog.setMessage("Downloading...");
        dialog.show();
    }

    @Override
    public Boolean doInBackground(ArrayList<Stock>... stocks)
    {
        // if there is nothing to download
        ArrayList<Stock> toUpdate = stocks[0];
        // At least one argument must be passed to execute, because stocks[0] is read outside any
        // try block.
        if (toUpdate == null || toUpdate.size() == 0)
            return false;

        // else download data about each stock
        boolean res = true;
        // Stocks that already have quotes are not downloaded again. With several stocks the task
        // always returns true; only a one-stock list returns that stock's own result.
        for (Stock stock : toUpdate)
        {
            // Null entries are skipped and do not affect the result.
            if (stock == null)
                continue;

            // fill historical quotes data if collection is empty
            if (stock.historicalQuotes == null)
                stock.historicalQuotes = new QuoteCollection();

            // fill history only if it is empty
            boolean tmp = (stock.historicalQuotes.size() == 0) ? getQuotesData(stock) : true;

            // set res if single stock
            if (toUpdate.size() == 1)
                res = tmp;
        }

        // return the result
        return res;
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        // close progress dialog if it appeared
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        final boolean res = result;

        // if the activity listens for quote updates, notify it
        if (activity != null && activity instanceof QuotesUpdateListener)
            activity.runOnUiThread(() -> {
                ((QuotesUpdateListener) activity).onQuotesUpdated(res);
            });
    }
}
