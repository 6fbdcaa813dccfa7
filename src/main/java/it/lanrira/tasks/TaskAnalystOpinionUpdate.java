/*
 * Refreshes analyst opinions for a list of stocks on a background thread. For each stock it first
 * reads a serialized cache file and keeps it when it is non-empty and under three days old;
 * otherwise it downloads fresh opinions, stores them on the stock and rewrites the cache. An
 * optional progress dialog is shown before the work and dismissed after it, and an activity
 * implementing QuotesUpdateListener receives the result.
 */
package it.lanrira.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.legacy.OpinionLoader;
import androidx.legacy.QuotesUpdateListener;

import it.lanrira.AnalystOpinions;
import it.lanrira.Stock;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.InternalMemoryFileUtils;

import java.util.ArrayList;
import java.util.Date;

public class TaskAnalystOpinionUpdate extends AsyncTask<ArrayList<Stock>, Integer, Boolean>{
    private Activity activity = null;
    private Context context = null;
    private ProgressDialog dialog = null;

    public TaskAnalystOpinionUpdate(Context context) {
        this.context = context;
    }

    public TaskAnalystOpinionUpdate(Activity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.context = activity;
    }

    /**
     * Returns true only when the cache file exists and deserializes to a non-null object, in which
     * case the stock's opinions are replaced by the cached ones.
     */
    private boolean getRecommendationDataFromCache(Stock stock) {
        boolean ret = false;
        String filename = stock.getSerializationFileNameForAnalistOpinion();
        String fullpath = InternalMemoryFileUtils.getCacheFullPath(context, filename);
        if(context != null && InternalMemoryFileUtils.fileExist(context, fullpath)){

            AnalystOpinions opinions = (AnalystOpinions) InternalMemoryFileUtils.deserialize(context, fullpath);
            if(opinions != null){
                ret = true;
                stock.analystOpinions = opinions;
            }
        }
        return ret;
    }

    public boolean getRecommendationData(Stock stock) {

        boolean ret = false;
        Date now = new Date();
        try {
            // A cache hit sets ret to true, so a stale cache still counts as success if the
            // download below fails.
            if (getRecommendationDataFromCache(stock)) {

                ret = true;

                // cached opinions younger than 3 days are used as they are
                try {
                    if (!stock.analystOpinions.isEmpty() &&
                            DateUtils.getDaysBetween(stock.analystOpinions.lastUpdate, now)< 3) {

                        return ret;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return ret;
                }
            }


            // Connectivity is only checked when built with an activity; offline, the result is
            // false even if stale cached data was loaded.
            if (activity != null){
                if (!ConnectivityUtils.isNetworkAvailable(activity)) {
                    Thread.sleep(200);
                    return false;
                }
            }
            AnalystOpinions instantQuotes = new AnalystOpinions();
            boolean loaded = new OpinionLoader().loadOpinions(stock.getYahooFullTicker(), instantQuotes);
            if(!loaded) {

                // Stock keeps any stale cached opinions; ret is true only if the cache was read.
                return ret;
            }
            ret = true;
            stock.analystOpinions = instantQuotes;

            // Both stamps get the same time, so a later call is served from cache: updated on day
            // 0, a call on day 2 gives 2 < 3 and skips the download.
            stock.analystOpinions.lastUpdate = now;
            stock.lastAnalystOpinionUpdate = now;
            if(loaded && context != null){
                String filename = stock.getSerializationFileNameForAnalistOpinion();
                String fullpath = InternalMemoryFileUtils.getCacheFullPath(context, filename);
                InternalMemoryFileUtils.safeSerialize(context, fullpath, instantQuotes);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onPreExecute() {
        if(dialog == null) return;
        dialog.setMessage("Downloading...");
        dialog.show();
    }

    @Override
    public Boolean doInBackground(ArrayList<Stock>... params) {
        Boolean success = false;

        ArrayList<Stock> stocks = params[0];

        // A null or empty list reports failure without touching any stock.
        if(stocks == null || stocks.size() == 0) return success;
        success = true;
        for(Stock stock: stocks){
            if(stock == null) continue;
            boolean singleQuotesSuccess =  getRecommendationData(stock);
            // With several stocks success stays true whatever each update returns; only a
            // one-stock list reports its own outcome.
            if(stocks.size() == 1)
                success = singleQuotesSuccess;

        }

        return success;
    }

    @Override
    public void onPostExecute(final Boolean updated) {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        final boolean res = updated;
        // No callback when there is no activity or it is finishing.
        if(activity == null || activity.isFinishing()) return;
        if(activity instanceof QuotesUpdateListener){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ((QuotesUpdateListener)activity).onQuotesUpdated(res);
                }
            });
        }
    }
}
