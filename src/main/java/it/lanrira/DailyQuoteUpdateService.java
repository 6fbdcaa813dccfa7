/*
 * Runs stock-quote refreshes in the background for a collection of per-category update requests,
 * either from an intent handled on the IntentService worker thread or from a direct DoUpdate call.
 * For each request it announces the start, fetches quotes synchronously through
 * TaskDailyQuotesUpdates, can raise alert notifications, and broadcasts the result to in-app
 * listeners and to every home-screen widget. When a wear request or the sync preference asks for
 * it, it also streams each updated stock to a wear device. mDataUpdating and mTaskUpdate hold the
 * request in progress so that stopService and onDestroy can cancel it and send the matching
 * "stopped" broadcast.
 */
package it.lanrira;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import it.lanrira.tasks.TaskDailyQuotesUpdates;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.PreferenceUtils;
import it.lanrira.wear.WearMessageSender;
import it.lanrira.widgets.WidgetBtps;
import it.lanrira.widgets.WidgetCurrencies;
import it.lanrira.widgets.WidgetEtfs;
import it.lanrira.widgets.WidgetFunds;
import it.lanrira.widgets.WidgetFutures;
import it.lanrira.widgets.WidgetMarkets;
import it.lanrira.widgets.WidgetPortfolio;
import it.lanrira.widgets.WidgetStocks;

public class DailyQuoteUpdateService extends IntentService {
    private NotificationStockBuilder mStockNotificationBuilder;
    private WearMessageSender mWearMessageSender;
    private TaskDailyQuotesUpdates mTaskUpdate;
    /**
     * Request currently being fetched, or null between requests and when offline; stopService
     * reads it to send a final "updating=false" broadcast.
     */
    DailyQuoteUpdateServiceData mDataUpdating = null;

    public final static String INTENT_QUOTES_UPDATE_ALARM = "it.lanrira.mystocks.QUOTES_UPDATE_ALARM";
    public final static String INTENT_QUOTES_UPDATING = "it.lanrira.mystocks.QUOTES_UPDATING";
    public final static String INTENT_QUOTES_UPDATED = "it.lanrira.mystocks.QUOTES_UPDATED";
    public final static String INTENT_QUOTES_UPDATED_ALL = "it.lanrira.mystocks.INTENT_QUOTES_UPDATED_ALL";

    public DailyQuoteUpdateService() {
        super("DailyQuoteUpdateService");
    }

    /**
     * Sends INTENT_QUOTES_UPDATING with a slim copy of the request that carries only its type and
     * updatingAllList, so the stock list is not serialized; the "updating" extra is true at start
     * and false at end.
     */
    private void broadCastQuotesUpdating(Context context, DailyQuoteUpdateServiceData dataDailyQuotesUpdateService, boolean bStart) {
        if (dataDailyQuotesUpdateService == null) return;
        try {
            // Inform listeners that an update has started or stopped
            Intent intentUpdating = new Intent(INTENT_QUOTES_UPDATING);
            // explicit target package			
            intentUpdating.setPackage("it.lanrira");
            // Build an object to send and copy the updatingList
            DailyQuoteUpdateServiceData objUpdating = new DailyQuoteUpdateServiceData(dataDailyQuotesUpdateService.type, null, false, false, null, false);
            objUpdating.updatingAllList = dataDailyQuotesUpdateService.updatingAllList;
            Bundle extras = new Bundle();
            extras.putSerializable("bundleobj", objUpdating);
            intentUpdating.putExtras(extras);
            intentUpdating.putExtra("updating", bStart);
            context.sendBroadcast(intentUpdating);
            // The general broadcast has to go out before this call, because broadcastToWidgets
            // rewrites the same intent's target class.
            broadcastToWidgets(context, intentUpdating);
        } catch (Exception e) {
            Log.e("DailyQuoteUpdateService", "Error broadcasting updating:" + e.toString());
        }
    }

