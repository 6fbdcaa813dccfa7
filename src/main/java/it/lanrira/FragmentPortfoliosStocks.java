/*
 * Shows one portfolio's stocks by hosting child fragments in R.id.content_frame: a
 * FragmentPortfolioList for the whole portfolio and, above it, a FragmentPortfolioPosition for one
 * stock, added on the back stack. The fragment keeps its own sorted copy of the stocks in mStocks.
 * The sort type and direction come from the application-wide SortsInfo entry for the drawer tab
 * currently selected in ActivityMainStocks. The host activity pushes new data through
 * onDataChanged and onDataUpdated; these are re-sorted and forwarded only to children that are
 * currently added. Menu actions either call back into ActivityMainStocks with mPortfolioIndex or
 * open a position-editing dialog.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.lanrira.utils.PreferenceUtils;
import it.lanrira.utils.TransitionUtils;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class FragmentPortfoliosStocks extends Fragment {

    /**
     * Working list for the selected portfolio, kept in the saved sort order; it is handed to the
     * list fragment when a portfolio is selected.
     */
    protected ArrayList<Stock> mStocks = new ArrayList<>();
    /**
     * -1 means no portfolio has been selected yet. onCreateView uses this value to decide whether
     * to call selectPortfolio, and onSaveInstanceState only stores values that are zero or
     * greater.
     */
    protected int mPortfolioIndex = -1;
    /**
     * Set in showPortfolioPositions and never cleared, so it can point to a fragment that has
     * already been popped; every use is guarded by isAdded().
     */
    private FragmentPortfolioPosition mCurrentFragmentPosition;
    private FragmentPortfolioList mCurrentFragmentList;
    private Alerts mAlerts;

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View portfolios_fragment = inflater.inflate(R.layout.fragment_portfolios_main, container, false);
        // retrieve persistent data from fragment arguments
        Bundle args = getArguments();
        // The stock list arrives serialized under "bundleobj". It is cloned and ordered by index
        // before any saved sort is applied on top.
        ArrayList<Stock> stocks_arg = (ArrayList<Stock>) args.getSerializable("bundleobj");
        if (stocks_arg != null) {
            mStocks = Stock.cloneAndSortByIndex(stocks_arg);
            // On first creation mPortfolioIndex is still -1, so sorting is left to
            // selectPortfolio. The sort runs here only when the view is rebuilt on an instance
            // that already has a portfolio selected, because the gain sort needs a valid portfolio
            // index.
            if (mPortfolioIndex >= 0) {
                sortPortfolioStocks(mStocks);
            }
        }
        // A portfolio index from saved state takes precedence over the argument; both default to 0
        // when the key is missing.
        int portfolioIndex_arg = args.getInt("portfolioIndex", 0);
        if (savedInstanceState != null) {
            portfolioIndex_arg = savedInstanceState.getInt("portfolioIndex", 0);
        }
        Log.d("OnCreate", "FragmentPortfoliosStocks: PortfolioIndex=" + portfolioIndex_arg);
        mAlerts = (Alerts) args.getSerializable("bundleobjAlerts");
        // Show selected (or first) portfolio data
        if (mPortfolioIndex < 0) {
            // Runs only when no portfolio is selected yet; on a view rebuild the child fragment
            // manager still holds the existing list or position fragments.
            selectPortfolio(portfolioIndex_arg);
        }
        return portfolios_fragment;
    }

    @Override
    public void onCreateOptionsMenu (final @NonNull Menu menu, final @NonNull MenuInflater menuInflater) {
        // Clearing first stops items from being duplicated when the menu is rebuilt or when other
        // fragments have already added entries.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main_portfolio, menu);
        // Disable charts menu entry for BTPs and futures
        MenuItem menuItem = menu.findItem(R.id.menu_portfoliocharts);
        if (menuItem != null) {
            // The portfolio charts entry is hidden only for the BTPs and futures tabs and shown
            // for every other tab.
            menuItem.setVisible((ActivityMainStocks.selectedTab != ActivityMainStocks.drawerTab.BTPs
                    && ActivityMainStocks.selectedTab != ActivityMainStocks.drawerTab.futures));
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected (final @NonNull MenuItem item) {
        // Every sort entry passes change_order true, so each selection flips the stored reverse
        // flag. For example, choosing name twice in a row sorts by name in one direction and then
        // in the other. The position entries act on getSelectedStock, which is null unless a
        // position fragment is added; the handlers then do nothing but still return true.
        switch (item.getItemId()) {
            case R.id.menu_portfolio_sort_none:
                sortStocksAndUpdateFragment(SortsInfo.sortType.index, true, true);
                return true;
            case R.id.menu_portfolio_sort_gain:
                sortStocksAndUpdateFragment(SortsInfo.sortType.gain, true, true);
                return true;
            case R.id.menu_portfolio_sort_market:
                sortStocksAndUpdateFragment(SortsInfo.sortType.market, true, true);
                return true;
            case R.id.menu_portfolio_sort_name:
                sortStocksAndUpdateFragment(SortsInfo.sortType.name, true, true);
                return true;
            case R.id.menu_portfolioedit:
                editStocks();
                return true;
            case R.id.menu_portfoliocharts:
                showCharts();
                return true;
            case R.id.menu_portfoliogaincharts:
                showGainCharts();
                return true;
            case R.id.menu_portfoliodividendcharts:
                showDividendCharts();
                return true;
            case R.id.menu_portfoliocomposition:
                showCompositionCharts();
                return true;
            case R.id.menu_portfolioposition_add:
                addPosition(this.getSelectedStock());
                return true;
            case R.id.menu_portfolioposition_alert:
                setAlert(this.getSelectedStock());
                return true;
            case R.id.menu_portfolioposition_charts:
                showCharts(this.getSelectedStock());
                return true;
            case R.id.menu_portfolioposition_gaincharts:
                showGainCharts(this.getSelectedStock());
                return true;
            case R.id.menu_portfolioposition_dividendcharts:
                showDividendCharts(this.getSelectedStock());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu (@NonNull Menu menu) {
        // With at least three items, the first three are made visible and the loop makes the rest
        // visible, so every item ends up visible. With fewer than three items, nothing is changed.
        if (menu.size() > 2) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
        }
        for (int c = 3; c < menu.size(); c++) {
            menu.getItem(c).setVisible(true);
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        Log.d("onResume", "FragmentPortfoliosStocks");
    }

    @Override
    public void onSaveInstanceState (@NonNull Bundle outState) {
        Log.d("OnSaveInstanceState", "FragmentPortfoliosStocks");
        if (outState != null) {
            // The index is saved only once a portfolio has been selected; otherwise a restore
            // falls back to the "portfolioIndex" argument.
            if (mPortfolioIndex >= 0) {
                outState.putInt("portfolioIndex", mPortfolioIndex);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Prepares a new buy ("B") position for the stock shown in the position fragment and opens the
     * edit dialog for it. Default commissions from preferences are copied only when they are
     * present and greater than zero, so a missing value or 0 leaves the PortfolioPosition defaults
     * in place. The index -1 is passed on to the dialog as its "index" argument.
     */
    private void addPosition(@Nullable Stock stock) {
        if (stock == null) return;
        Double fees = PreferenceUtils.getPortfolioCommissions(getActivity(), mPortfolioIndex);
        Double feesPromille = PreferenceUtils.getPortfolioCommissionsPercentage(getActivity(), mPortfolioIndex);
        PortfolioPosition position = new PortfolioPosition();
        position.type = "B";
        // Default fees from settings
        if ((fees != null) && (fees > 0)) {
            position.fees = fees;
        }
        if ((feesPromille != null) && (feesPromille > 0)) {
            position.feesPercentage = feesPromille;
        }
        this.editPosition(position, stock, -1, mPortfolioIndex);
    }

    private void editPosition(final @Nullable PortfolioPosition position, final @Nullable Stock stock, final int index, final int portfolioIndex) {
        if (position == null) return;
        // Showing a DialogFragment on a detached or finishing host is skipped, because there is no
        // usable fragment manager state to commit to.
        if ((getActivity() == null) || getActivity().isFinishing()) return;
        // Setup parameters for DialogFragment
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobjPosition", position);
        bundle.putSerializable("bundleobjStock", stock);
        bundle.putInt("index", index);
        // The "position" key carries the portfolio index, not a list position; the same naming is
        // used for the child fragment bundles below.
        bundle.putInt("position", portfolioIndex);
        DialogFragmentPortfolioPositionData positionData = new DialogFragmentPortfolioPositionData();
        positionData.setArguments(bundle);
        positionData.show(this.getChildFragmentManager(), "PortfolioPositionData");
    }

    @Nullable
    private Stock getSelectedStock() {
        Stock stock = null;
        if ((mCurrentFragmentPosition != null) && mCurrentFragmentPosition.isAdded()) {
            stock = mCurrentFragmentPosition.mStock;
        }
        return stock;
    }

    /**
     * Does nothing unless alerts were supplied under "bundleobjAlerts" and the fragment is
     * attached to an activity.
     */
    private void setAlert(@Nullable Stock stock) {
        if (stock == null) return;
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            if (mAlerts != null) {
                activity.setAlert(stock, mAlerts);
            }
        }
    }

    /**
     * Sorts the given list in place using the type and direction saved for the current drawer tab.
     * It returns true only if a sort actually ran. It returns false when there is no activity,
     * when SortsInfo is null, or when the tab matches none of the six cases, which leaves sortInfo
     * null.
     */
    private boolean sortPortfolioStocks(final @Nullable ArrayList<Stock> stocks) {
        if (stocks == null) return false;
        SortsInfo sortsInfo = null;
        SortsInfo.SortInfo sortInfo = null;
        Context activity = getActivity();
        if (activity != null) {
            MyStocksApplication appState = ((MyStocksApplication)activity.getApplicationContext());
            if (appState != null) {
                sortsInfo = appState.getSortsInfo();
            }
        }
        if ((sortsInfo != null) && (mStocks != null)) {
            // Portfolio content
            ActivityMainStocks.drawerTab selectedTab = ActivityMainStocks.selectedTab;
            if (selectedTab == ActivityMainStocks.drawerTab.stocks) {
                sortInfo = sortsInfo.portfolioStocksSortInfo;
            }
            if (selectedTab == ActivityMainStocks.drawerTab.funds) {
                sortInfo = sortsInfo.portfolioFundsSortInfo;
            }
            if (selectedTab == ActivityMainStocks.drawerTab.etfs) {
                sortInfo = sortsInfo.portfolioEtfsSortInfo;
            }
            if (selectedTab == ActivityMainStocks.drawerTab.currencies) {
                sortInfo = sortsInfo.portfolioCurrenciesSortInfo;
            }
            if (selectedTab == ActivityMainStocks.drawerTab.BTPs) {
                sortInfo = sortsInfo.portfolioBtpsSortInfo;
            }
            if (selectedTab == ActivityMainStocks.drawerTab.futures) {
                sortInfo = sortsInfo.portfolioFuturesSortInfo;
            }
            // Sort the quotes list
            if ((sortInfo != null) && sortStockList(stocks, sortInfo.currentSortType, sortInfo.isCurrentSortReverseOrder())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the list in place according to sortType. Any exception thrown during sorting,
     * including a null activity in the gain case, is caught and reported as false, so callers
     * treat it as "not sorted" and skip the refresh.
     */
    private boolean sortStockList(final @Nullable ArrayList<Stock> stocks, final SortsInfo.sortType sortType, final Boolean reverse) {
        if (stocks == null) return false;
        try {
            switch (sortType) {
                case gain:
                    // The gain sort needs application state and the portfolio index, because gains
                    // are computed per portfolio; the other sorts use only the stock fields.
                    MyStocksApplication appState = ((MyStocksApplication) getActivity().getApplicationContext());
                    Stock.sortByPortfolioGain(stocks, mPortfolioIndex, appState, reverse);
                    break;
                case market:
                    Stock.sortByMarket(stocks, reverse);
                    break;
                case name:
                    Stock.sortByName(stocks, reverse);
                    break;
                case index:
                    Stock.sortByIndex(stocks, reverse);
                    break;
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called for a user's menu choice. It stores the chosen type in the current tab's SortInfo,
     * optionally flips its direction, sorts mStocks in place and, when update is true, refreshes
     * the children. The SortInfo lives in the application object, so the choice still applies to
     * later sortPortfolioStocks calls. Exceptions, such as a null activity, are silently
     * swallowed.
     */
    private void sortStocksAndUpdateFragment(final SortsInfo.sortType sortType, final boolean change_order, final boolean update) {
        try {
            MyStocksApplication appState = ((MyStocksApplication) getActivity().getApplicationContext());
            SortsInfo sortsInfo = appState.getSortsInfo();
            if ((sortsInfo != null) && (mStocks != null)) {
                // Portfolio content
                ActivityMainStocks.drawerTab selectedTab = ActivityMainStocks.selectedTab;
                if (selectedTab == ActivityMainStocks.drawerTab.stocks) {
                    sortsInfo.portfolioStocksSortInfo.currentSortType = sortType;
                    if (change_order) {
                        sortsInfo.portfolioStocksSortInfo.toggleCurrentSortReverseOrder();
                    }
                    if (sortStockList(mStocks, sortType, sortsInfo.portfolioStocksSortInfo.isCurrentSortReverseOrder())) {
                        // Passing the sorted reason lets onDataChanged adopt mStocks as it is,
                        // instead of cloning and re-sorting it by index and saved order.
                        if (update) this.onDataChanged(mStocks, ActivityMainStocks.listOperation.sorted);
                    }
                }
                if (selectedTab == ActivityMainStocks.drawerTab.funds) {
                    sortsInfo.portfolioFundsSortInfo.currentSortType = sortType;
                    if (change_order) {
                        sortsInfo.portfolioFundsSortInfo.toggleCurrentSortReverseOrder();
                    }
                    if (sortStockList(mStocks, sortType, sortsInfo.portfolioFundsSortInfo.isCurrentSortReverseOrder())) {
                        if (update) this.onDataChanged(mStocks, ActivityMainStocks.listOperation.sorted);
                    }
                }
                if (selectedTab == ActivityMainStocks.drawerTab.etfs) {
                    sortsInfo.portfolioEtfsSortInfo.currentSortType = sortType;
                    if (change_order) {
                        sortsInfo.portfolioEtfsSortInfo.toggleCurrentSortReverseOrder();
                    }
                    if (sortStockList(mStocks, sortType, sortsInfo.portfolioEtfsSortInfo.isCurrentSortReverseOrder())) {
                        if (update) this.onDataChanged(mStocks, ActivityMainStocks.listOperation.sorted);
                    }
                }
                if (selectedTab == ActivityMainStocks.drawerTab.currencies) {
                    sortsInfo.portfolioCurrenciesSortInfo.currentSortType = sortType;
                    if (change_order) {
                        sortsInfo.portfolioCurrenciesSortInfo.toggleCurrentSortReverseOrder();
                    }
                    if (sortStockList(mStocks, sortType, sortsInfo.portfolioCurrenciesSortInfo.isCurrentSortReverseOrder())) {
                        if (update) this.onDataChanged(mStocks, ActivityMainStocks.listOperation.sorted);
                    }
                }
                if (selectedTab == ActivityMainStocks.drawerTab.BTPs) {
                    sortsInfo.portfolioBtpsSortInfo.currentSortType = sortType;
                    if (change_order) {
                        sortsInfo.portfolioBtpsSortInfo.toggleCurrentSortReverseOrder();
                    }
                    if (sortStockList(mStocks, sortType, sortsInfo.portfolioBtpsSortInfo.isCurrentSortReverseOrder())) {
                        if (update) this.onDataChanged(mStocks, ActivityMainStocks.listOperation.sorted);
                    }
                }
                if (selectedTab == ActivityMainStocks.drawerTab.futures) {
                    sortsInfo.portfolioFuturesSortInfo.currentSortType = sortType;
                    if (change_order) {
                        sortsInfo.portfolioFuturesSortInfo.toggleCurrentSortReverseOrder();
                    }
                    if (sortStockList(mStocks, sortType, sortsInfo.portfolioFuturesSortInfo.isCurrentSortReverseOrder())) {
                        if (update) this.onDataChanged(mStocks, ActivityMainStocks.listOperation.sorted);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public ActivityMainStocks.drawerTab getCurrentTab() {
        // Always reports the stocks tab, whatever tab is active. It is used only to pick the
        // background colour in showPortfolioPositions, while sorting and menu visibility read
        // ActivityMainStocks.selectedTab instead.
        return ActivityMainStocks.drawerTab.stocks;
    }

    public void editStocks() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            activity.editPortfolioStocks(mPortfolioIndex);
        }
    }

    /**
     * True when no position fragment is attached, meaning the list fragment is the one visible; an
     * exception during the check also counts as true.
     */
    public boolean isMainFragmentShowed() {
        boolean isShowed;
        try {
            isShowed = ((mCurrentFragmentPosition == null) || !mCurrentFragmentPosition.isAdded());
        } catch (Exception ignored) {
            isShowed = true;
        }
        return isShowed;
    }

    /**
     * Lets an attached position fragment handle Back first. A false result, also returned on any
     * exception, tells the caller to handle Back itself.
     */
    public boolean onBackPressed() {
        boolean consumed;
        try {
            if (mCurrentFragmentPosition != null && mCurrentFragmentPosition.isAdded()) {
                consumed = mCurrentFragmentPosition.onBackPressed();
            }
            else {
                consumed = false;
            }
        }
        catch (Exception ignored) {
            consumed = false;
        }
        return consumed;
    }

    public void onConnectivityChanged(boolean isConnected) {
        // Only the list fragment receives connectivity changes; a shown position fragment is not
        // notified.
        if ((mCurrentFragmentList != null) && mCurrentFragmentList.isAdded()) {
            mCurrentFragmentList.onConnectivityChanged(isConnected);
        }
    }

    /**
     * A sorted list is adopted by reference, because it is already ordered. Any other reason
     * clones the list, orders it by index and then applies the saved sort. An empty input clears
     * mStocks in place rather than replacing it. A null input is ignored and leaves the children
     * untouched.
     */
    public void onDataChanged(ArrayList<Stock> stocks, ActivityMainStocks.listOperation reason) {
        if (stocks == null) return;
        if (stocks.size() > 0) {
            if (reason == ActivityMainStocks.listOperation.sorted) {
                // Stocks are already sorted
                mStocks = stocks;
            }
            else {
                mStocks = Stock.cloneAndSortByIndex(stocks);
                sortPortfolioStocks(mStocks);
            }
        }
        else {
            mStocks.clear();
        }
        if ((mCurrentFragmentList != null) && mCurrentFragmentList.isAdded()) {
            // The list fragment receives the re-sorted mStocks.
            mCurrentFragmentList.onDataChanged(mStocks, reason);
        }
        // Only a currency change refreshes the position fragment, using the stock it already
        // holds; -1, -1 is passed for the selected index and the portfolio position.
        if (reason == ActivityMainStocks.listOperation.currencyChanged) {
            if ((this.mCurrentFragmentPosition != null) && this.mCurrentFragmentPosition.isAdded()) {
                this.mCurrentFragmentPosition.onDataChanged(mCurrentFragmentPosition.mStock, ActivityMainStocks.listItemOperation.currencyChanged, -1, -1);
            }
        }
    }

    /**
     * Refreshes the children with updated quotes but does not replace mStocks. The list fragment
     * receives a freshly cloned and sorted copy. The position fragment receives the updated stock
     * whose ticker matches its own, and nothing if no stock matches.
     */
    public void onDataUpdated(final @Nullable ArrayList<Stock> updatedStocks) {
        if ((mCurrentFragmentList != null) && mCurrentFragmentList.isAdded()) {
            ArrayList<Stock> sortedStocks = Stock.cloneAndSortByIndex(updatedStocks);
            sortPortfolioStocks(sortedStocks);
            mCurrentFragmentList.onDataUpdated(sortedStocks);
        }
        if ((mCurrentFragmentPosition != null) && mCurrentFragmentPosition.isAdded()) {
            if (this.mCurrentFragmentPosition.mStock != null) {
                Stock stock = Stock.findByTicker(updatedStocks, this.mCurrentFragmentPosition.mStock.ticker);
                if (stock != null) {
                    this.mCurrentFragmentPosition.onDataUpdated(stock);
                }
            }
        }
    }

    /**
     * Forwards a position edit to the position fragment; if that fragment is no longer attached,
     * the edit notification is dropped here.
     */
    public void onPortfolioPositionEdited(Stock stock, ActivityMainStocks.listItemOperation operation, int selectedIndex, int position) {
        if ((this.mCurrentFragmentPosition != null) && this.mCurrentFragmentPosition.isAdded()) {
            this.mCurrentFragmentPosition.onDataChanged(stock, operation, selectedIndex, position);
        }
    }

    /**
     * Selecting the portfolio already shown does nothing. The index is assigned before sorting
     * because the gain sort computes gains for mPortfolioIndex. The list fragment then receives
     * the sorted stocks, the alerts and the index, and replace() swaps it into content_frame.
     */
    public void selectPortfolio(int selectedIndex) {
        if (selectedIndex == mPortfolioIndex) return;
        mPortfolioIndex = selectedIndex;
        sortPortfolioStocks(mStocks);
        // Close drawer if opened
        if (isAdded()) {
            ActivityMainStocks activity = (ActivityMainStocks) getActivity();
            if (activity != null) {
                activity.closeDrawer();
            }
        }
        // Pass the portfolio content and alerts to the list fragment
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", mStocks);
        if (mAlerts != null) {
            bundle.putSerializable("bundleobjAlerts", mAlerts);
        }
        bundle.putInt("position", selectedIndex);
        // Show the portfolio list fragment
        FragmentPortfolioList portfoliostocklist_fragment = new FragmentPortfolioList();
        portfoliostocklist_fragment.setArguments(bundle);
        this.getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.content_frame, portfoliostocklist_fragment).commit();
        // The reference is updated before the asynchronous commit runs, so forwarding methods that
        // check isAdded() skip the new list until the transaction has executed.
        mCurrentFragmentList = portfoliostocklist_fragment;
    }

    /**
     * The flag is not read. Any call closes an attached position fragment through its own Back
     * handling, and errors are ignored.
     */
    public void selected(boolean selected) {
        try {
            if ((mCurrentFragmentPosition != null) && mCurrentFragmentPosition.isAdded()) {
                mCurrentFragmentPosition.onBackPressed();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Forwards the refresh indicator state only to an attached list fragment.
     */
    public void setRefreshing(boolean refreshing) {
        if ((mCurrentFragmentList != null) && mCurrentFragmentList.isAdded()) {
            mCurrentFragmentList.setRefreshing(refreshing);
        }
    }

    public void setTabColorFromPreferences() {
    }

    /**
     * Charts for the whole portfolio are opened by the activity using only the portfolio index.
     */
    public void showCharts() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            activity.showPortfolioStocksCharts(mPortfolioIndex);
        }
    }

    public void showCompositionCharts() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            activity.showPortfolioStocksCompositionChart(mPortfolioIndex);
        }
    }

    public void showDividendCharts() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            activity.showPortfolioStocksDividendCharts(mPortfolioIndex);
        }
    }

    public void showGainCharts() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            activity.showPortfolioStocksGainCharts(mPortfolioIndex);
        }
    }

    /**
     * Opens the position fragment for the chosen stock on top of the list. It uses add() plus
     * hide() rather than replace(), so the list fragment and its state survive, and addToBackStack
     * lets Back pop the position fragment and reveal the list again. mCurrentFragmentPosition is
     * assigned before the commit. Any failure is only logged.
     */
    public void showPortfolioPositions (@Nullable View sharedView, @Nullable Stock selected_stock) {
        if (selected_stock == null) return;
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleobj", selected_stock);
            if (mAlerts != null) {
                bundle.putSerializable("bundleobjAlerts", mAlerts);
            }
            bundle.putInt("position", mPortfolioIndex);
            bundle.putInt("backColor", PreferenceUtils.getColorFromPreferences(getActivity(), getCurrentTab()));
            FragmentPortfolioPosition stockposition_fragment = new FragmentPortfolioPosition();
            mCurrentFragmentPosition = stockposition_fragment;
            stockposition_fragment.setArguments(bundle);
            // Add the position fragment over the current one and put the transaction on the back stack
            // in order to be able to navigate back
            FragmentManager fragmentManager = this.getChildFragmentManager();
            Fragment current_fragment = fragmentManager.findFragmentById(R.id.content_frame);
            // setup fragment transitions
            final Context context = requireContext();
            // Transitions must be configured on both fragments before the transaction is built, so
            // they apply to this add/hide pair.
            TransitionUtils.setFragmentTransitions(context, current_fragment, stockposition_fragment);
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setReorderingAllowed(true).add(R.id.content_frame, stockposition_fragment).addToBackStack(null);
            if (current_fragment != null) {
                // Hide current fragment
                fragmentTransaction.hide(current_fragment);
            }
            if (sharedView != null) {
                String sharedElementTransitionName = sharedView.getTransitionName();
                if ((sharedElementTransitionName != null) && !sharedElementTransitionName.isEmpty()) {
                    // The transition name is added to the same Bundle object already given to
                    // setArguments, before commit, so the position fragment can match the shared
                    // element. Views without a transition name are animated without a shared
                    // element.
                    bundle.putString("transitionName", sharedElementTransitionName);
                    fragmentTransaction.addSharedElement(sharedView, sharedElementTransitionName);
                }
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.d("showPortfolioPositions", e.toString());
        }
    }

    /**
     * Asks the activity to refresh daily quotes for the selected portfolio only.
     */
    public void updatePortfolioQuotes() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            activity.updateDailyPortfolioStocks(mPortfolioIndex);
        }
    }

    /**
     * Wraps the single stock in a one-element list so the activity's portfolio chart screen can be
     * reused for one stock. The title is the portfolio-stocks string followed by " :" and the
     * ticker.
     */
    public void showCharts(final @Nullable Stock stock) {
        if (stock == null) return;
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            String title = getResources().getString(R.string.string_portfolio_stocks) + " :" + stock.ticker;
            ArrayList<Stock> stocks = new ArrayList<>();
            stocks.add(stock);
            activity.showPortfolioCharts(stocks, mPortfolioIndex, title);
        }
    }

    /**
     * Same single-stock wrapping as showCharts, but the title is the lower-cased string followed
     * by the ticker in parentheses, for example "... (ABC)".
     */
    public void showDividendCharts(final @Nullable Stock stock) {
        if (stock == null) return;
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            String title = getResources().getString(R.string.string_portfolio_stocks).toLowerCase() + " (" + stock.ticker + ")";
            ArrayList<Stock> stocks = new ArrayList<>();
            stocks.add(stock);
            activity.showPortfolioDividendCharts(stocks, mPortfolioIndex, title);
        }
    }

    /**
     * Gain charts use the same one-stock list and the same parenthesised title format as the
     * dividend charts.
     */
    public void showGainCharts(final @Nullable Stock stock) {
        if (stock == null) return;
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            String title = getResources().getString(R.string.string_portfolio_stocks).toLowerCase() + " (" + stock.ticker + ")";
            ArrayList<Stock> stocks = new ArrayList<>();
            stocks.add(stock);
            activity.showPortfolioGainCharts(stocks, mPortfolioIndex, title);
        }
    }

}
