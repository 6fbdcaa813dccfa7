/*
 * Shows one portfolio's positions as a RecyclerView list under a summary header of buy value,
 * market value and gains, for both long and short positions. onCreateView reads the stock list,
 * portfolio index and alerts from the fragment arguments, builds the adapter and fills the header.
 * After that the host pushes new lists through onDataChanged or onDataUpdated, which refresh the
 * rows and recompute the header. The pull-to-refresh gesture and the floating button both lead to
 * onRefreshStarted, which asks the activity to reload quotes for the selected tab. Refresh
 * controls are enabled only while the network is up and some visible position has a nonzero
 * quantity.
 */
package it.lanrira;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.lanrira.utils.AnimUtils;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.ControlUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragmentPortfolioList extends Fragment {

    /**
     * Rows shown by this page; it is replaced by onDataChanged and onDataUpdated, which also give
     * the adapter the new list when an adapter exists.
     */
    private ArrayList<Stock> mStocks;
    private PortfolioStockListAdapter mAdapter = null;
    private Alerts mAlerts;
    /**
     * Key used on every Stock's portfolios collection to pick this page's position; it comes from
     * the "position" argument.
     */
    private int mPortfolioIndex;
    private FloatingActionButton mFab;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Created in onCreateView with at most two fraction digits; updatePortfolioPosition formats
     * with it, so it must be set before the first header update.
     */
    private NumberFormat nf;
    /**
     * Defaults only; onCreateView overwrites both colours from the user preferences.
     */
    private int mColorGreen = 0xFF00FF00;
    private int mColorRed = 0xFFFF0000;
    private MyStocksApplication mApp;
    /**
     * Bound to the looper of the thread that constructs the fragment; used to delay refresh and
     * button updates by 750 ms.
     */
    final Handler mHandler = new Handler();

    /**
     * Aggiorna le info relative alle valute (tassi di cambio, valuta di conto)
     */
    private void _updateCurrenciesInfo() {
        // Returns quietly when the fragment has no activity, and asks the activity to refresh
        // exchange rates only if this portfolio needs conversion into the main currency.
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity == null)
            return;

        MyStocksApplication appState = (MyStocksApplication) activity.getApplicationContext();
        if (appState != null) {
            PortfolioCurrencyInfo currencyInfo = appState.getPortfolioCurrencyInfo(mPortfolioIndex);
            if (currencyInfo != null && currencyInfo.conversionIsRequired()) {
                activity.updateCurrenciesInfo();
            }
        }
    }

    private void enableRefresh() {
        enableRefresh(ConnectivityUtils.isNetworkAvailable(getActivity()));
    }

    /**
     * Needs both a non-empty adapter and at least one stock whose entry here is visible with a
     * nonzero long or short quantity; a visible entry with both quantities at zero does not count.
     */
    private boolean hasItemsToUpdate() {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            for (Stock stock : mStocks) {
                PortfolioCollection portfolios = stock.portfolios;
                if (portfolios == null)
                    continue;

                Portfolio pf = portfolios.get(mPortfolioIndex);
                if (pf != null && pf.IsVisible && (pf.quantity != 0 || pf.quantityShort != 0))
                    return true;
            }
        }

        return false;
    }

    /**
     * L'aggiornamento dei dati è puntuale, ossia fatto solo sull'unico elemento che è cambiato
     */
    private boolean onDataChangedPunctualUpdate(ArrayList<Stock> stocks) {
        // Adds or removes a row for each stock whose entry has visibilityChanged set, then clears
        // the flag so the same change is not applied twice. It returns true if any row was
        // handled, which lets onDataChanged skip a full notifyDataSetChanged. Example: three
        // stocks where only the second is flagged and visible give one onItemAdded and a result of
        // true.
        boolean changed = false;

        if (stocks == null || stocks.size() == 0)
            return changed;

        if (mAdapter == null)
            return changed;

        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = stocks.get(i);
            if (stock == null)
                continue;

            if (stock.portfolios == null || stock.portfolios.size() == 0)
                continue;

            Portfolio portfolio = stock.portfolios.get(mPortfolioIndex);
            if (portfolio == null)
                continue;

            if (!portfolio.visibilityChanged)
                continue;

            if (portfolio.IsVisible) {
                mAdapter.onItemAdded(stock);
                portfolio.visibilityChanged = false;
            } else {
                mAdapter.onItemDeleted(stock);
                portfolio.visibilityChanged = false;
            }

            changed = true;
        }

        return changed;
    }

    private void showHideFab(boolean show) {
        try {
            if (mFab == null)
                return;

            // Skips the animation when the button is already in the requested state, because
            // selected and enableRefresh can both call here for the same state.
            if (mFab.isShown() == show)
                return;

            if (show) {
                AnimUtils.setFabShowAnimation(mFab);
                mFab.show();
            } else {
                AnimUtils.setFabHideAnimation(mFab);
                mFab.hide();
            }
        } catch (Exception ex) {
        }
    }

    private void updatePortfolio() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity == null)
            return;

        // Asks for a quote reload only for the types in this switch; any other tab reloads nothing
        // here, but the currency info below is still refreshed.
        switch (ActivityMainStocks.selectedTab) {
            case stocks:
                activity.updateDailyPortfolioStocks(mPortfolioIndex);
                break;
            case futures:
                activity.updateDailyPortfolioFutures(mPortfolioIndex);
                break;
            case etfs:
                activity.updateDailyPortfolioETFs(mPortfolioIndex);
                break;
            case funds:
                activity.updateDailyPortfolioFunds(mPortfolioIndex);
                break;
            case currencies:
                activity.updateDailyPortfolioCurrencies(mPortfolioIndex);
                break;
            case BTPs:
                activity.updateDailyPortfolioBTPs(mPortfolioIndex);
                break;
        }

        _updateCurrenciesInfo();
    }

    /**
     * Sums values over entries that are visible in this portfolio and recomputes the header texts.
     * A side is counted only if its quantity is positive and its price is nonzero. Buy value is
     * counted even without a quote, but market value and daily change need a quote value.
     */
    private void updatePortfolioPosition(View view) {
        if (view == null)
            return;
        if (mStocks == null)
            return;

        double actualMarketValue = 0d;
        double actualMarketValueShort = 0d;
        double buyValue = 0d;
        double buyValueShort = 0d;
        double dailyDiff = 0d;
        double dailyDiffShort = 0d;
        for (Stock stock : mStocks) {
            if (stock == null)
                continue;

            Portfolio portfolio = stock.getPortfolio(mPortfolioIndex);
            if (portfolio != null && portfolio.IsVisible) {
                if (portfolio.quantity > 0d && portfolio.Price != 0d) {
                    buyValue += portfolio.quantity * portfolio.Price;
                    if (stock.dailyQuote != null && stock.dailyQuote.value != null) {
                        // Example: 10 shares quoted at 12 add 120 to the long market value.
                        actualMarketValue = actualMarketValue + portfolio.quantity * stock.dailyQuote.value;
                        if (stock.dailyQuote.percentageChange != null && !stock.dailyQuote.percentageChange.isEmpty()) {
                            // The percentage text has its "%" removed and is trimmed before
                            // parsing; if it cannot be parsed, the result is null and this stock
                            // adds no daily change.
                            Double dailyChangePerc = DataUtils.safeParseDouble(stock.dailyQuote.percentageChange.replace("%", "").trim());
                            if (dailyChangePerc != null)
                                dailyDiff += Stock.calculateDiff(portfolio.quantity * stock.dailyQuote.value, dailyChangePerc);
                        }
                    }
                }

                if (portfolio.quantityShort > 0d && portfolio.priceShort != 0d) {
                    buyValueShort += portfolio.quantityShort * portfolio.priceShort;
                    if (stock.dailyQuote != null && stock.dailyQuote.value != null) {

                        actualMarketValueShort = actualMarketValueShort + portfolio.quantityShort * stock.dailyQuote.value;

                        if (stock.dailyQuote.percentageChange != null && !stock.dailyQuote.percentageChange.isEmpty()) {
                            Double dailyChangePerc = DataUtils.safeParseDouble(stock.dailyQuote.percentageChange.replace("%", "").trim());
                            if (dailyChangePerc != null) {
                                double shortDiff = Stock.calculateDiff(portfolio.quantityShort * stock.dailyQuote.value, dailyChangePerc);
                                // A short position gains when the price falls, so its change is
                                // subtracted from the overall daily change and also kept
                                // separately in dailyDiffShort for the percentage base below.
                                dailyDiff -= shortDiff;
                                dailyDiffShort += shortDiff;
                            }
                        }
                    }
                }
            }
        }

        PortfolioCurrencyInfo currencyInfo = null;
        if (mApp != null)
            currencyInfo = mApp.getPortfolioCurrencyInfo(mPortfolioIndex);
        // The market values and daily changes are converted into the main currency; the buy totals
        // are used as computed above.
        if (currencyInfo != null && currencyInfo.conversionIsRequired()) {

            actualMarketValue = currencyInfo.GetValueInMainCurrency(actualMarketValue);
            actualMarketValueShort = currencyInfo.GetValueInMainCurrency(actualMarketValueShort);
            dailyDiff = currencyInfo.GetValueInMainCurrency(dailyDiff);
            dailyDiffShort = currencyInfo.GetValueInMainCurrency(dailyDiffShort);
        }

        double buyTotal = buyValue + buyValueShort;
        // Overall gain is the long gain minus the rise in the short side's market value. Example:
        // long bought 100 and now worth 120, short opened at 50 and now worth 40, gives 20 - (40 -
        // 50) = 30; with buyTotal 150 the percentage is 20.
        double dailyDiffAbsolute = actualMarketValue - buyValue - (actualMarketValueShort - buyValueShort);
        double dailyDiffPerc;
        // With no buy value on either side the percentage stays at zero, which avoids dividing by
        // zero.
        if (buyValue > 0 || buyValueShort > 0d)
            dailyDiffPerc = (dailyDiffAbsolute / buyTotal) * 100;
        else
            dailyDiffPerc = 0d;

        // La variazione percentuale odierna è calcolata rispetto al valore del portafogli prima della variazione odierna,
        // ossia il valore attuale meno la variazione di ciascun lato (dailyDiff sottrae quella dello short)
        double dailyDiffPerc2;
        // Example with long positions only: market value 110 and daily change +10 give a base of
        // 100, so the day shows +10%.
        if (dailyDiff != 0d)
            dailyDiffPerc2 = (dailyDiff / ((actualMarketValue + actualMarketValueShort) - dailyDiff - 2 * dailyDiffShort)) * 100d;
        else
            dailyDiffPerc2 = 0d;

        // A zero value shows "-". Otherwise a "+" is added to positive values; the startsWith
        // checks keep a sign the formatter already wrote from being doubled.
        String dailyDiffStr = "-";
        if (dailyDiffAbsolute != 0.0d) {
            dailyDiffStr = nf.format(dailyDiffAbsolute);
            if (dailyDiffAbsolute > 0 && !dailyDiffStr.startsWith("+"))
                dailyDiffStr = "+" + dailyDiffStr;
            else if (dailyDiffAbsolute < 0 && !dailyDiffStr.startsWith("-"))
                dailyDiffStr = "-" + dailyDiffStr;
        }

        String dailyDiffStr2 = "-";
        if (dailyDiff != 0.0d) {
            dailyDiffStr2 = nf.format(dailyDiff);
            if (dailyDiff > 0 && !dailyDiffStr2.startsWith("+"))
                dailyDiffStr2 = "+" + dailyDiffStr2;
            else if (dailyDiff < 0 && !dailyDiffStr2.startsWith("-"))
                dailyDiffStr2 = "-" + dailyDiffStr2;
        }

        // Same sign handling as the amounts, then the percentage is wrapped in parentheses, for
        // example "(+20%)".
        String dailyDiffPercStr = "-";
        if (dailyDiffPerc != 0.0d) {
            dailyDiffPercStr = nf.format(dailyDiffPerc) + "%";
            if (dailyDiffPerc > 0 && !dailyDiffPercStr.startsWith("+"))
                dailyDiffPercStr = "+" + dailyDiffPercStr;
            else if (dailyDiffPerc < 0 && !dailyDiffPercStr.startsWith("-"))
                dailyDiffPercStr = "-" + dailyDiffPercStr;

            dailyDiffPercStr = "(" + dailyDiffPercStr + ")";
        }

        String dailyDiffPercStr2 = "-";
        if (dailyDiffPerc2 != 0.0d) {
            dailyDiffPercStr2 = nf.format(dailyDiffPerc2) + "%";
            if (dailyDiffPerc2 > 0 && !dailyDiffPercStr2.startsWith("+"))
                dailyDiffPercStr2 = "+" + dailyDiffPercStr2;
            else if (dailyDiffPerc2 < 0 && !dailyDiffPercStr2.startsWith("-"))
                dailyDiffPercStr2 = "-" + dailyDiffPercStr2;

            dailyDiffPercStr2 = "(" + dailyDiffPercStr2 + ")";
        }

        // A non-positive total shows as "-"; short-side amounts are prefixed with "(s)" to tell
        // them apart from the long ones.
        String buyValueStr9 = "-";
        if (buyValue > 0.0d) {
            buyValueStr9 = nf.format(buyValue);
        }

        String buyValueShortStr9 = "-";
        if (buyValueShort > 0.0d) {
            buyValueShortStr9 = "(s)" + nf.format(buyValueShort);
        }

        String actualMarketValueShortStr = "-";
        if (actualMarketValue > 0.0d) {
            actualMarketValueShortStr = nf.format(actualMarketValue);
        }

        String actualMarketValueShortStr9 = "-";
        if (actualMarketValueShort > 0.0d) {
            actualMarketValueShortStr9 = "(s)" + nf.format(actualMarketValueShort);
        }

        // The main currency symbol is appended only to amounts that are not the "-" placeholder;
        // percentage texts never get it.
        if (currencyInfo != null && currencyInfo.mainCurrencySymbol != null) {
            if (!dailyDiffStr.equalsIgnoreCase("-"))
                dailyDiffStr += " " + currencyInfo.mainCurrencySymbol;
            if (!dailyDiffStr2.equalsIgnoreCase("-"))
                dailyDiffStr2 += " " + currencyInfo.mainCurrencySymbol;

            if (!buyValueStr9.equalsIgnoreCase("-"))
                buyValueStr9 += " " + currencyInfo.mainCurrencySymbol;
            if (!actualMarketValueShortStr.equalsIgnoreCase("-"))
                actualMarketValueShortStr += " " + currencyInfo.mainCurrencySymbol;
            if (!buyValueShortStr9.equalsIgnoreCase("-"))
                buyValueShortStr9 += " " + currencyInfo.mainCurrencySymbol;
            if (!actualMarketValueShortStr9.equalsIgnoreCase("-"))
                actualMarketValueShortStr9 += " " + currencyInfo.mainCurrencySymbol;
        }

        TextView tv1 = view.findViewById(R.id.fragmentportfolio_diff);
        TextView tv2 = view.findViewById(R.id.fragmentportfolio_diffpercentage);
        TextView tv3 = view.findViewById(R.id.fragmentportfolio_buyvalue);
        TextView tv3a = view.findViewById(R.id.fragmentportfolio_actualvalue);
        TextView tv3a1 = view.findViewById(R.id.fragmentportfolio_buyvalue_short);
        TextView tv3a2 = view.findViewById(R.id.fragmentportfolio_actualvalue_short);
        TextView tv4a = view.findViewById(R.id.fragmentportfolio_today_diff);
        TextView tv4b = view.findViewById(R.id.fragmentportfolio_today_diffpercentage);
        TextView tv5 = view.findViewById(R.id.fragmentportfolio_dayTime);

        // The header shows the current date and time as the moment of this recalculation.
        if (tv5 != null) {
            String mediumDateStr = DateUtils.getMediumFormatDate(getActivity(), new Date(), true);
            tv5.setText(mediumDateStr);
        }

        // i valori short si mostrano solo se c'è una posizione short
        boolean shortIsEnabled = (buyValueShort > 0.0d);

        // Short rows are hidden unless a short position was bought, and their texts are set only
        // in that case.
        if (!shortIsEnabled) {
            tv3a1.setVisibility(View.GONE);
            tv3a2.setVisibility(View.GONE);
        } else {
            tv3a1.setVisibility(View.VISIBLE);
            tv3a2.setVisibility(View.VISIBLE);
        }

        // A gain of exactly zero leaves the text colour unchanged.
        if (dailyDiffAbsolute > 0.0d) {
            tv1.setTextColor(mColorGreen);
            tv2.setTextColor(mColorGreen);
        } else if (dailyDiffAbsolute < 0.0d) {
            tv1.setTextColor(mColorRed);
            tv2.setTextColor(mColorRed);
        }

        tv1.setText(dailyDiffStr);
        tv2.setText(dailyDiffPercStr);
        tv3.setText(buyValueStr9);
        tv3a.setText(actualMarketValueShortStr);

        if (shortIsEnabled) {
            tv3a1.setText(buyValueShortStr9);
            tv3a2.setText(actualMarketValueShortStr9);
        }

        if (dailyDiff > 0.0d) {
            tv4a.setTextColor(mColorGreen);
            tv4b.setTextColor(mColorGreen);
        } else if (dailyDiff < 0.0d) {
            tv4a.setTextColor(mColorRed);
            tv4b.setTextColor(mColorRed);
        }

        tv4a.setText(dailyDiffStr2);
        tv4b.setText(dailyDiffPercStr2);
    }

    public void onConnectivityChanged(boolean isConnected) {
        enableRefresh(isConnected);
    }

    /**
     * Colours, the formatter and mApp are set before updatePortfolioPosition runs, because the
     * header uses all three.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_portfoliolist, container, false);

        mColorGreen = PreferenceUtils.getStockColorGreen(getContext());
        mColorRed = PreferenceUtils.getStockColorRed(getContext());

        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        Bundle arguments = getArguments();
        // The arguments must be present and hold the stock list under "bundleobj", the portfolio
        // index under "position" and the alerts under "bundleobjAlerts".
        mStocks = (ArrayList<Stock>) arguments.getSerializable("bundleobj");
        mPortfolioIndex = arguments.getInt("position");
        mAlerts = (Alerts) arguments.getSerializable("bundleobjAlerts");

        mApp = (MyStocksApplication) getActivity().getApplicationContext();

        updatePortfolioPosition(view);

        mRecyclerView = view.findViewById(R.id.list_portfolio_stocks);

        mAdapter = new PortfolioStockListAdapter(getActivity(), R.layout.portfoliolistrow, mPortfolioIndex, mStocks, mAlerts);

        mRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mAdapter.SetOnItemClickListener(new PortfolioStockListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position) {
                // A tap opens the positions of the stock in the parent fragment, which must be a
                // FragmentPortfoliosStocks for the cast to work.
                Stock stock = mAdapter.getItem(position);
                if (stock != null) {
                    FragmentPortfoliosStocks fragmentPortfoliosStocks = (FragmentPortfoliosStocks) FragmentPortfolioList.this.getParentFragment();
                    if (fragmentPortfoliosStocks != null)
                        fragmentPortfoliosStocks.showPortfolioPositions(view, stock);
                }
            }
        });

        mAdapter.SetOnItemLongClickListener(new PortfolioStockListAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int viewType, int position) {
                ActivityMainStocks activity = (ActivityMainStocks) getActivity();
                // A long press asks the activity to move the stock, and it consumes the event only
                // if both the activity and the stock exist.
                Stock stock = mAdapter.getItem(position);
                if (activity != null && stock != null) {
                    activity.movePortfolio(stock, mPortfolioIndex);
                    return true;
                }

                return false;
            }
        });

        mFab = view.findViewById(R.id.refreshFAB);
        if (mFab != null) {
            // The button starts invisible; enableRefresh or selected shows it later once there are
            // positions to update.
            mFab.setVisibility(View.INVISIBLE);

            BaseActivitySkinnable.setFabColor(getActivity(), ActivityMainStocks.selectedTab, mFab);

            mFab.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Animation anim = AnimUtils.getFabOnCLickAnimation(mFab.getContext());
                            if (anim != null)
                                mFab.startAnimation(anim);

                            onRefreshStarted();
                        }
                    });

            // The list starts tagged "disabled" with nested scrolling off; enableRefresh switches
            // both when it finds items to update.
            mRecyclerView.setTag("disabled");
            mRecyclerView.setNestedScrollingEnabled(false);

            ControlUtils.autoHideFabFromRecyclerView(mRecyclerView, mFab, true);
        }

        mPullToRefreshLayout = view.findViewById(R.id.ptr_layout);
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshStarted();
                }
            });

            BaseActivitySkinnable.setPullTorefreshColor(getActivity(), ActivityMainStocks.selectedTab, mPullToRefreshLayout);

            // enableRefresh runs 750 ms after the view is created instead of at once.
            if (!isDetached()) {
                mHandler.postDelayed(() -> {
                    // Update UI
                    enableRefresh();
                }, 750);
            }
        }

        return view;
    }

    /**
     * mStocks is replaced even when the list is null, and the header and refresh state are
     * recomputed whatever the operation is; updatePortfolioPosition returns early on a null list.
     */
    public void onDataChanged(ArrayList<Stock> stocks, ActivityMainStocks.listOperation operation) {
        mStocks = stocks;
        if (mAdapter != null && stocks != null) {
            switch (operation) {
                case changed:
                    mAdapter.mStocks = stocks;
                    // Visibility changes are applied to single rows; if none were flagged, the
                    // whole list is redrawn.
                    if (!onDataChangedPunctualUpdate(stocks))
                        mAdapter.notifyDataSetChanged();
                    break;
                case positionChanged:
                    // Position and currency changes keep the same rows and only rebind their
                    // contents.
                    onDataUpdated(stocks);
                    break;
                case currencyChanged:
                    onDataUpdated(stocks);
                    break;
                // Any other operation gives the adapter the new list and redraws every row.
                default:
                    mAdapter.mStocks = stocks;
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
        updatePortfolioPosition(getView());

        enableRefresh();
    }

    /**
     * A null list is ignored. Otherwise each row is rebound with its stock as the payload and the
     * header is recomputed.
     */
    public void onDataUpdated(ArrayList<Stock> stocks) {
        if (stocks != null) {
            mStocks = stocks;
            if (mAdapter != null) {
                mAdapter.mStocks = stocks;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    Stock stock = mAdapter.getItem(i);
                    if (stock != null)
                        mAdapter.notifyItemChanged(i, stock);
                }
            }
            updatePortfolioPosition(getView());
        }
    }

    public void onRefreshStarted() {
        updatePortfolio();
    }

    public void selected(boolean selected) {
        try {
            // Whether to show the button is decided now, from the current items; the show or hide
            // happens 750 ms later.
            boolean show = (selected && hasItemsToUpdate());
            mHandler.postDelayed(() -> {
                // Update UI
                showHideFab(show);
            }, 750);
        } catch (Exception ex) {
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (mPullToRefreshLayout != null)
            mPullToRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Pull-to-refresh and the button's enabled state both need items and connectivity. Button
     * visibility, the list tag and nested scrolling depend only on whether there are items. The UI
     * changes are posted to the UI thread, so this can be called from a connectivity callback, and
     * any exception is swallowed.
     */
    private void enableRefresh(boolean isConnected) {
        try {
            if (isDetached())
                return;

            boolean hasItems = hasItemsToUpdate();
            boolean enableRefresh = (hasItems && isConnected);
            final RecyclerView rv = mRecyclerView;

            Activity activity = getActivity();
            if (activity == null)
                return;

            if (mPullToRefreshLayout != null) {
                activity.runOnUiThread(() -> {
                    mPullToRefreshLayout.setEnabled(enableRefresh);
                });
            }

            if (mFab != null) {
                activity.runOnUiThread(() -> {
                    mFab.setEnabled(enableRefresh);

                    if (hasItems) {
                        showHideFab(true);

                        rv.setTag("enabled");
                        rv.setNestedScrollingEnabled(true);
                    } else {
                        rv.setTag("disabled");
                        rv.setNestedScrollingEnabled(false);

                        showHideFab(false);
                    }
                });
            }
        } catch (Exception ex) {
        }
    }
}
