package it.lanrira;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.legacy.qq;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;

public class ActivityMainStocks extends BaseActivitySkinnable
        implements DialogFragmentStockAlert.DialogAlertListener,
        DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
        DialogFragmentPassword.DialogPasswordListener,
        qq,
        DialogFragmentStockData.DialogStockEditListener,
        DialogFragmentPortfolioMove.DialogPortfolioMoveListener
{

    /**
     * Holds a stocks-list edit for a fragment so it can be replayed later by onResume(). A null
     * fragment makes the replay do nothing.
     */
    public class OnPortfolioStocksEditedListenerAdapter{

        private final FragmentStocks mFrag;
        private final ArrayList<Stock> mStocks;
        private listOperation mOperation;

        public OnPortfolioStocksEditedListenerAdapter(FragmentStocks fragment, ArrayList<Stock> stocks, listOperation operation){
            mFrag = fragment;
            mStocks = stocks;
            mOperation = operation;
        }

        public void onPortfolioEdited(){
            if(mFrag!=null) {
                // The list and operation stored at construction are passed on as they are.
                mFrag.onPortfolioEdited(mStocks, mOperation);
            }
        }

    }

    /**
     * Same as the portfolio adapter, but replays through onStocksEdited() instead of
     * onPortfolioEdited().
     */
    public class OnStocksEditedListenerAdapter{

        private final FragmentStocks mFrag;
        private final ArrayList<Stock> mStocks;
        private listOperation mOperation;

        public OnStocksEditedListenerAdapter(FragmentStocks fragment, ArrayList<Stock> stocks, listOperation operation){
            mFrag = fragment;
            mStocks = stocks;
            mOperation = operation;
        }

        public void onStocksEdited(){
            if(mFrag!=null) {
                mFrag.onStocksEdited(mStocks, mOperation);
            }
        }

    }

    /**
     * Null skips the update check in onResume().
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Set while the fragment cannot take the edit directly. onResume() delivers it once and then
     * clears it.
     */
    private OnPortfolioStocksEditedListenerAdapter mDetachedFragmentOnPortfolioStocksEditedListener;
    private OnStocksEditedListenerAdapter mDetachedFragmentOnStocksEditedListener;
    private DrawerLayout mDrawerLayout;
    private FragmentStocks mFragmentStocks;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "ActivityMainStocks");
        try {
            registerConnectivityManager();

            if (appUpdateManager != null) {
                appUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> onAppUpdateInfoLoaded(appUpdateInfo));
            }

            // Pending edits are replayed after super.onResume(), so the fragment is resumed when
            // it gets them.
            if (mDetachedFragmentOnStocksEditedListener != null) {
                mDetachedFragmentOnStocksEditedListener.onStocksEdited();
            }
            if (mDetachedFragmentOnPortfolioStocksEditedListener != null) {
                mDetachedFragmentOnPortfolioStocksEditedListener.onPortfolioEdited();
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 when the extra is absent. Here it is only logged.
                int portfolioIndex = extras.getInt("portfolioIndex", -1);
                Log.d("onResume", "ActivityMainStocks PortfolioIndex:" + portfolioIndex);
                // Notifications are cleared only for intents with the show-stock alert action.
                // Other intents with extras leave them alone.
                if (Alerts.INTENT_ALERT_SHOW_STOCK.equals(getIntent().getAction())) {
                    //remove eventually shown notification for the stock
                    String tickerFull = extras.getString("STOCK_FULLNAME", null);
                    _ClearNotification(tickerFull);
                }
            }
        }
        catch (Exception ex){

        }
        finally {
            // Clearing in finally makes each pending edit replay at most once, even when a step
            // above throws.
            mDetachedFragmentOnStocksEditedListener = null;
            mDetachedFragmentOnPortfolioStocksEditedListener = null;
        }
    }

    public enum drawerTab { unknown, stocks, markets, funds, currencies, etfs, futures, BTPs, portfolioOverviews }
    /**
     * -1 means no drawer item has been selected yet. It is saved with the instance state.
     */
    private int mDrawerSelectedItem = -1;
    private NavigationView mNavigationView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("OnSaveInstanceState", "ActivityMainStocks");
        // Saved as 0 unless a portfolio page is showing. In that case selectPortfolio is false, so
        // the 0 carries no meaning.
        int portfolioIndex = 0;
        // A page above 0 is taken as a portfolio page. The fragment must be added before it is
        // asked for its page.
        boolean pageSelected = mFragmentStocks !=null && mFragmentStocks.isAdded() && mFragmentStocks.getCurrentPage()>0;
        if(pageSelected){
            //get index of selected portfolio collection
            portfolioIndex = mFragmentStocks.getPortfolioIndex();
        }
        // All values are put before super.onSaveInstanceState(), which stores the bundle.
        outState.putInt("drawerSelectedItem", mDrawerSelectedItem);
        outState.putBoolean("selectPortfolio", pageSelected);
        outState.putInt("portfolioIndex", portfolioIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStockDataSet(DialogFragment frag) {
        if(isFinishing()) return;
        DialogFragmentStockData dlg = (DialogFragmentStockData)frag;
        if(dlg==null) return;
        String newName = dlg.newName;
        // The update goes ahead only when a new name or a new value was entered.
        if(newName == null && dlg.newValue ==null) return;
        Stock mStock = dlg.mStock;
        String newTicker = dlg.newTicker;
        String newExch = dlg.newExch;
        Double newValue = dlg.newValue;
        String type = mStock.type;
        // The first letter of the type picks the extra category list below. Without a type nothing
        // is updated.
        if(type == null || type.isEmpty()) return;
        // The one edited stock, passed to the fragment as the changed items.
        ArrayList<Stock> mList = new ArrayList<>();
        mList.add(mStock);
        boolean updated;
        drawerTab currentTab = getFragmentType(mFragmentStocks);
        // The main stocks list is tried for every type. A match there is saved under "myQuotes" as
        // well as in the category list.
        if(mStocks!=null) {
            updated = updateStockInfo(mStocks, mStock, newName, newTicker, newExch, newValue);
            if(updated) {
                saveMyStockListByThread("myQuotes", mStocks, false);
                // The fragment is refreshed only when it is showing the list that changed. Other
                // lists are only saved.
                if (currentTab == drawerTab.stocks && mFragmentStocks != null) {
                    mFragmentStocks.onQuotesUpdated(true, mStocks, mList, false);
                }
            }
        }
        if(type.startsWith("I")) {
            //Index/Market
            if(mMarkets!=null) {
                updated = updateStockInfo(mMarkets, mStock, newName, newTicker, newExch, newValue);
                if(updated) {
                    saveMyStockListByThread("myMarkets", mMarkets, false);
                    if (currentTab == drawerTab.markets && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mMarkets, mList, false);
                    }
                }
            }
        }
        // "M" maps to the funds list.
        if(type.startsWith("M")) {
            if (mFunds != null) {
                updated = updateStockInfo(mFunds, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myFunds", mFunds, false);
                    if (currentTab == drawerTab.funds && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mFunds, mList, false);
                    }
                }
            }
        }
        // "C" maps to the currencies list.
        if(type.startsWith("C")) {
            if (mCurrencies != null) {
                updated = updateStockInfo(mCurrencies, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myCurrencies", mCurrencies, false);
                    if (currentTab == drawerTab.currencies && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mCurrencies, mList, false);
                    }
                }
            }
        }
        // "E" maps to the ETFs list.
        if(type.startsWith("E")) {
            if (mETFs != null) {
                updated = updateStockInfo(mETFs, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myETFs", mETFs, false);
                    if (currentTab == drawerTab.etfs && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mETFs, mList, false);
                    }
                }
            }
        }
        // "F" maps to the futures list.
        if(type.startsWith("F")) {
            if (mFutures != null) {
                updated = updateStockInfo(mFutures, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myFutures", mFutures, false);
                    if (currentTab == drawerTab.futures && mFragmentStocks!= null) {
                        mFragmentStocks.onQuotesUpdated(true, mFutures, mList, false);
                    }
                }
            }
        }
        // "B" maps to the BTPs list.
        if(type.startsWith("B")) {
            if (mBTPs != null) {
                updated = updateStockInfo(mBTPs, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myBTPs", mBTPs, false);
                    if (currentTab == drawerTab.BTPs && mFragmentStocks!= null) {
                        mFragmentStocks.onQuotesUpdated(true, mBTPs, mList, false);
                    }
                }
            }
        }

    }

    /**
     * Created without a Looper, so it posts to the thread that builds the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Maps a drawer menu id to selectedTab, shows the matching fragment and closes the drawer.
     * Returns false when there is no navigation view or the id is not a drawer tab.
     */
    public boolean selectDrawerItem(int menuItem, boolean checkIfSame, int portfolioIndex) {
        if(mNavigationView == null) return false;
        mDrawerSelectedItem = menuItem;
        switch (menuItem){
            case R.id.nav_stocks:
                selectedTab = drawerTab.stocks;
                break;
            case R.id.nav_markets:
                selectedTab = drawerTab.markets;
                break;
            case R.id.nav_funds:
                selectedTab = drawerTab.funds;
                break;
            case R.id.nav_currencies:
                selectedTab = drawerTab.currencies;
                break;
            case R.id.nav_etfs:
                selectedTab = drawerTab.etfs;
                break;
            case R.id.nav_futures:
                selectedTab = drawerTab.futures;
                break;
            case R.id.nav_btps:
                selectedTab = drawerTab.BTPs;
                break;
            case R.id.nav_portfolio_overview:
                selectedTab = drawerTab.portfolioOverviews;
                break;
            default:
                return false;
        }

        // Set item in checked state
        mNavigationView.setCheckedItem(menuItem);

        // Runs after selectedTab is set, so the fragment and the UI update see the new tab.
        switchToFragment(menuItem, checkIfSame, portfolioIndex);

        updateUi(MyStocksApplication.isPremium);

        // Close the navigation drawer
        if (mDrawerLayout != null) {
            final DrawerLayout navigationDrawer = mDrawerLayout;
            if (navigationDrawer != null && mNavigationView != null) {
                navigationDrawer.closeDrawer(mNavigationView);
            }
        }
        // The color is read now for the new tab. It is applied 20 ms later, after the fragment
        // switch has been queued.
        final int color = PreferenceUtils.getColorFromPreferences(this, selectedTab);
        handler.postDelayed(() -> applyTabColor(color), 20);
        return true;
    }

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them.
     */
    public static drawerTab selectedTab = null;
    /**
     * Null until loaded. Code that uses these lists checks for null first.
     */
    private ArrayList<Stock> mStocks = null;
    private ArrayList<Stock> mMarkets = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;

    public void setAlert(Stock mStock, Alerts mAlerts){
        if(isFinishing()) return;
        if(mStock!=null && mAlerts !=null) {
            // Reuses the alert stored under the full ticker, or starts a new one for this stock.
            Alert mAlert = mAlerts.get(mStock.getFullTicker());
            if(mAlert ==null) mAlert = new Alert(mStock.name, mStock.getFullTicker());
            final Bundle bundle = new Bundle();
            bundle.putSerializable("bundleobj", mAlert);
            bundle.putSerializable("bundleobjAlerts", mAlerts);
            String value = null;
            // "value" is null when there is no daily quote value.
            if(mStock.dailyQuote != null && mStock.dailyQuote.value != null) value = mStock.dailyQuote.value.toString();
            bundle.putString("value", value);
            // The dialog opens 100 ms later on the handler thread.
            handler.postDelayed(() -> showAlertDialog(bundle), 100);
        }
    }

    public void showFeeds(Stock mStock){
        if(mStock!=null) {
            Intent myIntent = new Intent(ActivityMainStocks.this, ActivityFeeds.class);
            Bundle b = new Bundle();
            b.putSerializable("bundleobj", mStock);
            myIntent.putExtras(b);

            startActivity(myIntent);
        }
    }

    public void showAnalystOpinion(Stock mStock){
        if(mStock!=null) {
            Intent myIntent = new Intent(ActivityMainStocks.this, ActivityAnalystOpinion.class);
            Bundle b = new Bundle();
            b.putSerializable("bundleobj", mStock);
            myIntent.putExtras(b);

            startActivity(myIntent);
        }
    }

    public void showCharts(Stock mStock, View view, boolean skipIntraday, boolean skipVolumes){
        if(mStock==null) return;
        // A shallow clone with only the quote data copied keeps the serialized extra small.
        // Intraday quotes are left out when skipIntraday is set.
        Stock newStock = mStock.cloneShallow();
        newStock.dailyQuote = mStock.dailyQuote;
        newStock.historicalQuotes = mStock.historicalQuotes;
        if(!skipIntraday) {
            newStock.intraDayQuotes = mStock.intraDayQuotes;
        }
        Intent mIntent = new Intent(this, ActivityCharts.class);
        Bundle b = new Bundle();
        b.putSerializable("bundleobj", newStock);
        b.putBoolean("skipIntraday", skipIntraday);
        b.putBoolean("skipVolumes", skipVolumes);
        mIntent.putExtras(b);

        // shared element transition on the intraday graph, when it has a transition name
        Bundle options = null;
        // A shared-element transition is used only when the row has a graphIntraDay view with a
        // non-empty transition name. Otherwise a plain start is used.
        if(view!=null) {
            View v1 = view.findViewById(R.id.graphIntraDay);
            if (v1 != null && v1.getTransitionName() != null && !v1.getTransitionName().isEmpty()) {
                options = ActivityOptions.makeSceneTransitionAnimation(this, v1, v1.getTransitionName()).toBundle();
            } else if (v1 != null)
                Log.d("ShowChart", "Empty transition name");
        }

        if(options != null) {
            startActivity(mIntent, options);
        }
        else
            startActivity(mIntent);
    }

    public void showPortfolioCharts(ArrayList<Stock> mList, int portfolioIndex, String title){
        // Keeps only stocks whose portfolio at portfolioIndex is visible and has at least one
        // position. When none qualify, no activity is started.
        if(mList==null || mList.size() == 0) return;
        ArrayList<Stock> newList = new ArrayList<>();
        for (Stock mStock: mList) {
            if(mStock==null) continue;
            Portfolio p = mStock.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.positions!=null && p.positions.size()>0) {
                // Only portfolios and historical quotes go with each clone. Intraday and volume
                // charts are skipped.
                Stock newStock = mStock.cloneShallow();
                newStock.portfolios = mStock.portfolios;
                newStock.historicalQuotes = mStock.historicalQuotes;
                newList.add(newStock);
            }
        }
        if(newList.size() == 0) return;
        Intent mIntent = new Intent(this, ActivityChartsPortfolio.class);
        Bundle b = new Bundle();
        b.putInt("position", portfolioIndex);
        b.putSerializable("bundleobj", newList);
        b.putString("title", title);
        b.putBoolean("skipIntraday", true);
        b.putBoolean("skipVolumes", true);
        b.putBoolean("showPrevClose", true);
        mIntent.putExtras(b);
        startActivity(mIntent);
    }

    public void showPortfolioCurrenciesCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_currencies);;
        ArrayList<Stock> mylist = new ArrayList<>();
        // The same visibility and position filter runs again inside showPortfolioCharts().
        for (Stock s:mCurrencies) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.positions!=null && p.positions.size()>0)
                mylist.add(s);
        }
        showPortfolioCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioCurrenciesCompositionChart(int portfolioIndex)
    {
        String title = getResources().getString(R.string.string_portfolio_currencies);;
        _showPortfolioCompositionChart(mCurrencies, portfolioIndex, title);
    }

    public void showPortfolioCurrenciesGainCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_currencies).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mCurrencies) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            // Only currencies with a visible portfolio that reports gains are passed on.
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioGainCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioCurrenciesDividendCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_currencies).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mCurrencies) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioDividendCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioBTPsCompositionChart(int portfolioIndex)
    {
        String title = getResources().getString(R.string.string_portfolio_btps);
        _showPortfolioCompositionChart(mBTPs, portfolioIndex, title);
    }

    public void showPortfolioBTPsGainCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_btps).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mBTPs) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioGainCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioBTPsDividendCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_btps).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mBTPs) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioDividendCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioDividendCharts(ArrayList<Stock> mList, int portfolioIndex, String title){
        if(mList==null || mList.size() == 0) return;
        ArrayList<Stock> newList = new ArrayList<>();
        for (Stock mStock: mList) {
            if(mStock==null) continue;
            Portfolio p = mStock.getPortfolio(portfolioIndex);
            // The list is filtered on dividends here, whatever filter the caller used.
            if(p!=null && p.IsVisible && p.hasDividends()) {
                Stock newStock = mStock.cloneShallow();
                // The positions zeroed below belong to newP. newP then replaces the entry at
                // portfolioIndex in the clone's portfolios.
                Portfolio newP = p.cloneDeep();
                // only dividends are charted: clear the gains of the copied positions
                for (PortfolioPosition pos : newP.positions) {
                    pos.gain = 0.0;
                }
                newStock.portfolios.set(portfolioIndex, newP);
                newList.add(newStock);
            }
        }
        // Nothing is started when no stock has dividends. isDividend tells the gains chart to show
        // dividends.
        if(newList.size() == 0) return;
        Intent mIntent = new Intent(this, ActivityChartsPortfolioGains.class);
        Bundle b = new Bundle();
        b.putSerializable("bundleobj", newList);
        b.putString("title", title);
        b.putInt("position", portfolioIndex);
        b.putBoolean("isDividend", true);
        mIntent.putExtras(b);
        startActivity(mIntent);
    }

}
