package it.lanrira;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.legacy.qq;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityMainStocks extends BaseActivitySkinnable implements DialogFragmentStockAlert.DialogAlertListener, DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener, DialogFragmentPassword.DialogPasswordListener, qq, DialogFragmentStockData.DialogStockEditListener, DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    /**
     * Handler() binds to the looper of the thread that creates the activity, so every post below
     * runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Identifies which list the drawer shows. getFragmentType maps the stock fragment to one of
     * these values.
     */
    public enum drawerTab {
        unknown,
        stocks,
        markets,
        funds,
        currencies,
        etfs,
        futures,
        BTPs,
        portfolioOverviews;
    }

    /**
     * Tells a fragment how its list was changed. A quote-driven re-sort passes sorted.
     */
    public enum listOperation {
        unknown,
        none,
        changed,
        sorted,
        currencyChanged,
        positionChanged
    }

    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {

        public Boolean mIsConnected = null;

        private void notifyConnectivityChanged(final boolean pIsConnected) {

            // Only real changes are reported. A null value means the state is unknown, so the
            // first onAvailable or onLost is always passed on.
            if (mIsConnected == null || mIsConnected.booleanValue() != pIsConnected) {
                mIsConnected = pIsConnected;
                // _onConnectivityChanged is always run on the UI thread, whatever thread this
                // callback arrives on.
                runOnUiThread(() -> {
                    _onConnectivityChanged(pIsConnected);
                });
                Log.d("mNetworkCallback", "notifyConnectivityChanged:" + pIsConnected);
            }
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            notifyConnectivityChanged(true);
            Log.d("mNetworkCallback", "onAvailable");
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            Log.d("mNetworkCallback", "onCapabilitiesChanged");
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            notifyConnectivityChanged(false);
            Log.d("mNetworkCallback", "onLost");
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            // Resetting to null makes the next onAvailable or onLost be reported, even when it
            // repeats the last known value.
            mIsConnected = null;
            Log.d("mNetworkCallback", "onUnavailable");
        }
    };
    private final BroadcastReceiver myPromoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("myPromoReceiver", "onReceive");
            initVending(false);
        }
    };
    private int mDrawerSelectedItem = -1;
    private FragmentStocks mFragmentStocks;
    private FragmentPortfoliosOverview mFragmentPortFoliosOverview;

    private ArrayList<Stock> mStocks = null;
    private ArrayList<Stock> mMarkets = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;

    private final Map<String, Date> lastFileSaveDate = new HashMap<>();


    private boolean mExitOnBack = false;

    private int mCurrentThemeId = -1;
    private int mCurrentChartColor = -1;

    private int mCurrentGreenColor = -1;
    private int mCurrentRedColor = -1;


    ArrayList<Stock> mCurrencyInfoStocks = null;

    private String mCurrentCurrencyInfoConversion1 = null;
    private String mCurrentCurrencyInfoConversion2 = null;
    private String mCurrentCurrencyInfoConversion3 = null;
    private String mCurrentCurrencyInfoConversion4 = null;
    private String mCurrentCurrencyInfoConversion5 = null;
    private String mCurrentCurrencyInfoConversion6 = null;

    private boolean mTaskerInitialized = false;


    Billing.OnQueryInventoryFinishedListener mGotInventoryListener = new Billing.OnQueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(boolean isPremium) {

            Log.i("ActivityMainStocks", "OnQueryInventoryFinishedListener. IsPremium=" + isPremium);

            try {
                // The static premium flag is set before the finishing check, so it is stored even
                // if the activity is closing and the UI is not updated.
                MyStocksApplication.isPremium = isPremium;

                disposeVending();

                // Once the activity is finishing, only the UI refresh is skipped; vending has
                // already been disposed above.
                if (isFinishing())
                    return;

                handler.post(() -> updateUi(isPremium));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final BroadcastReceiver quotesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent pIntent) {

            if (isFinishing())
                return;

            Bundle myBundle = pIntent.getExtras();
            DailyQuoteUpdateServiceData serviceData = null;

            if (myBundle != null) {
                serviceData = (DailyQuoteUpdateServiceData) myBundle.getSerializable("bundleobj");
            }

            if (serviceData == null)
                return;

            // The same intent is reused with "updating" set to false and handed to
            // quotesUpdatingReceiver before the list checks below, so that receiver is called even
            // when the update carries no stocks.
            pIntent.putExtra("updating", false);
            quotesUpdatingReceiver.onReceive(context, pIntent);


            final ArrayList<Stock> stocks = serviceData.stocks;

            final DailyQuoteUpdateServiceData.dataType type = serviceData.type;

            final boolean isIntraday = serviceData.updateIntraday;
            final boolean isAllList = serviceData.updatingAllList;

            // A null or empty result stops here, after the updating receiver has already been
            // called, so no list is saved, sorted or redrawn.
            if (stocks == null || stocks.size() == 0)
                return;

            // The merge and the fragment callbacks are posted through the handler, so they run on
            // the looper the handler was bound to.
            handler.post(() -> {
                setUpdated(true, type, stocks, isIntraday, isAllList);
            });
        }

        // Merges fresh quotes into the held list by full ticker, ignoring case. Each incoming
        // stock updates only the first matching entry, and later duplicates in stocksList keep
        // their old quotes. Entries with a null or empty ticker, on either side, are never
        // matched. The cost is incoming size times list size, for example 20 quotes against 200
        // entries is up to 4000 comparisons.
        private void updateStocks(ArrayList<Stock> stocksList, ArrayList<Stock> stocks, boolean updateHistory, boolean updateIntraday) {
            if (stocksList == null || stocks == null || stocks.size() == 0)
                return;
            for (Stock stock : stocks) {
                String stockTicker = stock.getFullTicker();
                if (stockTicker == null || stockTicker.isEmpty())
                    continue;

                // The lock is taken on the list itself for each incoming stock. Other code that
                // changes these lists has to lock the same object, or iteration here can fail.
                synchronized (stocksList) {
                    for (Stock tmpStock : stocksList) {
                        String tmpTicker = tmpStock.getFullTicker();
                        if (tmpTicker == null || tmpTicker.isEmpty())
                            continue;

                        if (tmpTicker.compareToIgnoreCase(stockTicker) == 0) {

                            if (updateIntraday)
                                tmpStock.updateActualQuoteAndIntraday(stock);
                            else
                                tmpStock.updateActualQuote(stock);

                            if (updateHistory) {
                                // The history list is replaced by reference, not merged. Only the
                                // funds case passes true here.
                                tmpStock.historicalQuotes = stock.historicalQuotes;
                            }

                            break;
                        }
                    }
                }

            }
        }

        // The tab is read once at the start. Each case merges the quotes, saves the list, re-sorts
        // only when the active sort is by gain, and then notifies either the stock fragment, if it
        // shows that list, or the portfolio overview.
        private void setUpdated(boolean updated, DailyQuoteUpdateServiceData.dataType type, ArrayList<Stock> stocks, boolean updateIntraday, boolean isAllList) {

            SortsInfo info = null;

            // If the sort info cannot be read, info stays null and re-sorting is skipped for this
            // update. Quotes are still merged and saved.
            try {
                MyStocksApplication application = (MyStocksApplication) getApplicationContext();
                if (application != null) {
                    info = application.getSortsInfo();
                }
            } catch (Exception ignored) {

            }

            drawerTab tab = getFragmentType(mFragmentStocks);

            switch (type) {
                case stocks: // azioni

                    updateStocks(mStocks, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myQuotes", mStocks, false);

                    // The list is re-sorted only for a gain sort, because that is the sort that
                    // fresh quotes can change. Other sort orders are left as they are.
                    if (info != null && info.stocksSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mStocks, info.stocksSortInfo.currentSortType, info.stocksSortInfo.isCurrentSortReverseOrder());
                        // The fragment is told about the new order before it receives the quotes,
                        // so onQuotesUpdated sees the sorted list.
                        if (tab == drawerTab.stocks && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mStocks, listOperation.sorted);
                    }

                    if (tab == drawerTab.stocks && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mStocks, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mStocks, type);
                    }

                    break;

                case markets: // mercati

                    updateStocks(mMarkets, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myMarkets", mMarkets, false);

                    if (info != null && info.marketsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mMarkets, info.marketsSortInfo.currentSortType, info.marketsSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.markets && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mMarkets, listOperation.sorted);
                    }

                    // Markets have no overview fallback. When another tab is shown, nothing is
                    // notified of the update.
                    if ((tab == drawerTab.markets && mFragmentStocks != null && !mFragmentStocks.isDetached()))
                        mFragmentStocks.onQuotesUpdated(updated, mMarkets, stocks, isAllList);
                    break;

                case funds: // fondi

                    // Funds are the only type whose historical quotes are taken from the update.
                    updateStocks(mFunds, stocks, true, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myFunds", mFunds, false);

                    if (info != null && info.fundsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mFunds, info.fundsSortInfo.currentSortType, info.fundsSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.funds && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mFunds, listOperation.sorted);
                    }

                    if (tab == drawerTab.funds && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mFunds, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mFunds, type);
                    }
                    break;

                case currencies: // valute

                    updateStocks(mCurrencies, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myCurrencies", mCurrencies, false);

                    if (info != null && info.currenciesSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mCurrencies, info.currenciesSortInfo.currentSortType, info.currenciesSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.currencies && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mCurrencies, listOperation.sorted);
                    }

                    if (tab == drawerTab.currencies && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mCurrencies, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mCurrencies, type);
                    }
                    break;

                case ETFs:


                    updateStocks(mETFs, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myETFs", mETFs, false);

                    if (info != null && info.etfsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mETFs, info.etfsSortInfo.currentSortType, info.etfsSortInfo.isCurrentSortReverseOrder());

                        if (tab == drawerTab.etfs && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mETFs, listOperation.sorted);
                    }

                    if (tab == drawerTab.etfs && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mETFs, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mETFs, type);
                    }
                    break;

                case futures:
                    updateStocks(mFutures, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myFutures", mFutures, false);

                    if (info != null && info.futuresSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mFutures, info.futuresSortInfo.currentSortType, info.futuresSortInfo.isCurrentSortReverseOrder());

                        if (tab == drawerTab.futures && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mFutures, listOperation.sorted);
                    }

                    if (tab == drawerTab.futures && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mFutures, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mFutures, type);
                    }

                    break;
                case BTPs:

                    updateStocks(mBTPs, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myBTPs", mBTPs, false);

                    if (info != null && info.btpsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mBTPs, info.btpsSortInfo.currentSortType, info.btpsSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.BTPs && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mBTPs, listOperation.sorted);
                    }

                    if (tab == drawerTab.BTPs && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mBTPs, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mBTPs, type);
                    }
                    break;
            }
        }

    };


}
