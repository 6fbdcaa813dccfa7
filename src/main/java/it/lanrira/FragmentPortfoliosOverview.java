/*
 * Builds the portfolio overview screen: the per-category quote lists (stocks, funds, ETFs,
 * currencies, futures, BTPs) are folded into synthetic Stock rows shown in a RecyclerView under a
 * totals header. _getOverviewStock collapses one category's eight portfolio slots into cost,
 * current value, gain and day change. _calcOverviewStocks then either merges each category's slots
 * into a single row (when _canSumAllPortfolios allows) or emits one row per slot with nonzero cost
 * and value, and _updateSummary totals the merged rows. The adapter holds mOverviewStocks by
 * reference, so each recompute refills that list in place. Fresh quotes are requested from the
 * hosting ActivityMainStocks, which hands new lists back through the on... callbacks; those
 * callbacks do nothing while the overview holds no rows.
 */
package it.lanrira;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.AnimUtils;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.ControlUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment shown inside ActivityMainStocks; several public callbacks and casts assume that host
 * activity.
 */
public class FragmentPortfoliosOverview extends Fragment {

    private PortfolioOverviewListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private MyStocksApplication mApp;
    /**
     * One list per instrument category, taken from the fragment arguments and later replaced
     * wholesale by onQuotesUpdated or onPortfolioCurrencyInfoChanged; it is never edited item by
     * item.
     */
    private ArrayList<Stock> mStocks = new ArrayList<>();
    private ArrayList<Stock> mFunds = new ArrayList<>();
    private ArrayList<Stock> mETFs = new ArrayList<>();
    private ArrayList<Stock> mFutures = new ArrayList<>();
    private ArrayList<Stock> mBTPs = new ArrayList<>();
    private ArrayList<Stock> mCurrencies = new ArrayList<>();
    /**
     * Rows shown by the list adapter, which is built over this same list object; it must be
     * refilled with clear/addAll, never reassigned, or the adapter keeps showing the old rows.
     */
    protected ArrayList<Stock> mOverviewStocks = new ArrayList<>();
    /**
     * Chooses between the merged per-category rows and the per-portfolio rows; computed in
     * onCreateView and recomputed in onCurrencyChanged, which reloads only when it flips.
     */
    private boolean mCanSumAllPortfolios = false;
    /**
     * English fallbacks for the row names; onCreateView replaces them with localized resource
     * strings before the first calculation.
     */
    private String mTitleStocks = "Stocks";
    private String mTitleFunds = "Funds";
    private String mTitleETFs = "ETF";
    private String mTitleFutures = "Futures";
    private String mTitleBTPs = "BTP";
    private String mTitleCurrencies = "Currencies";

    private FloatingActionButton mFab;
    private SwipeRefreshLayout mPullToRefreshLayout;

    /**
     * Used to post recomputes and spinner changes 100 ms later, so they run on the thread the
     * fragment was created on rather than the caller's thread.
     */
    private final Handler handler = new Handler();
    private int mColorGreen = Color.GREEN;
    private int mColorRed = Color.RED;
    private int mForeColor = Color.BLACK;

    /**
     * Created in onCreateView with the default locale and at most two fraction digits;
     * _updateSummary uses it, so it needs onCreateView to have run first.
     */
    private NumberFormat nf;

