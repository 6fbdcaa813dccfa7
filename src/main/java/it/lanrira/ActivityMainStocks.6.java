package it.lanrira;

import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import androidx.annotation.Nullable;
import androidx.legacy.qq;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.InternalMemoryFileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityMainStocks extends BaseActivitySkinnable implements DialogFragmentStockAlert.DialogAlertListener, DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
		DialogFragmentPassword.DialogPasswordListener, qq, DialogFragmentStockData.DialogStockEditListener, DialogFragmentPortfolioMove.DialogPortfolioMoveListener {
	static public drawerTab selectedTab;
	/**
	 * Serialises file reads and writes of the stock lists across the UI and save threads.
	 */
	static final Object sDataLock = new Object();
	private FragmentStocks mFragmentStocks;
	private BackupManager mBackupManager;
	private ConsentForm consentForm;
	private ConsentInformation consentInformation;
	private void loadConsentForm() {
		UserMessagingPlatform.loadConsentForm(
				ActivityMainStocks.this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					public void onConsentFormLoadSuccess(ConsentForm form) {
						consentForm = form;
						// The form is shown only when consent is REQUIRED. A loaded form is kept
						// in any case.
						if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
							form.show(
									ActivityMainStocks.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(@Nullable FormError formError) {
											// After dismissal a fresh form is loaded, so one is
											// always ready to show again.
											consentInformation.getConsentStatus();
											// load consent again
											loadConsentForm();
										}
									}
							);
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					// Load failures are ignored and no retry is made.
					@Override
					public void onConsentFormLoadFailure(FormError formError) {

					}
				}
		);
	}

	public enum drawerTab
	{
		unknown, stocks, markets, funds, currencies, etfs, futures, BTPs, portfolioOverviews
	}

	public enum listItemOperation
	{
		unknown, none, added, deleted, changed, moved, currencyChanged
	}

	private NavigationView mNavigationView;

	private final BroadcastReceiver myPromoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("myPromoReceiver","onReceive");

			// Any purchase change re-runs vending setup with false.
			initVending(false);
		}
	};

	private final Handler handler = new Handler();

	private ArrayList<Stock> mStocks = null;
	private ArrayList<Stock> mFunds = null;
	private ArrayList<Stock> mCurrencies = null;
	private ArrayList<Stock> mETFs = null;
	private ArrayList<Stock> mBTPs = null;
	private ArrayList<Stock> mFutures = null;
	/**
	 * Time of the last save per file name. Background save threads write to it.
	 */
	private final Map<String, Date> lastFileSaveDate = new HashMap<>();

	/**
	 * Copies the edited portfolio only into the list of the tab now selected. The ticker match
	 * ignores case and only the first match is updated. Each changed list is saved on a background
	 * thread, and its widgets are told.
	 */
	private void onPortfolioDataSet(listItemOperation operation, Stock portfolioStock, int portfolioDataPosition, int portfolioTransactionPosition, int stockPositionInList)
	{
		if (portfolioStock == null)
			return;

		boolean stocksUpdated = false;
		boolean fundsUpdated = false;
		boolean futuresUpdated = false;
		boolean currenciesUpdated = false;
		boolean etfsUpdated = false;
		boolean btpsUpdated = false;

		drawerTab currentTab = ActivityMainStocks.selectedTab;
		drawerTab listTab = getFragmentType(mFragmentStocks);

		boolean isIn_StocksTab = (currentTab == drawerTab.stocks);
		boolean isIn_FundsTab = (currentTab == drawerTab.funds);
		boolean isIn_ETFsTab = (currentTab == drawerTab.etfs);
		boolean isIn_BTPsTab = (currentTab == drawerTab.BTPs);
		boolean isIn_FuturesTab = (currentTab == drawerTab.futures);
		boolean isIn_CurrenciesTab = (currentTab == drawerTab.currencies);

		Portfolio positionPortfolio = portfolioStock.getPortfolio(portfolioDataPosition);
		if (positionPortfolio == null)
			return;

		// If stock is referenced in Stocks, also update that reference
		if (!stocksUpdated && mStocks != null && isIn_StocksTab)
		{
			for (Stock s : mStocks)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					stocksUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in Funds, also update that reference
		if (!fundsUpdated && mFunds != null && isIn_FundsTab)
		{
			for (Stock s : mFunds)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					fundsUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in ETFs, also update that reference
		if (!etfsUpdated && mETFs != null && isIn_ETFsTab)
		{
			for (Stock s : mETFs)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					etfsUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in Futures, also update that reference
		if (!futuresUpdated && mFutures != null && isIn_FuturesTab)
		{
			for (Stock s : mFutures)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					futuresUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in Currencies, also update that reference
		if (!currenciesUpdated && mCurrencies != null && isIn_CurrenciesTab)
		{
			for (Stock s : mCurrencies)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					currenciesUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in BTPs, also update that reference
		if (!btpsUpdated && mBTPs != null && isIn_BTPsTab)
		{
			for (Stock s : mBTPs)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					btpsUpdated = true;
					break;
				}
			}
		}

		if (stocksUpdated)
		{
			saveMyStockListByThread("myQuotes", mStocks, true);
			broadcastWidgePortfolioStocksChanged();
		}
		if (fundsUpdated)
		{
			saveMyStockListByThread("myFunds", mFunds, true);
			broadcastWidgePortfolioFundsChanged();
		}
		if (etfsUpdated)
		{
			saveMyStockListByThread("myETFs", mETFs, true);
			broadcastWidgePortfolioETFsChanged();
		}
		if (futuresUpdated)
		{
			saveMyStockListByThread("myFutures", mFutures, true);
			broadcastWidgePortfolioFuturesChanged();
		}
		if (currenciesUpdated)
		{
			saveMyStockListByThread("myCurrencies", mCurrencies, true);
			broadcastWidgePortfolioCurrenciesChanged();
		}
		if (btpsUpdated)
		{
			saveMyStockListByThread("myBTPs", mBTPs, true);
			broadcastWidgePortfolioBTPsChanged();
		}

		// The fragment is told only when it shows the selected tab and is attached.
		if (listTab == currentTab && mFragmentStocks != null && mFragmentStocks.isAdded())
			mFragmentStocks.onPortfolioPositionEdited(portfolioStock, operation, portfolioTransactionPosition, stockPositionInList);
	}

	private void setDrawerThemeColor(int color)
	{
		if (mNavigationView != null)
		{
			// Assumes the drawer has a header view at index 0.
			mNavigationView.getHeaderView(0).setBackgroundColor(color);
		}
	}

	private void registerReceivers() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// From Android O on, the flagged overload is used. The quote receivers are exported so
			// broadcasts from outside this app can reach them.
			registerReceiver(quotesUpdatingReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATING"), Context.RECEIVER_EXPORTED);
			registerReceiver(quotesUpdatedReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATED"), Context.RECEIVER_EXPORTED);
		}
		else
		{
			registerReceiver(quotesUpdatingReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATING"));
			registerReceiver(quotesUpdatedReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATED"));
		}
		// Alert updates arrive only in-process through LocalBroadcastManager.
		localBroadcastManager.registerReceiver(alertsUpdatedReceiver, new IntentFilter(Alerts.INTENT_ALERTS_UPDATED));
		IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// The purchase receiver is registered as not exported where the flag is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			registerReceiver(myPromoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(myPromoReceiver, intentFilter);
	}

	private ArrayList<Stock> loadMyStockList(String filename)
	{
		// Never returns null. A missing, unreadable or empty file gives an empty list.
		ArrayList<Stock> _stocks = new ArrayList<>();
		if (!InternalMemoryFileUtils.fileExist(this, filename))
			return _stocks;

		ArrayList<Stock> loadedStocks;
		synchronized (sDataLock)
		{
			loadedStocks = (ArrayList<Stock>) InternalMemoryFileUtils.deserialize(this, filename);
		}
		if (loadedStocks == null)
			return _stocks;
		if (loadedStocks.size() == 0)
			return _stocks;

		boolean resaveFile = false;

		boolean myQuotesFile = false;
		boolean myFundsFile = false;
		boolean myMarketsFile = false;
		if (filename.equalsIgnoreCase("myQuotes"))
			myQuotesFile = true;
		else if (filename.equalsIgnoreCase("myFunds"))
			myFundsFile = true;
		else if (filename.equalsIgnoreCase("myMarkets"))
			myMarketsFile = true;

		// Counts only non-null entries, so the first real stock gets 0. For [null, A(index -1),
		// B], A gets index 0.
		int defaultStockIndex = -1;
		for (Stock stock : loadedStocks)
		{
			if (stock == null)
				continue;

			defaultStockIndex++;

			// Funds must hold Morningstar tickers and every other file Yahoo tickers. A mismatch
			// is fixed here and the file is written back.
			if (!myFundsFile && !stock.isTickerFromYahoo || myFundsFile && !stock.isTickerFromMorningstar)
			{
				stock.fixYahooTicker();
				resaveFile = true;
			}

			if (stock.dailyQuote == null)
				stock.dailyQuote = new QuoteDaily();

			if (stock.index == -1)
			{
				stock.index = defaultStockIndex;
				resaveFile = true;
			}

			// Only myQuotes ("S") and myMarkets ("I") get a default type. Other files keep an
			// empty type but are still marked for resave.
			if (stock.type == null || stock.type.isEmpty())
			{
				if (myQuotesFile)
					stock.type = "S";
				else if (myMarketsFile)
					stock.type = "I";
				resaveFile = true;
			}

			_stocks.add(stock);
		}

		// The resave runs synchronously on the calling thread.
		if (resaveFile)
		{
			Log.d("LoadMyStockList","Resaving data");
			saveMyStockList(filename, _stocks, true);
		}

		return _stocks;
	}

	private void saveMyStockList(String filename, ArrayList<Stock> list, boolean backup)
	{
		if (list == null)
			return;

		if (isFinishing())
			return;

		// Lock order is the list first, then sDataLock. loadMyStockList takes only sDataLock, so
		// keep this order to avoid a deadlock.
		synchronized (list)
		{
			// The old stamp is dropped up front, so an empty list or a later failure leaves no
			// stamp and the next throttled save runs at once.
			if (lastFileSaveDate.containsKey(filename))
				lastFileSaveDate.remove(filename);

			// An empty list deletes the file instead of writing an empty one, and loadMyStockList
			// then returns an empty list.
			if (list.isEmpty())
			{
				InternalMemoryFileUtils.deleteFile(this, filename);
			}
			else
			{
				ArrayList<Stock> saveList = new ArrayList<>();

				// Remove temporary variables from the list before saving it
				boolean myFundsFile = filename.equalsIgnoreCase("myFunds");
				for (Stock stock : list)
				{
					// This fixes the ticker on the live Stock in the caller's list, not only on
					// the saved copy.
					if (!myFundsFile && !stock.isTickerFromYahoo || myFundsFile && !stock.isTickerFromMorningstar) stock.fixYahooTicker();

					// The saved copy gets these fields set by hand from the live Stock. timeZone
					// is cleared on the copy only, so it is never written to the file.
					Stock clearedStock = stock.cloneShallow();
					clearedStock.dailyQuote = stock.dailyQuote;
					clearedStock.portfolios = stock.portfolios;
					clearedStock.lastActualQuoteUpdate = stock.lastActualQuoteUpdate;
					clearedStock.lastHistoricalQuotesUpdate = stock.lastHistoricalQuotesUpdate;
					clearedStock.lastIntraDayQuotesUpdate = stock.lastIntraDayQuotesUpdate;
					clearedStock.timeZone = null;
					saveList.add(clearedStock);
				}
				// The stamp is set before the write, so the five-minute throttle counts from when
				// the write starts.
				lastFileSaveDate.put(filename, new Date());
				synchronized (sDataLock)
				{
					InternalMemoryFileUtils.safeSerialize(this, filename, saveList);

				}
				if (backup && mBackupManager != null)
					mBackupManager.dataChanged();
			}
		}
	}

	private void saveMyStockListByThread(final String filename, final ArrayList<Stock> list, final boolean backup)
	{
		if (isFinishing())
			return;
		// A new thread runs for each call. Saves of the same list are ordered only by the lock on
		// that list.
		Thread t = new Thread(new Runnable() {
			public void run() {
				saveMyStockList(filename, list, backup);
			}
		});
		t.start();
	}

	private void saveMyStockListByThreadIfNeeded(final String filename, final ArrayList<Stock> list, final boolean backup)
	{
		if (isFinishing())
			return;

		Date lastSaveDate = null;
		if (lastFileSaveDate.containsKey(filename))
			lastSaveDate = lastFileSaveDate.get(filename);

		// Save only if never saved or the last save is at least 300 seconds old
		if (lastSaveDate == null || Math.abs((DateUtils.getTimeMilliSeconds(new Date()) - DateUtils.getTimeMilliSeconds(lastSaveDate)) / 1000L) >= 300L)
			saveMyStockListByThread(filename, list, backup);
	}

	private void popupSnackbarForCompleteUpdate() {
		try {
			// Indefinite, so it stays until the user acts. Any exception, such as no content view,
			// is only logged.
			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.string_update_downloaded), Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction(getString(R.string.string_restart), this::_lambda$popupSnackbarForCompleteUpdate$9);
			snackbar.getView().setOnClickListener(view -> _lambda$popupSnackbarForCompleteUpdate$10(snackbar, view));
			snackbar.show();
		}
		catch (Exception e){
			Log.d("snackbarCompleteUpd",e.toString());
		}
	}

	private void registerConnectivityManager() {
		try{
			// Matches networks with internet over Wi-Fi or cellular. Any failure to register is
			// swallowed.
			NetworkRequest.Builder builder = new NetworkRequest.Builder()
					.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
					.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
					.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

			NetworkRequest networkRequest = builder.build();
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
					.CONNECTIVITY_SERVICE);
			connectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
		}
		catch (Exception ignore){
		}
	}

	private void restartActivity()
	{
		// Posted with a 10 ms delay instead of run inline.
		handler.postDelayed(() -> _lambda$restartActivity$21(), 10);
	}

	private void _lambda$updateUi$14(Boolean diffStockList) {
		doUpdateUi(diffStockList);
	}
}
