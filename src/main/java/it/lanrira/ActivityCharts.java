/*
 * Shows price charts for one Stock passed in the launching intent, as a row of up to four tabs:
 * one day, five days, month and year. onCreate reads the stock and display flags from the extras,
 * builds the historical and intraday chart helpers in static fields, starts background quote
 * fetches and builds the tabs. Each tab selection swaps a fresh fragment into the chart container.
 * The fetch tasks report back through onQuotesUpdated, which loads the quotes into whichever
 * helper has no data yet and asks the visible fragment to redraw if it draws from that helper.
 * Menu actions reach the current fragment through IFragmentUpdate, and the pager adapter maps
 * pager pages to the same four fragments.
 */
package it.lanrira;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.QuotesUpdateListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.charts.ChartsHistorical;
import it.lanrira.charts.ChartsIntraDay;
import it.lanrira.tasks.TaskDailyQuotesUpdates;
import it.lanrira.tasks.TaskHistoricalQuotesUpdate;
import it.lanrira.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityCharts extends BaseActivitySkinnable implements QuotesUpdateListener {

    /**
     * Static, so the static nested fragments can read both helpers directly without a reference to
     * the activity. Each onCreate that has a stock replaces them, so every helper user checks for
     * null.
     */
    private static  ChartsHistorical mCharts;
    private static ChartsIntraDay mChartsIntraDay;
    private TabLayout tabs;
    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * The fragment most recently passed to a transaction by selectFragment. Menu actions and quote
     * callbacks use it only once isAdded is true, because the commit runs later and the fragment
     * may not be attached yet.
     */
    private IFragmentUpdate mCurrentFragment;
    boolean mSkipIntraday=false;
    boolean mSkipVolumes=false;
    /**
     * Read from the intent extras and forwarded to each fragment in its arguments bundle.
     */
    boolean mShowPrevClose=false;

    protected Stock mStock;


    /**
     * Sends a screen view through the application's tracker. Any exception is logged and dropped,
     * so an analytics failure never stops the chart screen from opening.
     */
    private void _initAnalytics(){
        try{
            MyStocksApplication application = (MyStocksApplication) getApplication();
            if (application == null) {
                return;
            }
            Tracker mTracker = application.getTracker();
            if (mTracker!=null){
                mTracker.setScreenName("ActivityCharts");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }catch(Exception e){
            Log.e("ActivityCharts",e.toString());
        }

    }

    /**
     * The cast to Fragment holds because selectFragment only stores objects that are both a
     * Fragment and an IFragmentUpdate.
     */
    private void drawLineOnChart(){
        if (mCurrentFragment != null  && ( (Fragment) mCurrentFragment).isAdded()){
            mCurrentFragment.drawLineOnChart();
        }
    }

    private void resetZoom(){
        if (mCurrentFragment != null  && ((Fragment) mCurrentFragment).isAdded()){
            mCurrentFragment.resetZoom();
        }
    }

    private void showHideCrossHair(){
        if (mCurrentFragment != null  && ((Fragment) mCurrentFragment).isAdded())
            mCurrentFragment.showHideCrossHair();
    }

    @Override
    public void onBackPressed() {
        closeActivityWithTransition();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCharts != null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { mCharts.configurationChanged(); }
            }, 100L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Held until FragmentChartIntraDay1 has a view: its onViewCreated resumes the activity
        // transition. When that fragment will not be shown, it is resumed below instead.
        ActivityCompat.postponeEnterTransition(this);

        PreferenceUtils.setChartThemeFromPreferences(this);
        setContentView(R.layout.activity_graphs);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        super.setThemeColorFromPreferences();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Only a Serializable under "bundleobj" that is a Stock is used. Anything else leaves
        // mStock null, and the screen then shows no tabs or charts.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            Object obj = bundle.getSerializable("bundleobj");
            if (obj instanceof Stock)
                mStock = (Stock) obj;

            mSkipIntraday = bundle.getBoolean("skipIntraday", false);
            mSkipVolumes = bundle.getBoolean("skipVolumes", false);
            mShowPrevClose = bundle.getBoolean("showPrevClose", false);
        }

        // With no stock the method returns before any helpers or tabs are built, so the postponed
        // transition must be resumed here or the screen would never appear.
        if (mStock==null || mSkipIntraday) ActivityCompat.startPostponedEnterTransition(this);
        if (mStock==null) return;

        Resources res = getResources();
        // Fresh helpers start with no data, so isDataSet is false until a quote callback or a
        // fragment's onCreateView loads the stock's quotes into them.
        mCharts =  new ChartsHistorical(res, res.getString(R.string.string_value), res.getString(R.string.string_volume));
        mChartsIntraDay =  new ChartsIntraDay(res, res.getString(R.string.string_value), res.getString(R.string.string_volume));


        // Intraday quotes are fetched only when intraday tabs are shown and the stock arrived
        // without any. Historical quotes are always fetched, and the two tasks may finish in
        // either order.
        if (!mSkipIntraday) {
            if (mStock.intraDayQuotes == null || mStock.intraDayQuotes.size() == 0)
                updateIntradayQuotes(mStock);
        }
        updateHistoricalQuotes(mStock);


        // Tab names are listed in fragment-index order (0 one day, 1 five days, 2 month, 3 year),
        // which is the order selectFragment expects.
        String[] tab_names = new String[] {res.getString(R.string.string_day), res.getString(R.string.string_fivedays),
                res.getString(R.string.string_month), res.getString(R.string.string_year)};

        tabs = findViewById(R.id.tabs );

        // When intraday is skipped, names 0 and 1 are not added. For example, only the month and
        // year tabs appear, at tab positions 0 and 1.
        for (int i=0; i<tab_names.length; i++) {
            if (mSkipIntraday && i<2)
                continue;
            tabs.addTab(tabs.newTab().setText(tab_names[i]));
        }

        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Without intraday tabs the first tab is the month chart (fragment index 2)
                selectFragment(mSkipIntraday? position+2: position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


         super.setThemeColorFromPreferences();
        // TabLayout already selected the first tab it added, before this listener was attached, so
        // select() does not reach onTabSelected. The first fragment is therefore chosen directly,
        // with the same offset of 2 when intraday is skipped.
        TabLayout.Tab tab = tabs.getTabAt(0);
        tab.select();
        selectFragment(mSkipIntraday? 2: 0);

        _initAnalytics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_charts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit: {
                drawLineOnChart();
                return true;
            }
            case R.id.menu_show_hide_crosshair: {
                showHideCrossHair();
                return true;
            }
            case R.id.menu_reset_zoom: {
                resetZoom();
                return true;
            }
            case android.R.id.home: {
                closeActivityWithTransition();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onQuotesUpdateCancelled() {
        Log.i("ActivityCharts", "onQuotesUpdateCancelled" + mStock.historicalQuotes.size());
    }

    @Override
    public void onQuotesUpdated(boolean bInserted) {
        if (mStock==null) return;

        // Stays null when the stock has no daily quote; the intraday helper receives that null as
        // the previous close.
        Double prevCloseValue =null;
        QuoteDaily dailyQuote = mStock.dailyQuote;
        if (dailyQuote != null) { prevCloseValue = dailyQuote.prevCloseValue;    }

        if (!mCharts.isDataSet() && mStock.historicalQuotes!=null){
            QuoteCollection historicalQuotes = mStock.historicalQuotes;
            if (mCharts!=null && historicalQuotes!=null)
                mCharts.setData(mStock.ticker, mStock.historicalQuotes);

            if (mCurrentFragment != null  &&  ((Fragment) mCurrentFragment).isAdded()){
                if ((mCurrentFragment instanceof ActivityCharts.FragmentChartMonth) ||
                        (mCurrentFragment instanceof ActivityCharts.FragmentChartYear) ) {
                    mCurrentFragment.update();
                }
            }
        }
        if (!mChartsIntraDay.isDataSet() && mStock.intraDayQuotes!=null){
            QuoteCollection intraDayQuotes = mStock.intraDayQuotes;
            if ( mChartsIntraDay!=null && intraDayQuotes!=null)
                mChartsIntraDay.setData(mStock.ticker, mStock.intraDayQuotes, prevCloseValue);

            if (mCurrentFragment != null  &&  ((Fragment) mCurrentFragment).isAdded()){
                if ((mCurrentFragment instanceof ActivityCharts.FragmentChartIntraDay1) ||
                        (mCurrentFragment instanceof ActivityCharts.FragmentChartIntraDay5) ) {
                    mCurrentFragment.update();
                }
            }
        }
    }

    /**
     * Positions 0 to 3 follow the tab-name order; any other value builds nothing and keeps the
     * current fragment. A new fragment instance is created on every call, and its arguments carry
     * the stock and flags because the fragment reads them in onCreateView.
     */
    public void selectFragment(int position) {
        Fragment fragment = null;
        IFragmentUpdate iFragmentUpdate = null;
        switch (position) {
            case 0: {
                FragmentChartIntraDay1 f1 = new FragmentChartIntraDay1();
                fragment = f1;
                iFragmentUpdate = f1;
                break;
            }
            case 1: {
                FragmentChartIntraDay5 f5 = new FragmentChartIntraDay5();
                fragment = f5;
                iFragmentUpdate = f5;
                break;
            }
            case 2:{
                FragmentChartMonth f2 = new FragmentChartMonth();
                fragment = f2;
                iFragmentUpdate = f2;
                break;
            }
            case 3:{
                FragmentChartYear f3 = new FragmentChartYear();
                fragment = f3;
                iFragmentUpdate = f3;
                break;
            }
            default:{;}
        }
        if (fragment != null) {
            // Set before the commit, so until the transaction runs, isAdded is false and the menu
            // and quote callbacks skip this fragment.
            mCurrentFragment = iFragmentUpdate;
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleobj", mStock);
            bundle.putBoolean("skipVolumes", mSkipVolumes);
            bundle.putBoolean("showPrevClose", mShowPrevClose);
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // replace removes the previous chart fragment from the container, so only one chart
            // fragment is there at a time.
            ft.replace(R.id.chart_content, fragment);
            ft.commit();
        }
    }

    /**
     * Wraps the stock in a one-element list for the task. The thread pool executor lets this fetch
     * run alongside the intraday fetch instead of queuing behind it on AsyncTask's default serial
     * executor.
     */
    public void updateHistoricalQuotes(Stock stock) {
        TaskHistoricalQuotesUpdate mTaskHistoricalQuotes = new TaskHistoricalQuotesUpdate(this, null);
        ArrayList<Stock> stockArray = new ArrayList<Stock>();
        stockArray.add( stock );
        mTaskHistoricalQuotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stockArray);
    }

    public void updateIntradayQuotes(Stock stock) {
        // A null or unrecognised type code keeps this default of stocks. Each known single-letter
        // code selects the matching data type enum.
        DailyQuoteUpdateServiceData.dataType eDataType = DailyQuoteUpdateServiceData.dataType.stocks;
        String type = stock.type;
        if ( type != null ) {
            if (type.equals("S")) {
                eDataType = DailyQuoteUpdateServiceData.dataType.stocks;
            } else if (type.equals("I")) {
                eDataType = DailyQuoteUpdateServiceData.dataType.markets;
            } else if (type.equals("M")) {
                eDataType = DailyQuoteUpdateServiceData.dataType.funds;
            } else if (type.equals("C")) {
                eDataType = DailyQuoteUpdateServiceData.dataType.currencies;
            } else if (type.equals("E")) {
                eDataType = DailyQuoteUpdateServiceData.dataType.ETFs;
            } else if (type.equals("B")) {
                eDataType = DailyQuoteUpdateServiceData.dataType.BTPs;
            }
        }

        // The task receives this activity, the chosen data type and the two boolean flags, and
        // runs on the thread pool like the historical fetch.
        TaskDailyQuotesUpdates mTaskDailyQuotes = new TaskDailyQuotesUpdates(this, null, eDataType, false, true);
        ArrayList<Stock> stockArray = new ArrayList<Stock>();
        stockArray.add( stock );
        mTaskDailyQuotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stockArray);
    }


    /**
     * Draws the one-day intraday chart from the shared static intraday helper. Its view creation
     * also resumes the activity's postponed enter transition. The empty public constructor lets
     * the framework recreate the fragment.
     */
    public static class FragmentChartIntraDay1 extends Fragment implements IFragmentUpdate {

        private Stock mStock;
        private boolean mSkipVolumes;

        public FragmentChartIntraDay1() {
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
       }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chart_day, container, false);
            Bundle bundle = getArguments();
            mStock =(Stock) bundle.getSerializable("bundleobj");
            mSkipVolumes =  bundle.getBoolean("skipVolumes");

            if (mChartsIntraDay!=null && !mChartsIntraDay.isDataSet() && mStock!=null) {
                QuoteCollection intraDayQuotes = mStock.intraDayQuotes;
                if (intraDayQuotes!=null && intraDayQuotes.size()>0) {
                    Double mprevCloseValue = null;
                    QuoteDaily dailyQuote = mStock.dailyQuote;
                    if (dailyQuote != null)
                        mprevCloseValue = dailyQuote.prevCloseValue;
                    mChartsIntraDay.setData(mStock.ticker, mStock.intraDayQuotes, mprevCloseValue);
                }
            }

            update(rootView);
            return rootView;
        }


        /**
         * A null view means this was called before onCreateView or after the view was destroyed,
         * so nothing is drawn. Volumes are drawn unless the skipVolumes argument was set.
         */
        private  void update(View rootView) {
            if (rootView==null) return;

            FrameLayout graph = (FrameLayout) rootView.findViewById(R.id.graphDayValues);
            if (mChartsIntraDay != null) {
                mChartsIntraDay.setChartIntraDay1(graph, !mSkipVolumes, true, false);
            }
            startPostponedEnterTransition();
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState){
            try{
                ActivityCompat.startPostponedEnterTransition(getActivity());
            } catch (Exception e) {
            }

        }

        @Override
        public void update() {
            update(getView());
        }

         @Override
        public void drawLineOnChart(){
            if  (mChartsIntraDay != null)
                mChartsIntraDay.drawLineOnChartIntraDay1();
        }

        @Override
        public void resetZoom(){
            if  (mChartsIntraDay != null)
                mChartsIntraDay.resetZoomChartIntraDay1();
        }

        @Override
        public void showHideCrossHair(){
            if  (mChartsIntraDay != null)
                mChartsIntraDay.showHideCrossHairOnChartIntraDay1();
        }
   }

    /**
     * Draws the five-day intraday chart from the same shared intraday helper and layout as the
     * one-day fragment, with the same early data loading in onCreateView. Unlike the one-day
     * fragment, it does not touch the postponed transition.
     */
    public static class FragmentChartIntraDay5 extends Fragment implements IFragmentUpdate {

        private Stock mStock;
        private boolean mSkipVolumes;

        public FragmentChartIntraDay5() {
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
         }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chart_day, container, false);
            Bundle bundle = getArguments();
            mStock =(Stock) bundle.getSerializable("bundleobj");
            mSkipVolumes =  bundle.getBoolean("skipVolumes");

            if (mChartsIntraDay!=null && !mChartsIntraDay.isDataSet() && mStock!=null) {
                QuoteCollection intraDayQuotes = mStock.intraDayQuotes;
                if (intraDayQuotes!=null && intraDayQuotes.size()>0) {
                    Double mprevCloseValue = null;
                    QuoteDaily dailyQuote = mStock.dailyQuote;
                    if (dailyQuote != null)
                        mprevCloseValue = dailyQuote.prevCloseValue;
                    mChartsIntraDay.setData(mStock.ticker, mStock.intraDayQuotes, mprevCloseValue);
                }
            }
             update(rootView);
            return rootView;
        }

        /**
         * Passes the graph frame and the volume flag; a null view leaves the chart untouched.
         */
        private void update(View rootView) {
            if (rootView==null) return;

            FrameLayout graph = (FrameLayout) rootView.findViewById(R.id.graphDayValues);
            if (mChartsIntraDay != null) {
                mChartsIntraDay.setChartIntraDay5(graph, !mSkipVolumes);
            }
        }

        @Override
        public void update() {
            update(getView());
        }

        @Override
        public void drawLineOnChart(){
            if  (mChartsIntraDay != null)
                mChartsIntraDay.drawLineOnChartIntraDay5();
        }

        @Override
        public void resetZoom(){
            if  (mChartsIntraDay != null)
                mChartsIntraDay.resetZoomChartIntraDay5();
        }

        @Override
        public void showHideCrossHair(){
            if  (mChartsIntraDay != null)
                mChartsIntraDay.showHideCrossHairOnChartIntraDay5();
        }

    }


    /**
     * Draws the month chart from the shared static historical helper. On view creation it loads
     * the stock's historical quotes into the helper if the helper has none and quotes are already
     * present.
     */
    public static class FragmentChartMonth extends Fragment implements IFragmentUpdate {

        private Stock mStock;
        private boolean mSkipVolumes;

        public FragmentChartMonth() {
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
          }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chart_month, container, false);
            Bundle bundle = getArguments();
            mStock =(Stock) bundle.getSerializable("bundleobj");
            mSkipVolumes =  bundle.getBoolean("skipVolumes");

            if (mCharts!=null && !mCharts.isDataSet() && mStock!=null) {
                QuoteCollection historicalQuotes = mStock.historicalQuotes;
                if (historicalQuotes!=null && historicalQuotes.size()>0) {
                    mCharts.setData(mStock.ticker, mStock.historicalQuotes);
                }
            }

            update(rootView);
            return rootView;
        }

        @Override
        public void update() {
            View rootView = getView();
            if (rootView==null) return;

            update(rootView);
        }

        /**
         * The month chart gets null for its second frame, while the year chart passes a separate
         * scroller frame in that slot.
         */
        private void update(View rootView) {
            if (rootView==null) return;

            FrameLayout graph = (FrameLayout) rootView.findViewById(R.id.graphMonthValues);
            if (mCharts != null) {
                 mCharts.setChartMonth(graph, null, !mSkipVolumes, true, false);
            }
        }

        @Override
        public void drawLineOnChart(){
                if  (mCharts != null)
                     mCharts.drawLineOnChartMonth();
        }

        public void resetZoom(){
            if  (mCharts != null)
                mCharts.resetZoomChartMonth();
        }

        @Override
        public void showHideCrossHair() {
            if (mCharts != null)
                mCharts.showHideCrossHairOnChartMonth();
        }
    }

    /**
     * Draws the year chart from the shared historical helper, into a graph frame and a separate
     * scroller frame taken from its layout.
     */
    public static class FragmentChartYear extends Fragment implements IFragmentUpdate {

        private Stock mStock;
        private boolean mSkipVolumes;

        public FragmentChartYear() {
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chart_year, container, false);
            Bundle bundle = getArguments();
            mStock =(Stock) bundle.getSerializable("bundleobj");
            mSkipVolumes =  bundle.getBoolean("skipVolumes");

            // Same early loading as the month fragment: whichever historical fragment is created
            // first fills the helper, and the other then sees isDataSet already true.
            if (mCharts!=null && !mCharts.isDataSet() && mStock!=null) {
                QuoteCollection historicalQuotes = mStock.historicalQuotes;
                if (historicalQuotes!=null && historicalQuotes.size()>0) {
                    mCharts.setData(mStock.ticker, mStock.historicalQuotes);
                }
            }
            update(rootView);
            return rootView;
        }

        @Override
        public void update() {
            View rootView = getView();
            if (rootView==null) return;
            update(rootView);
        }

         private void update(View rootView) {
            if (rootView == null) return;

            FrameLayout graph = (FrameLayout) rootView.findViewById(R.id.graphYearValues);
            FrameLayout scroller = (FrameLayout) rootView.findViewById(R.id.graphScroller);
            if (mCharts != null) {
                 mCharts.setChartYear(graph, scroller, !mSkipVolumes, true);
            }
        }

        public void drawLineOnChart(){
                if  (mCharts != null)
                     mCharts.drawLineOnChartYear();
        }

        public void resetZoom(){
            if  (mCharts != null)
                mCharts.resetZoomChartYear();
        }

        public void showHideCrossHair(){
            if  (mCharts != null)
                mCharts.showHideCrossHairOnChartYear();
        }
    }

    /**
     * Implemented by all four chart fragments, so the activity and the pager adapter can forward
     * quote refreshes and menu actions without knowing which chart is shown.
     */
    public interface IFragmentUpdate {
        abstract void update();
        abstract void drawLineOnChart();
        abstract void resetZoom();
        abstract void showHideCrossHair();
    }


    /**
     * Maps pager pages to the four chart fragments, offsetting by 2 when intraday pages are
     * skipped. Each fragment it creates is recorded by page index, so later calls can reach live
     * pages, and destroyed pages are dropped from that map.
     */
    public static class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

        private String[] mTitles;
        private Stock mStock;
        private boolean mSkipIntraDay;
        private boolean mSkipVolumes;
        private boolean mShowPrevClose;

        /**
         * Keyed by page index, not fragment index. With intraday skipped, the month fragment sits
         * under key 0.
         */
        private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

        public AppSectionsPagerAdapter(FragmentManager fm, Stock stock, String[] titles, boolean skipIntraDay,
                                       boolean skipVolumes, boolean showPrevClose) {
            super(fm);
            mTitles = titles;
            mStock = stock;
            mSkipIntraDay = skipIntraDay;
            mSkipVolumes = skipVolumes;
            mShowPrevClose = showPrevClose;
        }



        /**
         * A page with no live fragment gives null from the map, which fails the instanceof check,
         * so nothing happens.
         */
        private void drawLineOnChart(int postion){
            Fragment fragment = mPageReferenceMap.get(postion);
            if (fragment!= null && (fragment instanceof  IFragmentUpdate)) {
                  ( (IFragmentUpdate) fragment).drawLineOnChart();
            }
        }

        private void resetZoom(int postion){
            Fragment fragment = mPageReferenceMap.get(postion);
            if  (fragment instanceof  IFragmentUpdate) {
                 ( (IFragmentUpdate) fragment).resetZoom();
            }
        }

        private void showHideCrossHair(int postion){
            Fragment fragment = mPageReferenceMap.get(postion);
            if (fragment!= null && (fragment instanceof  IFragmentUpdate)) {
                ( (IFragmentUpdate) fragment).showHideCrossHair();
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (mPageReferenceMap.containsKey(position)) {
                mPageReferenceMap.remove(position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(mPageReferenceMap.containsKey(position)){
                mPageReferenceMap.remove(position);
            }
            super.destroyItem(container, position, object);
        }


        @Override
        public int getCount() {
            if (!mSkipIntraDay)
                return 4;
            return 2;
        }


        public Fragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            int position = (mSkipIntraDay? i + 2 : i);
            switch (position) {
                case 0: {
                    Fragment f1 = new FragmentChartIntraDay1();
                    fragment = f1;
                    break;
                }
                case 1: {
                    Fragment f5 = new FragmentChartIntraDay5();
                    fragment = f5;
                    break;
                }
                case 2:{
                    Fragment f3 = new FragmentChartMonth();
                    fragment = f3;
                    break;
                }
                case 3:{
                    Fragment f4 = new FragmentChartYear();
                    fragment = f4;
                    break;
                }
            }
            if (fragment == null) return null;

            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleobj",mStock);
            bundle.putBoolean("skipVolumes", mSkipVolumes);
            bundle.putBoolean("showPrevClose", mShowPrevClose);
            fragment.setArguments(bundle);

            mPageReferenceMap.put(i, fragment);
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int i) {
            int position = (mSkipIntraDay? i + 2 : i);
            return mTitles[position];
        }



        /**
         * Scans the pages that hold historical charts: pages 0 and 1 when intraday is skipped,
         * otherwise pages 2 and 3. The type checks ensure only month and year fragments are
         * refreshed.
         */
        public void updateHistoricalQuotes(){
            for (int i= (mSkipIntraDay? 0 : 2); i < getCount(); i++){
                Fragment fragment = mPageReferenceMap.get(i);
                if (fragment!=null && !(fragment instanceof FragmentChartIntraDay1) &&
                        !(fragment instanceof FragmentChartIntraDay5) &&
                        (fragment instanceof  IFragmentUpdate)) {
                    ((IFragmentUpdate) fragment).update();
                }
            }
        }

        /**
         * Scans pages 0 and 1 only. When intraday is skipped those pages hold month and year
         * fragments, which fail the type check, so nothing is refreshed.
         */
        public void updateIntradayQuotes(){
            for (int i=0; i <= 1 ; i++){
                Fragment fragment = mPageReferenceMap.get(i);
                if (fragment!=null &&
                        ((fragment instanceof FragmentChartIntraDay1) ||
                                (fragment instanceof FragmentChartIntraDay5)) &&
                        (fragment instanceof  IFragmentUpdate)) {
                    ((IFragmentUpdate) fragment).update();
                }
            }
        }
    }
}