    /**
     * Rebuilds mOverviewStocks from the six category lists. Each category is reduced by
     * _getOverviewStock to a Stock with one aggregate Portfolio per slot, named with its localized
     * title and tagged with its drawer id. A category with no list entries or no qualifying slot
     * yields null and is left out, so an empty category produces no row.
     */
    private void _calcOverviewStocks(MyStocksApplication app, boolean sumAllPortfolios) {

        ArrayList<Stock> overviewStocks = new ArrayList<>();

        Stock overview;
        overview = _getOverviewStock(app, mStocks);
        if (overview != null) {
            overview.name = mTitleStocks;
            overview.tag =  Integer.toString(R.id.nav_stocks);
            overviewStocks.add(overview);
        }

        overview = _getOverviewStock(app, mFunds);
        if (overview != null) {
            overview.name = mTitleFunds;
            overview.tag =  Integer.toString(R.id.nav_funds);
            overviewStocks.add(overview);
        }

        overview = _getOverviewStock(app, mETFs);
        if (overview != null) {
            overview.name = mTitleETFs;
            overview.tag =  Integer.toString(R.id.nav_etfs);
            overviewStocks.add(overview);
        }

        overview = _getOverviewStock(app, mCurrencies);
        if (overview != null) {
            overview.name = mTitleCurrencies;
            overview.tag =  Integer.toString(R.id.nav_currencies);
            overviewStocks.add(overview);
        }

        overview = _getOverviewStock(app, mFutures);
        if (overview != null) {
            overview.name = mTitleFutures;
            overview.tag =  Integer.toString(R.id.nav_futures);
            overviewStocks.add(overview);
        }

        overview = _getOverviewStock(app, mBTPs);
        if (overview != null) {
            overview.name = mTitleBTPs;
            overview.tag =  Integer.toString(R.id.nav_btps);
            overviewStocks.add(overview);
        }


        // Merged mode: every category row collapses its eight slots into slot 0; the ticker takes
        // the title so the adapter shows the category name.
        if (sumAllPortfolios) {
            for (Stock overviewStock : overviewStocks) {
                overviewStock.ticker = overviewStock.name;
                // The tag ends up as "<drawerId>-<portfolioIndex>", and the click listener splits
                // it on "-" to open that drawer section; merged rows point at portfolio 0.
                overviewStock.tag = overviewStock.tag + "-0";
                _sumAllPortfolios(overviewStock);
            }
        } else {

            // Per-portfolio mode: one new row per category and slot, so a category with data in
            // slots 0 and 3 gives two rows.
            ArrayList<Stock> portfolios = new ArrayList<>();

            for (Stock item : overviewStocks) {
                for (int i = 0; i < 8; i++) {

                    Portfolio p = item.getPortfolio(i);
                    // Slots with no cost (Price) or no current value (priceShort, as
                    // _getOverviewStock stores it) are skipped, so an aggregate whose value is
                    // exactly zero is not listed.
                    if (p == null || p.Price == 0 || p.priceShort == 0) {
                        continue;
                    }

                    Stock sp = new Stock();
                    sp.name = item.name;
                    sp.ticker = item.name;
                    // For example slot 3 of the funds category gets the tag "<funds drawer id>-3",
                    // which opens the funds section on portfolio 3 when clicked.
                    sp.tag = item.tag + "-" + Integer.toString(i);

                    // A non-empty user label for the slot is appended in parentheses to both name
                    // and ticker, e.g. "Funds (Retirement)".
                    String label = PreferenceUtils.getPortfolioLabel(getActivity(), i);
                    if (label != null && !label.isEmpty()) {
                        sp.name += " (" + label + ")";
                        sp.ticker += " (" + label + ")";
                    }

                    // append the portfolio currency to name and ticker
                    if (mApp != null) {
                        PortfolioCurrencyInfo currencyInfo = mApp.getPortfolioCurrencyInfo(i);
                        if (currencyInfo != null) {
                            if (currencyInfo.portfolioCurrency != null) sp.name += " " + currencyInfo.portfolioCurrency;
                            if (currencyInfo.portfolioCurrencySymbol != null) sp.ticker += " " + currencyInfo.portfolioCurrencySymbol;
                        }
                    }

                    // The row carries its slot's aggregate in its own slot 0, which is the slot
                    // _updateSummary and the adapter read; dailyQuote.value mirrors the current
                    // value.
                    sp.portfolios.set(0, p);
                    if (sp.dailyQuote == null) {
                        sp.dailyQuote = new QuoteDaily();
                    }
                    sp.dailyQuote.value = p.priceShort;
                    portfolios.add(sp);

                }
            }

            overviewStocks = portfolios;
        }

        // In-place refill, because the adapter was constructed with this exact list instance.
        mOverviewStocks.clear();
        mOverviewStocks.addAll(overviewStocks);


    }

    /**
     * Decides whether the merged mode may be used. Returns false without an application object and
     * true when a main currency preference is set. Otherwise the loop compares each slot's
     * currency against that empty main currency, so the result is true only if every slot with
     * currency info also has no currency; one slot in "EUR" returns false.
     */
    private boolean _canSumAllPortfolios(MyStocksApplication app) {

        if (app == null) {
            return false;
        }

        String mainCurrency = PreferenceUtils.getPortfolioMainCurrency(getActivity());
        if (mainCurrency != null && !mainCurrency.isEmpty()) {
            return true;
        }

        // Scans all eight portfolio slots; slots without currency info are ignored.
        for (int i = 0; i < 8; ++i) {

            PortfolioCurrencyInfo ci = app.getPortfolioCurrencyInfo(i);
            if (ci != null && !_isSameCurrency(mainCurrency, ci.portfolioCurrency)) {
                return false;
            }
        }

        return true;

    }

