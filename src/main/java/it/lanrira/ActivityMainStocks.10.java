package it.lanrira;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.legacy.qq;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.InternalMemoryFileUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * Main screen: a navigation drawer over per-tab stock lists. It also receives the callbacks of the
 * alert, portfolio position, password, stock edit and portfolio move dialogs.
 */
public class ActivityMainStocks extends BaseActivitySkinnable implements DialogFragmentStockAlert.DialogAlertListener,
        DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
        DialogFragmentPassword.DialogPasswordListener,
        qq,
        DialogFragmentStockData.DialogStockEditListener,
        DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * This is static, so every instance shares it. onCreate resets it to stocks, and
     * onPortfolioMove picks the list and file to change from it.
     */
    public static drawerTab selectedTab;

    private FragmentStocks mFragmentStocks;
    private FragmentPortfoliosOverview mFragmentPortFoliosOverview;

    private final Handler handler = new Handler();

    private ArrayList<Stock> mStocks = null;
    private ArrayList<Stock> mMarkets = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;

    /**
     * This is true when the activity was opened for one stock through the STOCK_FULLNAME extra.
     * Back then skips the fragment's own back handling and leaves the activity.
     */
    private boolean mExitOnBack = false;

    private boolean mSaveFileAfterCurrencyInfoUpdated;
    private boolean mUpdatePortfolioOnCurrencyInfoUpdated;
    private boolean mCurrencyInfoUpdateOngoing;
    /**
     * This holds the result of a currency refresh until it succeeds. After a failed update it
     * stays as it was.
     */
    ArrayList<Stock> mCurrencyInfoStocks = null;

    private BackupManager mBackupManager;

    private AdView adView;

    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener appUpdateListener;

    @SuppressLint("InlinedApi")
    @Override
    public void onAlertSet(DialogFragment dialog) {

        DialogFragmentStockAlert dialogStockAlert = (DialogFragmentStockAlert)dialog;
        if (dialogStockAlert == null)
            return;

        Alert alert = dialogStockAlert.mAlert;
        Alerts alerts = dialogStockAlert.mAlerts;
        if (alert == null || alerts == null)
            return;

        // Read before add() so afterAlertsSet can compare the previous active state with the new
        // one.
        boolean oldIsSet = alert.isAlertActive();

        alerts.add(alert.FullTicker, alert);
        alerts.save(this);

        afterAlertsSet(alerts, oldIsSet, alert.FullTicker);
        alerts.notifyBroadcastChange(this, this.getClass().getName());

        if (alert.isAlertSet()) {
            // Alert con alarma
            // Ricarica la stringa con la frequenza preferita dall'utente
            Context context = this.getApplicationContext();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is stored as a string. "-1" is the default when it is unset, and a
            // non-numeric value throws NumberFormatException.
            int frequenceMins = Integer.parseInt(sharedPrefs.getString("pref_sync_frequency", "-1"));

            // A negative frequency means periodic sync is off, so the alarm could never fire. OK
            // opens the sync preferences and Cancel only closes the dialog.
            if (frequenceMins < 0) {
                // Alarm antive ma devices syncronization disabled

                MaterialAlertDialogBuilder alertDlg;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M & !PreferenceUtils.isDarkTheme(this))
                    alertDlg = new MaterialAlertDialogBuilder(this);
                else
                    alertDlg = new MaterialAlertDialogBuilder(this);

                Resources res = getResources();
                String title = res.getString(R.string.string_alert);
                String message = res.getString(R.string.string_no_update_freq_set);

                alertDlg.setTitle(title);
                alertDlg.setMessage(message);
                alertDlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPrefsDataSync();
                    }
                });
                alertDlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    // Cancel
                    }
                });
                alertDlg.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The order is: close an open drawer first, then let the fragment consume back, then fall
        // through to super. Exceptions are swallowed so back still reaches super.
        boolean backHandled = false;
        try {
            if (mDrawerLayout != null && mNavigationView != null && mDrawerLayout.isDrawerOpen(mNavigationView)) {
                mDrawerLayout.closeDrawer(mNavigationView);
                return;
            }

            if (!mExitOnBack)
                if (mFragmentStocks != null && mFragmentStocks.isAdded())
                    if (mFragmentStocks.onBackPressed())
                        backHandled = true;
        } catch (Exception chk) {}

        if (!backHandled)
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate and before any fragment is selected, because the static
        // value may still hold the tab of an earlier instance.
        selectedTab = drawerTab.stocks;

        PreferenceUtils.setChartThemeFromPreferences(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        super.hideSpinner();

        // On first run, default lists are seeded only when their file is missing, so existing user
        // data is never overwritten. The saves run on a background thread.
        boolean firstRun = AndroidUtils.isFirstTimeRun(this);
        if (firstRun) {
            if (!InternalMemoryFileUtils.fileExist(this, "myQuotes")) {
                if (mStocks == null ||  mStocks.size() == 0) {
                    mStocks = new ArrayList<>();
                    mStocks.add(new Stock("Alphabet Inc.", "GOOGL", "NASDAQ", "S", 0, true));
                    mStocks.add(new Stock("Apple Inc.", "AAPL", "NASDAQ", "S", 1, true));
                }
                saveMyStockListByThread("myQuotes", mStocks, false);
            }

            if (!InternalMemoryFileUtils.fileExist(this, "myMarkets")) {
                if (mMarkets == null ||  mMarkets.size() == 0) {
                    mMarkets = new ArrayList<>();
                    mMarkets.add(new Stock("Dow Jones Industrial Average", "^DJI", "DJI", "I", 0, true));
                    mMarkets.add(new Stock("S&P 500", "^GSPC", "SNP", "I", 1, true));
                    mMarkets.add(new Stock("Nasdaq Composite", "^IXIC", "NIM", "I", 2, true));
                }
                saveMyStockListByThread("myMarkets", mMarkets, false);
            }
        }

        _initDrawer();

        handler.postDelayed(() -> _lambda$onCreate$0(), 300);

        new Thread(this::_lambda$onCreate$1).start();

        new Thread(this::_lambda$onCreate$2).start();

        Bundle extras = getIntent().getExtras();

        String stockFullName = "";
        int startPage = -1;
        if (extras != null) {
            extras.containsKey("appWidgetId");

            stockFullName = extras.getString("STOCK_FULLNAME", "");
            startPage = extras.getInt("SELECT_TAB", -1);
        }

        Log.d("OnCreate", "StockFullName=" + stockFullName);

        int pageID = drawerTab.unknown.ordinal();
        int portofolioIndex = 0;
        boolean selectPortfolio = false;
        if (savedInstanceState != null) {
            pageID = savedInstanceState.getInt("drawerSelectedItem", R.id.nav_stocks);
            selectPortfolio = savedInstanceState.getBoolean("selectPortfolio", false);
            portofolioIndex = savedInstanceState.getInt("portfolioIndex", 0);
        }
        else {
            PreferenceUtils.StartPageHelper startPageHelper = PreferenceUtils.getStartPage(this);
            pageID = startPageHelper.pageID;
            selectPortfolio = startPageHelper.selectPorfolio;

            // The SELECT_TAB extra overrides the preferred start page and clears any portfolio
            // selection. It is consulted only when there is no saved state.
            if (startPage >= 0) {
                pageID = startPage;
                selectPortfolio = false;
                portofolioIndex = 0;
            }
        }

        Log.d("OnCreate", "ActivityMainStocks: PortfolioIndex=" + portofolioIndex);

        selectDrawerItem(pageID, selectPortfolio, portofolioIndex);

        if (stockFullName != null && !stockFullName.isEmpty()) {
            mExitOnBack = true;
            int finalStartPage = pageID;
            String finalStockFullTicker = stockFullName;

            // The 500 ms delay follows selectDrawerItem. The stock is shown only if the fragment's
            // type still matches selectedTab, so a tab switched in the meantime gets no stale
            // detail.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Stock stock = getStockByTab(finalStartPage, finalStockFullTicker);
                    if (stock != null) {
                        drawerTab currFragment = getFragmentType(mFragmentStocks);

                        if (currFragment == selectedTab)
                            mFragmentStocks.showStockInfo(null, stock);
                    }
                }
            }, 500);
        } else {
            mExitOnBack = false;
        }

        // This loops with onPasswordWrong, which asks again, and onPasswordCanceled, which
        // finishes the activity.
        doAuthentication();

        mBackupManager = new BackupManager(this);

        // On first run the help is shown, and the alarm update and delayed start-up tasks are
        // skipped.
        if (firstRun) {
            _showHelp();
        } else {
            AlarmScheduler.updateAlarm(this);
        }

        if (!firstRun) {
            handler.postDelayed(() -> _lambda$onCreate$3(), 10*1000);

            runOnUiThread(() -> _lambda$onCreate$4());
        }
    }

    @Override
    public void onDestroy() {
        // Every cleanup step shares one try, so a failure skips the remaining steps but
        // super.onDestroy still runs.
        try {
            if (appUpdateManager != null && appUpdateListener != null)
                appUpdateManager.unregisterListener(appUpdateListener);

            unregisterReceivers();

            unregisterConnectivityManager();

            if (adView != null) {
                adView.destroy();
                // Nulled so a later onPause does not touch a destroyed view.
                adView = null;
            }

            disposeVending();

        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked first so a tap on the drawer icon opens the drawer instead of reaching the sort
        // cases.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.menu_sort_gain:
                sortStocksAndUpdateFragment(SortsInfo.sortType.gain, true);
                return true;
            case R.id.menu_sort_market:
                sortStocksAndUpdateFragment(SortsInfo.sortType.market, true);
                return true;
            case R.id.menu_sort_name:
                sortStocksAndUpdateFragment(SortsInfo.sortType.name, true);
                return true;
            case R.id.menu_sort_none:
                sortStocksAndUpdateFragment(SortsInfo.sortType.index, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPasswordCanceled() {
        finish();
    }

    @Override
    public void onPasswordWrong() {
        doAuthentication();
    }

    @Override
    public void onPause() {
        // Sort settings are saved on every pause. Exceptions are swallowed so super.onPause always
        // runs.
        try {
            Log.d("onPause", "ActivityMainStocks");

            unregisterConnectivityManager();

            if (adView != null)
                adView.pause();

            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            application.SaveSortsInfo();

        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onPortfolioMove(Stock stock, int portfolioIndex, int direction) {
        if (stock == null)
            return;

        FragmentStocks fragmentStocks = null;
        ArrayList<Stock> listOfStocks = null;
        String listOfStocksFileName = null;
        // markets and portfolioOverviews have no case, so a move there leaves both locals null and
        // does nothing.
        switch (selectedTab) {
            case stocks:
                listOfStocksFileName = "myQuotes";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mStocks;
                break;

            case funds:
                listOfStocksFileName = "myFunds";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mFunds;
                break;

            case etfs:
                listOfStocksFileName = "myETFs";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mETFs;
                break;

            case futures:
                listOfStocksFileName = "myFutures";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mFutures;
                break;

            case BTPs:
                listOfStocksFileName = "myBTPs";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mBTPs;
                break;

            case currencies:
                listOfStocksFileName = "myCurrencies";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mCurrencies;
                break;
        }

        if (fragmentStocks != null && listOfStocks != null) {
            // The UI is refreshed and the file rewritten only when move() reports a change.
            if (stock.portfolios.move(portfolioIndex, direction)) {
                fragmentStocks.onPortfolioEdited(listOfStocks, ActivityMainStocks.listOperation.changed);
                saveMyStockListByThread(listOfStocksFileName, listOfStocks, true);
            }
        }
    }

    /**
     * A negative mIndex means a new position. Otherwise the dialog's values are copied into the
     * stored position, so other references to that object keep seeing it.
     */
    @Override
    public void onPortfolioPositionDataSet(DialogFragment dialog) {
        DialogFragmentPortfolioPositionData dialogPortfolioPosition = (DialogFragmentPortfolioPositionData) dialog;
        if (dialogPortfolioPosition == null)
            return;

        PortfolioPosition position = dialogPortfolioPosition.mPosition;
        if (position == null)
            return;

        Stock stock = dialogPortfolioPosition.mStock;
        int positionIndex = dialogPortfolioPosition.mIndex;
        int portfolioIndex = dialogPortfolioPosition.mPortfolioIndex;

        if (stock != null) {
            // Missing collections and portfolios are created on demand, and the portfolio is
            // forced visible so the new position can be seen.
            if (stock.portfolios == null)
                stock.portfolios = new PortfolioCollection();

            Portfolio portfolio = stock.getPortfolio(portfolioIndex);

            if (portfolio == null) {
                portfolio = new Portfolio();
                stock.portfolios.set(portfolioIndex, portfolio);
            }

            portfolio.IsVisible = true;

            if (portfolio.positions == null)
                portfolio.positions = new PortfolioPositionCollection();

            listItemOperation operation = listItemOperation.unknown;
            int newIndex = -1;
            int oldIndex = -1;

            if (positionIndex < 0) {
                operation = listItemOperation.added;

                position.mainCurrencySymbol = dialogPortfolioPosition.mMainCurrencySymbol;
                position.portfolioCurrencySymbol = dialogPortfolioPosition.mPortfolioCurrencySymbol;

                newIndex = portfolio.positions.add(position);
            } else {
                operation = listItemOperation.changed;

                PortfolioPosition actualPosition = portfolio.positions.get(positionIndex);
                actualPosition.type = position.type;
                actualPosition.price = position.price;
                actualPosition.quantity = position.quantity;
                actualPosition.operationDate = position.operationDate;
                actualPosition.gain = position.gain;
                actualPosition.fees = position.fees;

                actualPosition.mainCurrencySymbol = dialogPortfolioPosition.mMainCurrencySymbol;
                actualPosition.portfolioCurrencySymbol = dialogPortfolioPosition.mPortfolioCurrencySymbol;

                // Editing can change the sort key, for example the date. If the item goes from
                // index 2 to 0, it is reported as moved with oldIndex 2 and newIndex 0.
                portfolio.positions.sortList();

                newIndex = portfolio.positions.getIndex(actualPosition);
                if (newIndex != positionIndex) {
                    operation = listItemOperation.moved;
                    oldIndex = positionIndex;
                } else {
                    newIndex = positionIndex;
                }
            }

            // With no currency info for the portfolio, conversion is assumed to be required.
            boolean currencyConversionIsRequired = true;
            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            if (application != null) {
                PortfolioCurrencyInfo portfolioCurrencyInfo = application.getPortfolioCurrencyInfo(portfolioIndex);
                if (portfolioCurrencyInfo != null)
                    currencyConversionIsRequired = portfolioCurrencyInfo.conversionIsRequired();
            }

            // Portfolio totals are recomputed from the positions before the change is reported.
            portfolio.updatePortfolioFromPositions(currencyConversionIsRequired);

            onPortfolioDataSet(operation, stock, portfolioIndex, newIndex, oldIndex);
        }
    }

    public void onPortfolioPositionDeleted(Stock stock, int portfolioIndex, int positionIndex) {
        if (stock != null) {
            Portfolio portfolio = stock.getPortfolio(portfolioIndex);
            if (portfolio == null)
                return;

            boolean currencyConversionIsRequired = true;
            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            if (application != null) {
                PortfolioCurrencyInfo portfolioCurrencyInfo = application.getPortfolioCurrencyInfo(portfolioIndex);
                if (portfolioCurrencyInfo != null)
                    currencyConversionIsRequired = portfolioCurrencyInfo.conversionIsRequired();
            }
            portfolio.updatePortfolioFromPositions(currencyConversionIsRequired);

            // The deleted index is passed as the new index, and -1 marks no old index.
            onPortfolioDataSet(listItemOperation.deleted, stock, portfolioIndex, positionIndex, -1);
        }
    }

    public void onPortfolioPositionRestored(Stock stock, int portfolioIndex, int positionIndex) {
        if (stock != null) {
            Portfolio portfolio = stock.getPortfolio(portfolioIndex);
            if (portfolio == null)
                return;

            boolean currencyConversionIsRequired = true;
            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            if (application != null) {
                PortfolioCurrencyInfo portfolioCurrencyInfo = application.getPortfolioCurrencyInfo(portfolioIndex);
                if (portfolioCurrencyInfo != null)
                    currencyConversionIsRequired = portfolioCurrencyInfo.conversionIsRequired();
            }
            portfolio.updatePortfolioFromPositions(currencyConversionIsRequired);

            // A restore is reported as changed at positionIndex, not as added.
            onPortfolioDataSet(listItemOperation.changed, stock, portfolioIndex, positionIndex, -1);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onQuotesUpdateCancelled() {
        mCurrencyInfoUpdateOngoing = false;
    }

    @Override
    public void onQuotesUpdated(boolean result) {
        // Cleared before the result check so a failed refresh does not leave the update marked as
        // ongoing.
        mCurrencyInfoUpdateOngoing = false;

        if (!result)
            return;

        // The list is persisted and applied before it is released.
        saveMyStockListByThread("myCurrencyInfo", mCurrencyInfoStocks, true);
        _updateCurrencyInfoFromList(mCurrencyInfoStocks);
        mCurrencyInfoStocks = null;

        FragmentStocks fragStocks = mFragmentStocks;

        if (mUpdatePortfolioOnCurrencyInfoUpdated) {
            // The flag is reset before the portfolios are updated, so each request triggers at
            // most one portfolio update.
            mUpdatePortfolioOnCurrencyInfoUpdated = false;

            _updateCurrentPortfoliosIfCurrenciesInfoChanged(false, mSaveFileAfterCurrencyInfoUpdated);

            if (fragStocks != null)
                fragStocks.onQuotesUpdating(false, false);

            Fragment fragOverview = mFragmentPortFoliosOverview;
            // The overview is notified only while it is attached.
            if (fragOverview != null && !fragOverview.isDetached())
                mFragmentPortFoliosOverview.onQuotesUpdating(false);

        } else {
            if (fragStocks != null)
                fragStocks.onPortfolioCurrencyInfoChanged();

            Fragment fragOverview = mFragmentPortFoliosOverview;
            if (fragOverview != null && !fragOverview.isDetached())
                mFragmentPortFoliosOverview.onPortfolioCurrencyInfoChanged(mStocks, mFunds, mETFs, mCurrencies, mFutures, mBTPs);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("ActivityMainStocks", "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.getInt("drawerSelectedItem", 0);
            savedInstanceState.getInt("portfolioIndex", -1);
            savedInstanceState.getBoolean("selectPortfolio", false);
        }
    }

    /**
     * unknown.ordinal() is the fallback pageID in onCreate, so reordering these constants changes
     * which page an ordinal selects.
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

    public enum listOperation {
        unknown,
        none,
        changed,
        sorted,
        currencyChanged,
        positionChanged
    }

    /**
     * These are passed to onPortfolioDataSet. moved is the only one that carries an old index.
     */
    public enum listItemOperation {
        unknown,
        none,
        added,
        deleted,
        changed,
        moved,
        currencyChanged
    }
}
