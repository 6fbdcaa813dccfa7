/*
 * Handles broadcasts that either start a quote refresh or push new instrument lists and alert sets
 * into static caches that later refreshes reuse instead of reading storage. On the refresh action
 * it holds a partial wake lock and calls DailyQuoteUpdateService.waitForServiceTermination. If the
 * service is not running, it picks the categories to refresh from the intent, the saved sync
 * preferences or active alerts. It loads any missing lists from internal files, clears their
 * temporary quote data and starts DailyQuoteUpdateService with the result. Unless
 * skipSyncTimeCheck is set, the next alarm is scheduled after each refresh attempt.
 */
package it.lanrira;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import it.lanrira.utils.InternalMemoryFileUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;

public class AlarmUpdateQuotesReceiver extends BroadcastReceiver
{
	/**
	 * Static list caches are shared by every receiver instance for as long as the process lives.
	 * The *_LIST_CHANGED broadcasts replace them, getDataToUpdate fills them from files when they
	 * are null or empty, and invalidateGlobalObjects drops them.
	 */
	private static ArrayList<Stock> mStocks;
	private static ArrayList<Stock> mMarkets;
	private static ArrayList<Stock> mFunds;
	private static ArrayList<Stock> mCurrencies;
	private static ArrayList<Stock> mETFs;
	private static ArrayList<Stock> mBTPs;
	private static ArrayList<Stock> mFutures;
	
	/**
	 * Static alert caches, one per category. getDataToUpdate reloads all of them from storage on
	 * every refresh, so a set pushed through INTENT_ALERTS_UPDATED only lasts until the next
	 * refresh.
	 */
	private static Alerts mAlertsOnStocks;
	private static Alerts mAlertsOnMarkets;
	private static Alerts mAlertsOnFunds;
	private static Alerts mAlertsOnETFs;
	private static Alerts mAlertsOnCurrencies;
	private static Alerts mAlertsOnBTPs;
	private static Alerts mAlertsOnFutures;

	@Override
	public void onReceive(Context context, Intent intent)
    {
		// The lock starts as null so the finally block can tell whether newWakeLock returned a
		// lock that needs releasing. Any exception from the work is swallowed without logging.
		PowerManager.WakeLock fullWakeLock = null;
		
		try {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while _onReceive works, even if the screen
			// is off. The finally block releases it on both normal and exceptional exit.
			fullWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmUpdateReceiver");
			fullWakeLock.acquire(); 
		
			_onReceive(context, intent);
			
		} catch (Exception e) {
		} finally {
			if(fullWakeLock != null) {fullWakeLock.release();}
		}

    }
	
	private void _onReceive(Context context, final Intent intent) {
		
		// Only this refresh action triggers network work. The other actions just replace cached
		// lists or alert sets.
		if ("it.lanrira.mystocks.QUOTES_UPDATE_ALARM".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_QUOTES_UPDATE_ALARM");
			
			PreferenceUtils.DataToSyncWrapper dataToSync = null;
			boolean skipSyncTimeCheck = false;
			boolean requestUpdateFromAndroidWear = false;
			// Reading extras is guarded so that a failed read or cast is logged and the refresh
			// still runs with the defaults. With a null dataToSync, getDataToUpdate falls back to
			// the saved preferences and active alerts.
			try {
				Bundle extra = intent.getExtras();
				if (extra != null)
				{
					dataToSync = (PreferenceUtils.DataToSyncWrapper)extra.getSerializable("bundleobjDataToSync");
					skipSyncTimeCheck = extra.getBoolean("skipSyncTimeCheck", false);
					requestUpdateFromAndroidWear = extra.getBoolean("requestUpdateFromAndroidWear", false);
				}
			}
			catch (Exception e) {
				Log.e("AlarmUpdateQuotesReceiver", "Error getting extras: " + e.toString());
			}
			
			OnRequestUpdateAlarm(context, dataToSync, skipSyncTimeCheck, requestUpdateFromAndroidWear);
        }
		else if (Alerts.INTENT_ALERTS_UPDATED.equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_ALERTS_UPDATED");
			Alerts newalerts = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				// The alert set is dropped when there are no extras or no serialized object.
				// Otherwise afterAlertsSet routes it by filename.
				newalerts = (Alerts)extra.getSerializable("bundleobjAlerts");
				if (newalerts == null)
					return;
			}
			else
				return;
			
			
			afterAlertsSet(newalerts);
		}
		else if ("it.lanrira.mystocks.STOCK_LIST_CHANGED".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_STOCK_LIST_CHANGED");
			ArrayList<Stock> newstocks = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				// The cached list is replaced wholesale, and a missing payload leaves the old
				// cache in place. An empty list is stored too, and getDataToUpdate then reloads
				// that category from its file because it treats size 0 as not yet loaded.
				newstocks = (ArrayList<Stock>)extra.getSerializable("bundleobj");
				if (newstocks == null)
					return;
			}
			else
				return;
			
