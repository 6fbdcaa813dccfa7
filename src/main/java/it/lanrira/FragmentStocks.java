/*
 * Shows a two-page pager of stocks, with the market list on page 0 and portfolios on page 1, under
 * a tab strip and a toolbar spinner for choosing a portfolio, and can push a stock-detail fragment
 * on top. Quote fetches are requested through updateQuotes, which hands them to the hosting
 * ActivityMainStocks, while onQuotesUpdating and onQuotesUpdated are the entry points through
 * which progress and results are applied to the pager adapter and the detail fragment. The fields
 * mStocks, mUpdateOngoing and mLastListQuoteUpdate are shared by all of these paths, and
 * mLastListQuoteUpdate throttles list refreshes to once per 60 seconds. In onCreateView the
 * spinner must exist before showHideSpinner runs, and the pager must exist before a page is
 * selected.
 */
package it.lanrira;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.HistoricalQuoteCache;
import androidx.legacy.IntradayQuoteCache;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;
import it.lanrira.utils.TransitionUtils;

import java.util.ArrayList;
import java.util.Date;

public class FragmentStocks extends Fragment {
    ViewPager mViewPager;
    TabLayout tabs = null;
    /**
     * Copied into the detail fragment's arguments by showStockInfo, together with skipVolumeChart.
     */
    protected boolean skipIntradayChart;
    protected boolean skipVolumeChart;
    protected BaseStocksPagerAdapter mPagerAdapter;
    /**
     * Replaced by reference whenever an update or an edit delivers a new list, so other holders of
     * the old list do not see later replacements.
     */
    protected ArrayList<Stock> mStocks = new ArrayList<>();
    /**
     * True while a quote update is shown as running; tab changes skip starting new updates while
     * it is set.
     */
    protected boolean mUpdateOngoing;
    protected Alerts mAlerts;
    protected View mRootView = null;
    /**
     * Set by showStockInfo; while it is added, the detail view is on screen and the market-page
     * refresh targets only its stock.
     */
    private FragmentBaseInfo mCurrentFragInfo;
    private AppCompatSpinner mNavigationSpinner;
    /**
     * Null means the whole list has never been refreshed, so stockListNeedUpdate reports true.
     */
    private Date mLastListQuoteUpdate = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; every
     * deferred update is posted through it with a 100 ms delay.
     */
    protected final Handler handler = new Handler();
    /**
     * Starts at -1 so that no real page index matches it before onCreateView records the starting
     * page.
     */
    private int mCurrentTabPage = -1;
    private boolean mToUpdateCurrentStockIntraday = false;
    private boolean mUpdatingAllList = false ;

    /**
     * Loads intraday quotes only when the stock has none, then reports a single-item success so
     * that only this row and the detail view refresh.
     */
    private void getIntradayFromCache(final Stock stock) {
        if (!(stock.intraDayQuotes != null && stock.intraDayQuotes.size() > 0) ) {
            final boolean isCrypto;
            // Types starting with "M" go through HistoricalQuoteCache; all others, including a null type, go through
            // IntradayQuoteCache.
            if (!(stock.type != null && stock.type.startsWith("M")))
                isCrypto = false;
            else isCrypto = true;
            // loaded stays false if the cache has nothing, and in that case no refresh is
            // triggered.
            boolean loaded = false;
            if (!isCrypto) {
                IntradayQuoteCache ch = new IntradayQuoteCache(getActivity());
                loaded = ch.loadFromCache(stock);
            } else {
                HistoricalQuoteCache ch = new HistoricalQuoteCache(FragmentStocks.this.getActivity());
                loaded = ch.loadFromCache(stock);
            }
            if (loaded) {
                ArrayList<Stock> updatedStock = new ArrayList<Stock>();
                updatedStock.add(stock);
                // Passing updatedAllList false leaves the 60-second throttle timestamp untouched,
                // but this still clears mUpdateOngoing and the refresh indicators.
                onQuotesUpdated(true, mStocks, updatedStock, false);
            }
        }
    }