    /**
     * Reuses one intent and retargets it with setClass for each widget provider before each send,
     * so every widget receives an explicit broadcast; below Android N nothing is sent.
     */
    private void broadcastToWidgets(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
            // explicit target package			
            intent.setPackage("it.lanrira");
            intent.setClass(context, WidgetBtps.class);
            context.sendBroadcast(intent);
            intent.setClass(context, WidgetCurrencies.class);
            context.sendBroadcast(intent);
            intent.setClass(context, WidgetEtfs.class);
            context.sendBroadcast(intent);
            intent.setClass(context, WidgetFunds.class);
            context.sendBroadcast(intent);
            intent.setClass(context, WidgetFutures.class);
            context.sendBroadcast(intent);
            intent.setClass(context, WidgetMarkets.class);
            context.sendBroadcast(intent);
            intent.setClass(context, WidgetStocks.class);
            context.sendBroadcast(intent);
            intent.setClass(context, WidgetPortfolio.class);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("DailyQuoteUpdateService", "Error broadcasting widget intent:" + e.toString());
        }
    }

    /**
     * Scans every running service reported by ActivityManager and matches on this class's fully
     * qualified name.
     */
    public static boolean isMyServiceRunning(Context context) {
        // check if the current service is already running
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DailyQuoteUpdateService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Processes the requests in order; connectivity is checked once up front, and each request's
     * exceptions are logged without stopping the rest of the loop.
     */
    private void update(Context context, DailyQuoteUpdateServiceDataCollection dataCollection, boolean requestUpdateFromAndroidWear) {
        if (dataCollection == null || dataCollection.isEmpty()) return;
        // check for a valid internet connection
        boolean internetAvailable = ConnectivityUtils.isNetworkAvailable(context);
        synchronized (dataCollection) {
            for (DailyQuoteUpdateServiceData data : dataCollection) {
                if (data == null) continue;
                if (data.stocks == null) continue;
                try {
                    if (!internetAvailable) {
                        mDataUpdating = null;
                        // Offline, each request still gets a "stopped" broadcast so listeners
                        // waiting on it are released.
                        broadCastQuotesUpdating(context, data, false);
                    } else {
                        mDataUpdating = data;
                        update(context, data, requestUpdateFromAndroidWear);
                    }
                } catch (Exception e) {
                    Log.e("DailyQuoteUpdateService", e.toString());
                }
            }
        }
        // Sent once after the whole collection, even when every request was skipped, and only to
        // the portfolio widget.
        mDataUpdating = null;
        // send a finished broadcast to the portfolio widget
        Intent intent = new Intent(INTENT_QUOTES_UPDATED_ALL);
        intent.setPackage("it.lanrira");
        intent.setClass(context, WidgetPortfolio.class);
        try {
            context.sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Polls every 500 ms for up to timeoutSecond*2 checks; for example, 5 seconds gives 10 checks,
     * about 5 s in all. Returns true once the service is seen stopped, and false after the last
     * check if it is still running.
     */
    public static boolean waitForServiceTermination(Context context, int timeoutSecond) {
        // wait the service to terminate
        int timeOut = timeoutSecond * 2;
        int timeCounter = 0;
        boolean stoppedFirstTime = false;
        boolean targetReached = false;
        while (! targetReached && ++timeCounter <= timeOut)  {
            try {
                targetReached = !DailyQuoteUpdateService.isMyServiceRunning(context);
                if (targetReached)
                    stoppedFirstTime = true;
                else {
                    Thread.sleep(500);
                }
            } catch (Exception ignored) {
            }
            // if we reach the timeout, stop waiting
            if (timeCounter > timeOut) {
                targetReached = true;
            }
        }
        if (! stoppedFirstTime) Log.i("DailyQuoteUpdateService", "service already running");
        return stoppedFirstTime;
    }

    /**
     * Entry point for callers that run the update outside the service lifecycle; it prepares the
     * notification builder and, if wear sync is enabled, the wear sender, which onCreate would
     * otherwise set up and which update relies on.
     */
    public void DoUpdate(Context context, DailyQuoteUpdateServiceDataCollection data, boolean requestUpdateFromAndroidWear)
    {
        mStockNotificationBuilder = new NotificationStockBuilder();
        try {
            boolean androidWearEnabled = PreferenceUtils.getIsAndroidWearDataSyncEnabled(context);
            if (androidWearEnabled) mWearMessageSender = new WearMessageSender(context);
        }
        catch (Exception ignored) {
        }
        update(context, data, requestUpdateFromAndroidWear);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mStockNotificationBuilder = new NotificationStockBuilder();
        try {
            boolean androidWearEnabled = PreferenceUtils.getIsAndroidWearDataSyncEnabled(this);
            if (androidWearEnabled) mWearMessageSender = new WearMessageSender(this);
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        if (mTaskUpdate != null) mTaskUpdate.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.d("DailyQuoteUpdateService", "onHandleIntent");
        boolean requestUpdateFromAndroidWear = false;
        DailyQuoteUpdateServiceDataCollection data = null;
        try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    DailyQuoteUpdateServiceDataCollection obj = (DailyQuoteUpdateServiceDataCollection)extras.getSerializable("bundleobj");
                    if (obj != null) data = (DailyQuoteUpdateServiceDataCollection)obj;
                    requestUpdateFromAndroidWear = extras.getBoolean("requestUpdateFromAndroidWear", false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // update
        if (data != null && !data.isEmpty()) update(this, data, requestUpdateFromAndroidWear);
    }

    @Override
    public boolean stopService(Intent name) {
        Log.d("DailyQuoteUpdateService", "stopService");
        try {
            if (mTaskUpdate != null) mTaskUpdate.cancel(true);
            // Broadcast that the quotes update has finished
            if (mDataUpdating != null)
                broadCastQuotesUpdating(this, mDataUpdating, false);
        }
        catch (Exception e) {
            Log.e("DailyQuoteUpdateService", "stopService: "+e.toString());
        }
        return super.stopService(name);
    }

    /**
     * Handles one request synchronously; it needs a stock list and at least one of
     * updateDailyQuote or updateIntraday, otherwise no broadcast is sent at all.
     */
    private void update(Context context, DailyQuoteUpdateServiceData data, boolean requestUpdateFromAndroidWear) {
        if (data == null) return;
        if (data.stocks == null) return;
        if (!data.updateDailyQuote && !data.updateIntraday) return;

        // Broadcast that the updating has started
        broadCastQuotesUpdating(context, data, true);

        boolean result = false;
        try {
            mTaskUpdate = new TaskDailyQuotesUpdates(context, null, data.type, data.updateDailyQuote, data.updateIntraday);
            result = mTaskUpdate.getQuotesData(data.stocks, data.type, data.updateDailyQuote, data.updateIntraday);
        } catch (Exception e) {
            Log.e("DailyQuoteUpdateService", e.toString());
        }
        // The outcome is written into the request itself, so the INTENT_QUOTES_UPDATED payload
        // below carries it.
        data.result = result;

        // Alerts are evaluated only after a successful fetch, so stale quotes never trigger
        // notifications.
        if (data.sendNotification && result) {
            mStockNotificationBuilder.broadcastNotifications(context, data.stocks, data.alerts);
        }

        // Broadcast that the quotes update has finished
        Intent intent = new Intent(INTENT_QUOTES_UPDATED);
        intent.setPackage("it.lanrira");
        Bundle extras = new Bundle();
        extras.putSerializable("bundleobj", data);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
        broadcastToWidgets(context, intent);

        // A wear-initiated request creates the sender on demand even when the sync preference was
        // off at startup.
        if (requestUpdateFromAndroidWear && mWearMessageSender == null) {
            try {
                mWearMessageSender = new WearMessageSender(context);
            }
            catch (Exception ignored) {
            }
        }

        // Wear receives data when the wear device asked for it, or when a whole list was refreshed
        // and sync is enabled.
        if (mWearMessageSender != null &&
                (requestUpdateFromAndroidWear ||
                (data.updatingAllList && PreferenceUtils.getIsAndroidWearDataSyncEnabled(context)))) {
            try {
                if (data.updatingAllList)
                    mWearMessageSender.sendMessageStartUpdateList(data.type);
                int index = 0;
                // read the value for full name and changePerc
                boolean fullNameDisplay = PreferenceUtils.getIsAndroidWearShowFullNameEnabled(this);
                boolean changePercDisplay = PreferenceUtils.getIsAndroidWearShowChangePercEnabled(context);
                for (Stock stock : data.stocks) {
                    if (stock == null) continue;
                    if (stock.dailyQuote == null) continue;
                    int i = stock.index;
                    // Stocks without their own index take their position among the stocks already
                    // sent; for example, with A(index -1), B(no quote) and C(index -1), A gets 0,
                    // B is skipped and C gets 1.
                    if (i < 0) i = index;
                    String message = stock.getMessageForWear(i, fullNameDisplay, changePercDisplay);
                    mWearMessageSender.sendMessageUpdatedStock(data.type, message);
                    index++;
                }
                mWearMessageSender.sendMessageEndUpdateList(data.type);
            }
            catch (Exception e) {
                Log.e("DailyQuoteUpdateService", "Error broadcasting to wear:" + e.toString());
            }
        }
    }
}