    /**
     * Aggregates one category per portfolio slot 0..7 into a new Stock whose Portfolio in slot i
     * encodes the slot's totals: Price is total cost, priceShort is current value, quantityShort
     * is gain, quantity is 1 and tag holds the day change as text. Returns null for a null or
     * empty list, and also when no slot had any visible position with a nonzero price.
     */
    private Stock _getOverviewStock(MyStocksApplication app, ArrayList<Stock> stocks) {

        if (stocks == null || stocks.size() == 0) {
            return null;
        }

        Stock outStock = null;

        for (int i = 0; i < 8; ++i) {


            // Currency info comes from the application first; if it has none for this slot, the
            // first item's Portfolio that has the slot supplies it, even an invisible one, since
            // the fallback runs before the visibility check.
            PortfolioCurrencyInfo currencyInfo = null;
            if (app != null) {
                currencyInfo = app.getPortfolioCurrencyInfo(i);
            }

            // These stay null until a qualifying position is seen, so "no data" is kept apart from
            // a real total of zero.
            Double valuation = null;
            Double valuationShort = null;
            Double dayValuation = null;
            Double quantity = null;
            Double quantityShort = null;
            for (Stock item : stocks) {
                Portfolio p = item.getPortfolio(i);
                if (p == null) {
                    continue;
                }

                if (currencyInfo == null) {
                    currencyInfo = p.portfolioCurrencyInfo;
                }

                // Hidden portfolio entries count toward neither cost, value nor day change.
                if (!p.IsVisible) continue;

                // Long leg: cost adds quantity × purchase price; value and day change are added
                // only when a quote exists, so an unquoted position raises cost but leaves value
                // at 0.
                if (p.quantity > 0 && p.Price != 0) {
                    if (quantity == null) quantity = 0.0;
                    if (valuation == null) valuation = 0.0;
                    quantity += (p.quantity * p.Price);
                    if (item.dailyQuote != null && item.dailyQuote.value != null) {
                        valuation += (p.quantity * item.dailyQuote.value);
                        if (item.dailyQuote.percentageChange != null && !item.dailyQuote.percentageChange.isEmpty()) {
                            // The change string is cleaned of "%" and spaces before parsing, so
                            // "+1.25 %" becomes 1.25; an unparsable string leaves the day figure
                            // untouched.
                            Double perc = DataUtils.safeParseDouble(item.dailyQuote.percentageChange.replace("%", "").trim());
                            if (perc != null) {
                                if (dayValuation == null) dayValuation = 0.0;
                                dayValuation += Stock.calculateDiff((p.quantity * item.dailyQuote.value), perc);
                            }
                        }
                    }
                }

                // Short leg: cost and value are summed the same way, but the day change is
                // subtracted because a rising quote loses money on a short position.
                if (p.quantityShort > 0 && p.priceShort != 0) {
                    if (quantityShort == null) quantityShort = 0.0;
                    if (valuationShort == null) valuationShort = 0.0;
                    quantityShort += (p.quantityShort * p.priceShort);
                    if (item.dailyQuote != null && item.dailyQuote.value != null) {
                        valuationShort += (p.quantityShort * item.dailyQuote.value);
                        if (item.dailyQuote.percentageChange != null && !item.dailyQuote.percentageChange.isEmpty()) {
                            Double perc = DataUtils.safeParseDouble(item.dailyQuote.percentageChange.replace("%", "").trim());
                            if (perc != null) {
                                if (dayValuation == null) dayValuation = 0.0;
                                dayValuation -= Stock.calculateDiff((p.quantityShort * item.dailyQuote.value), perc);
                            }
                        }
                    }
                }

            }

            // When the slot needs conversion and has a rate, the value, short value and day change
            // are converted to the main currency through the slot's PortfolioCurrencyInfo.
            if (currencyInfo != null && currencyInfo.currencyConversionRate != null && currencyInfo.conversionIsRequired()) {

                if (valuation != null) {
                    valuation = currencyInfo.GetValueInMainCurrency(valuation);
                }
                if (valuationShort != null) {
                    valuationShort = currencyInfo.GetValueInMainCurrency(valuationShort);
                }
                if (dayValuation != null) {
                    dayValuation = currencyInfo.GetValueInMainCurrency(dayValuation);
                }

            }

            // A slot is written only if the long leg or the short leg has both a cost and a value;
            // missing halves are then treated as 0.
            if (quantity != null && valuation != null ||
                    quantityShort != null && valuationShort != null) {

                if (quantity == null) {
                    quantity = 0.0;
                }

                if (valuation == null) {
                    valuation = (double) 0;
                }
                // Gain is long value minus long cost, minus the short leg's value change. Example:
                // 10 long bought at 5 quoted 6 gives cost 50, value 60; 2 short sold at 20 quoted
                // 18 gives cost 40, value 36. diff = 60 − 50 − (36 − 40) = 14, and the stored
                // totals become cost 90, value 96.
                double diff = valuation - quantity;
                if (valuationShort != null && quantityShort != null) {
                    diff -= (valuationShort - quantityShort);
                }

                if (quantityShort != null) {
                    quantity += quantityShort;
                }

                if (valuationShort != null) {
                    valuation += valuationShort;
                }

                if (outStock == null) {
                    outStock = new Stock();
                }

                // This Portfolio is a carrier, not a real holding; _sumAllPortfolios,
                // _calcOverviewStocks and _updateSummary all read Price, priceShort, quantityShort
                // and tag with the meanings listed above.
                Portfolio p = new Portfolio();
                p.portfolioCurrencyInfo = currencyInfo;
                p.IsVisible = true;
                p.quantity = 1.0;
                p.Price = quantity;
                p.priceShort = valuation;
                p.quantityShort = diff;
                if (dayValuation != null) {
                    p.tag = dayValuation.toString();
                }
                outStock.portfolios.set(i, p);
                if (outStock.dailyQuote == null) {
                    outStock.dailyQuote = new QuoteDaily();
                }
                // Overwritten on every qualifying slot, so it ends as the value of the
                // highest-index slot that had data.
                outStock.dailyQuote.value = valuation;

            }


        }

        return outStock;

    }

