/*
 * Shows composition and gain charts for one portfolio. onCreate reads a stock list, the portfolio
 * index "position" and the title "title" from the intent. It keeps in mStocks only the stocks
 * whose portfolio at that index is visible and has positions. It then builds gain and loss labels
 * carrying the portfolio's main currency symbol and creates a static chart helper. One
 * FragmentPortfolioComposition is placed in chart_content and hands its two frames to that helper;
 * a one-page pager adapter can build the same fragment for position 0.
 */
package it.lanrira;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.charts.ChartsPortfolioComposition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityChartPortfolioComposition extends BaseActivitySkinnable {

    private Fragment mCurrentFragment;
    private TabLayout tabs;
    private ArrayList<Stock> mStocks;

    /**
     * Static so the static nested fragment can reach it; each onCreate replaces it.
     */
    private static ChartsPortfolioComposition mCharts;


    /**
     * Screen-view tracking. A missing application or tracker skips it, and exceptions are only
     * logged.
     */
    private void _initAnalytics() {
        try {
            MyStocksApplication application = (MyStocksApplication) getApplication();
            if( application == null ) {
                return;
            }
            Tracker t = application.getTracker();
            if( t == null ) {
                return;
            }
            t.setScreenName("ActivityChartsPortfolioComposition");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch( Exception ex ) {
            Log.e("ActChartsPortfCompos", ex.toString());
        }
    }




    /**
     * Puts the filtered list into the arguments under "bundleobj" and replaces the content of
     * chart_content. A null fragment is ignored.
     */
    private void selectFragment(final Fragment newFragment) {
        if( newFragment != null ) {
            Bundle args = new Bundle();
            args.putSerializable("bundleobj", mStocks);
            newFragment.setArguments(args);
            FragmentTransaction transaction = this.getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.chart_content, newFragment);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphs);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setThemeColorFromPreferences();

        // Show the Up button in the action bar.
        ActionBar actionbar = getSupportActionBar();
        if( actionbar != null ) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);

        }

        Bundle extras;
        mStocks = new ArrayList<Stock>();


        ArrayList<Stock> aStocks = null;
        PortfolioCurrencyInfo portfolioCurrencyInfo = null;
        int iPortIdx = 0;
        String sPortName = null;

        extras = getIntent().getExtras();
        if( extras != null ) {
            // Unchecked cast: an extra that is not an ArrayList throws ClassCastException here,
            // and a missing one gives null. position defaults to 0 when absent.
            aStocks = (ArrayList<Stock>) extras.getSerializable("bundleobj");

            sPortName = extras.getString("title");
            iPortIdx = extras.getInt("position");
        }

        MyStocksApplication app = (MyStocksApplication) getApplicationContext();
        if( aStocks != null ) {
            for( final Stock stock : aStocks ) {
                if( stock == null ) {
                    continue;
                }
                // A stock qualifies only if its portfolio at iPortIdx exists, is visible and holds
                // at least one position. Null entries are skipped.
                Portfolio port = stock.getPortfolio(iPortIdx);
                if( port != null && port.IsVisible && port.positions != null && port.positions.size() > 0 ) {
                    mStocks.add(stock);

                    // Currency info is fetched once, on the first qualifying stock, so it stays
                    // null when no stock qualifies.
                    if (app != null && portfolioCurrencyInfo == null) {
                        portfolioCurrencyInfo = app.getPortfolioCurrencyInfo(iPortIdx);
                    }
                }
            }
        }



        final Resources resources = getResources();

        String sGain = resources.getString(R.string.string_gain);
        String sLoss = resources.getString(R.string.string_loss);

        // With a symbol such as $, the gain label becomes the gain string, a space and $, and
        // likewise for loss.
        if( portfolioCurrencyInfo != null && portfolioCurrencyInfo.mainCurrencySymbol != null ) {
            sGain += " " + portfolioCurrencyInfo.mainCurrencySymbol;
            sLoss += " " + portfolioCurrencyInfo.mainCurrencySymbol;
        }

        if( actionbar != null )
            actionbar.setTitle(sPortName);

        // The helper gets the unfiltered intent list, which may be null, while the filtered
        // mStocks goes only into the fragment's arguments.
        mCharts = new ChartsPortfolioComposition(this, iPortIdx, sPortName, sGain, sLoss);
        mCharts.setData(aStocks);

        tabs = findViewById(R.id.tabs);
        if( tabs != null ) {
            tabs.setVisibility(View.GONE);
        }

        setThemeColorFromPreferences();

        mCurrentFragment = new FragmentPortfolioComposition();
        selectFragment(mCurrentFragment);

        _initAnalytics();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                closeActivity();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Fragment with graphs
     */
    public static class FragmentPortfolioComposition extends Fragment {
        /**
         * Stays -1 until onCreateView reads the configuration's orientation.
         */
        private int mScreenOrientation = -1; // "unknown"
        private final Handler handler = new Handler();

        /**
         * Clears the container, inflates the layout into it, then attaches the charts 100 ms later
         * through the handler.
         */
        private void recreateViewForOrientation(final LayoutInflater inflater, final ViewGroup container) {
            container.removeAllViewsInLayout();
            final View rootView = inflater.inflate(R.layout.fragment_chart_portfolio_composition, container);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    update(rootView);
                }
            }, 100);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager attaches the returned view.
            final View rootView = inflater.inflate(R.layout.fragment_chart_portfolio_composition, container, false);
            mScreenOrientation = getResources().getConfiguration().orientation;

            update(rootView);

            return rootView;
        }

        /**
         * Both frames must be found and the helper must exist; otherwise nothing is attached.
         */
        private void update(final View rootView) {
            if( rootView == null ) {
                return;
            }

            FrameLayout frameLayoutGraphComposition = (FrameLayout) rootView.findViewById(R.id.graphComposition);
            FrameLayout frameLayoutGraphGain = (FrameLayout) rootView.findViewById(R.id.graphGain);

            if( mCharts != null && frameLayoutGraphComposition != null && frameLayoutGraphGain != null ) {
                mCharts.setChart(frameLayoutGraphComposition, frameLayoutGraphGain);
            }
        }
    }


    /**
     * Pager adapter with a single page. mPageReferenceMap tracks the fragment created for each
     * position until that page is destroyed.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Stock> mStocks;
        private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
        private String[] mTitles;

        public AppSectionsPagerAdapter(final FragmentManager fm, final ArrayList<Stock> stocks, final String[] titles) {
            super(fm);
            mTitles = titles;
            mStocks = stocks;
        }

        /**
         * View overload: calls super first, then drops the reference. The int position is boxed,
         * so remove works by key.
         */
        @Override
        public void destroyItem(final View container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            if( mPageReferenceMap.containsKey(position) ) {
                mPageReferenceMap.remove(position);
            }
        }

        /**
         * Position 0 gets a new composition fragment with the stock list in its arguments,
         * recorded in the map. Other positions return null, though getCount limits requests to 0.
         */
        @Override
        public Fragment getItem(final int i) {

            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new FragmentPortfolioComposition();
                    Bundle args = new Bundle();
                    args.putSerializable("bundleobj", mStocks);
                    fragment.setArguments(args);
                    mPageReferenceMap.put(Integer.valueOf(i), fragment);
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * mTitles needs an entry for each position below getCount, or this throws
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        public CharSequence getPageTitle(final int position) {
            return mTitles[position];
        }

        /**
         * ViewGroup overload: drops the reference before calling super, the reverse order of the
         * View overload.
         */
        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {

            if( mPageReferenceMap.containsKey(position) ) {
                mPageReferenceMap.remove(Integer.valueOf(position));
            }

            super.destroyItem(container, position, object);
        }
    }
}
