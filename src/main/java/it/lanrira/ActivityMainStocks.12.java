package it.lanrira;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.legacy.qq;

import it.lanrira.tasks.TaskDailyQuotesUpdates;
import it.lanrira.utils.ConnectivityUtils;

import java.util.ArrayList;

public class ActivityMainStocks extends BaseActivitySkinnable
        implements
        DialogFragmentStockAlert.DialogAlertListener,
        DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
        DialogFragmentPassword.DialogPasswordListener,
        qq,
        DialogFragmentStockData.DialogStockEditListener,
        DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    private Alerts mAlertsOnBTPs;
    private Alerts mAlertsOnCurrencies;
    private Alerts mAlertsOnETFs;
    private Alerts mAlertsOnFunds;
    private Alerts mAlertsOnFutures;
    private Alerts mAlertsOnMarkets;
    private Alerts mAlertsOnStocks;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity, normally the main thread. Posted UI updates therefore run there.
     */
    private final Handler handler = new Handler();
    private ArrayList<Stock> mStocks = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;
    ArrayList<Stock> mCurrencyInfoStocks = null;

    private boolean mCurrencyInfoUpdateOngoing;
    private void _ClearNotification(String tag) {
    }

    @Override
    public void onPasswordOk() {
    }

    /**
     * A stock is charted only if its portfolio at this position is visible and holds at least one
     * position.
     */
    public void showPortfolioETFsCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs);
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        this.showPortfolioCharts(stocks, position, msg);
    }

    /**
     * The full ETF list is passed. Any per-portfolio filtering is left to the composition chart
     * helper.
     */
    public void showPortfolioETFsCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs);
        _showPortfolioCompositionChart(mETFs, position, msg);
    }

    /**
     * Dividend charts use the same filter as gain charts: a visible portfolio that has gains. The
     * title is lower-cased with the device's default locale.
     */
    public void showPortfolioETFsDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioETFsGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    /**
     * Unlike the other position charts, funds need only a visible portfolio. Having no positions
     * does not exclude a fund.
     */
    public void showPortfolioFundsCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds);
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible)
                continue;
            stocks.add(stock);
        }
        this.showPortfolioCharts(stocks, position, msg);
    }

    public void showPortfolioFundsCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds);
        _showPortfolioCompositionChart(mFunds, position, msg);
    }

    public void showPortfolioFundsDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioFundsGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    public void showPortfolioFuturesCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_futures);
        _showPortfolioCompositionChart(mFutures, position, msg);
    }

    public void showPortfolioFuturesDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_futures).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFutures) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioFuturesGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_futures).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFutures) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    /**
     * Re-applies the visibility and gains filter and skips null entries, so callers may pass a
     * broader list. Nothing is opened when no stock passes.
     */
    public void showPortfolioGainCharts(ArrayList<Stock> stocks, int position, String assetclass) {
        ArrayList<Stock> stocks1 = new ArrayList<>();
        for (Stock stock : stocks) { //Per ogni oggetto che andiamo a leggere nella lista, vogliamo fare lo step... le istruzioni in esso contenute
            if (stock == null)
                continue;
            Portfolio p = stock.getPortfolio(position);
            if(p==null || !p.IsVisible || !p.hasGains())
                continue;
            // The copy goes into the Intent as a Serializable. Only the portfolio at this position
            // is deep-cloned, so the chart receives that portfolio's full data without copying the
            // others.
            Stock stock1 = stock.cloneShallow(); //Clona
            stock1.portfolios.set(position, p.cloneDeep()); //Clona deep solo la porzione del portafoglio attuale
            stocks1.add(stock1);
        }
        if (stocks1.size() == 0)
            return;
        Intent intent = new Intent(this, ActivityChartsPortfolioGains.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", stocks1);
        bundle.putString("title", assetclass);
        bundle.putInt("position", position);
        bundle.putBoolean("isDividend", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Stops on a null or empty list before building the title. Passes -1 instead of a portfolio
     * index.
     */
    public void showPortfolioOverviewCompositionChart(ArrayList<Stock> stocks) {
        if (stocks == null || stocks.size() == 0)
            return;
        String msg = getResources().getString(R.string.string_portfolio);
        _showPortfolioCompositionChart(stocks, -1, msg);
    }

    public void showPortfolioStocksCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks);
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        this.showPortfolioCharts(stocks, position, msg);
    }

    public void showPortfolioStocksCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks);
        _showPortfolioCompositionChart(mStocks, position, msg);
    }

    public void showPortfolioStocksDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioStocksGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    public void showTechnicalAnalysisCharts(Stock stock, View snackView, boolean skipVolumes) {
        if (stock == null)
            return;
        // The shallow copy is what gets serialized. The quote series are attached by reference so
        // the chart has both historical and intraday data.
        Stock stock1 = stock.cloneShallow(); //Quote storiche vuole solo un riferimento
        stock1.historicalQuotes = stock.historicalQuotes;
        stock1.intraDayQuotes = stock.intraDayQuotes;
        Intent intent = new Intent(this, ActivityChartTechnicalAnalysis.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", stock1);
        bundle.putBoolean("skipVolumes", skipVolumes);
        intent.putExtras(bundle);

        Bundle options = null;

        if (snackView != null) {
            // The shared-element transition is used only when the intraday graph exists and has a
            // non-empty transition name. Otherwise options stays null and the activity starts with
            // the default animation.
            View viewStart = snackView.findViewById(R.id.graphIntraDay);

            // Animazione di transizione solo se la vista ha un nome di transizione
            if ((viewStart != null) && (viewStart.getTransitionName() != null) && (!viewStart.getTransitionName().isEmpty())) {
                ActivityOptions options1 = ActivityOptions
                        .makeSceneTransitionAnimation(this, viewStart, viewStart.getTransitionName());
                options = options1.toBundle();
            } else {
                if (viewStart != null) {
                    Log.d("ShowChart", "Empty transition name");
                }
            }
        }

        // A null options bundle is accepted here and means no scene transition.
        this.startActivity(intent, options);

    }


    /**
     * Runs at most one currency refresh at a time. With no network it falls back to the cached
     * conversion rates and fetches nothing. It returns without work when no portfolio needs a
     * conversion ticker.
     */
    public void updateCurrenciesInfo() {
        if (mCurrencyInfoUpdateOngoing)
            return;

        MyStocksApplication myApp = (MyStocksApplication) this.getApplicationContext();
        if (myApp == null)
            return;

        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            myApp.loadCurrencyConversionRateFromCache();
            return;
        }

        // Replaced with a fresh list on every refresh that gets this far.
        mCurrencyInfoStocks = new ArrayList<>();
        // Keeps each ticker once, so two portfolios needing the same conversion produce a single
        // Stock. For example, slots 0 and 3 both returning the same ticker give one entry, not
        // two.
        ArrayList<String> tickers = new ArrayList<>();

        // get list of currencies from myapp
        for (int positionPortfolio = 0; positionPortfolio < 8; ++positionPortfolio) {
            // Portfolio slots 0 to 7 are scanned. A slot whose currency info gives no conversion
            // ticker needs no update and is skipped.
            String ticker = myApp.getPortfolioCurrencyInfo(positionPortfolio).getStockTickerForConversion();
            if (ticker == null) {
                continue;
            }

            // only add new tickers
            if (tickers.contains(ticker)) {
                continue;
            }
            // These stocks are built from a bare ticker rather than taken from the loaded lists,
            // so their type and ticker source are set here by hand.
            Stock stock = new Stock(ticker);
            stock.type = "C";
            stock.isTickerFromYahoo = true;
            mCurrencyInfoStocks.add(stock);
            tickers.add(ticker);
        }

        // leave now if there are no tickers to load
        if (mCurrencyInfoStocks.size() == 0) {
            return;
        }

        // The busy flag is set only once there is something to fetch, so every early return above
        // leaves later calls free to try again. The list is handed to the task as one parameter
        // and run on the shared thread pool, not the serial default.
        mCurrencyInfoUpdateOngoing = true;
        // execute update
        new TaskDailyQuotesUpdates(
                this,
                null,
                DailyQuoteUpdateServiceData.dataType.currencies, true, false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrencyInfoStocks);
    }

    //Aggiornamento giornaliero dataBTPs, currencies, ETFs, futures, markets, funds, stocks
    public void updateDailyBTPs(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.BTPs, data, bShowUi,
                bShowSnackbar, bNotify, mAlertsOnBTPs, true);
    }

    public void updateDailyCurrencies(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.currencies, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnCurrencies, true);
    }

    public void updateDailyETFs(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.ETFs, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnETFs, true);
    }

    public void updateDailyFunds(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.funds, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnFunds, true);
    }

    public void updateDailyFutures(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.futures, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnFutures, true);
    }

    public void updateDailyMarkets(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.markets, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnMarkets, true);
    }

    /**
     * Refreshes only the BTPs shown in the tapped portfolio. They must be visible and hold at
     * least one position. The update shows UI, with no snackbar, no notification and no alerts.
     * The final argument is false here, unlike the full-list updates.
     */
    public void updateDailyPortfolioBTPs(int in_position) {
        if (mBTPs == null || mBTPs.isEmpty())
            return; //Se questa è null non possiamo fare le operazioni successive
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mBTPs) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null && ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            //Includiamo le stocks solamente se sono nel portafoglio che abbiamo premuto
            stocks.add(stock);
        }
        if (stocks.isEmpty()) //Se non ci sono stocks da aggiornare esco
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.BTPs, stocks, true, false, false, null, false);
    }

    /**
     * Same selection as the other portfolio updates: only currencies that are visible in this
     * portfolio and hold a position.
     */
    public void updateDailyPortfolioCurrencies(int in_position) {
        if (mCurrencies == null || mCurrencies.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mCurrencies) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.currencies, stocks, true, false, false, null, false);
    }

    public void updateDailyPortfolioETFs(int in_position) {
        if (mETFs == null || mETFs.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.ETFs, stocks, true, false, false, null, false);
    }

    public void updateDailyPortfolioFunds(int in_position) {
        if (mFunds == null || mFunds.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.funds, stocks, true, false, false, null, false);
    }

    public void updateDailyPortfolioFutures(int in_position) {
        if (mFutures == null || mFutures.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFutures) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.futures, stocks, true, false, false, null, false);
    }

    //Portfolio overview
    public void updateDailyPortfolioOverview() {
        startUpdateServiceAllPortfolios(false);
    }

    public void updateDailyPortfolioStocks(int in_position) {
        if (mStocks == null || mStocks.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.stocks, stocks, true, false, false, null, false);
    }

    public void updateDailyStocks(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.stocks, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnStocks, true);
    }

    //Richiama aggiornamento UI
    public void updateUi(Boolean forceUpdate) {
        try {
            // Redraws 300 ms later on the handler's thread rather than immediately. Any exception
            // thrown while posting is dropped, so a failed post just skips this refresh.
            handler.postDelayed(() -> _lambda$updateUi$14(forceUpdate), 300);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tabs of the navigation drawer, one per asset class plus the portfolio overview.
     */
    public enum drawerTab {unknown, stocks, markets, funds, currencies, etfs, futures, BTPs, portfolioOverviews}

    /**
     * Describes what happened to a whole list. It is passed by the adapters below to the fragment.
     */
    public enum listOperation {
        unknown, none, changed, sorted, currencyChanged, positionChanged
    }
    public enum listType { market, portfolio, getPortfolioItems }

    /**
     * Describes what happened to a single item in a list.
     */
    public enum listItemOperation {
        unknown, none, added, deleted, changed, moved, currencyChanged
    }

    /**
     * Binds a fragment, a stock list and the operation that changed it. The forwarded call is
     * skipped when no fragment was given.
     */
    public class OnPortfolioStocksEditedListenerAdapter {

        private final FragmentStocks mFrag;
        private final ArrayList<Stock> mStocks;
        private ActivityMainStocks.listOperation mOperation;

        public OnPortfolioStocksEditedListenerAdapter(FragmentStocks fragment, ArrayList<Stock> stocks, ActivityMainStocks.listOperation in_operation) {
            mFrag = fragment;
            mStocks = stocks;
            mOperation = in_operation;
        }

        public void onPortfolioEdited() {
            if (mFrag != null)
                mFrag.onPortfolioEdited(mStocks, mOperation);
        }

    }

    /**
     * Same forwarding as the portfolio adapter, but it reports edits to the stock list itself.
     */
    public class OnStocksEditedListenerAdapter {

        private final FragmentStocks mFrag;
        private final ArrayList<Stock> mStocks;
        private ActivityMainStocks.listOperation mOperation;

        public OnStocksEditedListenerAdapter(FragmentStocks fragment, ArrayList<Stock> stocks, ActivityMainStocks.listOperation in_operation) {
            mFrag = fragment;
            mStocks = stocks;
            mOperation = in_operation;
        }

        public void onStocksEdited() {
            if (mFrag != null)
                mFrag.onStocksEdited(mStocks, mOperation);
        }

    }

}
