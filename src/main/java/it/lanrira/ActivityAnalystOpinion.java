/*
 * Shows analyst recommendations for one Stock passed in the launching intent under "bundleobj".
 * onCreate starts a background update task for that stock, builds the legend text and a chart
 * helper in static fields, hides the tabs and places one FragmentAnalystOpinion in chart_content.
 * onQuotesUpdated gives the chart helper the current or previous month's trend and pushes the
 * stock to the fragment through IFragmentUpdate. The static nested fragment reads the shared
 * legend and helper, which are assigned before the fragment is added.
 */
package it.lanrira;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.QuotesUpdateListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.charts.ChartsAnalystOpinions;
import it.lanrira.tasks.TaskAnalystOpinionUpdate;

import java.util.ArrayList;

public class ActivityAnalystOpinion extends BaseActivitySkinnable implements QuotesUpdateListener {

    /**
     * Static so the static nested fragment can read it. It holds "(1:" plus the strong-buy string,
     * " - 5:" plus the sell string, and ")", labelling the ends of the mean recommendation scale.
     */
    private static String mReccomendationLegend;
    /**
     * Static fields outlive the activity, so an instance that returns early from onCreate leaves
     * the previous helper in place.
     */
    private static ChartsAnalystOpinions mCharts;
    private Stock mStock;
    private TabLayout tabs;
    /**
     * Typed as the update interface so onQuotesUpdated can push new data without knowing the
     * fragment class.
     */
    private IFragmentUpdate mCurrentFragment;


