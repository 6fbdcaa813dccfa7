/*
 * Drives the ETF list widget on the home screen and lock screen, holding a cached quote list that
 * lives as long as the process. Quote broadcasts toggle a header spinner and merge updated ETF
 * quotes into the cache. List-change broadcasts replace the cache, and config-change broadcasts
 * just redraw. Every redraw replaces each widget's views completely, wiring the list to
 * WidgetRemoteViewsService, row taps to the main activity's ETF tab, the header icon to widget
 * settings and the refresh icon to AlarmUpdateQuotesReceiver.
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

public class WidgetEtfs extends AppWidgetProvider {

	/**
	 * Static because each broadcast reaches a new provider instance, so the cache must live on the
	 * class. Null means not loaded yet, and it is filled from the saved "myETFs" list on first
	 * need.
	 */
	public static ArrayList<Stock> mStocks=null;
	private static boolean mEnabled = false;

	/**
	 * The number of ETF widgets currently placed, taken from the ids AppWidgetManager binds to
	 * this class.
	 */
	private int getWidgetInstanceCount(Context context) {

		AppWidgetManager appWIdgetManager = AppWidgetManager.getInstance(context);

		ComponentName componentName = new ComponentName(context, WidgetEtfs.class);
		int[] mAppWidgetIds = appWIdgetManager.getAppWidgetIds(componentName);
		return mAppWidgetIds.length;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The standard widget callbacks are dispatched here before the instance check, so they run
		// even with no placed widget.
		super.onReceive(context, intent);

		// With no ETF widget placed, the app's own broadcasts are ignored and nothing is loaded or
		// built.
		if (getWidgetInstanceCount(context)==0)
			return;
		
		if ("it.lanrira.mystocks.QUOTES_UPDATING".equals(intent.getAction())==true) {

			Bundle extras = intent.getExtras();
			DailyQuoteUpdateServiceData data = null;
			if (extras != null) {
				DailyQuoteUpdateServiceData tempData = (DailyQuoteUpdateServiceData)extras.getSerializable("bundleobj");
				if (tempData != null)
					data = tempData;
			}
			if (data != null) {

				// Only an ETF update shows the spinner, because all asset types share this action.
				if (data.type == DailyQuoteUpdateServiceData.dataType.ETFs) {

					setRefreshing(context, true);
				}
			}

		} else if ("it.lanrira.mystocks.QUOTES_UPDATED".equals(intent.getAction())==true) {

			Bundle extras = intent.getExtras();
			DailyQuoteUpdateServiceData data = null;
			if (extras != null) {
				DailyQuoteUpdateServiceData tempData = (DailyQuoteUpdateServiceData)extras.getSerializable("bundleobj");
				if (tempData != null)
					data = tempData;
			}
			// This default only applies without data, and then updatedStocks is null and the
			// method returns.
			DailyQuoteUpdateServiceData.dataType messageAction = DailyQuoteUpdateServiceData.dataType.funds;
			ArrayList<Stock> updatedStocks = null;
			boolean updateAllList = false;
			if (data != null) {
				messageAction = data.type;
				updatedStocks = data.stocks;
				updateAllList = data.updatingAllList;
			}

			// Any finished update hides the spinner, including updates of other types or updates
			// with no stocks.
			setRefreshing(context, false);

			if (updatedStocks==null || updatedStocks.size()==0) {
				
				Log.d("WidgetEtfs", "quotesUpdated. NULL UPDATED STOCKS");
				return;
			}


			switch (messageAction) {
			case ETFs:
			{

				// A partial update needs the saved list so it has entries to refresh. A full
				// update refills the list, so an empty one is enough. A null load result makes
				// updateStockQuotes change nothing, but the widgets are still redrawn.
				if (mStocks == null && updateAllList==false) {

					Log.d("WidgetEtfs", "mStocks ...reloading list");
					mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myETFs", false);
				} else if (mStocks == null && updateAllList==true) {

					mStocks = new ArrayList<Stock>();
				}

				updateStockQuotes(context, updatedStocks, updateAllList);
				updateWidgets(context, true);
				break;
			}
			default:
				break;
			}

		} else if ("it.lanrira.mystocks.ETF_LIST_CHANGED".equals(intent.getAction())==true) {

			Bundle extras = intent.getExtras();
			if (extras != null) {

				// The list from the intent becomes the cache as a whole. A missing bundle or list
				// leaves everything as it was.
				ArrayList<Stock> list = (ArrayList<Stock>)extras.getSerializable("bundleobj");
				if (list == null) {
					return;
				}

				mStocks = list;
				updateWidgets(context, true);
			} 
		} else if ("it.lanrira.mystocks.WIDGET_CONFIG_CHANGED".equals(intent.getAction())==true) {

			Bundle extras = intent.getExtras();
			if (extras != null) {

				// The id only gates the redraw, which then covers all ETF widgets. Here the header
				// time text is not written.
				int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

				if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
					return;

				updateWidgets(context, false);

			} 
		}
	}

	/**
	 * Collects all placed ids and hands them on, catching any exception raised on the way.
	 */
	private void setRefreshing(Context context, boolean refreshing) {

		if (context == null)
			return;

		try {

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName componentName = new ComponentName(context, WidgetEtfs.class);

			if (widgetManager != null) {

				int[] allWidgetIds = widgetManager.getAppWidgetIds(componentName);
				setRefreshing(context, widgetManager, allWidgetIds, refreshing);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Chooses the lock-screen layout, or the light or dark layout by preference, and sends just
	 * the spinner and refresh-icon visibility through partiallyUpdateAppWidget. The change is
	 * merged into the views already shown, so adapters and click actions set earlier survive.
	 * INVISIBLE keeps the header layout stable while the two views swap.
	 */
	private void setRefreshing(Context context, AppWidgetManager appWidgetManager, int[]appWidgetIds, boolean refreshing) {

		if (context == null || appWidgetManager == null)
			return;

		boolean darkTheme = PreferenceUtils.isDarkThemeWidget(context);

		for (int i=0 ; i< appWidgetIds.length; i++) {

			RemoteViews remoteViews=null;

			if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[i])==true) {

				remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_etfs_lockscreen);

			} else {

				if (!darkTheme)
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_etfs_light);
				else
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_etfs_dark); 
			}

			if (refreshing==true) {
				remoteViews.setViewVisibility(R.id.widget_header_progress, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.widget_header_imageViewRefresh, View.INVISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.widget_header_progress, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);
			}

			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], remoteViews);
		}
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
		Log.d("WidgetEtfs", "onEnabled");

		mEnabled = true;

		// On the first enabled ETF widget, the saved "myETFs" list becomes the cache if none is
		// held yet.
		if (mStocks==null) {
			mStocks = new ArrayList<Stock>();
			mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myETFs", false);
		}

	}

	private void updateWidgets(Context context, boolean updateTime) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetEtfs.class));
		updateWidgets(context, appWidgetManager, appWidgetIds, updateTime);
	}

	/**
	 * Replaces each widget's views completely, so the title, spinner state and every click action
	 * are set again on each pass. The time text comes from the DateUtils helper, computed once, so
	 * all widgets show the same value.
	 */
	private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[]appWidgetIds, boolean updateTime) {

		String date = DateUtils.getMediumFormatDate(context, new Date(), true);

		boolean darkTheme = PreferenceUtils.isDarkThemeWidget(context);

		for (int i=0 ; i< appWidgetIds.length; i++) {

			Intent intent = new Intent(context, WidgetRemoteViewsService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// The widget id goes into the data URI because intent equality ignores extras; this
			// gives each widget a separate adapter intent. The action is set after, so it is not
			// in the URI.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			intent.setAction("INTENT_WIDGET_GETFACTORY_ETFS");

			RemoteViews remoteViews=null;
			
			// The lock-screen layout wins over the theme preference.
			if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[i])==true) {

				remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_etfs_lockscreen);

			} else {

				if (!darkTheme)
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_etfs_light);
				else
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_etfs_dark); 
			}

			remoteViews.setTextViewText(R.id.widget_header_title, context.getResources().getString(R.string.string_etfs));
			remoteViews.setViewVisibility(R.id.widget_header_progress, View.GONE);
			remoteViews.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);

			if (updateTime)
				remoteViews.setTextViewText(R.id.widget_header_datetime, date);

			remoteViews.setRemoteAdapter(R.id.widget_etfs_list, intent);

			//Activity opening
			Intent toLaunch = new Intent(context, ActivityMainStocks.class);
			toLaunch.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
			toLaunch.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			toLaunch.putExtra("SELECT_TAB", R.id.nav_etfs);
			toLaunch.setData(Uri.parse(toLaunch.toUri(Intent.URI_INTENT_SCHEME)));

			int flags=0;
			// Immutable click intents are used from API 23. Older versions only get
			// FLAG_UPDATE_CURRENT, which refreshes the extras of a matching earlier PendingIntent.
			if (Build.VERSION.SDK_INT>=23)
				flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
			else
				flags = PendingIntent.FLAG_UPDATE_CURRENT;

			// The template must stay mutable so the row's fill-in intent can be merged into it.
			int templateFlags = (Build.VERSION.SDK_INT>=31) ? (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT;
			// A row tap opens the main activity for this widget with the ETF tab selected.
			// Mutability is only stated from API 31, where it is required.
			remoteViews.setPendingIntentTemplate(R.id.widget_etfs_list, PendingIntent.getActivity(context, 3, toLaunch, templateFlags));
			

			//icons opening (refresh and edit)
			Intent intentConfigure = new Intent(context, ActivitySettingsWidget.class);
			intentConfigure.setAction(ActivitySettingsWidget.ACTION_WIDGET_CONFIGURE);
			intentConfigure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intentConfigure.setData(Uri.parse(intentConfigure.toUri(Intent.URI_INTENT_SCHEME)));
			remoteViews.setOnClickPendingIntent(R.id.widget_header_imageView1, PendingIntent.getActivity(context, 10, intentConfigure, flags));

			// The cache may be null after a process restart when onUpdate or a config change comes
			// first.
			if (mStocks==null) {
				mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myETFs", false);
			}
			
			// The refresh icon is wired only when there is at least one ETF. Otherwise it shows
			// without a click action after this replacement.
			if (mStocks!=null && mStocks.size()>0) {
				//refresh quotes button
				Intent alarmIntent = new Intent(context, AlarmUpdateQuotesReceiver.class);
				alarmIntent.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");
				PreferenceUtils.DataToSyncWrapper dataToSync = new PreferenceUtils.DataToSyncWrapper();
				// Only ETFs are marked in the sync request.
				dataToSync.updateETFs = true;
				Bundle b = new Bundle();
				b.putSerializable("bundleobjDataToSync", dataToSync);
				b.putBoolean("skipSyncTimeCheck", true);
				alarmIntent.putExtras(b);

				remoteViews.setOnClickPendingIntent(R.id.widget_header_imageViewRefresh, PendingIntent.getBroadcast(context, 54, alarmIntent, flags));
			}
			
			// The list's factory is told to fetch its data again before the new views are
			// installed.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_etfs_list);
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Redraws the requested ids with the current time in the header.
		updateWidgets(context, appWidgetManager, appWidgetIds, true);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Applies a quote batch to the cache. A full update clears it and copies the batch: 20 cached
	 * and 5 received leaves 5. Otherwise each received ETF updates the first cached entry whose
	 * full ticker matches ignoring case, and unknown tickers are skipped: 20 cached, 5 received, 2
	 * unknown gives 3 updates and 20 kept. An empty batch or a null cache returns at once.
	 */
	private void updateStockQuotes(Context ctx, ArrayList<Stock> updatedStocks, boolean updatingAllList) {

		if (updatedStocks==null || updatedStocks.size()==0)
			return;

		if (mStocks == null)
			return;

		if (updatingAllList == true) {

			mStocks.clear();
			for (Stock st : updatedStocks) {

				mStocks.add(st);
			}
		} else {

			for (Stock st : updatedStocks) {

				// The list's monitor is held for one ticker's scan at a time, not for the whole
				// batch.
				synchronized (mStocks) {

					for (Stock quote : mStocks) {

						if (quote.getFullTicker().compareToIgnoreCase(st.getFullTicker())==0) {

							quote.updateActualQuote(st);
							break;
						}
					}
				}

			}
		}

		// Only a gain sort is reapplied after new quotes, in its stored direction. Any exception
		// leaves the list in merge order.
		try {
			MyStocksApplication app = (MyStocksApplication)ctx.getApplicationContext();
			if (app != null) {
				SortsInfo sortInfo = app.getSortsInfo();
				if (sortInfo!=null) {

					SortsInfo.SortInfo etfsSort = sortInfo.etfsSortInfo;
					if (etfsSort.currentSortType == SortsInfo.sortType.gain)
						Stock.sortByGain(mStocks, etfsSort.isCurrentSortReverseOrder());
				}
			}
		} catch (Exception e) {
		}
	}

}