    /**
     * Compares currency codes ignoring case, treating null and empty as "no currency". Examples:
     * "EUR" vs "eur" is true, "EUR" vs null is false, null vs "" is true.
     */
    private boolean _isSameCurrency(String c1, String c2) {

        if ((c1 != null && !c1.isEmpty()) || (c2 != null && !c2.isEmpty())) {

            if (c1 == null || c1.isEmpty() || c2 == null || c2.isEmpty()) {
                return false;
            }

            return c1.equalsIgnoreCase(c2);

        }

        return true;

    }

    /**
     * Collapses the eight per-slot aggregates of one overview row into a single Portfolio in slot
     * 0 by adding cost, value and gain, plus the day changes parsed back from each slot's tag.
     * With slot totals of cost 90/value 96/gain 14 and cost 10/value 8/gain −2, the row becomes
     * cost 100, value 104, gain 12.
     */
    private void _sumAllPortfolios(Stock stock) {
        if (stock == null) {
            return;
        }

        Portfolio portfolio = new Portfolio();
        portfolio.IsVisible = true;
        portfolio.quantity = 1.0;
        portfolio.Price = 0;
        portfolio.priceShort = 0;
        portfolio.quantityShort = 0;
        Double dayWinLoss = null;
        for (int i = 0; i < 8; ++i) {

            Portfolio p = stock.getPortfolio(i);
            if (p == null) {
                continue;
            }

            if (p.Price != 0) {
                portfolio.Price += p.Price;
            }

            if (p.priceShort != 0) {
                portfolio.priceShort += p.priceShort;
            }

            if (p.quantityShort != 0) {
                portfolio.quantityShort += p.quantityShort;
            }

            // The day change travels as text in tag; slots without a parsable number add nothing,
            // and if none parse the result keeps a null tag instead of "0.0".
            if (p.tag != null) {
                Double tagD = DataUtils.safeParseDouble(p.tag);
                if (tagD != null) {
                    if (dayWinLoss == null) dayWinLoss = 0.0;
                    dayWinLoss += tagD;
                }
            }

        }

        if (mApp != null) {
            // The merged row takes slot 0's currency info, matching the header, which also reads
            // slot 0.
            portfolio.portfolioCurrencyInfo = mApp.getPortfolioCurrencyInfo(0);
        }

        if (dayWinLoss != null) {
            portfolio.tag = dayWinLoss.toString();
        }

        // A fresh collection drops the per-slot entries, so only slot 0 is left for the adapter
        // and _updateSummary.
        stock.portfolios = new PortfolioCollection();
        stock.portfolios.set(0, portfolio);
        if (stock.dailyQuote == null) {
            stock.dailyQuote = new QuoteDaily();
        }
        stock.dailyQuote.value = portfolio.priceShort;

    }

    /**
     * Convenience form for callbacks that run after the view exists; getView() is null before
     * onCreateView returns, which is why onCreateView passes its view directly.
     */
    private void _updatePortfolio() {

        _updatePortfolio(getView());

    }