    /**
     * Reports a screen view. A missing application or tracker skips it, and an exception from
     * tracking is only logged.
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
            t.setScreenName("ActivityAnalystOpinion");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch( Exception ex ) {
            Log.e("ActivityAnalystOpinion", ex.toString());
        }
    }



    /**
     * Passes mStock in the arguments under the same "bundleobj" key that onCreateView reads, then
     * replaces whatever is in chart_content. A null fragment is ignored.
     */
    private void selectFragment(final Fragment newFragment) {

        if( newFragment != null ) {
            Bundle args = new Bundle();
            args.putSerializable("bundleobj", mStock);
            newFragment.setArguments(args);
            FragmentTransaction transaction = this.getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.chart_content, newFragment);
            transaction.commit();
        }
    }

	/**
	 * Back goes through the same closeActivity path as the Up button.
	 */
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graphs);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setThemeColorFromPreferences();

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        // Check whether extras were passed
        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            Object o = extras.getSerializable("bundleobj");
            // The instanceof test also rejects null, so an extra of the wrong type leaves mStock
            // null instead of throwing.
            if( o != null && o instanceof Stock ) {
                mStock = (Stock) o;
            }
        }

        // Without a stock, nothing else is set up: no update task, legend, fragment or analytics.
        if( mStock == null )
            return;

        // The task is started before mCharts is assigned below, and onQuotesUpdated tolerates a
        // null mCharts.
        updateAnalystOpinion(mStock);

        Resources resources = getResources();

        mReccomendationLegend = "(1:" +resources.getString(R.string.string_rec_strongBuy) + " - 5:" + resources.getString(R.string.string_rec_sell) + ")";

        mCharts = new ChartsAnalystOpinions(resources);

        resources.getString(R.string.string_rec_analystOpinion);

        tabs = findViewById(R.id.tabs);
        if (tabs != null)
            tabs.setVisibility(View.GONE);

        setThemeColorFromPreferences();

        mCurrentFragment = new FragmentAnalystOpinion();
        // The cast is needed because the field is typed as the update interface.
        selectFragment((Fragment) mCurrentFragment);

        _initAnalytics();
    }

    /**
     * Up is consumed here and returns true; every other item goes to the superclass.
     */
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
     * Refreshes two places from the same mStock object: the chart data first, then the fragment's
     * text views.
     */
    @Override
    public void onQuotesUpdated(final boolean updateCharts) {
        if( mStock == null )
            return;

        if (mCharts != null && mStock.analystOpinions != null) {

			// Falls back to last month when the current month is absent or empty. lastMonth may
			// itself be null and is passed on as it is.
			AnalystOpinions.RecommendationTrend trend = mStock.analystOpinions.currentMonth;
			if( trend == null || trend.isEmpty() )
				trend = mStock.analystOpinions.lastMonth;

            mCharts.setData(mStock.ticker, trend);
        }
        if (mCurrentFragment != null) {
            mCurrentFragment.update(mStock);
        }
    }

    /**
     * The single stock is wrapped in a list for the task. THREAD_POOL_EXECUTOR lets the task run
     * alongside other AsyncTasks rather than queue on the default serial executor.
     */
    public void updateAnalystOpinion(Stock stock){
        TaskAnalystOpinionUpdate updateTask = new TaskAnalystOpinionUpdate(this, null);
        ArrayList<Stock> arrayToUpdate = new ArrayList<Stock>();
        arrayToUpdate.add(stock);
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{arrayToUpdate});
    }


    @Override
    public void onQuotesUpdateCancelled() {
    }

    /**
    * Fragment with text and graphs
    */
    public static class FragmentAnalystOpinion extends Fragment implements IFragmentUpdate {

        /**
         * Set from the configuration in onCreateView; -1 means not yet known.
         */
        private int mScreenOrientation = -1; // "unknown"
        private Stock mStock;
        /**
         * Created on the thread that constructs the fragment, so posted runnables run on that
         * thread's looper.
         */
        private final Handler handler = new Handler();

        /**
         * Clears the container, inflates the layout directly into it, and fills the new views 100
         * ms later through the handler using the last stored mStock.
         */
        private void recreateViewForOrientation(LayoutInflater inflater, ViewGroup container) {
            container.removeAllViewsInLayout();
            final View rootView = inflater.inflate(R.layout.fragment_analystopinion, container);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    update(rootView, mStock);
                }
            }, 100);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager adds the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_analystopinion, container, false);
            mScreenOrientation = getResources().getConfiguration().orientation;

            // Requires arguments holding "bundleobj", as selectFragment sets them. Without
            // arguments, getArguments() returns null and this line throws.
            mStock = (Stock) this.getArguments().getSerializable("bundleobj");

            update(rootView, mStock);

            return rootView;
        }

        /**
         * Does nothing before the view exists or after it is gone, and in that case mStock is not
         * replaced either.
         */
        @Override
        public void update(Stock stock) {
            View rootView = getView();
            if (rootView == null)
                return;
            mStock = stock;
            update(rootView, stock);
        }

        private void update(View rootView, Stock stock) {
            if( rootView == null || stock == null )
                return;

            TextView widgetName, widgetTickerExch,
                            widgetMeanRecommendation, widgetMeanRecommendationLegend,
                            widgetMeanTarget,
                            widgetStrongBuy,
                            widgetBuy,
                            widgetHold,
                            widgetUnderperform,
                            widgetSell;

            widgetName = (TextView) rootView.findViewById(R.id.analystOpinion_name);
            widgetTickerExch = (TextView) rootView.findViewById(R.id.analystOpinion_ticker_exch);

            widgetMeanRecommendation = (TextView) rootView.findViewById(R.id.analystOpinion_mean_recommendation_value);
            widgetMeanRecommendationLegend = (TextView) rootView.findViewById(R.id.analystOpinion_mean_recommendation_legend);

            widgetMeanTarget = (TextView) rootView.findViewById(R.id.analystOpinion_mean_target_value);

            widgetStrongBuy = (TextView) rootView.findViewById(R.id.analystOpinion_strongBuy);
            widgetBuy = (TextView) rootView.findViewById(R.id.analystOpinion_buy);
                widgetHold = (TextView) rootView.findViewById(R.id.analystOpinion_hold);
            widgetUnderperform = (TextView) rootView.findViewById(R.id.analystOpinion_underperform);
            widgetSell = (TextView) rootView.findViewById(R.id.analystOpinion_sell);

            // Name and ticker are set before the opinions check, so they show even when the stock
            // has no analyst data. That case also skips the chart.
            widgetName.setText(stock.name);
            widgetTickerExch.setText(stock.ticker);

            widgetMeanRecommendationLegend.setText(mReccomendationLegend);


            AnalystOpinions opinions = stock.analystOpinions;
            if( opinions == null )
                return;

            // Each value is written only when present, so a missing value leaves the view's
            // existing text.
            if (opinions.meanRecommendationThisWeek != null) {
                widgetMeanRecommendation.setText(opinions.meanRecommendationThisWeek.toString());
            }
            if (opinions.meanTarget != null) {
                widgetMeanTarget.setText(opinions.meanTarget.toString());
            }

            // Uses the same month fallback as onQuotesUpdated, so the text and the chart show the
            // same trend.
            AnalystOpinions.RecommendationTrend trend = opinions.currentMonth;
            if( trend == null || trend.isEmpty() )
                trend = opinions.lastMonth;
            if( trend != null ) {
                if (trend.strongBuy != null) {
                    widgetStrongBuy.setText(trend.strongBuy.toString());
                }
                if (trend.buy != null) {
                    widgetBuy.setText(trend.buy.toString());
                }
                if (trend.hold != null) {
                    widgetHold.setText(trend.hold.toString());
                }
                if (trend.strongSell != null) {
                    widgetUnderperform.setText(trend.strongSell.toString());
                }
                if (trend.sell != null) {
                    widgetSell.setText(trend.sell.toString());
                }
            }


            FrameLayout frameLayoutChart = (FrameLayout) rootView.findViewById(R.id.chart);

            // Hands the chart frame to the shared helper, which got its data separately from the
            // activity.
            if( mCharts != null && frameLayoutChart != null ) {
                mCharts.setChart(frameLayoutChart);
            }
        }
    }

    /**
     * Lets the activity push a new Stock into the current fragment.
     */
    public interface IFragmentUpdate {
        void update(Stock stock);
    }
}