			mStocks = newstocks;
		}
		else if ("it.lanrira.mystocks.MARKET_LIST_CHANGED".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_MARKET_LIST_CHANGED");
			ArrayList<Stock> newstocks = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				newstocks = (ArrayList<Stock>)extra.getSerializable("bundleobj");
				if (newstocks == null)
					return;
			}
			else
				return;
			mMarkets = newstocks;
		}
		else if ("it.lanrira.mystocks.FUND_LIST_CHANGED".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_FUND_LIST_CHANGED");
			ArrayList<Stock> newstocks = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				newstocks = (ArrayList<Stock>)extra.getSerializable("bundleobj");
				if (newstocks == null)
					return;
			}
			else
				return;
			mFunds = newstocks;
		}
		else if ("it.lanrira.mystocks.ETF_LIST_CHANGED".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_ETF_LIST_CHANGED");
			ArrayList<Stock> newstocks = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				newstocks = (ArrayList<Stock>)extra.getSerializable("bundleobj");
				if (newstocks == null)
					return;
			}
			else
				return;
			mETFs = newstocks;
		}
		else if ("it.lanrira.mystocks.CURRENCY_LIST_CHANGED".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_CURRENCIES_LIST_CHANGED");
			ArrayList<Stock> newstocks = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				newstocks = (ArrayList<Stock>)extra.getSerializable("bundleobj");
				if (newstocks == null)
					return;
			}
			else
				return;
			mCurrencies = newstocks;
		}
		else if ("it.lanrira.mystocks.BTP_LIST_CHANGED".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_BTP_LIST_CHANGED");
			ArrayList<Stock> newstocks = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				newstocks = (ArrayList<Stock>)extra.getSerializable("bundleobj");
				if (newstocks == null)
					return;
			}
			else
				return;
			mBTPs = newstocks;
		}
		else if ("it.lanrira.mystocks.FUTURE_LIST_CHANGED".equals(intent.getAction()))
		{
			Log.d("AlarmUpdateQuotesReceiver", "INTENT_FUTURE_LIST_CHANGED");
			ArrayList<Stock> newstocks = null;
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				newstocks = (ArrayList<Stock>)extra.getSerializable("bundleobj");
				if (newstocks == null)
					return;
			}
			else
				return;
			mFutures = newstocks;
		}
		
		return;
	}
	
	
	/**
	 * Routes a received alert set to the cache whose filename matches. A null set, a null filename
	 * or an unknown filename is ignored and the caches are left unchanged.
	 */
	private void afterAlertsSet(Alerts a)
	{
		if (a == null)
			return;
		
		String filename = a.getFilename();
		if (filename == null)
			return;
		
		if (filename.equals(Alerts.FILENAMEALERTS_ON_STOCKS))
		{
			mAlertsOnStocks = a;
		}
		else if (filename.equals(Alerts.FILENAMEALERTS_ON_MARKETS))
		{
			mAlertsOnMarkets = a;
		}
		else if (filename.equals(Alerts.FILENAMEALERTS_ON_FUNDS))
		{
			mAlertsOnFunds = a;
		}
		else if (filename.equals(Alerts.FILENAMEALERTS_ON_CURRENCIES))
		{
			mAlertsOnCurrencies = a;
		}
		else if (filename.equals(Alerts.FILENAMEALERTS_ON_ETFS))
		{
			mAlertsOnETFs = a;
		}
		else if (filename.equals(Alerts.FILENAMEALERTS_ON_BTPS))
		{
			mAlertsOnBTPs = a;
		}
		else if (filename.equals(Alerts.FILENAMEALERTS_ON_FUTURES))
		{
			mAlertsOnFutures = a;
		}
	}
	
    
    
    /**
     * Resets the temporary data of one stock: new empty intraday and historical collections with
     * null update times, no analyst opinions, and null positions in every portfolio. With the
     * full-refresh flag, the daily quote and its update time are reset as well. Otherwise the
     * existing daily quote is kept and only created when missing, so dailyQuote is non-null
     * afterwards in both cases.
     */
    private static void clearStock(Stock s, boolean clearAll_ForALuserDataRefresh)
    {
    	if (s == null)
    		return;
    	
    	s.intraDayQuotes = new QuoteCollection();
		s.lastIntraDayQuotesUpdate = null;		
		s.historicalQuotes = new QuoteCollection();
		s.lastHistoricalQuotesUpdate = null;		
		s.analystOpinions = null;		
		
		PortfolioCollection psArrayRemove = s.portfolios;
		if (psArrayRemove != null)
		{
			for (Portfolio p : psArrayRemove)
			{
				if (p == null)
					continue;
				// Only the positions are cleared. The portfolio objects stay attached to the
				// stock.
				p.positions = null;
			}
		}
		
		//keep the old daily quote unless a full refresh is requested
		if (clearAll_ForALuserDataRefresh)
		{
			s.dailyQuote = new QuoteDaily();
			s.lastActualQuoteUpdate = null;
		}
		else
		{
			if (s.dailyQuote == null)
				s.dailyQuote = new QuoteDaily();
		}
    }
    
    /**
     * Applies clearStock to every non-null stock in the list. A null or empty list is left
     * untouched.
     */
    private void clearStocks(ArrayList<Stock> stocks, boolean clearAll_ForALuserDataRefresh)
    {
    	if (stocks == null || stocks.size() == 0)
    		return;
    	
    	for (Stock stock : stocks)
    	{
    		if (stock == null)
    			continue;
    		
    		clearStock(stock, clearAll_ForALuserDataRefresh);
    	}
    		
    }
    
    
    /**
     * Drops all fourteen static caches, seven lists and seven alert sets. The next refresh
     * therefore reloads the lists it needs from their files and rebuilds the alert sets.
     */
    public static void invalidateGlobalObjects()
    {
		mStocks = null;
		mMarkets = null;
		mFunds = null;
		mCurrencies = null;
		mETFs = null;
		mBTPs = null;
		mFutures = null;
		mAlertsOnStocks = null;
		mAlertsOnMarkets = null;
		mAlertsOnFunds = null;
		mAlertsOnETFs = null;
		mAlertsOnCurrencies = null;
		mAlertsOnBTPs = null;
		mAlertsOnFutures = null;
    }
    
    
    /**
     * Builds a new Alerts object for each of the seven categories and loads it from its file. This
     * overwrites any cached or broadcast set.
     */
    private void loadAlerts(Context context)
    {
		mAlertsOnStocks = new Alerts(Alerts.FILENAMEALERTS_ON_STOCKS);
		mAlertsOnStocks.load(context);
		
		mAlertsOnMarkets = new Alerts(Alerts.FILENAMEALERTS_ON_MARKETS);
		mAlertsOnMarkets.load(context);
		
		mAlertsOnFunds = new Alerts(Alerts.FILENAMEALERTS_ON_FUNDS);
		mAlertsOnFunds.load(context);
		
		mAlertsOnCurrencies = new Alerts(Alerts.FILENAMEALERTS_ON_CURRENCIES);
		mAlertsOnCurrencies.load(context);
		
		mAlertsOnETFs = new Alerts(Alerts.FILENAMEALERTS_ON_ETFS);
		mAlertsOnETFs.load(context);
		
		mAlertsOnBTPs = new Alerts(Alerts.FILENAMEALERTS_ON_BTPS);
		mAlertsOnBTPs.load(context);
		
		mAlertsOnFutures = new Alerts(Alerts.FILENAMEALERTS_ON_FUTURES);
		mAlertsOnFutures.load(context);
    }
    
    /**
     * Always returns a new list, never null. The list is empty when the file does not exist, when
     * deserialization yields null or when the stored list is empty. Null entries are skipped and
     * every other stock is cleared with the given flag.
     */
    public static ArrayList<Stock> loadMyStockList(Context context, String saveFileName, boolean clearAll_ForALuserDataRefresh)
    {
    	//load the list from internal storage
    	ArrayList<Stock> retStocks = new ArrayList<Stock>(); 
    	if (InternalMemoryFileUtils.fileExist(context, saveFileName) == false)
    		return retStocks; 
		
    	ArrayList<Stock> stocks = null; 
    	// Deserialization runs while holding ActivityMainStocks.sDataLock, so it cannot overlap
    	// with other code that holds the same lock.
    	synchronized (ActivityMainStocks.sDataLock)
    	{  
	       	stocks = (ArrayList<Stock>)InternalMemoryFileUtils.deserialize(context, saveFileName);
    	}
		
		if (stocks == null || stocks.size() <= 0)
			return retStocks;
		
		Stock s;
		for (int i=0; i<stocks.size(); i++)
		{
			s = stocks.get(i);
			if (s == null)
				continue;
			
			//clear temp quote data loaded from the file
			clearStock(s, clearAll_ForALuserDataRefresh);
			
			retStocks.add(s);
		}
		
		return retStocks;
    }
    
    
    /**
     * Builds the work collection and starts DailyQuoteUpdateService with it under "bundleobj",
     * together with the wear flag. No service is started when the collection is empty.
     */
    private void update(Context context, PreferenceUtils.DataToSyncWrapper dataToUpdate, boolean requestUpdateFromAndroidWear)
    {
		DailyQuoteUpdateServiceDataCollection data = getDataToUpdate(context, dataToUpdate, requestUpdateFromAndroidWear);
    	
		if (data == null || data.isEmpty() == true)
			return;
		
		Intent dailyQuotesService = new Intent(context, DailyQuoteUpdateService.class);
		Bundle extra = new Bundle();
		extra.putSerializable("bundleobj", data);
		extra.putBoolean("requestUpdateFromAndroidWear", requestUpdateFromAndroidWear);
		
		dailyQuotesService.putExtras(extra);
		context.startService(dailyQuotesService);
    }
    
    /**
     * The check for a running service comes after the wait, so a refresh is skipped rather than
     * run twice when the service is still busy. Exceptions are logged. The finally block
     * reschedules the alarm even after a failure, but only when skipSyncTimeCheck is false.
     */
    public void OnRequestUpdateAlarm(Context context, PreferenceUtils.DataToSyncWrapper dataToSync, boolean skipSyncTimeCheck, boolean requestUpdateFromAndroidWear)
    {
    	try
    	{
    		Log.d("AlarmUpdateQuotesRec.", "OnRequestUpdateAlarm");
    		DailyQuoteUpdateService.waitForServiceTermination(context, 3);
    	
    		//check if this service is running...
    		if (DailyQuoteUpdateService.isMyServiceRunning(context) == false)
    		{
    			update(context, dataToSync, requestUpdateFromAndroidWear);
    		}
    		else
    		{
    			Log.d("AlarmUpdateQuotesRec.", "service already running...exit");
    		}
    		
    	}
		catch(Exception e)
		{
			Log.e("AlarmUpdateQuotesRec.", "Error updating quotes: " + e.toString());
		}
		finally
		{
			// create a new alarm...
			if (skipSyncTimeCheck == false)
				AlarmScheduler.updateAlarm(context);
		}
    }
    
    
    /**
     * Decides which categories to refresh and returns one work entry per chosen category that has
     * a non-empty list. The result is never null but may be empty. An explicit dataToUpdate is
     * used as given. Only when it is null do the saved preferences apply, with active alerts
     * forcing a category on. For example, with preference updateFunds false and
     * mAlertsOnFunds.getActive() returning 2, funds are still refreshed.
     */
    public DailyQuoteUpdateServiceDataCollection getDataToUpdate(Context context, PreferenceUtils.DataToSyncWrapper dataToUpdate, boolean requestUpdateFromAndroidWear)
    {
		DailyQuoteUpdateServiceDataCollection data = new DailyQuoteUpdateServiceDataCollection();
		boolean updateStocks = false;
		boolean updateMarkets = false;
		boolean updateFunds = false;
		boolean updateETFs = false;
		boolean updateCurrencies = false;
		boolean updateBTPs = false;
		boolean updateFutures = false;
		
		// Preferences are read even when dataToUpdate is given, but they are only used in the null
		// branch below.
		PreferenceUtils.DataToSyncWrapper dubrapper = PreferenceUtils.getDataToSync(context);
		
		//always reload the alerts
		loadAlerts(context);
		
		if (dataToUpdate != null)
		{
			updateStocks = dataToUpdate.updateStocks;
			updateMarkets = dataToUpdate.updateMarkets;
			updateFunds = dataToUpdate.updateFunds;
			updateETFs = dataToUpdate.updateETFs;
			updateCurrencies = dataToUpdate.updateCurrencies;
			updateBTPs = dataToUpdate.updateBTPs;
			updateFutures = dataToUpdate.updateFutures;
		}
		else
		{
	    	updateStocks = dubrapper.updateStocks;
	    	if (updateStocks == false && mAlertsOnStocks != null && mAlertsOnStocks.getActive() > 0)
				updateStocks = true;
			
	    	updateMarkets = dubrapper.updateMarkets;
	    	if (updateMarkets == false && mAlertsOnMarkets != null && mAlertsOnMarkets.getActive() > 0)
	    		updateMarkets = true;
	    	
	    	updateFunds = dubrapper.updateFunds;
	    	if (updateFunds == false && mAlertsOnFunds != null && mAlertsOnFunds.getActive() > 0)
	    		updateFunds = true;
	    	
	    	updateETFs = dubrapper.updateETFs;
	    	if (updateETFs == false && mAlertsOnETFs != null && mAlertsOnETFs.getActive() > 0)
	    		updateETFs = true;
	    	
	    	updateCurrencies = dubrapper.updateCurrencies;
	    	if (updateCurrencies == false && mAlertsOnCurrencies != null && mAlertsOnCurrencies.getActive() > 0)
	    		updateCurrencies = true;
	    	
	    	updateBTPs = dubrapper.updateBTPs;
	    	if (updateBTPs == false && mAlertsOnBTPs != null && mAlertsOnBTPs.getActive() > 0)
	    		updateBTPs = true;
	    	
	    	updateFutures = dubrapper.updateFutures;
	    	if (updateFutures == false && mAlertsOnFutures != null && mAlertsOnFutures.getActive() > 0)
	    		updateFutures = true;
		}
    	
		if (updateStocks)
		{			
			// A list loaded here from its file is cleared twice: first inside loadMyStockList with
			// the full flag, which resets the daily quote, and then by clearStocks without it. A
			// list that was already cached goes only through the second pass, so it keeps its last
			// daily quote.
			if (mStocks == null || mStocks.size() == 0)
				mStocks = loadMyStockList(context, "myQuotes", true);
			
			if (mStocks != null && mStocks.size() > 0) 
			{
				//reset any old data from the object list, including positions...
				clearStocks(mStocks, false);
				
				// The entry is added only when the list has items. A category whose file is
				// missing or empty contributes nothing, even when its flag is set.
				DailyQuoteUpdateServiceData d = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.stocks, mStocks, true, false, mAlertsOnStocks, true);
				d.updatingAllList = true;
				data.add(d);
			}
		}
					
		if (updateMarkets)
		{			
			if (mMarkets == null || mMarkets.size() == 0)
				mMarkets = loadMyStockList(context, "myMarkets", true);
			
			if (mMarkets != null && mMarkets.size() > 0) 
			{
				//reset any old data from the object list, including positions...
				clearStocks(mMarkets, false);
				
				DailyQuoteUpdateServiceData d = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.markets, mMarkets, true, false, mAlertsOnMarkets, true);
				d.updatingAllList = true;
				data.add(d);
			}
		}
	
		if (updateFunds)
		{			
			if (mFunds == null || mFunds.size() == 0)
				mFunds = loadMyStockList(context, "myFunds", true);
			
			if (mFunds != null && mFunds.size() > 0) 
			{
				//reset any old data from the object list, including positions...
				clearStocks(mFunds, false);
				
				DailyQuoteUpdateServiceData d = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.funds, mFunds, true, false, mAlertsOnFunds, true);
				d.updatingAllList = true;
				data.add(d);
			}
		}
		
		
		
		if (updateETFs)
		{			
			if (mETFs == null || mETFs.size() == 0)
				mETFs = loadMyStockList(context, "myETFs", true);
			
			if (mETFs != null && mETFs.size() > 0) 
			{
				//reset any old data from the object list, including positions...
				clearStocks(mETFs, false);
				
				DailyQuoteUpdateServiceData d = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.ETFs, mETFs, true, false, mAlertsOnETFs, true);
				d.updatingAllList = true;
				data.add(d);
			}
		}
		
		
		if (updateCurrencies)
		{			
			if (mCurrencies == null || mCurrencies.size() == 0)
				mCurrencies = loadMyStockList(context, "myCurrencies", true);
			
			if (mCurrencies != null && mCurrencies.size() > 0) 
			{
				//reset any old data from the object list, including positions...
				clearStocks(mCurrencies, false);
				
				DailyQuoteUpdateServiceData d = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.currencies, mCurrencies, true, false, mAlertsOnCurrencies, true);
				d.updatingAllList = true;
				data.add(d);
			}
		}
		
		if (updateBTPs)
		{			
			if (mBTPs == null || mBTPs.size() == 0)
				mBTPs = loadMyStockList(context, "myBTPs", true);
			
			if (mBTPs != null && mBTPs.size() > 0) 
			{
				//reset any old data from the object list, including positions...
				clearStocks(mBTPs, false);
				
				DailyQuoteUpdateServiceData d = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.BTPs, mBTPs, true, false, mAlertsOnBTPs, true);
				d.updatingAllList = true;
				data.add(d);
			}
		}
		
		if (updateFutures)
		{			
			if (mFutures == null || mFutures.size() == 0)
				mFutures = loadMyStockList(context, "myFutures", true);
			
			if (mFutures != null && mFutures.size() > 0) 
			{
				//reset any old data from the object list, including positions...
				clearStocks(mFutures, false);
				
				DailyQuoteUpdateServiceData d = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.futures, mFutures, true, false, mAlertsOnFutures, true);
				d.updatingAllList = true;
				data.add(d);
			}
		}
		
		// Each list category is checked in a fixed order: stocks, markets, funds, ETFs,
		// currencies, BTPs, futures. That order is the order of entries in the returned
		// collection.
		return data;
    }
    
}
