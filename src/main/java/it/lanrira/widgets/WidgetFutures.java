/*
 * Drives the futures widget on the home and lock screen, following the same flow as the funds
 * widget but with its own layouts, list id, storage key "myFutures" and request codes. The futures
 * are kept in a static list shared across broadcasts. A QUOTES_UPDATING for futures shows the
 * header spinner, and a QUOTES_UPDATED for futures merges the quotes into the list, re-sorts by
 * gain when that sort is active, and redraws every instance. FUTURE_LIST_CHANGED swaps in a new
 * list, and WIDGET_CONFIG_CHANGED redraws every instance without a timestamp.
 */
package it.lanrira.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import it.lanrira.ActivityMainStocks;
import it.lanrira.AlarmUpdateQuotesReceiver;
import it.lanrira.Alerts;
import it.lanrira.DailyQuoteUpdateServiceData;
import it.lanrira.MyStocksApplication;
import it.lanrira.R;
import it.lanrira.SortsInfo;
import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;

public class WidgetFutures extends AppWidgetProvider {

    /**
     * Static so the list survives between broadcasts, each of which is handled by a new provider
     * object. It stays null until it is loaded from "myFutures" or received in
     * FUTURE_LIST_CHANGED.
     */
    public static ArrayList<Stock> mStocks;
    /**
     * True between the first instance being placed and the last being removed, as set by onEnabled
     * and onDisabled.
     */
    private static boolean mEnabled;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Returns how many futures widgets are placed. A count of zero makes onReceive ignore every
     * custom action.
     */
    private int getWidgetInstanceCount(Context context)
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context,
                WidgetFutures.class));
        return ids.length;
    }

    // refresh icon
    private void setRefreshing(Context context, boolean isRefreshing) {
        // Applies the spinner state to all placed instances. Exceptions are swallowed so a widget
        // manager failure does not break broadcast handling.
        if (context == null)
            return;
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, WidgetFutures.class);

            if (appWidgetManager == null)
                return;

            setRefreshing(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget), isRefreshing);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        mEnabled = false;
    }

    /**
     * On the first placement the futures are loaded from storage, but only when nothing is held in
     * memory yet.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("WidgetFutures", "onEnabled");
        mEnabled = true;
        if (mStocks == null)
        {
            mStocks = new ArrayList<>();
            mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myFutures", false);
        }
        }

    /**
     * Redraws all placed instances, found by the provider's component name.
     */
    private void updateWidgets(Context context, boolean showTimeStamp)
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        ComponentName componentName = new ComponentName(context, WidgetFutures.class);
        int[] widgetIds = manager.getAppWidgetIds(componentName);

        updateWidgets(context, manager, widgetIds, showTimeStamp);
    }

    /**
     * super.onReceive dispatches the standard widget broadcasts to the overrides before the custom
     * actions are checked.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (getWidgetInstanceCount(context) == 0) {
            return;
        }

        // Quote-progress broadcasts are shared by every data type, so only a futures payload shows
        // the spinner.
        if ("it.lanrira.mystocks.QUOTES_UPDATING".equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                DailyQuoteUpdateServiceData bundledData = (DailyQuoteUpdateServiceData) extras.getSerializable("bundleobj");
                if (bundledData != null && bundledData.type == DailyQuoteUpdateServiceData.dataType.futures)
                    setRefreshing(context, true);
            }
        }
        else if ("it.lanrira.mystocks.QUOTES_UPDATED".equals(intent.getAction()))
        {
            ArrayList<Stock> updatedStocks = null;
            boolean isUpdatingAllList = false;
            // The type defaults to funds when there is no payload, so the futures case below is
            // not taken.
            DailyQuoteUpdateServiceData.dataType dataType = DailyQuoteUpdateServiceData.dataType.funds;
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                DailyQuoteUpdateServiceData bundledData = (DailyQuoteUpdateServiceData) extras.getSerializable("bundleobj");
                if (bundledData != null) {
                    dataType = bundledData.type;
                    updatedStocks = bundledData.stocks;
                    isUpdatingAllList = bundledData.updatingAllList;
                }
            }

            // The spinner is cleared for any data type, and before the empty check, so it never
            // stays on.
            setRefreshing(context,false);

            if (updatedStocks == null || updatedStocks.size() == 0) {
                Log.d("WidgetFutures", "quotesUpdated. NULL UPDATED STOCKS");
                return;
            }

            switch (dataType)
            {
                case futures:
                    // With no list in memory, a partial update reloads from storage so tickers can
                    // be matched. A full-list update starts empty and is filled from the payload.
                    if (mStocks == null && !isUpdatingAllList)
                    {
                        Log.d("WidgetFutures", "mStocks ...reloading list");
                        mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myFutures", false);
                    }
                    else if (mStocks == null && isUpdatingAllList)
                    {
                        mStocks = new ArrayList<>();
                    }

                    updateStockQuotes(context, mStocks, updatedStocks, isUpdatingAllList);
                    // we want to update the label too with the last date updated
                    updateWidgets(context, true);
                    break;

                default:
                    break;
            }
        }
        else if ("it.lanrira.mystocks.FUTURE_LIST_CHANGED".equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                // The payload is cast without a check. A null payload keeps the current list and
                // skips the redraw.
                ArrayList<Stock> newStocksList = (ArrayList<Stock>) extras.getSerializable("bundleobj");

                if (newStocksList == null)
                    return;

                mStocks = newStocksList;
                updateWidgets(context, true);
            }
        }
        else if ("it.lanrira.mystocks.WIDGET_CONFIG_CHANGED".equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A valid widget id must be present, but all instances are redrawn and the
                // datetime text is not set.
                int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (id == AppWidgetManager.INVALID_APPWIDGET_ID)
                    return;
            }
            else
                return;

            updateWidgets(context, false);
        }
    }

    /**
     * Runs on placement and on periodic updates. Only the ids given by the system are redrawn,
     * with a timestamp.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        updateWidgets(context, appWidgetManager, appWidgetIds, true);
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

    //refresh icon
    private void setRefreshing(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean isRefreshing){
        // The layout is chosen with the same rules as updateWidgets. The partial update changes
        // only the spinner and refresh icon visibility and keeps everything else from the last
        // full redraw. INVISIBLE keeps the header spacing while refreshing.
        if (context == null || appWidgetManager == null)
            return;

        boolean isDarkThemeWidget = PreferenceUtils.isDarkThemeWidget(context);

        for (int i=0; i<appWidgetIds.length; ++i) {
            RemoteViews rv;

            if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[i]))
                rv =  new RemoteViews(context.getPackageName(), R.layout.widget_futures_lockscreen);
            else if (!isDarkThemeWidget)
                rv =  new RemoteViews(context.getPackageName(), R.layout.widget_futures_light);
            else
                rv =  new RemoteViews(context.getPackageName(), R.layout.widget_futures_dark);

            if (!isRefreshing) {
                rv.setViewVisibility(R.id.widget_header_progress, View.INVISIBLE);
                rv.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);
            }
            else {
                rv.setViewVisibility(R.id.widget_header_progress, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_header_imageViewRefresh, View.INVISIBLE);
            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], rv);
        }
    }

    private void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds, boolean showTimeStamp) {

        // One timestamp string is computed per call and shared by all instances.
        String timeStamp = DateUtils.getMediumFormatDate(context, new Date(), true);

        boolean isDarkThemeWidget = PreferenceUtils.isDarkThemeWidget(context);

        for (int i = 0; i < appWidgetIds.length ; ++i) {
            // set the adapter of the list to the remoteview services
            Intent svcIntent = new Intent(context, WidgetRemoteViewsService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            // Intent equality ignores extras, so the widget id is encoded into the data URI. This
            // keeps a separate list adapter for each instance.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // This action makes WidgetRemoteViewsService build the futures factory.
            svcIntent.setAction("INTENT_WIDGET_GETFACTORY_FUTURES");

            RemoteViews rv = null;

            // Lock-screen placement wins over the dark or light theme preference.
            boolean isWidgetInLockScreen = AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[i]);

            if (isWidgetInLockScreen)
                rv =  new RemoteViews(context.getPackageName(), R.layout.widget_futures_lockscreen);
            else if (!isDarkThemeWidget)
                rv =  new RemoteViews(context.getPackageName(), R.layout.widget_futures_light);
            else
                rv =  new RemoteViews(context.getPackageName(), R.layout.widget_futures_dark);

            rv.setTextViewText(R.id.widget_header_title, context.getResources().getString(R.string.string_futures));
            // A full redraw hides the spinner (GONE) and shows the refresh icon, whatever the
            // previous state.
            rv.setViewVisibility(R.id.widget_header_progress, View.GONE);
            rv.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);

            if (showTimeStamp)
                rv.setTextViewText(R.id.widget_header_datetime, timeStamp);

            rv.setRemoteAdapter( R.id.widget_futures_list, svcIntent );

            // starting activity
            Intent main = new Intent(context, ActivityMainStocks.class);
            // The template is used for taps on futures rows, and SELECT_TAB selects the futures
            // section. The data URI keeps one pending intent per instance under request code 5.
            main.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            main.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            main.putExtra("SELECT_TAB", R.id.nav_futures);
            main.setData(Uri.parse(main.toUri(Intent.URI_INTENT_SCHEME)));

            // With FLAG_UPDATE_CURRENT, extras on an existing match are replaced. Mutability lets
            // the rows' fill-in intents be merged into the template.
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingFlags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent launchIntent = PendingIntent.getActivity(context, 5, main, pendingFlags);

            // Pending intent template
            rv.setPendingIntentTemplate(R.id.widget_futures_list, launchIntent );

            // Sets the button to open settings
            Intent configIntent = new Intent(context, ActivitySettingsWidget.class);
            configIntent.setAction(ActivitySettingsWidget.ACTION_WIDGET_CONFIGURE);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // This intent has no data URI. The widget id is used as the request code instead,
            // which keeps one settings pending intent per instance.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetIds[i], configIntent,
                    pendingFlags);
            rv.setOnClickPendingIntent(R.id.widget_header_imageView1, configPendingIntent);

            // Loads the futures lazily when nothing has filled the list yet.
            if (mStocks == null)
                mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myFutures", false);

            // The refresh button gets a click action only when at least one future is listed.
            if (mStocks != null) {
                if (mStocks.size() > 0) {
                    Intent refreshIntent = new Intent(context, AlarmUpdateQuotesReceiver.class);
                    refreshIntent.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");
                    // Requests a futures-only sync with skipSyncTimeCheck set to true. All
                    // instances share the one broadcast pending intent with request code 55.
                    PreferenceUtils.DataToSyncWrapper dataToSyncWrapper = new PreferenceUtils.DataToSyncWrapper();

                    dataToSyncWrapper.updateFutures = true;
                    Bundle b = new Bundle();
                    b.putSerializable("bundleobjDataToSync", dataToSyncWrapper);
                    b.putBoolean("skipSyncTimeCheck", true);
                    refreshIntent.putExtras(b);

                    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 55, refreshIntent,
                            pendingFlags);
                    rv.setOnClickPendingIntent(R.id.widget_header_imageViewRefresh, refreshPendingIntent);
                }
            }

            // Force the widget to reload the list adapter
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_futures_list);
            // The list is told its data changed, and then the full view tree for this instance is
            // replaced.
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);

        }
    }

    /**
     * When isUpdatingAllList is set, the list contents become the updated entries. Otherwise each
     * update is applied with updateActualQuote to the first entry whose full ticker matches,
     * ignoring case, and unmatched updates are dropped. For example, list [AAA.X] plus update
     * [aaa.x, BBB.Y] changes AAA.X only. A null or empty update, or a null list, leaves the list
     * as it was.
     */
    private void updateStockQuotes(Context context, ArrayList<Stock> stocksList, ArrayList<Stock> updatedStocks, boolean isUpdatingAllList) {
        if (updatedStocks == null || updatedStocks.size() == 0)
            return;

        if (stocksList == null)
            return;

        if (isUpdatingAllList) {
            stocksList.clear();
            for (Stock updS: updatedStocks)
                stocksList.add(updS);
        }
        else {
            for (Stock updS : updatedStocks) {
                // The lock is taken on the shared list for each updated entry. Code that
                // synchronizes on the same list then never sees a half-finished scan.
                synchronized (stocksList) {
                    for (Stock stock : stocksList) {
                        if (stock.getFullTicker().compareToIgnoreCase(updS.getFullTicker()) == 0) {
                            stock.updateActualQuote(updS);
                            break;
                        }
                    }
                }
            }
        }
        // The list is re-sorted only when the futures sort type is gain, in the stored direction.
        // Failures, such as an application context of another class, are swallowed so the widget
        // redraw still happens.
        try {
            MyStocksApplication myApp = (MyStocksApplication)context.getApplicationContext();
            if (myApp != null) {
                SortsInfo sortsInfo = myApp.getSortsInfo();
                if (sortsInfo != null) {
                    SortsInfo.SortInfo futuresSortInfo = sortsInfo.futuresSortInfo;
                    if (futuresSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        Stock.sortByGain(stocksList, futuresSortInfo.isCurrentSortReverseOrder());
                    }
                }
            }
        }
        catch (Exception e) {

        }
    }
}