    /**
     * Fills the header with total cost, current value, gain, gain % and today's change. Totals are
     * summed only in merged mode; in per-portfolio mode every field shows "-", since the per-slot
     * rows may be in different currencies.
     */
    private void _updateSummary(View view, boolean sumAllPortfolios) {

        if (view == null) {
            return;
        }

        TextView valWinLoss = view
                .findViewById(R.id.fragmentportfolio_diff);
        TextView valWinLossPerc = view
                .findViewById(R.id.fragmentportfolio_diffpercentage);
        TextView valmineValue = view
                .findViewById(R.id.fragmentportfolio_buyvalue);
        TextView valTotalActual = view
                .findViewById(R.id.fragmentportfolio_actualvalue);

        TextView valmineValueShort = view
                .findViewById(R.id.fragmentportfolio_buyvalue_short);
        TextView valTotalActualShort = view
                .findViewById(R.id.fragmentportfolio_actualvalue_short);

        TextView valDayWinLoss = view
                .findViewById(R.id.fragmentportfolio_today_diff);
        TextView valDayWinLossPerc = view
                .findViewById(R.id.fragmentportfolio_today_diffpercentage);

        // Stamps the header with the current date and time each time the summary is recomputed.
        TextView valDayTime = view.findViewById(R.id.fragmentportfolio_dayTime);

        if (valDayTime != null) {
            valDayTime.setText(DateUtils.getMediumFormatDate(getActivity(),
                    new Date(), true));
        }

        // The short-leg fields are always hidden here because short positions are already folded
        // into the totals.
        if (valmineValueShort != null) {
            valmineValueShort.setVisibility(View.GONE);
        }
        if (valTotalActualShort != null) {
            valTotalActualShort.setVisibility(View.GONE);
        }

        // Colors are reset to the theme foreground first so a previous green or red does not
        // linger when the new value is zero or "-".
        if (valWinLoss != null) {
            valWinLoss.setTextColor(mForeColor);
        }
        if (valWinLossPerc != null) {
            valWinLossPerc.setTextColor(mForeColor);
        }
        if (valDayWinLoss != null) {
            valDayWinLoss.setTextColor(mForeColor);
        }
        if (valDayWinLossPerc != null) {
            valDayWinLossPerc.setTextColor(mForeColor);
        }

        double totalWinLoss = 0;
        Double totalWinLossPerc = null;
        double totalValue = 0;
        double totalActualValue = 0;
        Double dayWinLoss = null;
        Double dayWinLossPerc = null;

        // Reads slot 0 of each merged row, as written by _sumAllPortfolios.
        if (mOverviewStocks != null && sumAllPortfolios) {

            for (Stock stock : mOverviewStocks) {

                if (stock == null) {
                    continue;
                }
                Portfolio p = stock.getPortfolio(0);
                if (p == null) {
                    continue;
                }

                if (p.Price != 0) {
                    totalValue += p.Price;
                }

                if (p.priceShort != 0) {
                    totalActualValue += p.priceShort;
                }

                if (p.quantityShort != 0) {
                    totalWinLoss += p.quantityShort;
                }

                if (p.tag != null) {
                    Double d = DataUtils.safeParseDouble(p.tag);
                    if (d != null) {
                        if (dayWinLoss == null) {
                            dayWinLoss = 0.0;
                        }
                        dayWinLoss += d;
                    }
                }

            }

        }

        String sWinLoss = "-";
        String sWinLossPerc = "-";
        String sValue = "-";
        String sActualValue = "-";
        String sDayWinLoss = "-";
        String sDayWinLossPerc = "-";

        // Numbers are shown only when there is some current value; otherwise all fields keep "-".
        if (totalValue >= 0 && totalActualValue > 0) {

            if (totalValue != 0) {
                // Gain percent is relative to cost: gain 14 on cost 90 gives 15.56%. A zero cost
                // leaves both percentages as "-".
                totalWinLossPerc = (totalWinLoss / totalValue) * 100.0;

                if (dayWinLoss != null) {
                    // Today's percent is relative to yesterday's value, rebuilt as current value
                    // minus today's change: value 96 with change +2 gives 2 / 94 × 100 ≈ 2.13%.
                    double totalDayValue = totalActualValue - dayWinLoss;
                    dayWinLossPerc = (dayWinLoss / totalDayValue) * 100.0;
                }

            }

            // A zero gain keeps the foreground color reset above.
            if (totalWinLoss > 0) {

                // green
                valWinLoss.setTextColor(mColorGreen);
                valWinLossPerc.setTextColor(mColorGreen);
            } else if (totalWinLoss < 0) {

                // red
                valWinLoss.setTextColor(mColorRed);
                valWinLossPerc.setTextColor(mColorRed);
            }

            if (totalWinLoss != 0) {

                // NumberFormat already prints "-" for negatives, so in practice only "+" is added;
                // a zero gain stays "-".
                sWinLoss = nf.format(totalWinLoss);
                if (totalWinLoss > 0 && !sWinLoss.startsWith("+")) {
                    sWinLoss = "+" + sWinLoss;
                } else if (totalWinLoss < 0 && !sWinLoss.startsWith("-")) {
                    sWinLoss = "-" + sWinLoss;
                }

            }

            if (totalWinLossPerc != null) {

                sWinLossPerc = nf.format(totalWinLossPerc) + "%";
                if (totalWinLossPerc > 0 && !sWinLossPerc.startsWith("+")) {
                    sWinLossPerc = "+" + sWinLossPerc;
                } else if (totalWinLossPerc < 0 && !sWinLossPerc.startsWith("-")) {
                    sWinLossPerc = "-" + sWinLossPerc;
                }

                // The percentage is wrapped as e.g. "(+15.56%)".
                sWinLossPerc = "(" + sWinLossPerc + ")";

            }

            if (totalValue > 0) {

                sValue = nf.format(totalValue);

            }

            if (totalActualValue > 0) {

                sActualValue = nf.format(totalActualValue);

            }

            if (dayWinLoss != null) {

                sDayWinLoss = nf.format(dayWinLoss);
                if (dayWinLoss > 0 && !sDayWinLoss.startsWith("+")) {
                    sDayWinLoss = "+" + sDayWinLoss;
                } else if (dayWinLoss < 0 && !sDayWinLoss.startsWith("-")) {
                    sDayWinLoss = "-" + sDayWinLoss;
                }
                if (dayWinLoss > 0) {

                    // green
                    valDayWinLoss.setTextColor(mColorGreen);
                    valDayWinLossPerc.setTextColor(mColorGreen);
                } else if (dayWinLoss < 0) {

                    // red
                    valDayWinLoss.setTextColor(mColorRed);
                    valDayWinLossPerc.setTextColor(mColorRed);
                }

            }

            if (dayWinLossPerc != null) {

                sDayWinLossPerc = nf.format(dayWinLossPerc) + "%";
                if (dayWinLossPerc > 0 && !sDayWinLossPerc.startsWith("+")) {
                    sDayWinLossPerc = "+" + sDayWinLossPerc;
                } else if (dayWinLossPerc < 0 && !sDayWinLossPerc.startsWith("-")) {
                    sDayWinLossPerc = "-" + sDayWinLossPerc;
                }

                sDayWinLossPerc = "(" + sDayWinLossPerc + ")";

            }

            // The main currency symbol is taken from slot 0's currency info and appended only to
            // fields that hold a number; percentages get none.
            PortfolioCurrencyInfo currencyInfo = null;
            if (mApp != null) {
                currencyInfo = mApp.getPortfolioCurrencyInfo(0);
            }

            if (currencyInfo != null && currencyInfo.mainCurrencySymbol != null) {

                if (!sWinLoss.equalsIgnoreCase("-")) {
                    sWinLoss += " " + currencyInfo.mainCurrencySymbol;
                }

                if (!sValue.equalsIgnoreCase("-")) {
                    sValue += " " + currencyInfo.mainCurrencySymbol;
                }

                if (!sActualValue.equalsIgnoreCase("-")) {
                    sActualValue += " " + currencyInfo.mainCurrencySymbol;
                }

                if (!sDayWinLoss.equalsIgnoreCase("-")) {
                    sDayWinLoss += " " + currencyInfo.mainCurrencySymbol;
                }

            }

        }

        // All six fields are written on every call, so stale values from an earlier calculation
        // are always replaced.
        valWinLoss.setText(sWinLoss);
        valWinLossPerc.setText(sWinLossPerc);
        valmineValue.setText(sValue);
        valTotalActual.setText(sActualValue);
        valDayWinLoss.setText(sDayWinLoss);
        valDayWinLossPerc.setText(sDayWinLossPerc);

    }

