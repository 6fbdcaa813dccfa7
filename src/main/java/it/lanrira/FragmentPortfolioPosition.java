/*
 * Shows one stock's holdings in one portfolio: a header with long and short totals, today's change
 * and annualised gain, above a list of that portfolio's individual positions. onCreateView reads
 * the stock, alerts, portfolio index, swipe colour and transition name from the arguments and
 * hands the portfolio's position list to a PortfolioPositionListAdapter. Deletions by swipe or by
 * the row's delete button are reported to ActivityMainStocks and can be undone from a Snackbar,
 * and tapping a row opens DialogFragmentPortfolioPositionData. The host pushes new data through
 * onDataChanged, onDataUpdated and updateAlertIco, and each of these re-runs the header and
 * alert-icon updates. The navigation drawer is disabled while the view exists and enabled again in
 * onDestroyView.
 */
package it.lanrira;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import it.lanrira.recyclerViewDraggable.SwipeToDeleteCallback;
import it.lanrira.utils.ControlUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class FragmentPortfolioPosition extends Fragment {

    /**
     * Stock whose portfolio is shown. onDataChanged and onDataUpdated replace it, and it is passed
     * to the edit dialog and to the host's delete and restore callbacks.
     */
    protected Stock mStock;
    private RecyclerView mRecyclerView;
    /**
     * Index of the portfolio inside mStock, read from the "position" argument. It selects the
     * portfolio, its commission preferences and its currency info.
     */
    private int mPortfolioIndex;
    /**
     * Alerts looked up by the stock's full ticker. updateAlertIco replaces it only when given a
     * non-null value.
     */
    protected Alerts mAlerts = null;
    private PortfolioPositionListAdapter mAdapter = null;
    /**
     * Shared formatter whose maximum fraction digits updatePortfolioPositionData changes between
     * blocks, so a block that does not set the digits itself inherits whatever the previous block
     * left.
     */
    private NumberFormat nf;
    private MyStocksApplication mApp;
    /**
     * Background colour handed to SwipeToDeleteCallback. It comes from the "backColor" argument,
     * with a fixed default when that argument is absent.
     */
    private int mBackColor;
    /**
     * Fallback colours until onCreateView replaces both with the user's preferred gain and loss
     * colours.
     */
    private int mColorGreen = Color.GREEN;
    private int mColorRed = Color.RED;

    public FragmentPortfolioPosition() {
    }

    /**
     * Prepares a new buy ("B") position and copies the portfolio's default fixed and percentage
     * commissions into it only when they are positive. It then opens the edit dialog with index
     * -1, which no list row has, so the dialog gets a position that is not yet in the list.
     */
    private void addPosition(Stock stock){
        if (stock == null) return;
        Double value = PreferenceUtils.getPortfolioCommissions(getActivity(), mPortfolioIndex);
        Double percentagevalue = PreferenceUtils.getPortfolioCommissionsPercentage(getActivity(), mPortfolioIndex);
        PortfolioPosition position = new PortfolioPosition();
        position.type = "B";
        if (value != null && value > 0){
            position.fees = value;
        }
        if (percentagevalue != null && percentagevalue > 0){
            position.feesPercentage = percentagevalue;
        }

        editPosition(position, stock, -1, mPortfolioIndex);
    }

    /**
     * Opens the position dialog for an existing row, using this fragment's mStock and portfolio
     * index. Nothing is shown when the activity is gone or finishing, so the dialog is never
     * attached to a host that is going away.
     */
    private void editPosition(PortfolioPosition position, int index) {
        if (position == null) return;
        if (getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleobjPosition", position);
            bundle.putSerializable("bundleobjStock", mStock);
            bundle.putInt("index", index);
            bundle.putInt("position", mPortfolioIndex);
            DialogFragmentPortfolioPositionData dialogFragmentPortfolioPositionData = new DialogFragmentPortfolioPositionData();
            dialogFragmentPortfolioPositionData.setArguments(bundle);
            dialogFragmentPortfolioPositionData.show(getChildFragmentManager(), "PortfolioPositionData");
        }
    }

    /**
     * Same dialog launch as the two-argument form, except that the caller supplies the stock and
     * portfolio index. addPosition uses this form to pass its index of -1.
     */
    private void editPosition(PortfolioPosition position, Stock stock, int index, int portfolioIndex) {
        if (position == null) return;
        if (getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleobjPosition", position);
            bundle.putSerializable("bundleobjStock", stock);
            bundle.putInt("index", index);
            bundle.putInt("position", portfolioIndex);
            DialogFragmentPortfolioPositionData dialogFragmentPortfolioPositionData = new DialogFragmentPortfolioPositionData();
            dialogFragmentPortfolioPositionData.setArguments(bundle);
            dialogFragmentPortfolioPositionData.show(getChildFragmentManager(), "PortfolioPositionData");
        }
    }

    /**
     * Casts the host to ActivityMainStocks and toggles its drawer. It is called with false when
     * the view is created and with true in onDestroyView, so the drawer stays locked while this
     * screen is shown.
     */
    private void enableDisableDrawer(boolean value) {
        ActivityMainStocks mainActivity = (ActivityMainStocks) getActivity();
        if (mainActivity != null) {
            mainActivity.enableDisableDrawer(value);
        }
    }

    /**
     * Attaches an ItemTouchHelper whose callback only lets rows swipe when the adapter reports
     * them as deletable. A completed swipe removes the row, notifies the host and offers undo.
     */
    private void enableSwipeToDeleteAndUndo(LinearLayout layout, RecyclerView list, int backColor) {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getActivity(), backColor) {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // NO_POSITION means the holder is not bound to an adapter position at the moment.
                // Returning 0 flags turns off both dragging and swiping for it.
                int position = viewHolder.getAbsoluteAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return 0;
                }
                mAdapter.getItem(position);
                // Deletable rows get the base callback's swipe flags. Every other row returns 0
                // and cannot be swiped.
                if (mAdapter.canDeletePortfolioPosition(position)) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
                return 0;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAbsoluteAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The item is captured before deletion so that undo can put the same object back
                // at the same index.
                PortfolioPosition item = mAdapter.getItem(position);
                if (mAdapter.canDeletePortfolioPosition(position)) {
                    mAdapter.deleteItem(position);
                    // The adapter's context is treated as the host activity. The host is told
                    // which stock, portfolio and row index lost a position.
                    ActivityMainStocks main = (ActivityMainStocks) mAdapter.mContext;
                    if (main != null) {
                        main.onPortfolioPositionDeleted(mStock, mPortfolioIndex, position);
                    }
                    // The Snackbar is anchored to the fragment's own layout. Its undo action
                    // reinserts the item, scrolls to it and reports the restore to the host with
                    // the same indexes used for the delete.
                    Snackbar snackbar = Snackbar
                            .make(layout, getString(R.string.string_item_deleted), Snackbar.LENGTH_LONG);
                    snackbar.setAction(getString(R.string.string_undo), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAdapter.restoreItem(item, position);
                            list.scrollToPosition(position);
                            if (main != null) {
                                main.onPortfolioPositionRestored(mStock, mPortfolioIndex, position);
                            }
                        }
                    });
                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.show();
                }
            }
        };
        // Without attaching the helper to the list, swipe gestures would have no effect.
        new ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(list);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only menu_portfolioposition is
        // shown on this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_portfolioposition, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's home button pops this fragment instead of opening the drawer, which
            // stays disabled here.
            case android.R.id.home:
                return onBackPressed();

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;
        // Forces the first item of the inflated menu to be visible. This requires the menu to
        // contain at least one item, because getItem(0) throws otherwise.
        menuItem = menu.getItem(0);
        menuItem.setVisible(true);
    }


    /**
     * Pops the parent fragment manager's back stack. Any exception during the pop returns false,
     * so onOptionsItemSelected reports the home press as not handled.
     */
    public boolean onBackPressed() {
        try {
            getParentFragmentManager().popBackStack();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new formatter is created each time the view is created, starting at 3 fraction digits.
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(3);
        mColorGreen = PreferenceUtils.getStockColorGreen(getContext());
        mColorRed = PreferenceUtils.getStockColorRed(getContext());
        setHasOptionsMenu(true);
        String transitionName = null;
        // The last two arguments ensure LayoutParams are inflated
        View view = inflater.inflate(R.layout.fragment_portfoliopositionlist, container, false);
        enableDisableDrawer(false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mStock = (Stock) bundle.getSerializable("bundleobj");
            mAlerts = (Alerts) bundle.getSerializable("bundleobjAlerts");
            // The portfolio index uses the key "position", the same key editPosition puts in the
            // dialog's arguments.
            mPortfolioIndex = bundle.getInt("position");
            mBackColor = bundle.getInt("backColor", Color.parseColor("#FF5161BC"));
            // A single transition name may target either shared element. It is applied to the
            // circle only if it contains "circle" and to the header only if it contains "header".
            transitionName = bundle.getString("transitionName", null);
        }
        TextView circle = view.findViewById(R.id.portfoliopsitionlist_circle);
        if (circle != null && transitionName != null && transitionName.contains("circle")) {
            circle.setTransitionName(transitionName);
        }
        View header = view.findViewById(R.id.portfolioposition_header);
        if (header != null && transitionName != null && transitionName.contains("header")) {
            header.setTransitionName(transitionName);
        }
        // The application object supplies the per-portfolio currency info used when the header is
        // computed.
        mApp = (MyStocksApplication) getActivity().getApplicationContext();
        mRecyclerView = view.findViewById(R.id.list_portfolio_positions);

        // The list defaults to empty when the portfolio or its positions are missing. Otherwise
        // the portfolio's own list object, not a copy, is handed to the adapter.
        ArrayList<PortfolioPosition> positions = new ArrayList<>();
        Portfolio portfolio = mStock.getPortfolio(mPortfolioIndex);
        if (portfolio != null)
            if (portfolio.positions != null)
                positions = portfolio.positions.positionList;
        // Reverse layout places adapter position 0 at the bottom, so later entries in the list are
        // drawn above earlier ones.
        LinearLayoutManager myLayoutMgr = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        myLayoutMgr.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(myLayoutMgr);
        mAdapter = new PortfolioPositionListAdapter(view.getContext(),
                R.layout.portfoliopositionrow,
                mPortfolioIndex,
                positions,
                mStock);
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.fragmentportfoliolayout);
        // The swipe helper reads mAdapter only when a gesture happens, so it can be attached
        // before the adapter is set. mAdapter itself must already be assigned by this point.
        enableSwipeToDeleteAndUndo(mainLayout, mRecyclerView, mBackColor);
        mRecyclerView.setAdapter(mAdapter);
        // The divider orientation is taken from the layout manager, so the dividers run between
        // the vertical rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                myLayoutMgr.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Tapping a row opens the edit dialog with that row's index as the position index.
        mAdapter.SetOnItemClickListener(new PortfolioPositionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewModel, int position) {
                PortfolioPosition portfolioPosition = mAdapter.getItem(position);
                editPosition(portfolioPosition, position);
            }
        });
        mAdapter.SetOnDeleteItemClickListener(new PortfolioPositionListAdapter.OnDeleteItemClickListener() {
            @Override
            public void onItemDeleteClick(View view, int viewModel, int position) {

                // The item is captured before deleteItem so that the undo action can restore the
                // same object at the same index.
                PortfolioPosition item = mAdapter.getItem(position);
                mAdapter.deleteItem(position);
                ActivityMainStocks main = (ActivityMainStocks) mAdapter.mContext;
                if (main != null) {
                    main.onPortfolioPositionDeleted(mStock, mPortfolioIndex, position);
                }
                // This Snackbar is anchored to the activity's content view rather than to the
                // fragment's layout. Any failure while building or showing it is ignored, and the
                // deletion stays in place.
                View contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

                if (contentView != null) {
                    try {
                        Snackbar snackbar = Snackbar
                                .make(contentView, getString(R.string.string_item_deleted), Snackbar.LENGTH_LONG);
                        snackbar.setAction(getString(R.string.string_undo), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAdapter.restoreItem(item, position);
                                mRecyclerView.scrollToPosition(position);
                                if (main != null) {
                                    main.onPortfolioPositionRestored(mStock, mPortfolioIndex, position);
                                }
                            }
                        });
                        snackbar.setActionTextColor(Color.YELLOW);
                        snackbar.show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // The header and alert icon are filled only after the list is wired, and both read the
        // mStock that was just taken from the arguments.
        updatePortfolioPositionData(view);
        updateAlert(view, mStock);
        return view;
    }

    /**
     * Passes the stock and the current alerts to the host's alert editor. Nothing happens when the
     * stock, the host or mAlerts is null.
     */
    private void setAlert(Stock stock) {
        if (stock == null) return;
        ActivityMainStocks mainActivity = (ActivityMainStocks) getActivity();
        if (mainActivity != null) {
            if (mAlerts != null) {
                mainActivity.setAlert(stock, mAlerts);
            }
        }
    }

    /**
     * Shows the alert icon only when mAlerts holds an entry for the stock's full ticker and that
     * entry reports an active alert. In every other case the icon is hidden with GONE.
     */
    private void updateAlert(View view, Stock item) {
        if (view == null) return;
        if (item == null) return;
        ImageView alertico = view.findViewById(R.id.portfoliopsitionlist_alert);
        if (alertico == null) return;
        boolean alert = false;
        if (mAlerts != null) {
            Alert alertobj = mAlerts.get(item.getFullTicker());
            if (alertobj != null) {
                alert = alertobj.isAlertSet();
            }
        }
        if (alert) {
            alertico.setVisibility(View.VISIBLE);
            // The icon is resolved from the theme attribute alert_add. If the theme does not
            // define it, getResourceId falls back to the attribute id itself.
            int[] attrs = new int[]{R.attr.alert_add};
            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
            int displayActiveIconRef = ta.getResourceId(0, R.attr.alert_add);
            // The TypedArray is recycled straight after reading, as the styled-attributes API
            // requires.
            ta.recycle();
            alertico.setImageDrawable(ResourcesCompat.getDrawable(getResources(), displayActiveIconRef, null));
            // Tapping the icon hands this stock and the current alerts to the host's setAlert.
            alertico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMainStocks mainActivity = (ActivityMainStocks) getActivity();
                    if (mainActivity != null) {
                        mainActivity.setAlert(item, mAlerts);
                    }
                }
            });
        } else {
            alertico.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes and displays the header from mStock: the long and short quantity, price, cost,
     * current value, result, today's change and annualised gain. Every view lookup is
     * null-checked, so missing views are skipped, and any exception stops the update after logging
     * it.
     */
    private void updatePortfolioPositionData(View viewIsMain) {
        if (viewIsMain == null) return;
        if (mStock == null) return;
        try {

            TextView name = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_name);
            TextView tickerexch = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_ticker_exch);
            TextView value = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_value);
            TextView qtyperprice = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_qtyperprice);
            TextView diff = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_diff);
            TextView diffpercentage = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_diffpercentage);
            TextView qtyperpriceshort = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_qtyperprice_short);
            TextView diffshort = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_diff_short);
            TextView diffpercentageshort = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_diffpercentage_short);
            TextView buyvalue = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_buyvalue);
            TextView actualvalue = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_actualvalue);
            TextView buyvalueshort = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_buyvalue_short);
            TextView actualvalueshort = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_actualvalue_short);
            TextView circle = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_circle);
            TextView todaydiff = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_today_diff);
            TextView todaydiffpercentage = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_today_diffpercentage);
            // Every total starts at zero, and any total still at zero is later shown as "-". This
            // covers the cases where the portfolio is hidden or no quote value is available.
            double TotValue = 0.0d;
            double DiffValue = 0.0d;
            double DiffValuePercentage = 0.0d;
            double BuyValue = 0.0d;

            double TotValueShort = 0.0d;
            double DiffValueShort = 0.0d;
            double DiffValuePercentageShort = 0.0d;
            double BuyValueShort = 0.0d;
            double TodayValue = 0.0d;
            double TodayValuePercentage = 0.0d;
            double TodayValueShort = 0.0d;
            RelativeLayout positionLayoutShort = (RelativeLayout) viewIsMain.findViewById(R.id.portfoliopsitionlist_layout_short_position);
            RelativeLayout positionLayoutLong = (RelativeLayout) viewIsMain.findViewById(R.id.portfoliopsitionlist_layout_long_position);
            RelativeLayout layoutAnnualisedGain = (RelativeLayout) viewIsMain.findViewById(R.id.portfoliopsitionlist_layout_annualised_gain);
            TextView annualisedGainValue = (TextView) viewIsMain.findViewById(R.id.portfoliopsitionlist_annualised_gain_diffpercentage);

            nf.setMaximumFractionDigits(3);
            Portfolio portfolio = mStock.getPortfolio(mPortfolioIndex);
            PortfolioCurrencyInfo currencyInfo = null;
            if (mApp != null) {
                currencyInfo = mApp.getPortfolioCurrencyInfo(mPortfolioIndex);
            }
            // Totals are computed only for a visible portfolio whose daily quote has a value.
            // Otherwise only the quantity-based texts below get filled.
            if (portfolio != null && portfolio.IsVisible
                    && mStock.dailyQuote != null && mStock.dailyQuote.value != null) {
                if ((portfolio.quantity > 0) && (portfolio.Price != 0)) {
                    // Long cost is quantity times buy price, and current value is quantity times
                    // the quote. For example, 10 shares bought at 50 and quoted at 55 give a
                    // BuyValue of 500 and a TotValue of 550.
                    BuyValue = BuyValue + portfolio.quantity * portfolio.Price;
                    if (mStock.dailyQuote != null && mStock.dailyQuote.value != null) {
                        TotValue = TotValue + portfolio.quantity * mStock.dailyQuote.value;
                        if ((mStock.dailyQuote.percentageChange != null) && !mStock.dailyQuote.percentageChange.isEmpty()) {
                            // The quote's percentage change is stripped of "%" and spaces before
                            // parsing. When parsing yields null, today's change for this leg is
                            // skipped.
                            Double todayDiffPercentage = DataUtils.safeParseDouble(mStock.dailyQuote.percentageChange.replace("%", "").trim());
                            if (todayDiffPercentage != null) {
                                TodayValue = TodayValue + Stock.calculateDiff(portfolio.quantity * mStock.dailyQuote.value, todayDiffPercentage);
                            }
                        }
                    }
                }
                if ((portfolio.quantityShort > 0) && (portfolio.priceShort != 0)) {
                    // Short cost is priceShort times quantityShort, and its current value uses the
                    // same quote. Today's short change is subtracted from TodayValue, so a price
                    // rise counts against the combined daily result.
                    BuyValueShort = BuyValueShort + portfolio.priceShort * portfolio.quantityShort;
                    if (mStock.dailyQuote != null && mStock.dailyQuote.value != null) {
                        TotValueShort = TotValueShort + portfolio.quantityShort * mStock.dailyQuote.value;
                        if ((mStock.dailyQuote.percentageChange != null) && !mStock.dailyQuote.percentageChange.isEmpty()) {
                            Double todayDiffPercentage = DataUtils.safeParseDouble(mStock.dailyQuote.percentageChange.replace("%", "").trim());
                            if (todayDiffPercentage != null) {
                                TodayValueShort = Stock.calculateDiff(portfolio.quantityShort * mStock.dailyQuote.value, todayDiffPercentage);
                                TodayValue = TodayValue - TodayValueShort;
                            }
                        }
                    }
                }

                if (currencyInfo != null) {
                    // When the currency info requires conversion, the current values and today's
                    // changes are converted to the main currency before the results are derived
                    // from them.
                    if (currencyInfo.conversionIsRequired()) {
                        TotValue = currencyInfo.GetValueInMainCurrency(TotValue);
                        TotValueShort = currencyInfo.GetValueInMainCurrency(TotValueShort);
                        TodayValue = currencyInfo.GetValueInMainCurrency(TodayValue);
                        TodayValueShort = currencyInfo.GetValueInMainCurrency(TodayValueShort);
                    }
                }
                if (portfolio != null) {
                    // The long result is value minus cost, so 550 - 500 gives 50, or 10%. The
                    // short result is negated: 5 shares shorted at 60 and now quoted at 55 give
                    // -(275 - 300) = 25, or about 8.33%. Percentages are computed only when the
                    // cost is above zero.
                    DiffValue = (TotValue - BuyValue);
                    DiffValueShort = -(TotValueShort - BuyValueShort);
                    if (BuyValue > 0)
                        DiffValuePercentage = (DiffValue / BuyValue) * 100;
                    if (BuyValueShort > 0)
                        DiffValuePercentageShort = (DiffValueShort / BuyValueShort) * 100;
                    if (TodayValue != 0)
                        TodayValuePercentage = (TodayValue / (TotValue + TotValueShort - TodayValue - 2 * TodayValueShort)) * 100;
                }
            }
            // Whether each section is shown depends only on its quantity being positive, not on
            // the portfolio being visible or a quote existing.
            boolean valid_short_position = false;
            boolean valid_long_position = false;
            if (portfolio != null && portfolio.quantityShort > 0) {
                valid_short_position = true;
            }
            if (positionLayoutShort != null) {
                if (!valid_short_position) {
                    positionLayoutShort.setVisibility(View.GONE);
                } else {
                    positionLayoutShort.setVisibility(View.VISIBLE);
                }
            }
            if (portfolio != null && portfolio.quantity > 0) {
                valid_long_position = true;
            }
            if (positionLayoutLong != null) {
                if (!valid_long_position) {
                    positionLayoutLong.setVisibility(View.GONE);
                } else {
                    positionLayoutLong.setVisibility(View.VISIBLE);
                }
            }
            if (name != null) {
                name.setText(mStock.name);
            }
            if (tickerexch != null) {
                if (mStock.exch != null)
                    tickerexch.setText(mStock.ticker + " " + mStock.exch);
                else
                    tickerexch.setText(mStock.ticker);
            }
            GradientDrawable shapeDrawable = null;
            if (circle != null) {
                circle.setText(mStock.getTickerForCircle());
                // The background is mutated before it is tinted, so the colour change does not
                // spread to other views that share the same drawable. It starts grey and turns
                // green or red below according to the results.
                shapeDrawable = (GradientDrawable) circle.getBackground();
                if (shapeDrawable != null) {
                    shapeDrawable = (GradientDrawable) shapeDrawable.mutate();
                    shapeDrawable.setColor(Color.GRAY);
                }
            }
            // The symbol carries a leading space so that it can be appended directly after
            // numbers. It is empty when there is no currency info or no symbol.
            String mainCurrencySymbol = "";
            if (currencyInfo != null && currencyInfo.mainCurrencySymbol != null) {
                mainCurrencySymbol = " " + currencyInfo.mainCurrencySymbol;
            }
            if (value != null) {
                Double val = null;
                String svalue = "-";
                if (mStock.dailyQuote != null && mStock.dailyQuote.value != null) {
                    val = mStock.dailyQuote.value;
                    if (currencyInfo != null) {
                        if (currencyInfo.conversionIsRequired()) {
                            // The converted price is rounded to 3 decimals and printed with
                            // Double.toString, not with the shared formatter.
                            val = DataUtils.roundDouble(currencyInfo.GetValueInMainCurrency(mStock.dailyQuote.value), 3);
                        }
                    }
                    svalue = val.toString() + mainCurrencySymbol;
                }
                value.setText(svalue);
            }
            if (qtyperprice != null) {
                String text = "-";
                if (portfolio != null) {
                    // Shows "qty x price" when both are non-zero, only the quantity or only the
                    // price when just one is set, and "-" when neither is set or there is no
                    // portfolio.
                    if (portfolio.quantity != 0 && portfolio.Price != 0) {
                        text = portfolio.quantity + " x " + nf.format(portfolio.Price) + mainCurrencySymbol;
                    } else if (portfolio.quantity != 0) {
                        text = portfolio.quantity + "";
                    } else if (portfolio.Price != 0) {
                        text = nf.format(portfolio.Price) + mainCurrencySymbol;
                    }
                }
                qtyperprice.setText(text);
            }
            if (diff != null) {
                String text = "-";
                String textper = "-";
                String valuePlusSign = "+";
                String valueMinusSign = "-";
                // Results use 2 fraction digits. A sign is prepended only when the formatted text
                // does not already start with it, so a negative value does not end up with a
                // doubled minus. For example, -12.5 is shown as "-12.5" with "(-x%)" next to it.
                nf.setMaximumFractionDigits(2);
                if (DiffValue != 0)
                    text = nf.format(DiffValue);
                if (DiffValuePercentage != 0) {
                    textper = nf.format(DiffValuePercentage);
                    textper = textper + "%";
                }
                // A positive long result colours the texts and the circle green, and a negative
                // one colours them red. A zero result leaves "-" in place and keeps whatever
                // colours the views already had.
                if (DiffValue > 0) {
                    if (!text.startsWith(valuePlusSign)) {
                        text = valuePlusSign + text;
                    }
                    if (!textper.equalsIgnoreCase("-")) {
                        if (!textper.startsWith(valuePlusSign)) {
                            textper = valuePlusSign + textper;
                        }
                    }
                    diff.setTextColor(mColorGreen);
                    diffpercentage.setTextColor(mColorGreen);
                    if (shapeDrawable != null)
                        shapeDrawable.setColor(mColorGreen);
                } else if (DiffValue < 0) {
                    if (!text.startsWith(valueMinusSign)) {
                        text = valueMinusSign + text;
                    }
                    if (!textper.equalsIgnoreCase("-")) {
                        if (!textper.startsWith(valueMinusSign)) {
                            textper = valueMinusSign + textper;
                        }
                    }
                    diff.setTextColor(mColorRed);
                    diffpercentage.setTextColor(mColorRed);
                    if (shapeDrawable != null)
                        shapeDrawable.setColor(mColorRed);
                }
                if (!textper.equalsIgnoreCase("-")) {
                    textper = "(" + textper + ")";
                }
                if (!text.equalsIgnoreCase("-")) {
                    text = text + mainCurrencySymbol;
                }
                diff.setText(text);
                diffpercentage.setText(textper);
            }

            if (buyvalue != null) {
                String text = "-";
                if (BuyValue != 0) {
                    // Cost and current value are shown with 2 fraction digits, and a zero amount
                    // becomes "-".
                    nf.setMaximumFractionDigits(2);
                    text = nf.format(BuyValue) + mainCurrencySymbol;
                }
                buyvalue.setText(text);
            }
            if (actualvalue != null) {
                String text = "-";
                if (TotValue != 0) {
                    nf.setMaximumFractionDigits(2);
                    text = nf.format(TotValue) + mainCurrencySymbol;
                }
                actualvalue.setText(text);
            }
            if (qtyperpriceshort != null) {
                String text = "-";
                // The short section formats its prices with 3 fraction digits, the same as the
                // long quantity line.
                nf.setMaximumFractionDigits(3);
                if (portfolio != null) {
                    if (portfolio.quantityShort != 0 && portfolio.priceShort != 0) {
                        // The formatter is set to 3 fraction digits above, so the short price
                        // shows the same digits as the long price.
                        text = portfolio.quantityShort + " x " + nf.format(portfolio.priceShort) + mainCurrencySymbol;
                    } else if (portfolio.quantityShort != 0) {
                        text = portfolio.quantityShort + "";
                    } else if (portfolio.priceShort != 0) {
                        text = nf.format(portfolio.priceShort) + mainCurrencySymbol;
                    }
                }
                qtyperpriceshort.setText(text);
            }
            if (diffshort != null) {
                String text = "-";
                String textper = "-";
                String valuePlusSign = "+";
                String valueMinusSign = "-";
                // The short result uses the same sign and bracket rules as the long one. It
                // recolours the circle only when there is no long position, so the long result
                // keeps priority for that colour.
                nf.setMaximumFractionDigits(2);
                if (DiffValueShort != 0)
                    text = nf.format(DiffValueShort);
                if (DiffValuePercentageShort != 0) {
                    textper = nf.format(DiffValuePercentageShort);
                    textper = textper + "%";
                }
                if (DiffValueShort > 0) {
                    if (!text.startsWith(valuePlusSign)) {
                        text = valuePlusSign + text;
                    }
                    if (!textper.equalsIgnoreCase("-")) {
                        if (!textper.startsWith(valuePlusSign)) {
                            textper = valuePlusSign + textper;
                        }
                    }
                    diffshort.setTextColor(mColorGreen);
                    diffpercentageshort.setTextColor(mColorGreen);
                    if (!valid_long_position)
                        if (shapeDrawable != null)
                            shapeDrawable.setColor(mColorGreen);
                } else if (DiffValueShort < 0) {
                    if (!text.startsWith(valueMinusSign)) {
                        text = valueMinusSign + text;
                    }
                    if (!textper.equalsIgnoreCase("-")) {
                        if (!textper.startsWith(valueMinusSign)) {
                            textper = valueMinusSign + textper;
                        }
                    }
                    diffshort.setTextColor(mColorRed);
                    diffpercentageshort.setTextColor(mColorRed);
                    if (!valid_long_position)
                        if (shapeDrawable != null)
                            shapeDrawable.setColor(mColorRed);
                }
                if (!textper.equalsIgnoreCase("-")) {
                    textper = "(" + textper + ")";
                }
                if (!text.equalsIgnoreCase("-")) {
                    text = text + mainCurrencySymbol;
                }
                diffshort.setText(text);
                diffpercentageshort.setText(textper);
            }
            if (buyvalueshort != null) {
                String text = "-";
                if (BuyValueShort != 0) {
                    nf.setMaximumFractionDigits(2);
                    text = nf.format(BuyValueShort) + mainCurrencySymbol;
                }
                buyvalueshort.setText(text);
            }
            if (actualvalueshort != null) {
                String text = "-";
                if (TotValueShort != 0) {
                    nf.setMaximumFractionDigits(2);
                    text = nf.format(TotValueShort) + mainCurrencySymbol;
                }
                actualvalueshort.setText(text);
            }
            String percentage = "-";
            String val = "-";
            // Today's change is formatted with the digit limit left by the blocks above, which is
            // 2 once the short result block has run. It stays "-" when the change is exactly zero.
            double diffval = 0;
            if (TodayValue != 0) {
                diffval = TodayValue;
                val = nf.format(diffval);
                percentage = nf.format(TodayValuePercentage);
                percentage = percentage + "%";
                if (diffval > 0) {
                    if (!val.startsWith("+"))
                        val = "+" + val;
                    if (!percentage.startsWith("+"))
                        percentage = "+" + percentage;
                    todaydiff.setTextColor(mColorGreen);
                    todaydiffpercentage.setTextColor(mColorGreen);
                } else if (diffval < 0) {
                    if (!val.startsWith("-"))
                        val = "-" + val;
                    if (!percentage.startsWith("-"))
                        percentage = "-" + percentage;
                    todaydiff.setTextColor(mColorRed);
                    todaydiffpercentage.setTextColor(mColorRed);
                }
            }
            // The percentage gets brackets only when it holds a number, and the currency symbol is
            // added only to a numeric value.
            if (percentage != null) {
                if (!percentage.equalsIgnoreCase("-")) {
                    percentage = "(" + percentage + ")";
                }
            }
            if (!val.equalsIgnoreCase("-")) {
                val = val + mainCurrencySymbol;
            }
            todaydiff.setText(val);
            todaydiffpercentage.setText(percentage);

            // Stock.calcAnnualizedGains computes the annualised gain with the same currency info.
            // A null result hides that row, and a zero or negative gain is coloured red.
            Double annualised_value = Stock.calcAnnualizedGains(mStock, mPortfolioIndex, currencyInfo);
            if (annualised_value != null) {
                if (layoutAnnualisedGain != null)
                    layoutAnnualisedGain.setVisibility(View.VISIBLE);
                if (annualisedGainValue != null) {
                    annualisedGainValue.setText("(" + nf.format(annualised_value) + "%)");
                    if (annualised_value > 0)
                        annualisedGainValue.setTextColor(mColorGreen);
                    else
                        annualisedGainValue.setTextColor(mColorRed);
                }
            } else {
                if (layoutAnnualisedGain != null)
                    layoutAnnualisedGain.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Logging the exception here leaves every view that was already updated as it is,
            // while the later views keep their previous contents.
            Log.e("FragPortfolioPosition", e.toString());
        }

    }

    public void connectivityChanged(boolean connected) {

    }

    /**
     * Replaces mStock and sends the adapter the narrowest notification that fits the operation.
     * The item at index, or null when the index is out of range, is the payload for changed. Only
     * the default branch passes the new list to the adapter, while the other branches notify about
     * the list it already holds.
     */
    public void onDataChanged(Stock newStock, ActivityMainStocks.listItemOperation operation, int index, int from) {
        //we are interested in portfolio change
        mStock = newStock;
        ArrayList<PortfolioPosition> positions = new ArrayList<>();
        if (mStock != null) {
            Portfolio portfolio = mStock.getPortfolio(mPortfolioIndex);
            if (portfolio != null)
                if (portfolio.positions != null)
                    positions = portfolio.positions.positionList;
        }
        PortfolioPosition item = null;
        if (positions != null)
            if (index >= 0 && index < positions.size())
                item = positions.get(index);
        if (mAdapter != null) {
            switch (operation) {
                case none:
                // The adapter gets no notification for deleted, because the delete paths in this
                // fragment already call deleteItem on it themselves.
                case deleted:
                    break;
                case added:
                    mAdapter.notifyItemInserted(index);
                    ControlUtils.scrollRecyclerViewToPosition(mRecyclerView, index);
                    break;
                case moved:
                    // The old slot is refreshed before the move is announced, and the list then
                    // scrolls to the item's new index.
                    mAdapter.notifyItemChanged(from);
                    mAdapter.notifyItemMoved(from, index);
                    ControlUtils.scrollRecyclerViewToPosition(mRecyclerView, index);
                    break;
                case changed:
                    mAdapter.notifyItemChanged(index, item);
                    break;
                default:
                    mAdapter.setPositions(positions, mStock);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
        // getView can be null once the view is gone. The update methods return early on a null
        // view.
        final View view = getView();
        updatePortfolioPositionData(view);
        updateAlert(view, mStock);
    }

    /**
     * Price or change updates may touch any row, so the whole list is reset and redrawn before the
     * header and alert icon are recomputed.
     */
    public void onDataUpdated(Stock newStock) {
        //some portfolio positions can have new price or change
        mStock = newStock;
        ArrayList<PortfolioPosition> positions = new ArrayList<>();
        if (mStock != null) {
            Portfolio portfolio = mStock.getPortfolio(mPortfolioIndex);
            if (portfolio != null)
                if (portfolio.positions != null)
                    positions = portfolio.positions.positionList;
        }
        if (mAdapter != null) {
            mAdapter.setPositions(positions, mStock);
            mAdapter.notifyDataSetChanged();
        }
        final View view = getView();
        updatePortfolioPositionData(view);
        updateAlert(view, mStock);

    }

    public void setRefreshing(boolean value) {

    }

    public void selected(boolean isVisibleToTheUser) {
    }

    /**
     * The drawer is re-enabled with any exception ignored, so super.onDestroyView always runs.
     */
    @Override
    public void onDestroyView() {
        try {
            enableDisableDrawer(true);
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    /**
     * A null alerts argument keeps the current mAlerts. The icon is then refreshed for the given
     * stock, and nothing happens if the view no longer exists.
     */
    public void updateAlertIco(Stock item, Alerts alerts) {
        if (alerts != null)
            mAlerts = alerts;
        updateAlert(getView(), item);
    }
}
