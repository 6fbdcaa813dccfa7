package it.lanrira;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import androidx.legacy.qq;
import it.lanrira.utils.ConnectivityUtils;

import java.util.ArrayList;

public class ActivityMainStocks extends BaseActivitySkinnable implements DialogFragmentStockAlert.DialogAlertListener, DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener, DialogFragmentPassword.DialogPasswordListener, qq, DialogFragmentStockData.DialogStockEditListener, DialogFragmentPortfolioMove.DialogPortfolioMoveListener
{

//  ----------------------------------------------
//  enums

    public enum listOperation
    {
        unknown,
        none,
        changed,
        sorted,
        currencyChanged,
        positionChanged
    }

    /**
     * Identifies which list the stocks fragment is showing. getFragmentType returns one of these
     * values.
     */
    public enum drawerTab
    {
        unknown,
        stocks,
        markets,
        funds,
        currencies,
        etfs,
        futures,
        BTPs,
        portfolioOverviews
    }

//  ----------------------------------------------
//  fields

    // data
    private ArrayList<Stock> mStocks = null;
    private ArrayList<Stock> mMarkets = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;

    // fragments
    private FragmentStocks mFragmentStocks;

    // other
    private int mCurrentThemeId = -1;
    private int mCurrentChartColor = -1;
    private int mCurrentGreenColor = -1;
    private int mCurrentRedColor = -1;

    // conversion for currencies
    private String mCurrentCurrencyInfoConversion1 = null;
    private String mCurrentCurrencyInfoConversion2 = null;
    private String mCurrentCurrencyInfoConversion3 = null;
    private String mCurrentCurrencyInfoConversion4 = null;
    private String mCurrentCurrencyInfoConversion5 = null;
    private String mCurrentCurrencyInfoConversion6 = null;

//  ----------------------------------------------
//  other methods

    private void showPrefs()
    {
        // get current prefs
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The theme preference is stored as a string and must hold an integer. The defaults
            // are used when a key is missing.
            mCurrentThemeId = Integer.parseInt(prefs.getString("pref_theme", "2"));
            mCurrentChartColor = Color.parseColor(prefs.getString("pref_chart_colors", "#A010B642"));
            mCurrentGreenColor = Color.parseColor(prefs.getString("pref_color_quote_positive", "#00A82B"));
            mCurrentRedColor = Color.parseColor(prefs.getString("pref_color_quote_negative", "#FF0000"));
        }
        catch (Exception e)
        {
        }

        MyStocksApplication myApplication = (MyStocksApplication) this.getApplicationContext();
        if (myApplication != null)
        {
            PortfolioCurrencyInfo info = myApplication.getPortfolioCurrencyInfo(0);
            if (info != null) mCurrentCurrencyInfoConversion1 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(1);
            if (info != null) mCurrentCurrencyInfoConversion2 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(2);
            if (info != null) mCurrentCurrencyInfoConversion3 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(3);
            if (info != null) mCurrentCurrencyInfoConversion4 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(4);
            if (info != null) mCurrentCurrencyInfoConversion5 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(5);
            if (info != null) mCurrentCurrencyInfoConversion6 = info.getStockTickerForConversion();
        }

        Intent intent = new Intent(this, ActivitySettings.class);

        Bundle b = new Bundle();
        b.putInt("themeColor", super.getCurrentThemeColor());
        // isPremium is a Boolean, and it is put in the bundle only when it is not null, so a null
        // value does not fail on unboxing.
        if (MyStocksApplication.isPremium != null) b.putBoolean("isPremium", MyStocksApplication.isPremium);
        intent.putExtras(b);