    /**
     * Enables refresh controls according to current network availability.
     */
    private void enableRefresh() {

        enableRefresh(ConnectivityUtils.isNetworkAvailable(getActivity()));

    }

    /**
     * Toggles the pull-to-refresh spinner; does nothing before the layout is found in
     * onCreateView.
     */
    private void setRefreshing(final boolean refreshing) {

        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(refreshing);
        }

    }

    /**
     * Asks the host activity to refresh the overview quotes; results come back through
     * onQuotesUpdating and onQuotesUpdated. onCreateView calls it from a worker thread and the
     * refresh controls call it from the UI thread.
     */
    private void updateQuotes() {

        final ActivityMainStocks activity = (ActivityMainStocks) this.getActivity();
        if (activity != null) {
            activity.updateDailyPortfolioOverview();
        }

    }

    /**
     * Called by the host when connectivity changes so refresh is enabled only while online.
     */
    public void onConnectivityChanged(boolean currentConnected) {

        enableRefresh(currentConnected);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears items left by other fragments so only this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_portfoliooverview, menu);

    }

    /**
     * Order matters here: colors, number format, app object, argument lists, sum mode and
     * localized titles must all be set before the adapter is created and the list is first filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_portfoliolist, container,
                false);

        mColorGreen = PreferenceUtils.getStockColorGreen(getContext());
        mColorRed = PreferenceUtils.getStockColorRed(getContext());
        mForeColor = AndroidUtils.getThemeForegroundColor(this.getActivity());

        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        // The application object supplies per-slot currency info for every later calculation.
        mApp = (MyStocksApplication) getActivity().getApplicationContext();

        // retrieve stock lists passed into the fragment through arguments
        Bundle bundle = this.getArguments();
        // Lists missing from the arguments keep their empty defaults, which yield no row.
        if (bundle != null) {

            ArrayList<Stock> list = null;
            list = (ArrayList<Stock>) bundle
                    .getSerializable("stocks");
            if (list != null)
                mStocks = list;

            list = (ArrayList<Stock>) bundle
                    .getSerializable("funds");
            if (list != null)
                mFunds = list;

            list = (ArrayList<Stock>) bundle
                    .getSerializable("etfs");
            if (list != null)
                mETFs = list;

            list = (ArrayList<Stock>) bundle
                    .getSerializable("futures");
            if (list != null)
                mFutures = list;

            list = (ArrayList<Stock>) bundle
                    .getSerializable("btps");
            if (list != null)
                mBTPs = list;

            list = (ArrayList<Stock>) bundle
                    .getSerializable("currencies");
            if (list != null)
                mCurrencies = list;

        }

        // set fragment to display option menu items
        setHasOptionsMenu(true);

        ActionBar actionBar = ((AppCompatActivity) this.getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // hide spinner
        MaterialToolbar mainToolbar = getActivity().findViewById(R.id.toolbar);
        // The toolbar spinner belongs to other sections and has no role on the overview.
        AppCompatSpinner sp = mainToolbar.findViewById(R.id.toolbar_spinner);
        if (sp != null) {
            sp.setVisibility(View.GONE);
        }

        // Computed before the first fill, since _updatePortfolio reads this flag.
        mCanSumAllPortfolios = _canSumAllPortfolios(mApp);

        Resources r = this.getResources();
        if (r != null) {
            String title = r.getString(R.string.string_overview);
            if (actionBar != null) {
                actionBar.setTitle(title);
            }

            // Localized names are set before the first calculation so rows never show the English
            // fallbacks.
            mTitleStocks = r.getString(R.string.string_stocks);
            mTitleFunds = r.getString(R.string.string_funds);
            mTitleETFs = r.getString(R.string.string_etfs);
            mTitleFutures = r.getString(R.string.string_futures);
            mTitleBTPs = r.getString(R.string.string_btps);
            mTitleCurrencies = r.getString(R.string.string_currencies);
        }

        mRecyclerView = view
                .findViewById(R.id.list_portfolio_stocks);
        if (mRecyclerView != null) {
            // The adapter receives mOverviewStocks itself, which is why recalculations mutate that
            // list in place.
            mAdapter = new PortfolioOverviewListAdapter(getActivity(),
                    R.layout.portfoliooverviewlistrow,
                    mOverviewStocks);
            mRecyclerView.setAdapter(mAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);

            mAdapter.SetOnItemClickListener(new PortfolioOverviewListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int section, int itemIndex) {
                    Stock stock = mAdapter.getItem(itemIndex);
                    final ActivityMainStocks activity = (ActivityMainStocks) FragmentPortfoliosOverview.this.getActivity();

                    // Rows without a tag cannot be mapped to a drawer section and are ignored.
                    if (stock == null || stock.name == null || stock.tag == null || activity == null) {
                        return;
                    }

                    String tag = (String) stock.tag;
                    // Splits a tag like "<drawerId>-3" into drawer id and portfolio index; any
                    // unparsable part cancels navigation.
                    if (tag != null && tag.contains("-")) {
                        String[] splits = tag.split("-");
                        Integer drawerId = DataUtils.safeParseInteger(splits[0]);
                        Integer portfolioId = DataUtils.safeParseInteger(splits[1]);
                        if (drawerId != null && portfolioId != null) {
                            activity.selectDrawerItem(drawerId, true, portfolioId);
                        }
                    }
                }
            });

            // fill list
            _updatePortfolio(view);

            mFab = view.findViewById(R.id.refreshFAB);
            // Tints the FAB with the currently selected tab's theme color.
            BaseActivitySkinnable.setFabColor(getActivity(), ActivityMainStocks.selectedTab, mFab);
            // The FAB plays its click animation and then starts the same refresh as
            // pull-to-refresh.
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Animation fabOnCicklAnimation =
                            AnimUtils.getFabOnCLickAnimation(mFab.getContext());
                    if (fabOnCicklAnimation != null)
                        mFab.startAnimation(fabOnCicklAnimation);

                    onRefreshStarted();
                }
            });
            // Hides the FAB while the list scrolls so it does not cover rows.
            ControlUtils.autoHideFabFromRecyclerView(mRecyclerView, mFab, true);

            mPullToRefreshLayout = view.findViewById(R.id.ptr_layout);
            if (mPullToRefreshLayout != null) {

                // Pull-to-refresh runs the same quote request as the FAB.
                mPullToRefreshLayout
                        .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {

                                onRefreshStarted();
                            }

                        });

            }

            BaseActivitySkinnable.setPullTorefreshColor(getActivity(), ActivityMainStocks.selectedTab, mPullToRefreshLayout);

            // Refresh is enabled only if the list already has rows and the network is up.
            if (!this.isDetached()) {
                enableRefresh();
            }

        }

        // update quotes
        new Thread(new Runnable() {
            // Requests quotes off the UI thread as soon as the view is built; later UI changes go
            // through enableRefresh's runOnUiThread and the handler posts.
            public void run() {
                updateQuotes();
            }
        }).start();

        return view;

    }

    /**
     * Called when currency settings change. Only a flip of the merged/per-portfolio mode triggers
     * a reload; the rows are recomputed 100 ms later via the handler.
     */
    public void onCurrencyChanged() {

        if (mOverviewStocks == null || mOverviewStocks.size() == 0) {
            return;
        }

        boolean canSumAllPortfolios = _canSumAllPortfolios(mApp);

        boolean reload = mCanSumAllPortfolios != canSumAllPortfolios;

        mCanSumAllPortfolios = canSumAllPortfolios;

        if (reload) {
            // calc & update portfolio listview
            handler.postDelayed(new Runnable() {
                public void run() {
                    _updatePortfolio();
                }
            }, 100);
        }

    }

    /**
     * Only the composition item is handled here; others go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() != R.id.menu_portfoliocomposition) {
            return super.onOptionsItemSelected(item);
        }

        final ActivityMainStocks activity = (ActivityMainStocks) this
                .getActivity();
        if (activity != null && mOverviewStocks != null) {

            // Passes the current overview rows, in whichever mode is active, to the host's
            // composition chart.
            activity.showPortfolioOverviewCompositionChart(mOverviewStocks);

        }
        return true;

    }

    /**
     * Stops the refresh spinner so it is not left spinning when the screen returns; failures while
     * the view is torn down are ignored.
     */
    @Override
    public void onPause() {
        try {
            this.setRefreshing(false);
        } catch (Exception ignored) {
        }

        super.onPause();
    }

    /**
     * Replaces all six category lists at once (note the parameter order: currencies before
     * futures) and recomputes 100 ms later.
     */
    public void onPortfolioCurrencyInfoChanged(
            ArrayList<Stock> stocksList,
            ArrayList<Stock> fundsList,
            ArrayList<Stock> etfList,
            ArrayList<Stock> currencyList,
            ArrayList<Stock> futuresList,
            ArrayList<Stock> btpsList) {


        if (mOverviewStocks == null || mOverviewStocks.size() == 0) {
            return;
        }

        // Lists are taken as given, null included; _getOverviewStock treats a null list as an
        // empty category.
        mStocks = stocksList;
        mFunds = fundsList;
        mETFs = etfList;
        mCurrencies = currencyList;
        mFutures = futuresList;
        mBTPs = btpsList;

        // calc & update portfolio listview
        handler.postDelayed(new Runnable() {
            public void run() {
                _updatePortfolio();
            }
        }, 100);

    }

    /**
     * Receives a refreshed list for one category, swaps it in and recomputes at once on the
     * calling thread. Failed updates and null lists leave the current data untouched.
     */
    public void onQuotesUpdated(boolean success,
                                ArrayList<Stock> stocks,
                                DailyQuoteUpdateServiceData.dataType dataType) {

        if (mOverviewStocks == null || mOverviewStocks.size() == 0) {
            return;
        }

        if (stocks != null && success) {

            // Each data type maps to the category list it replaces.
            switch (dataType) {

                case stocks:
                    mStocks = stocks;
                    break;

                case funds:
                    mFunds = stocks;
                    break;

                case ETFs:
                    mETFs = stocks;
                    break;

                case currencies:
                    mCurrencies = stocks;
                    break;

                case futures:
                    mFutures = stocks;
                    break;

                case BTPs:
                    mBTPs = stocks;
                    break;

                // Other data types, such as markets, do not feed the overview and cause no
                // recompute.
                default:
                    return;

            }


            _updatePortfolio();
        }

    }

    /**
     * Shows or hides the refresh spinner 100 ms later through the handler.
     */
    public void onQuotesUpdating(boolean active) {

        if (mOverviewStocks == null || mOverviewStocks.size() == 0) {
            return;
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                FragmentPortfoliosOverview.this.setRefreshing(active);
            }
        }, 100);

    }

    /**
     * Typed variant: market updates leave the spinner untouched; every other type sets it right
     * away on the calling thread.
     */
    public void onQuotesUpdating(boolean active, DailyQuoteUpdateServiceData.dataType dataType) {

        if (mOverviewStocks == null || mOverviewStocks.size() == 0) {
            return;
        }

        switch (dataType) {

            default:
                this.setRefreshing(active);
                break;

            case markets:
                break;
        }

    }

    /**
     * Shared entry point for the FAB and pull-to-refresh.
     */
    public void onRefreshStarted() {

        updateQuotes();

    }

    /**
     * Re-tints the FAB and refresh spinner for a new theme color; failures are ignored so a theme
     * change cannot break the screen.
     */
    public void onThemeColorChanged(int color) {

        try {

            if (mFab != null) {
                BaseActivitySkinnable.setFabColor(mFab, color);
            }

            if (mPullToRefreshLayout != null) {
                BaseActivitySkinnable.setPullTorefreshColor(mPullToRefreshLayout, color);
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * The one recompute path: rebuild rows, refresh the header for the same mode, then tell the
     * adapter the shared list changed.
     */
    private void _updatePortfolio(View view) {
        _calcOverviewStocks(mApp, mCanSumAllPortfolios);
        _updateSummary(view, mCanSumAllPortfolios);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the enable state to the UI thread, so it can be called from any thread.
     */
    private void enableRefresh(boolean enable) {
        // Refresh stays disabled while the list is empty even when online, because the quote
        // callbacks ignore updates until rows exist.
        boolean canRefresh = mAdapter != null && mAdapter.getItemCount() > 0 && enable;
        Activity a = this.getActivity();
        if (a != null) {
            if (mPullToRefreshLayout != null) {
                a.runOnUiThread(() -> mPullToRefreshLayout.setEnabled(canRefresh));
            }

            if (mFab != null) {
                a.runOnUiThread(() -> mFab.setEnabled(canRefresh));
            }
        }
    }
}
