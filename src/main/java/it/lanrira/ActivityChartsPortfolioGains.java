/*
 * Shows a portfolio's gains or dividends summed by month and by year, in two tabs that each hold a
 * chart and a list. onCreate keeps only the stocks that have a visible portfolio with positions at
 * the requested index. Stock.calcGains fills two placeholder Stock objects from them, and their
 * quotes go to one static ChartsGains engine. Choosing a tab puts a new fragment in the content
 * area, with the matching placeholder stock and the currency symbol as arguments. The fragments
 * read the static engine directly, so it must be created before any fragment builds its view.
 */
package it.lanrira;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.charts.ChartsGains;
import it.lanrira.utils.AndroidUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityChartsPortfolioGains extends BaseActivitySkinnable {

    /**
     * Filled in onCreate with only the stocks whose portfolio at the chosen index exists, is
     * visible and has at least one position; this list is what Stock.calcGains aggregates.
     */
    private ArrayList<Stock> mStocks;

    //Monthly gain/loss
    private Stock mStockGainMonth;

    //Yearly gain/loss
    private Stock mStockGainYear;

    //Chart object (must be shared between fragments)
    private static ChartsGains mCharts;

    /**
     * Main currency symbol of the portfolio, or null when no stock qualified or no currency info
     * exists; it is appended to chart labels and passed to fragments under the "currency" key.
     */
    private String mPortfolioCurrency;

    /**
     * Set by selectFragment to the fragment it just installed; update and resetZoom cast it to
     * Fragment, so each IFragmentUpdate used here must also be a Fragment.
     */
    private IFragmentUpdate mCurrentFragment;

    // Tabs layout
    private TabLayout tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and the tabs are looked up by id below.
        setContentView(R.layout.activity_graphs);

        // Set a toolbar which will replace the action bar.
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        // It is called once more near the end of onCreate, after the tab listener is installed.
        super.setThemeColorFromPreferences(); //With this function toolbar status color is applied

        //Defines the top action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mStocks = new ArrayList<>();

        //Gains or Dividends
        boolean mIsDividend = false;

        // Defaults used when the intent has no extras: obj stays null and the index 0, so mStocks
        // stays empty and calcGains runs on an empty list.
        ArrayList<Stock> obj = null;
        int portfolioIndex = 0;
        String title = null;
        PortfolioCurrencyInfo portfolioCurrencyInfo = null;

        //Resources
        Resources res = getResources();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The cast needs the "bundleobj" extra to be an ArrayList, or it throws
            // ClassCastException; its element type is not checked here.
            obj = (ArrayList<Stock>) extras.getSerializable("bundleobj");
            portfolioIndex = extras.getInt("position");
            title = extras.getString("title", null);
            // This flag only chooses which string resource becomes the title below.
            mIsDividend = extras.getBoolean("isDividend", false);

            MyStocksApplication app = (MyStocksApplication) getApplicationContext();

            //Stocks must contain a valid portfolio position
            if (obj != null) {
                // Null stocks, stocks with no portfolio at the index, invisible portfolios and
                // portfolios with no positions are all skipped.
                for (Stock st : obj) {

                    if (st == null) {
                        continue;
                    }

                    Portfolio pt = st.getPortfolio(portfolioIndex);

                    //Show only presents portfolios with positions
                    if (pt == null) {
                        continue;
                    }

                    if (!pt.IsVisible) {
                        continue;
                    }

                    if (pt.positions != null && pt.positions.size() > 0) {
                        mStocks.add(st);

                        //Get currency information for the first portfolio found
                        if (app != null && portfolioCurrencyInfo == null) {
                            // The currency info depends only on portfolioIndex, not on the stock,
                            // so it is fetched once, for the first qualifying stock; if none
                            // qualifies it stays null.
                            portfolioCurrencyInfo = app.getPortfolioCurrencyInfo(portfolioIndex);
                        }
                    }
                }
            }
        }

        //Chart labels
        String labelGain = res.getString(R.string.string_gain);
        String labelLoss = res.getString(R.string.string_loss);

        //Currency information
        mPortfolioCurrency = (portfolioCurrencyInfo == null) ? null : portfolioCurrencyInfo.mainCurrencySymbol;

        // With symbol "€" a label "Gain" becomes "Gain €"; with no symbol the labels are used
        // unchanged.
        if (mPortfolioCurrency != null) {
            labelGain += (" " + mPortfolioCurrency);
            labelLoss += (" " + mPortfolioCurrency);
        }

        //Default title
        if (!mIsDividend) {
            title = res.getString(R.string.string_gain);
        } else {
            title = res.getString(R.string.string_dividend);
        }

        //If only one stock, show the ticker
        if (obj != null && obj.size() == 1) {
            // This checks the unfiltered list from the extras, so the ticker is added whenever
            // exactly one stock was passed in, whether or not it passed the filter above.
            title += (" (" + obj.get(0).ticker + ")");
        }

        //Init actionbar
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        //Fake stock containing the monthly gains
        mStockGainMonth = new Stock();
        // Both placeholder stocks carry the title as ticker, and each fragment shows that ticker
        // as its heading.
        mStockGainMonth.ticker = title;

        //Fake stock containing the yearly gains
        mStockGainYear = new Stock();
        mStockGainYear.ticker = title;

        //Charts engine
        mCharts = new ChartsGains(res, labelGain, labelLoss);

        //Calc portfolio and position charts
        Stock.calcGains(mStocks, portfolioIndex, mStockGainMonth, mStockGainYear);
        // calcGains must have filled the placeholders' historical quotes before they are handed to
        // the chart engine here and passed to fragments in selectFragment.
        mCharts.setDataMonth(mStockGainMonth.ticker, mStockGainMonth.historicalQuotes);
        mCharts.setDataYear(mStockGainYear.ticker, mStockGainYear.historicalQuotes);

        //Tabs
        String[] pageTitle = {getString(R.string.string_month), res.getString(R.string.string_year)};

        //Init tabs
        tabs = findViewById(R.id.tabs);

        // The order of this array fixes the tab positions: 0 is month and 1 is year, which are the
        // cases selectFragment switches on.
        for (String page : pageTitle) {
            tabs.addTab(tabs.newTab().setText(page));
        }

        // Each selection builds a new fragment; unselect and reselect events are ignored.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                selectFragment(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //Empty
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Empty
            }
        });
        super.setThemeColorFromPreferences();

        // TabLayout selects the first added tab before this listener exists, so this select
        // reports a reselection, not a selection; selectFragment(0) installs the month fragment
        // explicitly.
        tabs.getTabAt(0).select();
        selectFragment(0);
        // commit only schedules the transaction, so the new fragment may not be added yet and this
        // call can be a no-op; each fragment also refreshes itself in onCreateView.
        update();

        //Init Google Analytics
        _initAnalytics();
    }

    /**
     * Creates a new fragment for position 0 or 1 and replaces the current one; any other position
     * leaves the fragment null and changes nothing.
     */
    private void selectFragment(int position) {
        Fragment fragment = null;
        IFragmentUpdate iFragment = null;

        //Chart bundle
        Bundle chartBundle = new Bundle();

        //Fragment selector
        switch (position) {
            // Monthly gains/losses
            case 0:
                FragmentChartMonth fragmentChartMonth = new FragmentChartMonth();
                fragment = fragmentChartMonth;
                iFragment = fragmentChartMonth;
                // The keys "bundleobj" and "currency" must match the ones each fragment reads in
                // onCreateView.
                chartBundle.putSerializable("bundleobj", mStockGainMonth);
                break;

            // Yearly gains/losses
            case 1:
                FragmentChartYear fragmentChartYear = new FragmentChartYear();
                fragment = fragmentChartYear;
                iFragment = fragmentChartYear;
                chartBundle.putSerializable("bundleobj", mStockGainYear);
                break;

            default:
                break;
        }

        if (fragment != null) {

            //Set the bundle
            fragment.setArguments(chartBundle);

            //Current fragment
            mCurrentFragment = iFragment;

            //Currency
            chartBundle.putString("currency", mPortfolioCurrency);

            //Load fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // replace removes whatever fragment sits in chart_content, so at most one chart
            // fragment is shown at a time.
            fragmentTransaction.replace(R.id.chart_content, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * This is a no-op when no fragment was selected or the current one is not added to the
     * activity.
     */
    private void update() {
        if (mCurrentFragment != null) {
            if (((Fragment) mCurrentFragment).isAdded()) {
                mCurrentFragment.update();
            }
        }
    }

    /**
     * Forwards to the current fragment, which resets the zoom of the month chart or the year chart
     * on the shared engine.
     */
    private void resetZoom() {
        if (mCurrentFragment != null) {
            if (((Fragment) mCurrentFragment).isAdded()) {
                mCurrentFragment.resetZoom();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same closeActivity path as the home button.
        closeActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_charts, menu);
        return true;
    }

    /**
     * Items are indexed by their position in menu_charts; the menu needs at least three items or
     * getItem throws.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Show the reset zoom
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only home and reset zoom are handled here; any other item goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                closeActivity();
                return true;

            case R.id.menu_reset_zoom:
                resetZoom();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Register activity in google analytics
     */
    private void _initAnalytics() {

        //Init Google analytics
        try {
            // Any exception in the tracker setup is logged and swallowed, so analytics cannot stop
            // the screen from opening.
            MyStocksApplication app = (MyStocksApplication) getApplication();
            if (app == null) {
                return;
            }
            Tracker mTracker = app.getTracker();
            if (mTracker != null) {
                mTracker.setScreenName("ActivityChartsPortGains");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
            Log.e("ActivityChartsPortGains", e.toString());
        }

    }

    //Custom monthly chart
    static public class FragmentChartMonth extends Fragment implements IFragmentUpdate {

        //Stock
        private Stock mStock;

        //Adapter for quote listview
        private PortfolioGainListAdapter mAdapter;

        /**
         * Null when the portfolio has no currency symbol; totals are then shown as a bare number.
         */
        private String mPortfolioCurrency = null;

        //Float format
        private NumberFormat nf;

        //Screen orientation used to detect screen rotations
        private int mScreenOrientation = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            final View v = inflater.inflate(R.layout.fragment_chartgains, container, false);

            //Current screen orientation
            mScreenOrientation = getResources().getConfiguration().orientation;

            //Get stock information
            Bundle bundle = getArguments();
            // mStock can be null here; the list then gets an empty quote list, and update skips
            // the title and the sum.
            mStock = (Stock) bundle.getSerializable("bundleobj");
            mPortfolioCurrency = bundle.getString("currency", null);

            //Init listview
            RecyclerView rvLV = v.findViewById(R.id.list_portfolio_gains);

            //ListView rowlayout
            ArrayList<Quote> histQuote = (mStock == null || mStock.historicalQuotes == null) ? new ArrayList<Quote>() : (ArrayList<Quote>) mStock.historicalQuotes.quoteList;

            //List Adapter
            mAdapter = new PortfolioGainListAdapter(v.getContext(), R.layout.portfoliogainlistrow, new SimpleDateFormat("yyyy MMM"), mPortfolioCurrency, histQuote);
            // The adapter works on the stock's own quote list (cast to ArrayList), and update only
            // calls notifyDataSetChanged, so the rows follow whatever that list holds.
            rvLV.setAdapter(mAdapter);

            //Base layout
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rvLV.setLayoutManager(linearLayoutManager);

            //Lines separator
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvLV.getContext(), linearLayoutManager.getOrientation());
            rvLV.addItemDecoration(dividerItemDecoration);

            //Number formatter
            nf = NumberFormat.getInstance();
            // Totals show at most two decimals; for example 1234.567 is shown as 1234.57, with
            // locale grouping.
            nf.setMaximumFractionDigits(2);

            //Update
            update(v);

            return v;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            boolean isLargeTablet = AndroidUtils.isLargeTablet(getActivity());
            int currentOrientation = getResources().getConfiguration().orientation;

            //Recreate the view in case of large tabled and orientation changed
            if (isLargeTablet && currentOrientation != mScreenOrientation) {
                // The stored orientation is updated first, so later events with the same
                // orientation do not rebuild the view again.
                mScreenOrientation = currentOrientation;
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                recreateViewForOrientation(inflater, (ViewGroup) getView());
            }
        }

        /**
         * Create view if  screen orientation has been changed
         *
         * @param inflater  Inflater
         * @param container Container
         */
        private void recreateViewForOrientation(LayoutInflater inflater, ViewGroup container) {
            // inflate with a root attaches the new layout to the container and returns the
            // container, so findViewById below searches it. The existing adapter is reused, but
            // the RecyclerView is new, so it needs its own layout manager and divider.
            container.removeAllViewsInLayout();

            View v = inflater.inflate(R.layout.fragment_chartgains, container);

            RecyclerView rv = v.findViewById(R.id.list_portfolio_gains);
            rv.setAdapter(mAdapter);

            //Base layout
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(linearLayoutManager);

            //Lines separator
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv.getContext(), linearLayoutManager.getOrientation());
            rv.addItemDecoration(dividerItemDecoration);

            update(v);
        }


        @Override
        public void resetZoom() {
            // Only the month chart's zoom is reset; mCharts is the static engine of the enclosing
            // activity.
            if (mCharts != null) {
                mCharts.resetZoomChartMonth();
            }
        }

        /**
         * Update the view
         */
        @Override
        public void update() {
            View v = getView();
            // getView is null before onCreateView or after the view is destroyed; the call then
            // does nothing.
            if (v == null) return;

            //Update the listview
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            //Updates the view
            update(v);
        }

        /**
         * Update the view
         *
         * @param v View
         */
        private void update(View v) {
            if (v == null) return;

            TextView txt;

            //Update title
            txt = (TextView) v.findViewById(R.id.chartgains_title);
            if (txt != null && mStock != null) {
                txt.setText(mStock.ticker);
            }

            //Sum all the quotes to get the total gain/loss
            double totalGain = 0;

            // Null values are skipped; for example monthly values of 100, -40 and null give a
            // total of 60.
            if (mStock != null && mStock.historicalQuotes != null) {
                for (Quote q : mStock.historicalQuotes) {

                    if (q.value == null) {
                        continue;
                    }

                    totalGain += q.value;
                }
            }

            //Gain / Loss
            txt = (TextView) v.findViewById(R.id.chartgains_value);
            // When the total is exactly zero, the value text is not set and keeps whatever the
            // layout shows.
            if (totalGain != 0) {
                String strValue = nf.format(totalGain);
                if (mPortfolioCurrency != null) {
                    strValue += (" " + mPortfolioCurrency);
                }

                txt.setText(strValue);
            }

            //Update chart view if the charts engine exists
            FrameLayout fl = (FrameLayout) v.findViewById(R.id.chartGainsValue);
            if (mCharts != null) {
                // The engine draws the month data set in the activity's onCreate into this frame.
                mCharts.setChartMonth(fl, false);
            }
        }
    }

    //Custom yearly chart
    static public class FragmentChartYear extends Fragment implements IFragmentUpdate {

        //Stock
        private Stock mStock;

        //Adapter for quote listview
        private PortfolioGainListAdapter mAdapter;

        /**
         * Null when the portfolio has no currency symbol; yearly totals then show without a
         * symbol.
         */
        private String mPortfolioCurrency = null;

        //Float format
        private NumberFormat nf;

        //Screen orientation used to detect screen rotations
        private int mScreenOrientation = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            final View v = inflater.inflate(R.layout.fragment_chartgains, container, false);

            //Current screen orientation
            mScreenOrientation = getResources().getConfiguration().orientation;

            //Get stock information
            Bundle bundle = getArguments();
            // mStock holds the yearly placeholder stock, and the null checks below cover a missing
            // stock.
            mStock = (Stock) bundle.getSerializable("bundleobj");
            mPortfolioCurrency = bundle.getString("currency", null);

            //Init listview
            RecyclerView rvLV = v.findViewById(R.id.list_portfolio_gains);

            //ListView rowlayout
            ArrayList<Quote> histQuote = (mStock == null || mStock.historicalQuotes == null) ? new ArrayList<Quote>() : (ArrayList<Quote>) mStock.historicalQuotes.quoteList;

            //List Adapter
            mAdapter = new PortfolioGainListAdapter(v.getContext(), R.layout.portfoliogainlistrow, new SimpleDateFormat("yyyy"), mPortfolioCurrency, histQuote);
            // The "yyyy" format labels each row by year only, while the month fragment uses "yyyy
            // MMM".
            rvLV.setAdapter(mAdapter);

            //Base layout
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rvLV.setLayoutManager(linearLayoutManager);

            //Lines separator
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvLV.getContext(), linearLayoutManager.getOrientation());
            rvLV.addItemDecoration(dividerItemDecoration);

            //Number formatter
            nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);

            //Update
            update(v);

            return v;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            boolean isLargeTablet = AndroidUtils.isLargeTablet(getActivity());
            int currentOrientation = getResources().getConfiguration().orientation;

            //Recreate the view in case of large tabled and orientation changed
            if (isLargeTablet && currentOrientation != mScreenOrientation) {
                // The stored orientation is updated before rebuilding, so repeated events with the
                // same orientation are ignored.
                mScreenOrientation = currentOrientation;
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                recreateViewForOrientation(inflater, (ViewGroup) getView());
            }
        }

        /**
         * Create view if  screen orientation has been changed
         *
         * @param inflater  Inflater
         * @param container Container
         */
        private void recreateViewForOrientation(LayoutInflater inflater, ViewGroup container) {
            // The old children are removed, a fresh layout is inflated into the container, and the
            // existing adapter is reattached so the yearly rows stay the same.
            container.removeAllViewsInLayout();

            View v = inflater.inflate(R.layout.fragment_chartgains, container);

            RecyclerView rv = v.findViewById(R.id.list_portfolio_gains);
            rv.setAdapter(mAdapter);

            //Base layout
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(linearLayoutManager);

            //Lines separator
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv.getContext(), linearLayoutManager.getOrientation());
            rv.addItemDecoration(dividerItemDecoration);

            update(v);
        }


        @Override
        public void resetZoom() {
            if (mCharts != null) {
                // Resets only the year chart on the shared static engine, which may be null.
                mCharts.resetZoomChartYear();
            }
        }

        /**
         * Update the view
         */
        @Override
        public void update() {
            View v = getView();
            // This is a no-op while the fragment has no view.
            if (v == null) return;

            //Update the listview
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            //Updates the view
            update(v);
        }

        /**
         * Update the view
         *
         * @param v View
         */
        private void update(View v) {
            if (v == null) return;

            TextView txt;

            //Update title
            txt = (TextView) v.findViewById(R.id.chartgains_title);
            if (txt != null && mStock != null) {
                txt.setText(mStock.ticker);
            }

            //Sum all the quotes to get the total gain/loss
            double totalGain = 0;

            if (mStock != null && mStock.historicalQuotes != null) {
                for (Quote q : mStock.historicalQuotes) {

                    if (q.value == null) {
                        continue;
                    }

                    // The total is the sum of all non-null yearly values; for example 250 and -75
                    // give 175.
                    totalGain += q.value;
                }
            }

            //Gain / Loss
            txt = (TextView) v.findViewById(R.id.chartgains_value);
            if (totalGain != 0) {
                String strValue = nf.format(totalGain);
                if (mPortfolioCurrency != null) {
                    strValue += (" " + mPortfolioCurrency);
                }

                txt.setText(strValue);
            }

            //Update chart view if the charts engine exists
            FrameLayout fl = (FrameLayout) v.findViewById(R.id.chartGainsValue);
            if (mCharts != null) {
                // The engine draws the year data set in the activity's onCreate into this frame.
                mCharts.setChartYear(fl, false);
            }
        }
    }

    /**
     * The activity uses this contract to refresh or reset zoom on whichever tab fragment is
     * current, without knowing whether it is the month or the year fragment.
     */
    public interface IFragmentUpdate {

        void update();

        void resetZoom();
    }

}
