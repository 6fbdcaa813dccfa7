/*
 * Drives a home or lockscreen list widget of BTP quotes, keeping a static cache of the BTP list
 * that lasts across provider instances. onReceive handles four app broadcasts. An updating
 * broadcast for BTPs shows a progress indicator, and an updated broadcast hides it and, for BTPs,
 * merges the new quotes into the cache and rebuilds every widget. A list-changed broadcast
 * replaces the cache, and a config change rebuilds without setting the header time. Rebuilding
 * picks a lockscreen, light or dark layout, binds the list to WidgetRemoteViewsService, and wires
 * the open, configure and refresh pending intents.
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

public class WidgetBtps extends AppWidgetProvider {

	/**
	 * Set by onEnabled and cleared by onDisabled.
	 */
	private static boolean mEnabled = false; 
	/* CACHED DATAS  */
	public static ArrayList<Stock> mStocks = null;
	/*********************/
	
	private int getWidgetInstanceCount(Context context) {
		// Counts placed instances of this provider; onReceive uses the count to skip all work when
		// it is zero.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetBtps.class));
		return appWidgetIds.length;  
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
		
		Log.d("WidgetBtps", "onEnabled");
		
		mEnabled = true;
		
		// Loads the saved BTP list only when no cache exists yet, so a list already filled by a
		// broadcast is kept.
		if (mStocks == null) {
			mStocks = new ArrayList<Stock>();
			mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myBTPs", false);
		}
	}
	
	/**
	 * Applies the refresh state to every placed instance; a null context or any exception is
	 * silently ignored.
	 */
	private void setRefreshing(Context context, boolean refreshing) {
		    	
    	if (context == null) {
    		return;
    	}
    	
		try {
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	        ComponentName thisWidget = new ComponentName(context, WidgetBtps.class);
	        if (appWidgetManager != null) {
	        	int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		        
		        setRefreshing(context, appWidgetManager, widgetIds, refreshing);
	        }
		}
		catch (Exception exc) { }
    }
	
	/**
	 * Merges a quote update into stockList in place. A full update replaces the contents with
	 * newQuotes. A partial update copies each new quote onto the cached item with the same full
	 * ticker, compared case-insensitively, and drops quotes with no match. Null or empty input
	 * leaves the list untouched and skips sorting.
	 */
	private void updateStockQuotes(Context context, ArrayList<Stock> stockList, ArrayList<Stock> newQuotes, boolean updatingAllList) {
    		
    	if (newQuotes == null || newQuotes.size() == 0) {
    		return;
    	}
    	
    	if (stockList == null) {
    		return;
    	}
    	
    	{
    		if (updatingAllList) {
    			stockList.clear();
        		for (Stock couple : newQuotes) {
        			stockList.add(couple);
				}
        	}
        	else {
        		//I update quotes in personal list
        		for (Stock couple : newQuotes) {
                	
                	// Holds the list's monitor during the scan, which excludes other code that
                	// synchronizes on the same list.
                	synchronized (stockList) {
            			for (Stock stock : stockList) {
            				if (stock.getFullTicker().compareToIgnoreCase(couple.getFullTicker()) == 0) {
            					stock.updateActualQuote(couple);
            					break;
            				}
                        }
            		}
                }
        	}
    	}
    	
    	// I need to re-sort my list if gain is the actual sort selected
    	try {
			// New quotes change gains, so with the gain sort active the BTP list is resorted in
			// the saved direction; other sort types keep their order. Failures, such as an
			// application object of another class, are swallowed.
			MyStocksApplication applicationContext = (MyStocksApplication)context.getApplicationContext();
			if (applicationContext != null) {
				SortsInfo sortInfo = applicationContext.getSortsInfo(); 
				if (sortInfo != null) {
					if (sortInfo.btpsSortInfo.currentSortType == SortsInfo.sortType.gain) {
						Stock.sortByGain(stockList, sortInfo.btpsSortInfo.isCurrentSortReverseOrder());
					}
				}
			}
    	}	
    	catch (Exception exc) { }
    }

    /**
     * Rebuilds the full views for all placed instances.
     */
    private void updateWidgets(Context context, boolean updateRemoteViewsData) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WidgetBtps.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        
        updateWidgets(context, appWidgetManager, appWidgetIds, updateRemoteViewsData);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget actions to onUpdate, onEnabled and the other
		// callbacks before the app actions below are checked.
		super.onReceive(context, intent);
		
		// Skip any work when no widget instance exists
		int widgetCount = getWidgetInstanceCount(context);
		if (widgetCount == 0) {
			return;
		}
				
		if ("it.lanrira.mystocks.QUOTES_UPDATING".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
            if (bundle != null) {
            	DailyQuoteUpdateServiceData tableData = (DailyQuoteUpdateServiceData)bundle.getSerializable("bundleobj");
            	
            	// Progress is shown only for BTP updates, but the updated branch below hides it
            	// for any type.
            	if (tableData != null && tableData.type == DailyQuoteUpdateServiceData.dataType.BTPs) {
            		setRefreshing(context, true);
            	}
			}
		}
		else
		if ("it.lanrira.mystocks.QUOTES_UPDATED".equals(intent.getAction())) {
			
			setRefreshing(context, false);
			
    		ArrayList<Stock> stockList = null;
            Bundle bundle = intent.getExtras();
            DailyQuoteUpdateServiceData tableData = null;
            boolean updatingAllList = false;
            DailyQuoteUpdateServiceData.dataType updatedListType = DailyQuoteUpdateServiceData.dataType.markets;
            
            if (bundle != null) {
            	
            	tableData = (DailyQuoteUpdateServiceData)bundle.getSerializable("bundleobj");
            	
            	if (tableData != null) {
            		
            		updatedListType = tableData.type;
            		
            		stockList = tableData.stocks;
            		
            		updatingAllList = tableData.updatingAllList;
            	}
        	}
            
            // Without table data stockList stays null, so the method returns here after hiding
            // progress.
            if (stockList == null || stockList.size() == 0) {
        		Log.d("WidgetBtps", "quotesUpdated. NULL UPDATED STOCKS");
            	return;
        	}
            
            // Only a BTP update changes the cache and rebuilds; other types end with just the
            // progress hidden.
            switch (updatedListType) {
                case BTPs:
                	
                	// A partial update needs the saved list to merge into, while a full update
                	// replaces everything, so an empty list is enough.
                	if (mStocks == null && !updatingAllList) {
                		Log.d("WidgetBtps", "mStocks ...reloading list");
                		//Load personal list from the file
            			mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myBTPs", false);
                	}
                	else
                	if (mStocks == null && updatingAllList) {
                		// Nothing to load from the file
                		mStocks = new ArrayList<Stock>();
                	}
                	
                	updateStockQuotes(context, mStocks, stockList, updatingAllList);
                	
                	updateWidgets(context, true);
                	
                    break;
                case markets:
                	break;
            }

		}
		else
		if ("it.lanrira.mystocks.BTP_LIST_CHANGED".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
            if (bundle != null) {
            	@SuppressWarnings("unchecked")
				ArrayList<Stock> list = (ArrayList<Stock>)bundle.getSerializable("bundleobj");
            	
            	if (list == null) {
            		return;
            	}
            	
            	// The broadcast list becomes the cache as it is; a missing list is ignored.
            	mStocks = list;
            	
            	updateWidgets(context, true);
			}
		}
		else
		if ("it.lanrira.mystocks.WIDGET_CONFIG_CHANGED".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Rebuilds only when a valid widget id is present, but it rebuilds every instance,
				// not just that id, and leaves the header time unset.
				int mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					updateWidgets(context, false);
				}
			}
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// Periodic and placement updates rebuild with the header time refreshed.
		updateWidgets(context, appWidgetManager, appWidgetIds, true);
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Switches the header between the progress indicator and the refresh icon for each given id. A
	 * partial update changes only these two visibilities and keeps the rest of the widget's
	 * current views.
	 */
	private void setRefreshing(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean refreshing) {
		    	
    	if (context == null || appWidgetManager == null) {
    		return;
    	}
		
		final int N = appWidgetIds.length;

        boolean darkTheme = PreferenceUtils.isDarkThemeWidget(context);
        RemoteViews views;
        int mAppWidgetId;
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            mAppWidgetId = appWidgetIds[i];
            // The layout choice mirrors updateWidgets, so the partial update targets the same
            // layout.
            if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, mAppWidgetId)) {
            	views = new RemoteViews(context.getPackageName(), R.layout.widget_btps_lockscreen);

            }
            else {
            
	        	if (!darkTheme) {
	        		views = new RemoteViews(context.getPackageName(), R.layout.widget_btps_light);
	        	}
	        	else {
	        		views = new RemoteViews(context.getPackageName(), R.layout.widget_btps_dark);
	        	}
	        }
            
            if (refreshing) {
            	views.setViewVisibility(R.id.widget_header_progress, View.VISIBLE);
            	views.setViewVisibility(R.id.widget_header_imageViewRefresh, View.INVISIBLE);
            }
            else {
            	views.setViewVisibility(R.id.widget_header_progress, View.INVISIBLE);
            	views.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);
            }
            
            // Tell the AppWidgetManager to perform an update on the current widget
            appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, views);
        }
    }
	
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean updateRemoteViewsData) {
    	// Formatted once before the loop, so every instance shows the same refresh time.
    	String datetimeStr = DateUtils.getMediumFormatDate(context, new Date(), true);
        
        int mAppWidgetId;
        final int N = appWidgetIds.length;
		
        boolean darkTheme = PreferenceUtils.isDarkThemeWidget(context);
        
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
       	 	mAppWidgetId = appWidgetIds[i];
            
            // build the intent to call the service
            Intent intent = new Intent(context, WidgetRemoteViewsService.class);
            
            //Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // Encodes the intent, extras included, into its data URI so each widget id gives a
            // distinct intent. Intents that differ only in extras compare equal and would share
            // one list factory. The action is set afterwards, so it is not part of the URI.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            intent.setAction("INTENT_WIDGET_GETFACTORY_BTPS");
                    
            // update the current widget instance
            RemoteViews views = null;

            if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, mAppWidgetId)) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_btps_lockscreen);
            }
            else {
	            if (!darkTheme) {
	        		views = new RemoteViews(context.getPackageName(), R.layout.widget_btps_light);
	        	}
	        	else {
	        		views = new RemoteViews(context.getPackageName(), R.layout.widget_btps_dark);
	        	}
            }
            
            views.setTextViewText(R.id.widget_header_title, context.getResources().getString(R.string.string_btps));
            views.setViewVisibility(R.id.widget_header_progress, View.GONE);
            views.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);
            
            if (updateRemoteViewsData) {
	            views.setTextViewText(R.id.widget_header_datetime, datetimeStr);
            }
            
            // set the adapter for the list view
            views.setRemoteAdapter(R.id.widget_btps_list, intent);
            
            // set the intent template to launch the app
            Intent clickIntent = new Intent(context, ActivityMainStocks.class);
            clickIntent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            clickIntent.putExtra("SELECT_TAB", R.id.nav_btps);
            // The same per-widget URI makes each instance's template distinct, even though all
            // instances use request code 6.
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent. The
            // mutable flag lets list rows fill their own extras into the template.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            	flags |= PendingIntent.FLAG_MUTABLE;
            }
            
            PendingIntent clickPIntent = PendingIntent.getActivity(context, 6, clickIntent, flags);
            
            views.setPendingIntentTemplate(R.id.widget_btps_list, clickPIntent);
            
            // Create an intent for reconfigure button
        	Intent cfgIntent = new Intent(context, ActivitySettingsWidget.class);
        	cfgIntent.setAction(ActivitySettingsWidget.ACTION_WIDGET_CONFIGURE);
        	cfgIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        	// Uses the widget id as the request code, so each instance keeps its own configure
        	// intent.
        	PendingIntent clickCfgIntent = PendingIntent.getActivity(context, mAppWidgetId, cfgIntent, flags);
        	
            views.setOnClickPendingIntent(R.id.widget_header_imageView1, clickCfgIntent);
    	        	
        	// Loads the cache lazily when no broadcast has filled it yet.
        	if (mStocks == null) {
        		mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myBTPs", false);
        	}
        	
        	// I need to create a sync data to create the refresh button intent
        	if (mStocks != null && mStocks.size() > 0) {
	        	Intent startServiceIntent = new Intent(context, AlarmUpdateQuotesReceiver.class);
	    		startServiceIntent.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");
	    		
	    		PreferenceUtils.DataToSyncWrapper dataToSync = new PreferenceUtils.DataToSyncWrapper();
    			dataToSync.updateBTPs = true;
	    		Bundle dataToSyncBundle = new Bundle();
				dataToSyncBundle.putSerializable("bundleobjDataToSync", dataToSync);
				dataToSyncBundle.putBoolean("skipSyncTimeCheck", true);
	    		startServiceIntent.putExtras(dataToSyncBundle);
	    		PendingIntent startServicePendingIntent = PendingIntent.getBroadcast(context, 53, startServiceIntent, flags);
	    		views.setOnClickPendingIntent(R.id.widget_header_imageViewRefresh, startServicePendingIntent);
        	}
        	
            // notify we've changed the data, and update the widget
            appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.widget_btps_list);
            appWidgetManager.updateAppWidget(mAppWidgetId, views);
        }
    }
}
