package it.lanrira.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import androidx.legacy.FeedsUpdateListener;
import androidx.legacy.StockNewsFetcher;
import androidx.legacy.YahooFeedLoader;

import it.lanrira.FeedCollection;
import it.lanrira.FeedEntry;
import it.lanrira.utils.ConnectivityUtils;

/**
 * Refreshes one FeedCollection in the background. It shows the optional progress dialog and
 * reports the outcome to the activity if it implements FeedsUpdateListener.
 */
public class TaskFeedsUpdate extends AsyncTask<FeedCollection, Void, Boolean>
{
    private Activity activity;
    private ProgressDialog dialog;

    public TaskFeedsUpdate(Activity callerActivity, ProgressDialog progressDialog)
    {
        activity = callerActivity;
        dialog = progressDialog;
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
    public Boolean doInBackground(FeedCollection... collections)
    {
        // initialize the result
        boolean result = false;

        try
        {
            // if there are no input collection return
            FeedCollection collection = collections[0];
            // Only the first collection passed to execute is used. If execute gets no arguments,
            // the index throws, the catch below logs it, and the task returns false.
            if (collection == null)
                return false;

            // check if network is available to download the news
            if (activity != null && !ConnectivityUtils.isNetworkAvailable(activity))
            {
                Thread.sleep(200);
                return false;
            }

            // if there is a stock ticker associated
            if (collection.yahooTicker != null && !collection.yahooTicker.isEmpty())
            {
                // load news for this stock from the first source
                YahooFeedLoader yahooDownloader = new YahooFeedLoader();
                result = yahooDownloader.loadFeed(collection);

                // load news for this stock from the second source (success if either source loads)
                StockNewsFetcher loader = new StockNewsFetcher();
                result = loader.loadNews(collection) || result;
            }

            // if collection is empty add an entry with no news
            if (collection.size() == 0)
            {
                // The placeholder entry makes an empty download count as success, so the listener
                // receives true even when no source returned any news.
                collection.add(new FeedEntry("No news found", null, null, null));
                result = true;
            }
            else
                collection.sort();
        }
        catch (Exception ex)
        {
            Log.e("TaskFeedsUpdate", "Feed update failed", ex);
            result = false;
        }

        // return the result
        return result;
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // doInBackground never returns null, so this unboxing does not throw.
        final boolean res = result;

        // if the activity is still alive and listens for feed updates, notify it
        if (activity != null && !activity.isFinishing() && activity instanceof FeedsUpdateListener)
        {
            // onPostExecute already runs on the UI thread, so runOnUiThread calls the listener
            // immediately rather than posting it.
            activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run()
                                       {
                                           ((FeedsUpdateListener)activity).onFeedsUpdated(res);
                                       }
                                   }
            );
        }
    }
}
