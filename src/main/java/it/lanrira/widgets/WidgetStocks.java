/*
 * Drives the stocks widget on the home and lock screens. onReceive reacts to four custom
 * broadcasts: quote update started, quote update finished, stock list changed and widget
 * configuration changed. Stock data is kept in the static mStocks, which is loaded from the
 * "myQuotes" list whenever it is still null. When an update finishes, the header spinner is
 * switched off through the setRefreshing overloads. updateStockQuotes then merges the received
 * quotes into mStocks, and updateWidgets rebuilds every instance. Each rebuilt instance gets a
 * remote list adapter backed by WidgetRemoteViewsService, row and settings click intents, and a
 * refresh button that broadcasts to AlarmUpdateQuotesReceiver.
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

public class WidgetStocks extends AppWidgetProvider {

	//----------------------------------------------------------
	// Vars
	//----------------------------------------------------------
	private static boolean mEnabled = false;

	// ArrayList myStocks
	public static ArrayList<Stock> mStocks = null;
	//-----------------------------------------------------------
	//-----------------------------------------------------------	
	
	private int getWidgetInstanceCount(Context context) {
		// onReceive treats a count of zero as nothing to redraw and ignores every custom action.
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		ComponentName thisAppWidgetComponentName = new ComponentName(context, WidgetStocks.class);
		return awm.getAppWidgetIds(thisAppWidgetComponentName).length;
	}

	/**
	 * Convenience overload that targets every instance of this provider. Any exception thrown by
	 * the framework is swallowed, so updating the spinner cannot interrupt broadcast handling.
	 */
	private void setRefreshing(Context context, boolean updating) {
		if (context == null)
			return;

		try {
			AppWidgetManager worker = AppWidgetManager.getInstance(context);
			ComponentName widget = new ComponentName(context, WidgetStocks.class);
			if (worker == null) {
				return;
			}
			setRefreshing(context, worker, worker.getAppWidgetIds(widget), updating);

		} catch (Exception ex) {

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

		Log.d("WidgetStocks", "onEnabled");

		// The list is preloaded only if no earlier call filled it. The empty list is replaced at
		// once, so mStocks ends up as whatever loadMyStockList returns.
		mEnabled = true;

		// Load my stocks
		if (mStocks == null) {
			mStocks = new ArrayList<Stock>();
			mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context,
					"myQuotes", false);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class runs first so that standard widget broadcasts are still dispatched to
		// onUpdate, onEnabled and the other callbacks before the custom actions are checked.
		super.onReceive(context, intent);

		Log.d("WidgetStocks", "OnReceive: Intent=" + intent.getAction());
		if (getWidgetInstanceCount(context) == 0)
			return;

		// Only payloads of type stocks show the spinner, so updates for other data types leave
		// this widget's header alone.
		if ("it.lanrira.mystocks.QUOTES_UPDATING".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				DailyQuoteUpdateServiceData data = (DailyQuoteUpdateServiceData) bundle.getSerializable("bundleobj");
				if (data != null && data.type == DailyQuoteUpdateServiceData.dataType.stocks) {
					setRefreshing(context, true);
				}
			}
		} else if ("it.lanrira.mystocks.QUOTES_UPDATED".equals(intent.getAction())) {
			boolean bAllList = false;
			Bundle bundle = intent.getExtras();
			// Without extras, type stays markets and updatedStocks stays null, so the empty check
			// below returns early.
			DailyQuoteUpdateServiceData.dataType type = DailyQuoteUpdateServiceData.dataType.markets;
			ArrayList<Stock> updatedStocks = null;
			if (bundle != null) {
				DailyQuoteUpdateServiceData data = (DailyQuoteUpdateServiceData) bundle.getSerializable("bundleobj");
				type = data.type;
				updatedStocks = data.stocks;
				bAllList = data.updatingAllList;
			}
			// The spinner is switched off before the payload is checked, so an empty update never
			// leaves it spinning.
			setRefreshing(context, false);

			if (updatedStocks == null || updatedStocks.size() == 0) {
				Log.d("WidgetStocks", "quotesUpdated. NULL UPDATED STOCKS");
				return;
			}

			switch (type) {
				case stocks:
					// A partial update needs the saved list so the new quotes have rows to merge
					// into. A full-list update only needs an empty list, because updateStockQuotes
					// replaces its contents.
					if (mStocks == null && !bAllList) {
						Log.d("WidgetStocks", "mStocks ...reloading list");
						mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myQuotes", false);
					}
					else if (mStocks == null && bAllList) {
						mStocks = new ArrayList<Stock>();
					}
					updateStockQuotes(context, mStocks, updatedStocks, bAllList);
					updateWidgets(context, true);
					break;
				default:
					break;
			}

		} else if ("it.lanrira.mystocks.STOCK_LIST_CHANGED".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArrayList<Stock> stocks = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
				if (stocks == null)
					return;

				mStocks = stocks;
				updateWidgets(context, true);
			}
		} else if ("it.lanrira.mystocks.WIDGET_CONFIG_CHANGED".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				// Although one instance id is required, every instance is redrawn, and the header
				// date is not refreshed.
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					updateWidgets(context, false);
				}
			}
		}
	}

	/**
	 * Redraws the given ids with today's date before the base class handles the update.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		updateWidgets(context, appWidgetManager, appWidgetIds, true);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * With bAllList the list is emptied and refilled in place in the order of updatedStocks, so
	 * the same object stays shared. Otherwise each update is matched by full ticker, ignoring
	 * case, and only the first match copies the quote. For example, if the list holds A and B and
	 * the update holds b and C, B is refreshed and C is dropped, while A keeps its old quote.
	 */
	private void updateStockQuotes(Context context, ArrayList<Stock> stocks, ArrayList<Stock> updatedStocks, boolean bAllList) {
		if (updatedStocks == null || updatedStocks.size() == 0)
			return;

		if (stocks == null) {
			return;
		}

		if (bAllList) {
			stocks.clear();
			for (Stock stock : updatedStocks) {
				stocks.add(stock);
			}

		} else {
			for (Stock stock : updatedStocks) {
				// Each scan holds the list's monitor, so other code that synchronizes on the same
				// list object cannot run during the scan.
				synchronized (stocks) {
					for (Stock o : stocks) {
						if (o.getFullTicker().compareToIgnoreCase(stock.getFullTicker()) == 0) {
							o.updateActualQuote(stock);
							break;
						}
					}
				}
			}
		}

		// Check sort
		MyStocksApplication app = null;
		// Only a gain sort is reapplied after the merge, in the direction stored in the sort
		// settings. Any exception, for example a failed cast of the application object, is
		// swallowed and leaves the order unchanged.
		try {
			app = (MyStocksApplication) context.getApplicationContext();
			if (app != null) {
				SortsInfo sortsInfo = app.getSortsInfo();
				if (sortsInfo != null) {
					SortsInfo.SortInfo sortInfo = sortsInfo.stocksSortInfo;
					if (sortInfo.currentSortType == SortsInfo.sortType.gain) {
						Stock.sortByGain(stocks, sortInfo.isCurrentSortReverseOrder());
					}
				}
			}
		} catch (Exception ex) {

		}


	}

	private void updateWidgets(Context context, boolean bUpdateDate) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
				new ComponentName(context, WidgetStocks.class)), bUpdateDate);
	}

	/**
	 * Chooses the layout in the same order as updateWidgets: lock screen first, then light or dark
	 * theme. It sends only visibility changes through partiallyUpdateAppWidget, so the rest of the
	 * widget's state is kept.
	 */
	private void setRefreshing(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean bIsRefreshing) {
		if (context == null || appWidgetManager == null) {
			return;
		}

		// Get preferences
		boolean bIsDarkTheme = PreferenceUtils.isDarkThemeWidget(context);

		int N = appWidgetIds.length;
		for (int i = 0; i < N; ++i) {
			final int appWidgetId = appWidgetIds[i];

			RemoteViews views = null;
			if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetId)) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_stocks_lockscreen);
			} else if (bIsDarkTheme == false) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_stocks_light);
			} else {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_stocks_dark);
			}

			// The spinner and the refresh icon are shown alternately. INVISIBLE rather than GONE
			// keeps the header from changing size.
			if (bIsRefreshing) {
				views.setViewVisibility(R.id.widget_header_progress, View.VISIBLE);
				views.setViewVisibility(R.id.widget_header_imageViewRefresh, View.INVISIBLE);
			} else {
				views.setViewVisibility(R.id.widget_header_progress, View.INVISIBLE);
				views.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);
			}

			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Builds a complete RemoteViews for each id, and updateAppWidget replaces whatever the
	 * instance showed before.
	 */
	private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean bUpdateDate) {

		// Format today date as string
		final String dateString = DateUtils.getMediumFormatDate(context, new Date(), true);

		// Get preferences
		boolean bIsDarkTheme = PreferenceUtils.isDarkThemeWidget(context);

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; ++i) {
			final int appWidgetId = appWidgetIds[i];

			// RemoteViewsService
			final Intent serviceIntent = new Intent(context, WidgetRemoteViewsService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Extras are not part of intent matching, so the intent's own URI is set as its data.
			// This gives each instance a distinct service intent and therefore its own list
			// factory.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			serviceIntent.setAction("INTENT_WIDGET_GETFACTORY_STOCKS");

			// Instantiate a RemoteViews
			RemoteViews views = null;
			if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetId)) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_stocks_lockscreen);
			} else if (bIsDarkTheme == false) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_stocks_light);
			} else {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_stocks_dark);
			}

			views.setTextViewText(R.id.widget_header_title, context.getResources().getString(R.string.string_stocks));

			views.setViewVisibility(R.id.widget_header_progress, View.GONE);
			views.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);

			// When bUpdateDate is false the date view is not set here, so it shows whatever text
			// the layout defines.
			if (bUpdateDate) {
				views.setTextViewText(R.id.widget_header_datetime, dateString);
			}

			// Setup the RemoteViewsService to populate the ListView
			views.setRemoteAdapter(R.id.widget_stocks_list, serviceIntent);

			// Launch an Activity if use clicks on a row
			Intent activityIntent = new Intent(context, ActivityMainStocks.class);
			activityIntent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
			activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Tab to select
			activityIntent.putExtra("SELECT_TAB", R.id.nav_stocks);

			// The URI data keeps each instance's template PendingIntent distinct even though every
			// one uses request code 0.
			activityIntent.setData(Uri.parse(activityIntent.toUri(Intent.URI_INTENT_SCHEME)));

			// PendingIntent flags
			int previousPendingIntentFlags = 0;
			int currentPendingIntentFlags = 0;
			// The template must be mutable so the framework can merge each row's fill-in intent
			// into it. Both variables always hold the same value, and only
			// previousPendingIntentFlags is passed on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// Versions below 6.0
				currentPendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
				previousPendingIntentFlags = currentPendingIntentFlags;
			} else {
				// From 6.0 and up
				currentPendingIntentFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
				previousPendingIntentFlags = currentPendingIntentFlags;
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, previousPendingIntentFlags);

			// Set the PendingIntent template for the product ListView
			views.setPendingIntentTemplate(R.id.widget_stocks_list, pendingIntent);

			// Apre settings stocks
			final Intent settingsIntent = new Intent(context, ActivitySettingsWidget.class);
			settingsIntent.setAction(ActivitySettingsWidget.ACTION_WIDGET_CONFIGURE);
			settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			// Button open settings
			views.setOnClickPendingIntent(R.id.widget_header_imageView1, PendingIntent.getActivity(context, appWidgetId, settingsIntent, previousPendingIntentFlags));

			//-------------------------------------------------------------------
			// Load my Stocks if not loaded yet
			//-------------------------------------------------------------------
			if (mStocks == null) {
				mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myQuotes", false);
			}

			// With an empty or missing list the refresh button gets no click action.
			if (mStocks != null && mStocks.size() > 0) {
				//-----------------------------------------------------------------------------------------------------
				// This part binds the click intent for the refresh button on the widget for sender to Receiver
				//-----------------------------------------------------------------------------------------------------
				Intent receiverIntent = new Intent(context, AlarmUpdateQuotesReceiver.class);
				receiverIntent.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");

				// Build dataToSync info
				final PreferenceUtils.DataToSyncWrapper dataToSync = new PreferenceUtils.DataToSyncWrapper();
				dataToSync.updateStocks = true;

				Bundle bundle = new Bundle();
				bundle.putSerializable("bundleobjDataToSync", dataToSync);
				bundle.putBoolean("skipSyncTimeCheck", true); // Skip the sync time check

				// Nest the bundle into the receiver intent
				receiverIntent.putExtras(bundle);
				//-----------------------------------------------------------------------------------------------------

				// Update Alarm Receiver
				views.setOnClickPendingIntent(R.id.widget_header_imageViewRefresh,
						PendingIntent.getBroadcast(context, 50, receiverIntent, previousPendingIntentFlags)
				);
			}

			// Asks the list's factory to run onDataSetChanged so the rows pick up the current
			// list. This is called before the full update is sent.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_stocks_list);
			// Update the widget instance
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}
}
