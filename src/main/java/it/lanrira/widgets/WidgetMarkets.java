/*
 * Drives the home-screen and lock-screen markets widget, keeping one static list of market stocks
 * that every instance shares. The list is loaded lazily from the stored "myMarkets" list, merged
 * with quote broadcasts or replaced by list-change broadcasts, and each change ends in
 * updateWidgets. updateWidgets rebuilds each widget's header, its click intents and its list
 * adapter, which is served by WidgetRemoteViewsService under the markets action. setRefreshing
 * only flips the header between the spinner and the refresh icon while quotes are being fetched.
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

public class WidgetMarkets extends AppWidgetProvider {


    /**
     * Shared by all widget instances and by every broadcast handled here, and can be null until
     * the first lazy load; updateWidgets reloads it when still null.
     */
    public static ArrayList<Stock> mStocks; //local instance of stock list
    /**
     * Set in onEnabled and cleared in onDisabled, which the framework calls when the first
     * instance appears and after the last one is removed.
     */
    private static boolean mEnabled; //true while at least one widget is enabled

    /**
     * Counts the placed instances of this provider, so zero means the custom broadcasts below have
     * nothing to redraw.
     */
    private int getWidgetInstanceCount(Context context) {
        ComponentName widgetName = new ComponentName(context, WidgetMarkets.class);
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        return am.getAppWidgetIds(widgetName).length;
    }

    /**
     * Looks up every instance id and delegates to the four-argument overload; any exception is
     * swallowed, so a failed spinner toggle never interrupts quote handling.
     */
    private void setRefreshing(Context context, boolean refreshing) {
        if( context == null)
            return;

        try {
            AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetMarkets.class.getName());

            if(appWidgetManager != null) {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds( thisAppWidget);
                setRefreshing(context, appWidgetManager, appWidgetIds, refreshing);
            }
        }
        catch (Exception ex){}
    }

    /**
     * Merges updatedStocks into existingStocks, then re-sorts by gain when the markets sort is set
     * to gain. A full-list update clears and refills in the order received; otherwise each updated
     * stock only refreshes the first existing stock with the same full ticker, ignoring case.
     * Stocks with no match are dropped, so partial updates never grow the list. Null or empty
     * updates, or a null target, leave everything unchanged.
     */
    private void updateStockQuotes(Context context, ArrayList<Stock> existingStocks, ArrayList<Stock> updatedStocks, boolean updatingAllList) {
        if(updatedStocks == null || updatedStocks.size() == 0 || existingStocks == null)
            return;

        if( updatingAllList) {
            //replace list with updated stocks
            existingStocks.clear();
            for( Stock us : updatedStocks) { existingStocks.add(us);}
        }
        else {
            //update quotas of existing stocks
            for (Stock ustock : updatedStocks) { //loop across updated list
                // The lock is taken once per updated stock, not once for the whole merge.
                synchronized (existingStocks) {
                    for (Stock sw : existingStocks) {
                        //find corresponding stock to update
                        if (sw.getFullTicker().compareToIgnoreCase(ustock.getFullTicker()) == 0) {
                            sw.updateActualQuote(ustock);
                            break;
                        }
                    }
                }
            }
        }

        //sort by gain
        try {
            // Sorting needs the application's sort settings; a failed cast or a missing setting
            // skips the sort, and the exception is swallowed.
            MyStocksApplication myApp = (MyStocksApplication) context.getApplicationContext();
            if( myApp != null) {
                SortsInfo sortsInfo = myApp.getSortsInfo();
                if( sortsInfo != null) {
                    SortsInfo.SortInfo sort = sortsInfo.marketsSortInfo; //c'è un sort diverso per ogni asset
                    if( sort.currentSortType == SortsInfo.sortType.gain) {
                        Stock.sortByGain(existingStocks, sort.isCurrentSortReverseOrder());
                    }
                }
            }
        }
        catch (Exception ex){}
    }

    //method to update only already existing data (no quotes updating occurring)
    private void updateWidgets(Context context, boolean force){
        // The boolean is passed on as updateDatetime, so false keeps the header's previous date
        // text.
        AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetMarkets.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds( thisAppWidget);
        updateWidgets( context, appWidgetManager, appWidgetIds, force);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        mEnabled = false;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("WidgetMarkets", "onEnabled");

        mEnabled = true;

        //load my stocks when the widget is enabled
        if( mStocks == null) {
            mStocks = new ArrayList<>();
            // Loads the stored "myMarkets" list only when none is in memory, so a list already
            // filled by broadcasts is kept.
            mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myMarkets", false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The base class first dispatches the standard widget actions to onUpdate, onEnabled,
        // onDisabled and onDeleted.
        super.onReceive(context, intent);

        // With no placed widgets the custom broadcasts below are ignored, so no list is loaded and
        // no views are built.
        if(getWidgetInstanceCount(context)==0)
        {
            return;
        }

        //dispatch on the broadcast action
        if( "it.lanrira.mystocks.QUOTES_UPDATING".equals( intent.getAction())) {
            Bundle data = intent.getExtras();
            if ( data != null) {
                DailyQuoteUpdateServiceData serviceData = (DailyQuoteUpdateServiceData)data.getSerializable("bundleobj");
                if( serviceData != null) {
                    // Update-start broadcasts for other asset types are ignored, so only a markets
                    // fetch shows the spinner.
                    if(serviceData.type == DailyQuoteUpdateServiceData.dataType.markets)
                        setRefreshing(context, true);
                }
            }
        }
        else if( "it.lanrira.mystocks.QUOTES_UPDATED".equals( intent.getAction())) {
            // Defaults to a non-markets type, so a payload without service data can never reach
            // the markets branch.
            DailyQuoteUpdateServiceData.dataType type = DailyQuoteUpdateServiceData.dataType.funds;
            Bundle data = intent.getExtras();
            ArrayList<Stock>  updatedStocks = null;
            boolean updatedAllList = false;
            if ( data != null) {
                DailyQuoteUpdateServiceData serviceData = (DailyQuoteUpdateServiceData)data.getSerializable("bundleobj");
                if( serviceData != null) {
                    type = serviceData.type;
                    updatedStocks = serviceData.stocks;
                    updatedAllList = serviceData.updatingAllList;
                }
            }


            // The spinner is cleared before the empty check, so a fetch that returns nothing still
            // restores the refresh icon.
            setRefreshing(context, false);

            if( updatedStocks == null || updatedStocks.size() == 0) {
                Log.d("WidgetMarkets", "quotesUpdated. NULL UPDATED STOCKS" );
                return;
            }

            switch( type) {
                case markets:
                    // A partial update needs existing stocks to match against, so the stored list
                    // is reloaded first; a full update only needs an empty list to be filled.
                    if(mStocks == null && !updatedAllList) {
                        Log.d("WidgetMarkets", "mStocks ...reloading list" );
                        mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myMarkets", false);
                    }
                    else if(mStocks == null && updatedAllList) {
                        mStocks = new ArrayList<>(); //se mStocks == null ed aggiorno sempre la lista
                    }
                    updateStockQuotes(context, mStocks, updatedStocks, updatedAllList);
                    updateWidgets(context, true);
                    break;
            }

        }
        else if( "it.lanrira.mystocks.MARKET_LIST_CHANGED".equals( intent.getAction()))
        {
            {
                Bundle data = intent.getExtras();
                if ( data != null) {
                    // A null list returns without redrawing; otherwise the received list object
                    // replaces the shared one as it is.
                    ArrayList<Stock>  s = (ArrayList<Stock>)data.getSerializable("bundleobj");
                    if(s==null)
                        return;
                    mStocks = s;

                    updateWidgets(context, true);
                }
            }
        }
        else if( "it.lanrira.mystocks.WIDGET_CONFIG_CHANGED".equals( intent.getAction()))
        {
            Bundle data = intent.getExtras();
            if ( data != null) {
                int appWidgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                // Any valid widget id redraws every instance, not only that one, and keeps the
                // current header date.
                if( appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    updateWidgets(context, false);
                }
            }
        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Periodic or first-placement updates always stamp the current date in the header.
        updateWidgets( context, appWidgetManager, appWidgetIds, true);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Picks the layout by the same lock-screen and dark-theme rule as updateWidgets, then swaps
     * visibility between the spinner and the refresh icon. partiallyUpdateAppWidget applies only
     * these two changes and leaves the rest of the widget as it is.
     */
    private void setRefreshing( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean refreshing) {
        if( context == null || appWidgetManager == null)
            return;

        boolean darkTheme = PreferenceUtils.isDarkThemeWidget(context);

        for (int iApp = 0; iApp < appWidgetIds.length; iApp++)
        {
            RemoteViews views = null;
            if(AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[iApp])) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_markets_lockscreen);
            }
            else {
                if (!darkTheme) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_markets_light);
                }
                else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_markets_dark);
                }
            }

            if( refreshing) {
                views.setViewVisibility( R.id.widget_header_progress, View.VISIBLE);
                views.setViewVisibility( R.id.widget_header_imageViewRefresh, View.INVISIBLE);
            }
            else {
                views.setViewVisibility( R.id.widget_header_progress, View.INVISIBLE);
                views.setViewVisibility( R.id.widget_header_imageViewRefresh, View.VISIBLE);
            }

            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[iApp], views);

        }
    }

    private void updateWidgets( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean updateDatetime )
    {

        // Formatted once before the loop so every instance shows the same timestamp.
        String curDateText = DateUtils.getMediumFormatDate(context, new Date(), true);

        boolean darkTheme = PreferenceUtils.isDarkThemeWidget(context);

        for (int iApp = 0; iApp < appWidgetIds.length; iApp++)
        {
            Intent intent = new Intent(context, WidgetRemoteViewsService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[iApp] );
            // Intents that differ only in extras compare as equal, so encoding the intent with its
            // widget-id extra into its data URI gives each instance its own adapter binding.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            intent.setAction(WidgetRemoteViewsService.INTENT_WIDGET_GETFACTORY_MARKETS);

            RemoteViews views = null;
            if(AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[iApp])) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_markets_lockscreen);
            }
            else {
                if (!darkTheme) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_markets_light);
                }
                else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_markets_dark);
                }
            }


            views.setTextViewText(R.id.widget_header_title, context.getResources().getString(R.string.string_market) );
            // GONE here, unlike INVISIBLE in setRefreshing, so a full rebuild always ends with no
            // spinner.
            views.setViewVisibility( R.id.widget_header_progress, View.GONE);
            views.setViewVisibility( R.id.widget_header_imageViewRefresh, View.VISIBLE);
            if( updateDatetime)
                views.setTextViewText( R.id.widget_header_datetime, curDateText);

            views.setRemoteAdapter(R.id.widget_markets_list, intent );


            // PendingIntent template for Item Click Actions
            Intent onClickIntent = new Intent(context, ActivityMainStocks.class);
            onClickIntent.setAction( Alerts.INTENT_ALERT_SHOW_STOCK);

            onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[iApp] );
            // Opens the main activity on the markets tab; list items add their own details through
            // fill-in intents merged into this template.
            onClickIntent.putExtra("SELECT_TAB", R.id.nav_markets);

            // Same per-widget data URI trick as above, so each instance keeps its own
            // PendingIntent.
            onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));

            int flags = 0;
            // The template must be mutable so the fill-in intents from list rows can be merged
            // into it; older versions only need FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            }
            else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // The list click, the settings and the refresh PendingIntents use request codes 1, 10
            // and 51, so they never replace one another.
            PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 1, onClickIntent, flags);
            views.setPendingIntentTemplate(R.id.widget_markets_list, onClickPendingIntent);



            // The header icon opens the widget settings for this instance.
            Intent intentCnf = new Intent(context, ActivitySettingsWidget.class);
            intentCnf.setAction(ActivitySettingsWidget.ACTION_WIDGET_CONFIGURE);
            intentCnf.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[iApp]);
            intentCnf.setData(Uri.parse(intentCnf.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent p = PendingIntent.getActivity(context, 10, intentCnf, flags);
            views.setOnClickPendingIntent(R.id.widget_header_imageView1, p);


            //init data load file if not
            if( mStocks == null) {
                mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myMarkets", false);
            }

            //refresh markets quotes only if the widget contain data
            if( mStocks != null && mStocks.size() > 0) {
                Intent intentRefresh = new Intent(context, AlarmUpdateQuotesReceiver.class);
                // Targets the quote alarm receiver directly and asks it to sync only markets.
                intentRefresh.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");
                //create the wrapper class to define off witch asset syncQuotes data
                PreferenceUtils.DataToSyncWrapper dataToSyncWrapper = new PreferenceUtils.DataToSyncWrapper();
                dataToSyncWrapper.updateMarkets = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundleobjDataToSync", dataToSyncWrapper);  //put the wrapper class
                // Makes a tap fetch quotes at once, bypassing the usual sync-time check.
                bundle.putBoolean("skipSyncTimeCheck", true);  //skip the sync time check
                intentRefresh.putExtras(bundle);
                // This intent carries no per-widget data, so all instances share one PendingIntent
                // and FLAG_UPDATE_CURRENT refreshes its extras.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 51, intentRefresh, flags);
                views.setOnClickPendingIntent(R.id.widget_header_imageViewRefresh, pIntent);
            }

            // Makes the list's views factory reload its rows before the new views are pushed.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[iApp], R.id.widget_markets_list);
            appWidgetManager.updateAppWidget(appWidgetIds[iApp], views);

        }
    }
}
