package it.lanrira;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.qq;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

/**
 * Hosts the drawer-driven list screens and the dialog listeners. Each list and its alerts are
 * loaded on first use and cached in fields for the life of this instance.
 */
public class ActivityMainStocks extends BaseActivitySkinnable
        implements DialogFragmentStockAlert.DialogAlertListener,
        DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
        DialogFragmentPassword.DialogPasswordListener, qq,
        DialogFragmentStockData.DialogStockEditListener,
        DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private FragmentStocks mFragmentStocks;
    private FragmentPortfoliosOverview mFragmentPortFoliosOverview;
    /**
     * Each alert set is built and loaded from its file the first time its tab is opened. Later
     * switches reuse the loaded object. No alert set exists for ETFs.
     */
    private Alerts mAlertsOnStocks, mAlertsOnMarkets, mAlertsOnFunds, mAlertsOnETFs, mAlertsOnBTPs, mAlertsOnCurrencies, mAlertsOnFutures;
    /**
     * Static, so it outlives this instance and is shared by every instance. switchToFragment
     * assigns it before the new fragment is created.
     */
    public static drawerTab selectedTab;

    /**
     * Each promo broadcast calls initVending(false) again, so it may run several times while the
     * receiver is registered.
     */
    private final BroadcastReceiver myPromoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("myPromoReceiver", "onReceive");

            initVending(false);
        }
    };

    /**
     * Created without an explicit Looper, so it posts to the thread that built the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Replaces the content frame with the fragment for a drawer id. The "selectPortfolio" and
     * "portfolioIndex" arguments are added only when meaningful, so the fragment must treat a
     * missing key as the default. An unknown id clears the title, replaces nothing and leaves both
     * fragment references null.
     */
    private void switchToFragment(int selectedTab, boolean selectPortfolio, int selectedPosition) {
        Fragment fragment = null;
        FragmentStocks fragmentStocks;
        String title = "";

        Bundle bundle = new Bundle();
        String bundleObjString = "bundleobj";

        // Written only when true, so an absent key and false mean the same.
        if (selectPortfolio == true) {
            bundle.putBoolean("selectPortfolio", selectPortfolio);
        }

        // A negative position means no portfolio to preselect, and the key is left out.
        if (selectedPosition >= 0) {
            bundle.putInt("portfolioIndex", selectedPosition);
        }

        // Both references are cleared first, so at most one of them points at the fragment being
        // shown after the switch.
        mFragmentStocks = null;
        mFragmentPortFoliosOverview = null;
        Resources res = getResources();
        int id = selectedTab;
        switch (id) {
            case R.id.nav_markets:
                ActivityMainStocks.selectedTab = drawerTab.markets;

                fragment = fragmentStocks = new FragmentMarkets();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_market);
                // Loaded once and then cached. The same list object is passed to every later
                // instance of this fragment.
                if(mMarkets == null) {
                    mMarkets = loadMyStockList("myMarkets");
                }
                if(mAlertsOnMarkets == null) {
                    mAlertsOnMarkets = new Alerts(Alerts.FILENAMEALERTS_ON_MARKETS);
                    mAlertsOnMarkets.load(this);
                }

                bundle.putSerializable(bundleObjString, mMarkets);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnMarkets);

                break;
            case R.id.nav_futures:
                ActivityMainStocks.selectedTab = drawerTab.futures;

                fragment = fragmentStocks = new FragmentFutures();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_futures);
                if(mFutures == null) {
                    mFutures = loadMyStockList("myFutures");
                }
                if(mAlertsOnFutures == null) {
                    mAlertsOnFutures = new Alerts(Alerts.FILENAMEALERTS_ON_FUTURES);
                    mAlertsOnFutures.load(this);
                }
                bundle.putSerializable(bundleObjString, mFutures);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnFutures);
                break;

            case R.id.nav_currencies:
                ActivityMainStocks.selectedTab = drawerTab.currencies;

                fragment = fragmentStocks = new FragmentCurrencies();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_currencies);
                if(mCurrencies == null) {
                    mCurrencies = loadMyStockList("myCurrencies");
                }
                if(mAlertsOnCurrencies == null) {
                    mAlertsOnCurrencies = new Alerts(Alerts.FILENAMEALERTS_ON_CURRENCIES);
                    mAlertsOnCurrencies.load(this);
                }
                bundle.putSerializable(bundleObjString, mCurrencies);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnCurrencies);

                break;
            case R.id.nav_btps:
                ActivityMainStocks.selectedTab = drawerTab.BTPs;
                fragment = fragmentStocks = new FragmentBTPs();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_btps);
                if(mBTPs == null) {
                    mBTPs = loadMyStockList("myBTPs");
                }
                if(mAlertsOnBTPs == null) {
                    mAlertsOnBTPs = new Alerts(Alerts.FILENAMEALERTS_ON_BTPS);
                    mAlertsOnBTPs.load(this);
                }
                bundle.putSerializable(bundleObjString, mBTPs);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnBTPs);
                break;
            case R.id.nav_stocks:
                ActivityMainStocks.selectedTab = drawerTab.stocks;
                fragment = fragmentStocks = new FragmentStocks();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_stocks);
                if(mStocks == null) {
                    // The stocks list is stored under "myQuotes", not "myStocks". The portfolio
                    // overview reads the same name.
                    mStocks = loadMyStockList("myQuotes");
                }
                if(mAlertsOnStocks == null) {
                    mAlertsOnStocks = new Alerts(Alerts.FILENAMEALERTS_ON_STOCKS);
                    mAlertsOnStocks.load(this);
                }
                bundle.putSerializable(bundleObjString, mStocks);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnStocks);

                break;
            case R.id.nav_funds:
                ActivityMainStocks.selectedTab = drawerTab.funds;
                fragment = fragmentStocks = new FragmentFunds();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_funds);
                if(mFunds == null) {
                    mFunds = loadMyStockList("myFunds");
                }
                if(mAlertsOnFunds == null) {
                    mAlertsOnFunds = new Alerts(Alerts.FILENAMEALERTS_ON_FUNDS);
                    mAlertsOnFunds.load(this);
                }
                bundle.putSerializable(bundleObjString, mFunds);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnFunds);
                break;
            // The overview loads every list except markets, so mMarkets stays null here if the
            // markets tab was never opened.
            case R.id.nav_portfolio_overview:
                ActivityMainStocks.selectedTab = drawerTab.portfolioOverviews;
                FragmentPortfoliosOverview fragmentOverview = new FragmentPortfoliosOverview();
                fragment = fragmentOverview;
                mFragmentPortFoliosOverview = fragmentOverview;
                title = res.getString(R.string.string_overview);

                if(mStocks == null) {
                    mStocks = loadMyStockList("myQuotes");
                }
                if(mFunds == null) {
                    mFunds = loadMyStockList("myFunds");
                }
                if(mETFs == null) {
                    mETFs = loadMyStockList("myETFs");
                }
                if(mFutures == null) {
                    mFutures = loadMyStockList("myFutures");
                }
                if(mCurrencies == null) {
                    mCurrencies = loadMyStockList("myCurrencies");
                }
                if(mBTPs == null) {
                    mBTPs = loadMyStockList("myBTPs");
                }

                boolean bForceShowDelayed=false;
                // The overview receives the results of cloneStocksForUpdate rather than the cached
                // lists themselves.
                final ArrayList<Stock> safeStocks = cloneStocksForUpdate(mStocks, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeFunds = cloneStocksForUpdate(mFunds, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeETFs = cloneStocksForUpdate(mETFs, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeFutures = cloneStocksForUpdate(mFutures, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeBTPs = cloneStocksForUpdate(mBTPs, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeCurrencies = cloneStocksForUpdate(mCurrencies, bForceShowDelayed, false, true);

                // A null result leaves its key out of the bundle, so the overview must handle each
                // category being absent.
                if(safeStocks != null) {
                    bundle.putSerializable("stocks", safeStocks);
                }
                if(safeFunds != null) {
                    bundle.putSerializable("funds", safeFunds);
                }
                if(safeETFs != null) {
                    bundle.putSerializable("etfs", safeETFs);
                }
                if(safeFutures != null) {
                    bundle.putSerializable("futures", safeFutures);
                }
                if(safeBTPs != null) {
                    bundle.putSerializable("btps", safeBTPs);
                }
                if(safeCurrencies != null) {
                    bundle.putSerializable("currencies", safeCurrencies);
                }

                break;
            default:
                break;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // Arguments must be set before the transaction attaches the fragment. commit() runs the
        // replace later, not right away.
        if(fragment != null) {
            fragment.setArguments(bundle);

            getSupportFragmentManager()
                    .beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.content_frame, fragment)
                    .setReorderingAllowed(true)
                    .commit();
        }
    }

    /**
     * unregisterNetworkCallback throws if the callback was never registered. The exception is
     * swallowed so this is harmless to call in that state.
     */
    private void unregisterConnectivityManager() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            }
        }
        catch (Exception e) {
            // ignored
        }
    }

    /**
     * switchToFragment never assigns unknown or etfs.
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
        portfolioOverviews
    }

    /**
     * Context.unregisterReceiver throws for a receiver that is not registered. This must only run
     * after the matching registrations. The two quote receivers are removed from both the context
     * and the local broadcast manager, and the alerts receiver only from the local one.
     */
    private void unregisterReceivers() {
        unregisterReceiver(quotesUpdatingReceiver);
        unregisterReceiver(quotesUpdatedReceiver);
        unregisterReceiver(myPromoReceiver);

        /*
         * Unregister local receivers
         */
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(quotesUpdatedReceiver);
        lbm.unregisterReceiver(quotesUpdatingReceiver);
        lbm.unregisterReceiver(alertsUpdatedReceiver);
    }

    /**
     * A null list means it has not been loaded yet. switchToFragment fills these lazily, and the
     * edit methods do nothing while their list is still null.
     */
    private ArrayList<Stock> mStocks = null;
    private ArrayList<Stock> mMarkets = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;

    /**
     * Updates the first entry whose full ticker matches the selected stock's, ignoring case, and
     * returns whether one was found. Null or empty arguments leave the matching field unchanged,
     * and a null value leaves the quote untouched. Returns false when the list or the selected
     * stock is null.
     */
    private boolean updateStockInfo(final ArrayList<Stock> stocks, final Stock selectedStock, final String name, final String ticker, final String exch, final Double value) {
        boolean found = false;

        if(stocks != null && selectedStock != null) {
            final String selectedFullTicker = selectedStock.getFullTicker();

            for (Stock stock : stocks) {
                final String fullTicker = stock.getFullTicker();

                // Entries with a null or empty full ticker are never matched.
                if(fullTicker != null && fullTicker.isEmpty() == false && fullTicker.compareToIgnoreCase(selectedFullTicker) == 0) {
                    if (name != null && name.isEmpty() == false) {
                        stock.name = name;
                    }

                    // Both ticker and tickerYahoo take the new ticker, so they stay equal after an
                    // edit.
                    if (ticker != null && ticker.isEmpty() == false) {
                        stock.ticker = ticker;
                        stock.tickerYahoo = ticker;
                    }

                    if (exch != null && exch.isEmpty() == false) {
                        stock.exch = exch;
                    }

                    // A missing daily quote is created so the value has somewhere to go. Its other
                    // fields keep whatever QuoteDaily starts with.
                    if (value != null) {
                        if (stock.dailyQuote == null) {
                            stock.dailyQuote = new QuoteDaily();
                        }

                        stock.dailyQuote.value = value;
                    }

                    // Only the first match is changed, so duplicates later in the list keep their
                    // old data.
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * A null stock, or a call while the activity is finishing, opens nothing.
     */
    public void EditStockData(Stock theStock) {
        if (isFinishing() == true) {
            return;
        }

        if (theStock != null) {
            final Bundle args = new Bundle();
            String bundleObjString = "bundleobj";
            args.putSerializable(bundleObjString, theStock);

            // The dialog is opened 100 ms later through the handler, not inline. isFinishing is
            // checked only when posting, not when the delayed call runs.
            handler.postDelayed(() -> _lambda$EditStockData$22(args), 100L);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mNavigationView != null) {
            if(mDrawerLayout.isDrawerOpen(mNavigationView) == true) {
                mDrawerLayout.closeDrawer(mNavigationView);
            }
        }
    }

    /**
     * Does nothing until the BTP tab has loaded mBTPs. The editor gets the result of
     * cloneStocksForEdit, not the cached list. Each editor uses its own request code: 4–9 for the
     * list editors and 10–15 for the portfolio editors. Result handling tells them apart by these
     * codes, so they must stay distinct.
     */
    public void editBTPs() {
        if (mBTPs == null) {
            return;
        }

        final ArrayList<Stock> safeBTPs = cloneStocksForEdit(mBTPs);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeBTPs);

        Intent intent = new Intent(this, ActivityEditBTPs.class);
        intent.putExtras(args);

        // Without toolbar transition options, the editor is started with the plain call instead.
        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 9, bndlOptions);
        } else {
            startActivityForResult(intent, 9);
        }
    }

    public void editCurrencies() {
        if (mCurrencies == null) {
            return;
        }

        final ArrayList<Stock> safeCurrencies = cloneStocksForEdit(mCurrencies);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeCurrencies);

        Intent intent = new Intent(this, ActivityEditCurrencies.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 7, bndlOptions);
        } else {
            startActivityForResult(intent, 7);
        }
    }

    public void editETFs() {
        if (mETFs == null) {
            return;
        }

        final ArrayList<Stock> safeETFs = cloneStocksForEdit(mETFs);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeETFs);

        Intent intent = new Intent(this, ActivityEditETFs.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 8, bndlOptions);
        } else {
            startActivityForResult(intent, 8);
        }
    }

    public void editFutures() {
        if (mFutures == null) {
            return;
        }

        final ArrayList<Stock> safeFutures = cloneStocksForEdit(mFutures);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFutures);

        Intent intent = new Intent(this, ActivityEditFutures.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 4, bndlOptions);
        } else {
            startActivityForResult(intent, 4);
        }
    }

    public void editFunds() {
        if (mFunds == null ) {
            return;
        }

        final ArrayList<Stock> safeFunds = cloneStocksForEdit(mFunds);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFunds);

        Intent intent = new Intent(this, ActivityEditFunds.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 6, bndlOptions);
        } else {
            startActivityForResult(intent, 6);
        }
    }

    public void editMarkets() {
        if (mMarkets == null) {
            return;
        }

        final ArrayList<Stock> safeMarkets = cloneStocksForEdit(mMarkets);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeMarkets);

        Intent intent = new Intent(this, ActivityEditMarkets.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 5, bndlOptions);
        } else {
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Also returns on an empty list, so the portfolio editor never opens with no positions. The
     * index is passed to clonePortfolioStocksForEdit and again under "position", so both sides see
     * the same selection.
     */
    public void editPortfolioBTPs(int selectedPosition) {
        if (mBTPs == null || mBTPs.size() == 0) {
            return;
        }

        final ArrayList<Stock> safeBTPs = clonePortfolioStocksForEdit(mBTPs, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeBTPs);

        // Stored as a Serializable Integer, not with putInt. The reader has to fetch it as
        // Serializable or as an int, and the value is the same either way.
        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 13, bndlOptions);
        } else {
            startActivityForResult(intent, 13);
        }
    }

    public void editPortfolioCurrencies(int selectedPosition) {
        if (mCurrencies == null || mCurrencies.size() == 0) {
            return;
        }

        final ArrayList<Stock> safeCurrencies = clonePortfolioStocksForEdit(mCurrencies ,selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeCurrencies);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 15, bndlOptions);
        } else {
            startActivityForResult(intent, 15);
        }
    }

    public void editPortfolioETFs(int selectedPosition) {
        if (mETFs == null || mETFs.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeETFs = clonePortfolioStocksForEdit(mETFs, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeETFs);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 12, bndlOptions);
        } else {
            startActivityForResult(intent, 12);
        }
    }

    public void editPortfolioFunds(int selectedPosition) {
        if (mFunds == null || mFunds.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeFunds = clonePortfolioStocksForEdit(mFunds, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFunds);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 11, bndlOptions);
        } else {
            startActivityForResult(intent, 11);
        }
    }

    public void editPortfolioFutures(int selectedPosition) {
        if (mFutures == null || mFutures.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeFutures = clonePortfolioStocksForEdit(mFutures, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFutures);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 14, bndlOptions);
        } else {
            startActivityForResult(intent, 14);
        }
    }

    public void editPortfolioStocks(int selectedPosition) {
        if (mStocks == null || mStocks.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeStocks = clonePortfolioStocksForEdit(mStocks, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeStocks);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 10, bndlOptions);
        } else {
            startActivityForResult(intent, 10);
        }
    }
}