        // Request code 100 identifies the result that comes back from the settings screen.
        this.startActivityForResult(intent, 100);
    }

    private void showPrefsDataSync()
    {
        Intent intent = new Intent(this, ActivitySettingsDataSync.class);

        Bundle b = new Bundle();
        b.putInt("themeColor", super.getCurrentThemeColor());
        intent.putExtras(b);

        this.startActivity(intent);
    }

    /**
     * reverseOrder is passed through unchanged to the Stock sort helpers.
     */
    private boolean sortStockList(ArrayList<Stock> stockList, SortsInfo.sortType sort, Boolean reverseOrder)
    {
        boolean res = false;

        // Returns false for a null list, for a sort type with no case here, or when a sort throws.
        // Callers then skip both the fragment refresh and the save.
        if (stockList == null) return res;

        try
        {
            switch (sort)
            {
                case name:
                    Stock.sortByName(stockList, reverseOrder);
                    res = true;
                    break;

                case market:
                    Stock.sortByMarket(stockList, reverseOrder);
                    res = true;
                    break;

                case gain:
                    Stock.sortByGain(stockList, reverseOrder);
                    res = true;
                    break;

                case index:
                    Stock.sortByIndex(stockList, reverseOrder);
                    res = true;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * When changeSortOrder is true, the reverse flag of each loaded list is flipped before that
     * list is sorted.
     */
    private void sortStocksAndUpdateFragment(SortsInfo.sortType sort, boolean changeSortOrder)
    {
        try
        {
            SortsInfo sortInfoCollection = ((MyStocksApplication) this.getApplicationContext()).getSortsInfo();
            if (sortInfoCollection == null) return;

            drawerTab openedDrawerTab = this.getFragmentType(mFragmentStocks);

            // Every list is skipped while mFragmentStocks is null, so no sort or save happens
            // before the fragment exists, even for lists that are loaded.
            if ((mFragmentStocks != null) && (mStocks != null))
            {
                // The chosen sort type is written to every list's sort info, not just the opened
                // tab, so all lists stay sorted the same way. Each list's reverse flag is toggled
                // separately, so lists whose flags differ stay opposite after a toggle.
                sortInfoCollection.stocksSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.stocksSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mStocks, sort, sortInfoCollection.stocksSortInfo.isCurrentSortReverseOrder()))
                {
                    // Only the list shown in the opened drawer tab is pushed to the fragment. The
                    // other lists are sorted and saved without a UI refresh.
                    if (openedDrawerTab == drawerTab.stocks) _callFragmentOnQuotesEdited(mFragmentStocks, mStocks, listOperation.sorted);

                    // Lists sorted by gain are not saved, so the stored order only ever reflects
                    // name, market or index sorts. A gain sort changes only the in-memory list and
                    // the fragment.
                    if (sortInfoCollection.stocksSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myQuotes", mStocks, false);
                }
            }

            if ((mFragmentStocks != null) && (mMarkets != null))
            {
                sortInfoCollection.marketsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.marketsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mMarkets, sort, sortInfoCollection.marketsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.markets) _callFragmentOnQuotesEdited(mFragmentStocks, mMarkets, listOperation.sorted);

                    if (sortInfoCollection.marketsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myMarkets", mMarkets, false);
                }
            }

            if ((mFragmentStocks != null) && (mFunds != null))
            {
                sortInfoCollection.fundsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.fundsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mFunds, sort, sortInfoCollection.fundsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.funds) _callFragmentOnQuotesEdited(mFragmentStocks, mFunds, listOperation.sorted);

                    if (sortInfoCollection.fundsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myFunds", mFunds, false);
                }
            }

            if ((mFragmentStocks != null) && (mETFs != null))
            {
                sortInfoCollection.etfsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.etfsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mETFs, sort, sortInfoCollection.etfsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.etfs) _callFragmentOnQuotesEdited(mFragmentStocks, mETFs, listOperation.sorted);

                    if (sortInfoCollection.etfsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myETFs", mETFs, false);
                }
            }

            if ((mFragmentStocks != null) && (mCurrencies != null))
            {
                sortInfoCollection.currenciesSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.currenciesSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mCurrencies, sort, sortInfoCollection.currenciesSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.currencies) _callFragmentOnQuotesEdited(mFragmentStocks, mCurrencies, listOperation.sorted);

                    if (sortInfoCollection.currenciesSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myCurrencies", mCurrencies, false);
                }
            }

            if ((mFragmentStocks != null) && (mBTPs != null))
            {
                sortInfoCollection.btpsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.btpsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mBTPs, sort, sortInfoCollection.btpsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.BTPs) _callFragmentOnQuotesEdited(mFragmentStocks, mBTPs, listOperation.sorted);

                    if (sortInfoCollection.btpsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myBTPs", mBTPs, false);
                }
            }

            if ((mFragmentStocks != null) && (mFutures != null))
            {
                sortInfoCollection.futuresSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.futuresSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mFutures, sort, sortInfoCollection.futuresSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.futures) _callFragmentOnQuotesEdited(mFragmentStocks, mFutures, listOperation.sorted);

                    if (sortInfoCollection.futuresSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myFutures", mFutures, false);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private void startUpdateService(final DailyQuoteUpdateServiceData.dataType stocksType, final ArrayList<Stock> source, boolean quotesUpdateOnly, boolean summaryOnly, boolean updatingAllListOfStocks, Alerts alerts, boolean autoReloadEnabled)
    {
        // Null or empty lists are ignored, as is a call with no network, so no service starts in
        // those cases.
        if ((source == null) || (source.size() == 0))
        {
            return;
        }

        if (!ConnectivityUtils.isNetworkAvailable(this))
        {
            Log.d("ActivityMainStocks", "startUpdateService: no internet connected");

            return;
        }

        // The service receives the list from cloneStocksForUpdate rather than source itself. The
        // funds flag is true only for the funds data type.
        ArrayList<Stock> sourceClone = this.cloneStocksForUpdate(source, summaryOnly, (stocksType == DailyQuoteUpdateServiceData.dataType.funds), false);
        // An empty clone is treated like an empty source, and no service is started.
        if ((sourceClone == null) || (sourceClone.size() == 0)) return;

        DailyQuoteUpdateServiceDataCollection dataCollection = new DailyQuoteUpdateServiceDataCollection();
        DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(stocksType, sourceClone, quotesUpdateOnly, summaryOnly, alerts, autoReloadEnabled);
        data.updatingAllList = updatingAllListOfStocks;
        dataCollection.add(data);
        final Bundle b = new Bundle();
        // Both update paths put their collection under the same "bundleobj" key.
        b.putSerializable("bundleobj", dataCollection);
        final Intent service = new Intent(this, DailyQuoteUpdateService.class);
        service.putExtras(b);

        // startService is called from a separate thread, and its failures are only logged. The
        // method returns before the service has been asked to start.
        new Thread()
        {
            public void run()
            {
                try
                {
                    ActivityMainStocks.this.startService(service);
                }
                catch (Exception e)
                {
                    Log.d("StartService", e.toString());
                }
            }

        }.start();
    }

    /**
     * Builds one service request that covers several lists and starts the update service once.
     */
    private void startUpdateServiceAllPortfolios(boolean autoReloadEnabled)
    {
        if (!ConnectivityUtils.isNetworkAvailable(this))
        {
            Log.d("ActivityMainStocks", "startAllPortfoliosUpdateService: no internet connected");

            return;
        }

        DailyQuoteUpdateServiceDataCollection dataCollection = new DailyQuoteUpdateServiceDataCollection();

        ArrayList<Stock> sourceClone = null;
        // Only lists with opened positions are refreshed, and markets and currencies are never
        // included. Each entry asks for quotes only, with no summary and no alerts.
        if (this.hasOpenedPositions(mStocks)) sourceClone = this.cloneStocksForUpdate(mStocks, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.stocks, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        // Reset before each list so a clone from the previous block is not added again when the
        // next list has no opened positions.
        sourceClone = null;
        if (this.hasOpenedPositions(mFunds)) sourceClone = this.cloneStocksForUpdate(mFunds, false, true, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.funds, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        sourceClone = null;
        if (this.hasOpenedPositions(mETFs)) sourceClone = this.cloneStocksForUpdate(mETFs, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.ETFs, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        sourceClone = null;
        if (this.hasOpenedPositions(mFutures)) sourceClone = this.cloneStocksForUpdate(mFutures, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.futures, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        sourceClone = null;
        if (this.hasOpenedPositions(mBTPs)) sourceClone = this.cloneStocksForUpdate(mBTPs, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.BTPs, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        // When no list has opened positions, no service is started.
        if (dataCollection.size() == 0)
        {
            return;
        }

        final Bundle b = new Bundle();
        b.putSerializable("bundleobj", dataCollection);
        final Intent service = new Intent(this, DailyQuoteUpdateService.class);
        service.putExtras(b);

        new Thread()
        {
            public void run()
            {
                try
                {
                    ActivityMainStocks.this.startService(service);
                }
                catch (Exception e)
                {
                    Log.d("StartService", e.toString());
                }
            }

        }.start();
    }

}