    /**
     * Maps pager position p to stock p-1, so position 1 gives mStocks[0]; position 0 or any index
     * past the list gives null.
     */
    private Stock getSelectedStock(){
        Stock selected = null;
        if (mStocks == null || mStocks.size() == 0) return selected;
        int selectedIndex = getCurrentPage();
        if (selectedIndex > 0 && selectedIndex <= mStocks.size())
            selected = mStocks.get(selectedIndex - 1);
        return selected;
    }

    /**
     * Builds the adapter even when the fragment is not added, in which case the category titles
     * are null.
     */
    private void initPager() {
        String[] categories = null;
        if (this.isAdded()) {
            Resources resources = this.getResources();
            categories = new String[2];
            categories[0] = resources.getString(R.string.string_market);
            categories[1] = resources.getString(R.string.string_portfolio);
        }

        mPagerAdapter = getPagerAdapter(categories);
        mViewPager = mRootView.findViewById(R.id.pager);
        // Without a pager in the layout, the tabs and listener are not set up either.
        if (mViewPager == null) return;
        mViewPager.setAdapter(mPagerAdapter);

        // Set page transformer
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // A limit of 1 keeps the neighbouring page alive, so with two pages both page fragments
        // stay created.
        mViewPager.setOffscreenPageLimit(1);

        // Tab background color from preferences
        tabs = mRootView.findViewById(R.id.tabs);
        tabs.setupWithViewPager(mViewPager);
        // The tab strip takes the same preference colour that setThemeColorFromPreferences later
        // passes to the pages.
        int barColor = PreferenceUtils.getColorFromPreferences(getActivity(), getTab());
        tabs.setBackgroundColor(barColor);

        // Catch which page is selected
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int page = tab.getPosition();
                    // A repeated event for the page already recorded does nothing, so the same
                    // page is not re-fetched.
                    if (page == mCurrentTabPage)
                        return;
                    mCurrentTabPage = page;
                    // The portfolio spinner replaces the title only on page 1.
                    showHideSpinner(page == 1);

                    // Both helpers apply their own staleness checks, so switching tabs does not
                    // force a network request every time.
                    if (!mUpdateOngoing) {
                        if (page == 0)
                            updateIntradayQuotesIfNeeded();
                        else if (page == 1)
                            updatePortfolioQuotesIfNeeded();
                    }
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(page);
                        // Clears any refresh indicator left on the newly selected page before the
                        // adapter is told it is selected.
                        mPagerAdapter.setRefreshing(page, false);
                        mPagerAdapter.onSelected(page, true);
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    int item = tab.getPosition();
                    // Stops the refresh indicator on the page being left.
                    if (mPagerAdapter != null)
                        mPagerAdapter.setRefreshing(item, false);
                } catch (Exception e) {}
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Reuses the toolbar spinner with id toolbar_spinner, or creates one and inserts it as the
     * toolbar's first child, so repeated calls do not add duplicates.
     */
    private void initSpinner(int portfolioIndex) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        ArrayList<String> spinnerArray = PreferenceUtils.getPortfolioLabels(getActivity());

        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(actionBar.getThemedContext(),
                R.layout.spinner_drop_title, android.R.id.text1, spinnerArray);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_list);

        AppCompatSpinner navigationSpinner = toolbar.findViewById(R.id.toolbar_spinner);
        if (navigationSpinner == null) {
            navigationSpinner = new AppCompatSpinner(actionBar.getThemedContext());
            navigationSpinner.setId(R.id.toolbar_spinner);
            toolbar.addView(navigationSpinner, 0);
        }
        navigationSpinner.setVisibility(View.VISIBLE);
        navigationSpinner.setAdapter(spinnerAdapter);
        // ArrayAdapter item ids equal their positions, so the selected row index is used as the
        // portfolio index.
        navigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mPagerAdapter != null) {
                    mPagerAdapter.selectPortfolio((int) id);
                    // This is still subject to the 60-second list throttle, so quickly switching
                    // portfolios does not refetch.
                    updatePortfolioQuotesIfNeeded();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A negative index leaves the spinner's default selection.
        if (portfolioIndex >= 0)
            navigationSpinner.setSelection(portfolioIndex);
    }

    private void setThemeColorFromPreferences() {
        setThemeColorFromPreferences(getTab());
    }

    /**
     * Exceptions, such as a missing activity, are swallowed and leave the colours unchanged.
     */
    private void setThemeColorFromPreferences(ActivityMainStocks.drawerTab tab) {
        try {
            int barColor = PreferenceUtils.getColorFromPreferences(getActivity(), tab);
            onThemeColorChanged(barColor);
        } catch (Exception e) {}
    }

    /**
     * The title and the spinner are mutually exclusive: showing the spinner hides the title.
     */
    private void showHideSpinner(boolean bShow) {
        // Hide title
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(!bShow);
        // Hide spinner
        if (mNavigationSpinner == null) {
            // The spinner is looked up lazily and cached, because initSpinner may have created it
            // after this fragment's fields were set.
            MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
            mNavigationSpinner = toolbar.findViewById(R.id.toolbar_spinner) ;
        }
        if (mNavigationSpinner != null && mNavigationSpinner != null)
            mNavigationSpinner.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares whole seconds since the last full-list refresh, for example 59.9 s truncates to 59
     * and gives false, while 60 s gives true.
     */
    private boolean stockListNeedUpdate(){
        if (mLastListQuoteUpdate == null)
            return true;
        Date now = new Date();
        long nowMillis = DateUtils.getTimeMilliSeconds(now);
        long lastUpdateMillis = DateUtils.getTimeMilliSeconds(mLastListQuoteUpdate);
        // abs makes a clock that moved back by 60 s or more count as stale too.
        long diff = Math.abs((nowMillis - lastUpdateMillis) / 1000);
        return !(diff < 60);
    }

    /**
     * Works in two modes: with no detail view, it refreshes the whole list at most once a minute;
     * with a detail view, it refreshes only the shown stock, and only the quote kinds that are
     * stale.
     */
    private void updateIntradayQuotesIfNeeded() {
        try {
            if (mStocks == null || mStocks.size() == 0)
                return;
            if (mCurrentFragInfo == null || !mCurrentFragInfo.isAdded() ) {
                if (stockListNeedUpdate()) {
                    // The timestamp is set before posting, so calls within the next 60 s do not
                    // queue a second full refresh.
                    mLastListQuoteUpdate = new Date();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A full refresh asks for daily quotes only, with no intraday quotes,
                            // and marks the result as covering the whole list.
                            updateQuotes(mStocks, true, false, true);
                        }
                    }, 100);
                }
                return;
            }
            Stock stock = mCurrentFragInfo.mStock;
            if (stock == null)
                return;

            // When offline and the stock has no intraday data, the cache is the only source; if
            // intraday data already exists, the code falls through to the staleness checks below.
            if (!ConnectivityUtils.isNetworkAvailable(getActivity())) {
                if (stock.intraDayQuotes == null || stock.intraDayQuotes.size() == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getIntradayFromCache(stock);
                        }
                    }, 100);
                    return;
                }
            }

            // Both flags are captured now and used later by the posted runnable.
            boolean intradayQuotesNeedUpdate = stock.intradayQuotesNeedUpdate(true);
            boolean dailyQuotesNeedUpdate = stock.dailyQuoteNeedUpdate(true);
            if ( !(dailyQuotesNeedUpdate || intradayQuotesNeedUpdate) )
                return;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Stock> al = new ArrayList<Stock>();
                    al.add(stock);
                    updateQuotes(al, dailyQuotesNeedUpdate, intradayQuotesNeedUpdate, false);
                }
            }, 100);

        } catch (Exception e) {}
    }

    /**
     * Uses the same throttle as the market list but never sets it, so only a full-list update
     * resets the window.
     */
    private void updatePortfolioQuotesIfNeeded() {
        try {
            if (mStocks == null || mStocks.size() == 0)
                return;
            if (mPagerAdapter == null)
                return;
            if (!stockListNeedUpdate())
                return;
            // Page 1 of the adapter is expected to be the portfolio fragment; a wrong cast lands
            // in the swallowed catch.
            FragmentPortfoliosStocks list = (FragmentPortfoliosStocks)mPagerAdapter.getFromMap(1);
            if (list == null)
                return;
            int selectedPortfolioIndex = list.mPortfolioIndex;
            boolean found = false;
            // One stock with a visible, positive-quantity position in the selected portfolio is
            // enough; the portfolio fragment then refreshes the portfolio once and the loop stops.
            for (Stock stock : mStocks) {
                if (stock == null)
                    continue;
                Portfolio p = stock.getPortfolio(selectedPortfolioIndex);
                if (p != null && p.IsVisible && p.quantity > 0) {
                    list.updatePortfolioQuotes();
                    found = true;
                    break;
                }
            }
            if (!found)
                return;
            ActivityMainStocks activity = (ActivityMainStocks)getActivity();
            if (activity == null)
                return;
            MyStocksApplication app = (MyStocksApplication)activity.getApplicationContext();
            if (app == null)
                return;
            PortfolioCurrencyInfo pc = app.getPortfolioCurrencyInfo(selectedPortfolioIndex);
            // Currency info is refreshed only when the selected portfolio needs conversion.
            if (pc == null || !pc.conversionIsRequired())
                return;
            activity.updateCurrenciesInfo();
        } catch (Exception e) {}
    }

    /**
     * Calls with isQuoteUpdate true return without change; other calls apply the refreshing state
     * to the current page and to the detail view if one is shown.
     */
    public void doRefresh(Boolean bRefreshing, boolean isQuoteUpdate) {
        if (isQuoteUpdate || mPagerAdapter == null)
            return;
        int page = getCurrentPage();
        mPagerAdapter.setRefreshing(page, bRefreshing);
        if (mCurrentFragInfo != null && mCurrentFragInfo.isAdded())
            mCurrentFragInfo.setRefreshing(bRefreshing);
    }

    public void editStocks() {
        if (getActivity() != null)
            ((ActivityMainStocks) getActivity()).editStocks();
    }

    /**
     * Returns 0, the market page, before the pager exists.
     */
    public int getCurrentPage() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    public FragmentBaseInfo getFragmentStockInfo() {
        return new FragmentStockInfo();
    }

    public BaseStocksPagerAdapter getPagerAdapter(String[] categories) {
        return new StocksPagerAdapter(getChildFragmentManager(), mStocks, mAlerts, categories);
    }

    /**
     * Falls back to 0 when the portfolio page has not been created or cannot be cast.
     */
    public int getPortfolioIndex(){
        int portfoioIndex = 0;
        try {
            if (mPagerAdapter != null) {
                FragmentPortfoliosStocks portfolioFrag = (FragmentPortfoliosStocks) mPagerAdapter.getFromMap(1);
                if (portfolioFrag != null)
                    portfoioIndex = portfolioFrag.mPortfolioIndex;
            }
        } catch (Exception e) {}
        return portfoioIndex;
    }

    public ActivityMainStocks.drawerTab getTab() {
        return ActivityMainStocks.drawerTab.stocks;
    }

    /**
     * False while a detail view is added, true otherwise, including when the check throws.
     */
    public boolean isMainFragmentShowed() {
        boolean show = true;
        try {
            if (mCurrentFragInfo != null && mCurrentFragInfo.isAdded())
                show = false;
        } catch (Exception e) {}
        return show;
    }

    /**
     * A null alerts argument keeps the previous alerts, and an empty or unknown name refreshes the
     * whole list instead of one row.
     */
    public void onAlertSet(Alerts alerts, String stockFullName) {
        int page = getCurrentPage();
        if (alerts != null)
            mAlerts = alerts;

        // Update list
        Stock stock = null;
        if (stockFullName != null && !stockFullName.isEmpty())
            stock = Stock.findByFullTicker(mStocks, stockFullName);

        if (stock == null)
            mPagerAdapter.onListUpdated();
        else {
            ArrayList<Stock> updatedStock = new ArrayList<Stock>();
            updatedStock.add(stock);
            mPagerAdapter.onItemUpdated(updatedStock);
        }
        // Update fragment info
        if (mCurrentFragInfo != null && mCurrentFragInfo.isAdded())
            mCurrentFragInfo.updateAlertIco(mAlerts);
    }

    /**
     * Returning false lets the host handle back; true means the back press was consumed here.
     */
    public boolean onBackPressed() {
        try {
            if (!isAdded() || mViewPager == null)
                return false;

            int position = mViewPager.getCurrentItem();
            Fragment frag = mPagerAdapter.getFromMap(position) ;
            switch (position) {
                case 0:
                    // On the market page, back goes to the detail view if one is shown.
                    if (mCurrentFragInfo != null && mCurrentFragInfo.isAdded())
                        return mCurrentFragInfo.onBackPressed() ;
                    else
                        return false;
                case 1:
                    FragmentPortfoliosStocks portFolioFrag = (FragmentPortfoliosStocks) frag;
                    if (portFolioFrag == null)
                        return false ;
                    boolean handled = portFolioFrag.onBackPressed() ;
                    try {
                        // On the portfolio page, an unhandled back from its main view switches to
                        // the market page and counts as handled.
                        if (!handled && portFolioFrag.isMainFragmentShowed()) {
                            showStockList(0);
                            handled = true ;
                        }
                    } catch (Exception e) {}
                    return handled;
            }
        } catch (Exception e) {
            return false ;
        }
        return false ;
    }

    public void onConnectivityChanged(boolean gotConnection) {
        // Does nothing once detached or before the adapter exists.
        if (isDetached() || mPagerAdapter == null)
            return;
        int page = getCurrentPage();
        mPagerAdapter.onConnectivityChanged(page, gotConnection);
        if (mCurrentFragInfo != null && mCurrentFragInfo.isAdded())
            mCurrentFragInfo.onConnectivityChanged(gotConnection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mRootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Get args
        Bundle bundle = this.getArguments();
        // Assumes arguments were supplied; a missing "bundleobj" keeps the initial empty list.
        ArrayList<Stock> savedStocks = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
        if (savedStocks != null)
            mStocks = savedStocks;
        mAlerts = (Alerts)bundle.getSerializable("bundleobjAlerts");
        boolean selectMyPortfolio = bundle.getBoolean("selectPortfolio", false);
        int portfolioIndex = bundle.getInt("portfolioIndex", 0);
        int selectedPage = 0;
        // Saved state overrides the portfolio index and the page from the arguments, but the
        // selectPortfolio flag still forces page 1 below.
        if (savedInstanceState != null) {
            portfolioIndex = savedInstanceState.getInt("portfolioIndex", 0);
            selectedPage = savedInstanceState.getInt("selectedPage", 0);
        }

        Log.d("OnCreate", "FragmentStocks: PortfolioIndex="
                + String.valueOf(portfolioIndex));

        // Set up navigation
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        // Set up spinner
        initSpinner(portfolioIndex);
        // Runs after initSpinner so the spinner it hides already exists, and keeps the title
        // visible for the market page.
        showHideSpinner(false);

        // Set up tabs
        initPager();
        if (selectMyPortfolio)
            selectedPage = 1;
        if (selectedPage >= 0 && mViewPager != null)
            mViewPager.setCurrentItem(selectedPage);
        // Records the starting page so a later tab event for the same page is ignored.
        mCurrentTabPage = selectedPage;

        // Update quotes if the market tab is visible
        if (selectedPage == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stockListNeedUpdate())
                        updateIntradayQuotesIfNeeded();
                }
            }, 100);
        }

        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            extras.getString("STOCK_FULLNAME");
        }

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // activity and stock are looked up, but only menu_edit is handled; other items go to the
        // default handling.
        ActivityMainStocks activity = (ActivityMainStocks) this.getActivity();
        Stock stock = getSelectedStock();

        int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {
            editStocks();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        try {
            // Clears the ongoing flag and hides the refresh indicators when the fragment leaves
            // the foreground.
            onQuotesUpdateCancelled();
        } catch (Exception e) {}
        super.onPause();
    }

    /**
     * Re-renders the portfolio list after a currency change, without fetching.
     */
    public void onPortfolioCurrencyInfoChanged() {
        if (mPagerAdapter == null)
            return;
        mPagerAdapter.onListChanged(mStocks, ActivityMainStocks.listType.portfolio,
                ActivityMainStocks.listOperation.currencyChanged);
    }

    public void onPortfolioEdited(ArrayList<Stock> freshlyUpdated, ActivityMainStocks.listOperation op) {
        // The edited list only gates the call; the adapter is given the current mStocks.
        if (freshlyUpdated == null)
            return;
        if (mPagerAdapter != null)
            mPagerAdapter.onListChanged(mStocks, ActivityMainStocks.listType.portfolio, op);
    }

    public void onPortfolioPositionEdited(Stock stock, ActivityMainStocks.listItemOperation op,
                                          int portfolioIndex, int position) {
        if (mPagerAdapter != null) {
            // The whole portfolio list is marked as changed first, then the single position change
            // is applied.
            mPagerAdapter.onListChanged(mStocks, ActivityMainStocks.listType.portfolio,
                    ActivityMainStocks.listOperation.positionChanged);
            mPagerAdapter.onItemChanged(stock, op, portfolioIndex, position);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // doRefresh ignores calls with isQuoteUpdate true, so this makes no change to the refresh
        // state.
        if (mUpdateOngoing)
            doRefresh(true, true);
    }

    public void onQuotesUpdateCancelled() {
        mUpdateOngoing = false;
        doRefresh(false, false);
    }

    /**
     * Progress state is reset before success is checked, so a failed update still stops the
     * refresh indicators.
     */
    public void onQuotesUpdated(boolean success, ArrayList<Stock> freshlyUpdated,
                                ArrayList<Stock> updatedStocks, boolean updatedAllList) {
        // Only a whole-list result restarts the 60-second throttle window.
        if (updatedAllList)
            mLastListQuoteUpdate = new Date();
        mUpdateOngoing = false;
        mUpdatingAllList = updatedAllList ;
        doRefresh(false, false);
        if (mToUpdateCurrentStockIntraday)
            mToUpdateCurrentStockIntraday = false;

        if (!success)
            return;

        mStocks = freshlyUpdated;
        if (mViewPager == null && mPagerAdapter == null)
            return;

        // A null updatedStocks is treated like a whole-list update.
        if (updatedAllList || updatedStocks == null)
            mPagerAdapter.onListUpdated();
        else
            mPagerAdapter.onItemUpdated(updatedStocks);
        if (mCurrentFragInfo != null && mCurrentFragInfo.isAdded()) {
            Stock currentStock = mCurrentFragInfo.mStock ;
            if (currentStock != null) {
                // The detail view is matched by ticker against the new list, because mStocks now
                // holds different objects.
                Stock freshStock = Stock.findByTicker(freshlyUpdated, currentStock.ticker);
                if (freshStock != null)
                    mCurrentFragInfo.onDataUpdated(freshStock);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("OnSaveInstanceState", "FragmnetStocks");
        if (outState != null) {
            // These keys are read back in onCreateView when the fragment is recreated.
            outState.putInt("selectedPage", getCurrentPage());
            outState.putInt("portfolioIndex", getPortfolioIndex());
        }
        super.onSaveInstanceState(outState);
    }

    public void onQuotesUpdating(boolean updateVisible, boolean updatedAllList) {
        // Acts when the visible state changes, and always when hiding; for example, a second
        // (true, true) call while already running is ignored.
        if (mUpdateOngoing != updateVisible || !updateVisible) {
            mUpdateOngoing = updateVisible;
            mUpdatingAllList = updatedAllList ;
            doRefresh(updateVisible, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "FragmentStocks");
    }

    /**
     * Rebuilds mStocks from the edited list without null entries, and fetches daily quotes only
     * for stocks that still lack a daily value.
     */
    public void onStocksEdited(ArrayList<Stock> freshlyUpdated, ActivityMainStocks.listOperation listOperation) {
        if (freshlyUpdated == null)
            return;

        if (freshlyUpdated.size() > 0 ) {
            final ArrayList<Stock> pendingUpdate = new ArrayList<Stock>();
            final ArrayList<Stock> updatedStock = new ArrayList<Stock>();
            for (Stock stock : freshlyUpdated) {
                if (stock != null) {
                    updatedStock.add(stock) ;
                    if (stock.dailyQuote == null || stock.dailyQuote.value == null)
                        pendingUpdate.add(stock);
                }
            }
            mStocks = updatedStock;
            // The fetch is skipped while another update runs, so those stocks wait for a later
            // refresh.
            if (pendingUpdate.size() > 0 && !mUpdateOngoing)
                updateQuotes(pendingUpdate, true, false, false);
        } else
            mStocks.clear();

        if (mPagerAdapter != null) {
            mPagerAdapter.onListChanged(mStocks, ActivityMainStocks.listType.market, listOperation);
            // The portfolio page is re-rendered too, but only for the changed operation.
            if (listOperation == ActivityMainStocks.listOperation.changed)
                mPagerAdapter.onListChanged(mStocks, ActivityMainStocks.listType.portfolio,
                        listOperation);
        } else
            initPager();
        // Posting the scroll lets it run after the tab strip has laid out its updated pages.
        if (listOperation == ActivityMainStocks.listOperation.changed && tabs != null &&
                mStocks != null && mStocks.size() > 1)
            tabs.post(() -> tabs.setScrollPosition(0, 0f, false, false));
    }

    public void onThemeColorChanged(int barColor) {
        try {
            // Applies the colour only to the current page of the adapter.
            if (isDetached() || mPagerAdapter == null)
                return;
            int page = getCurrentPage();
            mPagerAdapter.onThemeColorChanged(page, barColor);
        } catch (Exception e) {}
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so the pages can receive the preference colour.
        setThemeColorFromPreferences();
    }

    /**
     * Opens the detail fragment on the parent's content_frame, hiding the current fragment and
     * adding a back-stack entry so back returns to the list.
     */
    public void showStockInfo(View sharedView, Stock stock) {
        if (stock == null)
            return;
        try {
            // Load intraday quotes from cache if missing
            if (stock.intraDayQuotes == null || stock.intraDayQuotes.size() == 0)
                getIntradayFromCache(stock);

            // Prepare arguments
            Bundle args = new Bundle();
            args.putSerializable("bundleobj", stock);
            if (mAlerts != null)
                args.putSerializable("bundleobjAlerts", mAlerts);
            args.putBoolean("skipIntradayChart", skipIntradayChart);
            args.putBoolean("skipVolumeChart", skipVolumeChart);
            // Replaces any earlier reference, so later refreshes and back presses target the
            // newest detail view.
            mCurrentFragInfo = getFragmentStockInfo();
            if (mCurrentFragInfo == null)
                return;
            mCurrentFragInfo.setArguments(args);

            // Add the info fragment on top of the current one
            final FragmentManager fm = getParentFragmentManager();
            Fragment prevFrag = fm.findFragmentById(R.id.content_frame);
            TransitionUtils.setFragmentTransitions(requireContext(), prevFrag, mCurrentFragInfo);
            FragmentTransaction ft = fm.beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.content_frame, mCurrentFragInfo)
                    .addToBackStack(null);
            if (prevFrag != null)
                ft.hide(prevFrag);
            // A shared-element transition is used only when the tapped view has a non-empty
            // transition name, which is also recorded in the arguments.
            if (sharedView != null) {
                String transName = sharedView.getTransitionName();
                if (transName!= null && !transName.isEmpty()) {
                    args.putString("transitionName", transName);
                    ft.addSharedElement(sharedView, transName);
                }
            }
            ft.commit();
        } catch (Exception e) {
            Log.d("ShowStockInfo", e.toString());
        }
    }

    /**
     * Moves only when the pager is away from page 0, which in practice means from the portfolio
     * page back to the given page.
     */
    public void showStockList(int page) {
        if (mViewPager != null && isAdded()) {
            if (mViewPager.getCurrentItem() > 0)
                mViewPager.setCurrentItem(page);
        }
    }

    /**
     * Hands the stocks and flags to the host activity's updateDailyStocks: getDay and getIntraDay
     * choose daily or intraday quotes, and updatedAllList is passed through unchanged.
     */
    public void updateQuotes(ArrayList<Stock> stocks, boolean getDay, boolean getIntraDay, boolean updatedAllList) {
        if (stocks == null)
            return;
        if ((ActivityMainStocks) getActivity() != null)
            ((ActivityMainStocks) getActivity()).updateDailyStocks(stocks, getDay, getIntraDay, updatedAllList);
    }

}
