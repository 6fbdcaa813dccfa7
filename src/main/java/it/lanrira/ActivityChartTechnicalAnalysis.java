/*
 * Shows one stock's price charts on four period tabs (day, five days, month, year) and lets the
 * user overlay technical indicators chosen from a toolbar spinner. onCreate reads the Stock from
 * the intent, builds one chart manager for intraday data and one for historical data, starts
 * background quote downloads that are handed this activity, and puts in a fragment for the first
 * tab. The nested fragments reach the two managers through static fields and send zoom, crosshair,
 * line and indicator commands to the chart for their own period. Quote data arrives through
 * onQuotesUpdated, which passes it to each manager once and redraws the fragment on screen if it
 * shows that data. Indicator periods come from a numeric dialog and are kept in default shared
 * preferences under the indicator's name.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.QuotesUpdateListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.charts.ChartsTechnicalAnalysis;
import it.lanrira.charts.ChartsTechnicalAnalysisIntraDay;
import it.lanrira.tasks.TaskDailyQuotesUpdates;
import it.lanrira.tasks.TaskHistoricalQuotesUpdate;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements QuotesUpdateListener so the update tasks, which receive this activity, can report
 * back through onQuotesUpdated and onQuotesUpdateCancelled.
 */
public class ActivityChartTechnicalAnalysis extends BaseActivitySkinnable implements QuotesUpdateListener {

    /**
     * Static so the static nested fragments can reach it without holding the activity; each
     * onCreate with a stock replaces it. Tabs 0 and 1 draw from this manager.
     */
    private static ChartsTechnicalAnalysisIntraDay mChartsIntraDay;
    /**
     * Historical-quotes manager, replaced on each onCreate with a stock; tabs 2 and 3 (month and
     * year) draw from it, and it is the only manager told about configuration changes.
     */
    private static ChartsTechnicalAnalysis mCharts;
    /**
     * Used for the delayed posts that follow a configuration change and that release the spinner
     * lock after a tab switch.
     */
    private final android.os.Handler handler = new android.os.Handler();
    private TabLayout tabs;
    protected Stock mStock;
    /**
     * Spinner position last chosen on each tab, where 0 is the "-----" entry; tab 0 maps to
     * Intraday1 and tab 1 to Intraday5. Written by selectIndicator and read back when a tab is
     * selected again.
     */
    private int mIndicatorChartIntraday5 = 0,
            mIndicatorChartIntraday1 = 0,
            mIndicatorChartMonth = 0,
            mIndicatorChartYear = 0;
    /**
     * Set by selectFragment before the transaction commits, so the fragment may not be attached
     * yet; the zoom, line, crosshair and clear actions check isAdded for that reason.
     */
    private IFragmentUpdate mCurrentFragment;
    private AppCompatSpinner mNavigationSpinner = null;
    /**
     * True while code sets the spinner position itself; selectIndicator returns at once while it
     * is set, so restoring a tab's saved position opens no period dialog.
     */
    private boolean mLockSpinnerEvents;
    /**
     * Read from the intent extra "skipVolumes" and passed to each fragment, which asks its chart
     * to include volumes only when this is false.
     */
    private boolean mSkipVolumes = false;

    /**
     * Sends one screen-view hit when the application exposes a tracker; any exception is logged
     * and swallowed so analytics can't stop onCreate.
     */
    private void _initAnalytics() {
        try {
            MyStocksApplication application = (MyStocksApplication) getApplication();
            if (application == null)
                return;
            Tracker mTracker = application.getTracker();
            if (mTracker != null) {
                mTracker.setScreenName("ActivityChartTechnicalAnalysis");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
            Log.e("ActChartTechAnalysis", e.toString());
        }
    }

    /**
     * The cast to Fragment holds because each of the four implementations of IFragmentUpdate here
     * extends Fragment.
     */
    private void clearIndicators() {
        if (mCurrentFragment != null && ((Fragment) mCurrentFragment).isAdded())
            mCurrentFragment.clearIndicators();
    }

    private void drawLineOnChart() {
        if (mCurrentFragment != null && ((Fragment) mCurrentFragment).isAdded())
            mCurrentFragment.drawLineOnChart();
    }

    /**
     * The preference key is the indicator name itself, such as "RSI"; with no stored value or on
     * any error the result is 14, so a first RSI dialog shows 14.
     */
    private int getDefPeriod(String indicator) {
        int dp = 14;
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            dp = settings.getInt(indicator, 14);
        } catch (Exception e) {
        }
        return dp;
    }

    @Override
    public void onBackPressed() {
        closeActivityWithTransition();
    }

    /**
     * Waits 100 ms before telling the historical manager, letting the new configuration's layout
     * settle first; nothing is posted when no manager exists yet.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCharts != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    mCharts.configurationChanged();
                }
            }, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition is held back until a chart view exists; FragmentChartIntraDay1, the
        // first tab's fragment, starts it from onViewCreated.
        ActivityCompat.postponeEnterTransition(this);

        PreferenceUtils.setChartThemeFromPreferences(this);

        setContentView(R.layout.activity_graphs);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // import theme color
        super.setThemeColorFromPreferences();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // show the Up button and hide the title
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // get activity parameters
        final Bundle oIntentBundle = getIntent().getExtras();
        // A missing bundle or a "bundleobj" value that isn't a Stock leaves mStock null, which
        // ends onCreate below.
        if (oIntentBundle != null) {
            // get the stock object
            Serializable oSerBundleData = oIntentBundle.getSerializable("bundleobj");
            if (oSerBundleData instanceof Stock)
                this.mStock = (Stock) oSerBundleData;

            mSkipVolumes = oIntentBundle.getBoolean("skipVolumes", false);
        }

        // With no stock the method stops here: no chart managers, tabs, fragments or spinner are
        // created.
        if (this.mStock == null)
            return;

        // initialize the charts manager
        final Resources resources = getResources();
        // The same two resource strings label the value and volume series in both managers.
        mCharts = new ChartsTechnicalAnalysis(resources,
                resources.getString(R.string.string_value),
                resources.getString(R.string.string_volume));
        mChartsIntraDay = new ChartsTechnicalAnalysisIntraDay(resources,
                resources.getString(R.string.string_value),
                resources.getString(R.string.string_volume));
        // update intra-day quotes
        if (mStock.intraDayQuotes == null ||
                mStock.intraDayQuotes.size() == 0) {
            updateIntradayQuotes(mStock);
        }
        // update historical quotes
        updateHistoricalQuotes(mStock);

        // create the period tabs
        TabLayout.Tab tab;
        // Tab order 0 to 3 must match the cases in selectFragment, in the tab switch below and in
        // selectIndicator's record step.
        String[] tabsText = new String[]{
                resources.getString(R.string.string_day),
                resources.getString(R.string.string_fivedays),
                resources.getString(R.string.string_month),
                resources.getString(R.string.string_year)};
        tabs = findViewById(R.id.tabs);

        tabs = findViewById(R.id.tabs);
        // Four tabs, one per entry of tabsText.
        for (int i = 0; i < 4; i++) {
            tab = tabs.newTab();
            tab.setText(tabsText[i]);
            tabs.addTab(tab);
        }

        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int nSelectedTab = tab.getPosition();
                    selectFragment(nSelectedTab);
                    // During onCreate the spinner doesn't exist yet, so the first selection only
                    // swaps the fragment.
                    if (mNavigationSpinner == null)
                        return;
                    // Each case sets a saved position only when it is not negative; the empty
                    // catches keep a bad position from breaking the tab switch.
                    mLockSpinnerEvents = true;
                    switch (nSelectedTab) {
                        case 0:
                            try {
                                if (mIndicatorChartIntraday1 >= 0)
                                    mNavigationSpinner.setSelection(mIndicatorChartIntraday1);
                            } catch (Exception e) {
                            }
                            break;

                        case 1:
                            try {
                                if (mIndicatorChartIntraday5 >= 0)
                                    mNavigationSpinner.setSelection(mIndicatorChartIntraday5);
                            } catch (Exception e) {
                            }
                            break;

                        case 2:
                            try {
                                if (mIndicatorChartMonth >= 0)
                                    mNavigationSpinner.setSelection(mIndicatorChartMonth);
                            } catch (Exception e) {
                            }
                            break;

                        case 3:
                            try {
                                if (mIndicatorChartYear >= 0)
                                    mNavigationSpinner.setSelection(mIndicatorChartYear);
                            } catch (Exception e) {
                            }

                            break;
                    }
                    // The lock is released 200 ms later rather than at once because the spinner
                    // reports a new selection from a later layout pass, not from inside
                    // setSelection.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mLockSpinnerEvents = false;
                        }
                    }, 200);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Select first tab
        tabs.getTabAt(0).select();

        // select default fragment
        selectFragment(0);

        // List positions are the indicator codes in selectIndicator: 0 clears, 1 MACD through 8
        // ADX. Adding or reordering entries needs the switch there changed too.
        ArrayList<String> items = new ArrayList<String>();
        items.add("-----");
        items.add("MACD");
        items.add("RSI");
        items.add("SMA");
        items.add("ATR");
        items.add("Bollinger");
        items.add("Stochastic");
        items.add("Envelopes");
        items.add("ADX");
        // Built on the action bar's themed context so the drop-down matches the toolbar theme.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
                R.layout.spinner_drop_title, android.R.id.text1, items);
        adapter.setDropDownViewResource(R.layout.spinner_drop_list);
        // Reuses a spinner already in the toolbar layout; otherwise one is created with the same
        // id and placed first in the toolbar so the lookup finds it next time.
        mNavigationSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.toolbar_spinner);
        if (mNavigationSpinner == null) {
            mNavigationSpinner = new AppCompatSpinner(actionBar.getThemedContext());
            mNavigationSpinner.setId(R.id.toolbar_spinner);
            toolbar.addView(mNavigationSpinner, 0);
        }
        mNavigationSpinner.setVisibility(View.VISIBLE);
        mNavigationSpinner.setAdapter(adapter);
        mNavigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long id) {
                // For an ArrayAdapter the item id is the position, so the cast gives the list
                // index 0 to 8.
                selectIndicator((int) id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        _initAnalytics();
    }

    /**
     * Puts the spinner back on "-----" with the lock set, then resets the current chart's zoom;
     * nothing happens when the fragment isn't attached.
     */
    private void resetZoom() {
        if (mCurrentFragment != null && ((Fragment) mCurrentFragment).isAdded()) {
            mLockSpinnerEvents = true;
            if (mNavigationSpinner != null)
                mNavigationSpinner.setSelection(0);
            mLockSpinnerEvents = false;
            mCurrentFragment.resetZoom();
        }
    }

    /**
     * Zero or negative periods are never stored, so getDefPeriod can only return 14 or a positive
     * saved value; commit writes synchronously.
     */
    private void saveDefPeriod(String indicator, int defPeriod) {
        if (defPeriod <= 0)
            return;
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(indicator, defPeriod);
            editor.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_charts_tecnhical_analysis, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                closeActivityWithTransition();
                break;
            case R.id.menu_reset_zoom:
                resetZoom();
                break;
            case R.id.menu_edit:
                drawLineOnChart();
                break;
            case R.id.menu_show_hide_crosshair:
                showHideCrossHair();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onQuotesUpdated(boolean operationCompleted) {
        if (this.mStock != null) {
            if (!mCharts.isDataSet() && this.mStock.historicalQuotes != null) {
                // set Historical quotes data to chart
                if (mCharts != null && this.mStock.historicalQuotes != null) {
                    mCharts.setData(this.mStock.ticker, this.mStock.historicalQuotes);
                }
                // Update the chart only if it is currently visible on screen
                if (mCurrentFragment != null) {
                    if (mCurrentFragment instanceof FragmentChartMonth ||
                            mCurrentFragment instanceof FragmentChartYear) {
                        mCurrentFragment.update();
                    }
                }
            }

            if (!mChartsIntraDay.isDataSet() && this.mStock.intraDayQuotes != null) {
                // set intra-day quotes data to chart
                if (mChartsIntraDay != null && this.mStock.intraDayQuotes != null) {
                    mChartsIntraDay.setData(this.mStock.ticker, this.mStock.intraDayQuotes);
                }
                // Update the chart only if it is currently visible on screen
                if (mCurrentFragment != null) {
                    if (mCurrentFragment instanceof FragmentChartIntraDay1 ||
                            mCurrentFragment instanceof FragmentChartIntraDay5) {
                        mCurrentFragment.update();
                    }
                }
            }
        }
    }

    @Override
    public void onQuotesUpdateCancelled() {

    }

    /**
     * Builds a new fragment on every call; an index outside 0 to 3 leaves the current fragment and
     * mCurrentFragment unchanged.
     */
    private void selectFragment(int index) {
        Fragment fragment = null;
        IFragmentUpdate fragmentUpdate = null;
        // select fragment to show
        switch (index) {
            case 0:
                fragment = new FragmentChartIntraDay1();
                fragmentUpdate = (IFragmentUpdate) fragment;
                break;
            case 1:
                fragment = new FragmentChartIntraDay5();
                fragmentUpdate = (IFragmentUpdate) fragment;
                break;
            case 2:
                fragment = new FragmentChartMonth();
                fragmentUpdate = (IFragmentUpdate) fragment;
                break;
            case 3:
                fragment = new FragmentChartYear();
                fragmentUpdate = (IFragmentUpdate) fragment;
                break;
            default:
                break;
        }
        if (fragment == null)
            return;

        // Assigned before commit, which runs later, so commands can reach a fragment that isn't
        // attached yet.
        mCurrentFragment = fragmentUpdate;

        // Insert the fragment by replacing any existing fragment
        final Bundle args = new Bundle();
        // Each fragment reads "bundleobj" and "skipVolumes" from these arguments in onCreateView.
        args.putSerializable("bundleobj", mStock);
        args.putBoolean("skipVolumes", mSkipVolumes);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        @SuppressLint("CommitTransaction") FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace removes the previous period's fragment from chart_content, so only one chart
        // fragment is shown at a time.
        transaction.replace(R.id.chart_content, fragment);
        transaction.commit();
    }

    /**
     * Runs the action for a spinner position and records that position for the selected tab. While
     * locked it returns false and records nothing. Example: on the month tab, choosing "RSI" (2)
     * opens the RSI dialog and sets mIndicatorChartMonth to 2.
     */
    private boolean selectIndicator(int indicator) {

        if (mLockSpinnerEvents)
            return false;

        boolean indicatorSelected = false;
        if (!mLockSpinnerEvents) {
            switch (indicator) {
                // Each show method opens a dialog and draws only after OK; the position is
                // recorded now, before the user answers.
                case 0:
                    clearIndicators();
                    indicatorSelected = true;
                    break;

                case 1:
                    showMACD();
                    indicatorSelected = true;
                    break;

                case 2:
                    showRSI();
                    indicatorSelected = true;
                    break;

                case 3:
                    showSMA();
                    indicatorSelected = true;
                    break;

                case 4:
                    showATR();
                    indicatorSelected = true;
                    break;

                case 5:
                    showBollinger();
                    indicatorSelected = true;
                    break;

                case 6:
                    showStochastic();
                    indicatorSelected = true;
                    break;

                case 7:
                    showEnvelopes();
                    indicatorSelected = true;
                    break;

                case 8:
                    showADX();
                    indicatorSelected = true;
                    break;

                // An index past 8 draws nothing and returns false, but is still recorded below.
                default:
                    break;
            }
        }
        // With no tabs the position is -1 and no field is written.
        int selTab = tabs != null ? tabs.getSelectedTabPosition() : -1;
        switch (selTab) {
            case 0:
                mIndicatorChartIntraday1 = indicator;
                break;

            case 1:
                mIndicatorChartIntraday5 = indicator;
                break;

            case 2:
                mIndicatorChartMonth = indicator;
                break;

            case 3:
                mIndicatorChartYear = indicator;
                break;
        }

        return indicatorSelected;
    }

    /**
     * Opens a numeric dialog preset to the stored ADX period. It can't be cancelled, so it closes
     * only through OK. On OK, empty, unparsable, zero or negative input falls back to the preset
     * value; for example, entering 0 with 14 preset draws ADX(14). The period is saved and then
     * sent to the current fragment.
     */
    private void showADX() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder adxPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("ADX");
        adxPeriodDialog.setTitle("ADX: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caret at the end of the preset digits so typing extends the number rather than inserting
        // before it.
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        // Black text is set only outside the dark theme; in dark theme the EditText keeps its
        // default color.
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        adxPeriodDialog.setView(input);
        adxPeriodDialog.setCancelable(false);
        adxPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("ADX", period);
                mCurrentFragment.showADX(period);
            }
        });
        adxPeriodDialog.show();
    }

    /**
     * Same dialog flow as showADX, with the period stored under "ATR" and sent to the fragment's
     * showATR.
     */
    private void showATR() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder atrPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("ATR");
        atrPeriodDialog.setTitle("ATR: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        atrPeriodDialog.setView(input);
        atrPeriodDialog.setCancelable(false);
        atrPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                // safeParseInteger yields null for input it can't parse, which takes the same
                // fallback as a non-positive number.
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("ATR", period);
                mCurrentFragment.showATR(period);
            }
        });
        atrPeriodDialog.show();
    }

    /**
     * Same dialog flow as showADX, using the "Bollinger" key and the fragment's showBollinger.
     */
    private void showBollinger() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder bollingerPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("Bollinger");
        bollingerPeriodDialog.setTitle("Bollinger: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        bollingerPeriodDialog.setView(input);
        bollingerPeriodDialog.setCancelable(false);
        bollingerPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                // Non-positive or unparsable input becomes the preset period, so a value of 0 or
                // less never reaches the chart.
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("Bollinger", period);
                mCurrentFragment.showBollinger(period);
            }
        });
        bollingerPeriodDialog.show();
    }

    /**
     * Same dialog flow as showADX, using the "Envelopes" key and the fragment's showEnvelopes.
     */
    private void showEnvelopes() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder emaPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("Envelopes");
        emaPeriodDialog.setTitle("Envelopes: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        emaPeriodDialog.setView(input);
        emaPeriodDialog.setCancelable(false);
        emaPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                // The fallback value is the one shown when the dialog opened, read from
                // preferences at that moment.
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("Envelopes", period);
                mCurrentFragment.showEnvelopes(period);
            }
        });
        emaPeriodDialog.show();
    }

    /**
     * Toggles the crosshair on the current chart only once its fragment is attached.
     */
    private void showHideCrossHair() {
        if (mCurrentFragment != null && ((Fragment) mCurrentFragment).isAdded())
            mCurrentFragment.showHideCrossHair();
    }

    /**
     * Same dialog flow as showADX, using the "MACD" key; a single period is sent to the fragment's
     * showMACD.
     */
    private void showMACD() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder macdPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("MACD");
        macdPeriodDialog.setTitle("MACD: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        macdPeriodDialog.setView(input);
        macdPeriodDialog.setCancelable(false);
        macdPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                // An empty field, as after deleting the preset digits, falls back to the preset
                // period.
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("MACD", period);
                mCurrentFragment.showMACD(period);
            }
        });
        macdPeriodDialog.show();
    }

    /**
     * Same dialog flow as showADX, using the "RSI" key and the fragment's showRSI.
     */
    private void showRSI() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder rsiPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("RSI");
        rsiPeriodDialog.setTitle("RSI: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        rsiPeriodDialog.setView(input);
        rsiPeriodDialog.setCancelable(false);
        rsiPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                // The saved value becomes next time's preset, so the last accepted period is
                // remembered for each indicator separately.
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("RSI", period);
                mCurrentFragment.showRSI(period);
            }
        });
        rsiPeriodDialog.show();
    }

    /**
     * Same dialog flow as showADX, using the "SMA" key and the fragment's showSMA.
     */
    private void showSMA() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder smaPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("SMA");
        smaPeriodDialog.setTitle("SMA: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        smaPeriodDialog.setView(input);
        smaPeriodDialog.setCancelable(false);
        smaPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                // The chosen period is saved before drawing, so it is kept even if the chart has
                // no data yet.
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("SMA", period);
                mCurrentFragment.showSMA(period);
            }
        });
        smaPeriodDialog.show();
    }

    /**
     * Same dialog flow as showADX, using the "Stochastic" key and the fragment's showStochastic.
     */
    private void showStochastic() {
        if (mCurrentFragment == null)
            return;
        MaterialAlertDialogBuilder stochasticPeriodDialog = new MaterialAlertDialogBuilder(this);
        final int defPeriod = getDefPeriod("Stochastic");
        stochasticPeriodDialog.setTitle("Stochastic: " + getResources().getString(R.string.string_period));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + defPeriod);
        input.setSelection(input.length());
        if (!PreferenceUtils.isDarkTheme(this))
            input.setTextColor(Color.BLACK);
        stochasticPeriodDialog.setView(input);
        stochasticPeriodDialog.setCancelable(false);
        stochasticPeriodDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,
                                int arg1) {
                // Fallback and saving work as in the other indicator dialogs.
                Integer period = DataUtils.safeParseInteger(input.getText().toString());
                if (period == null || period <= 0)
                    period = defPeriod;
                saveDefPeriod("Stochastic", period);
                mCurrentFragment.showStochastic(period);
            }
        });
        stochasticPeriodDialog.show();
    }

    /**
     * Maps the stock's one-letter type to a data category: "I" markets, "M" funds, "C" currencies,
     * "E" ETFs, "B" BTPs. A null type, "S" or any other letter stays stocks. Example: type "C"
     * requests currency quotes.
     */
    private void updateIntradayQuotes(Stock stock) {
        // separate stocks from other market data
        final String type = stock.type;
        DailyQuoteUpdateServiceData.dataType typeData = DailyQuoteUpdateServiceData.dataType.stocks;

        if (type != null) {
            if (!type.equals("S")) {
                if (type.equals("I"))
                    typeData = DailyQuoteUpdateServiceData.dataType.markets;
                else if (type.equals("M"))
                    typeData = DailyQuoteUpdateServiceData.dataType.funds;
                else if (type.equals("C"))
                    typeData = DailyQuoteUpdateServiceData.dataType.currencies;
                else if (type.equals("E"))
                    typeData = DailyQuoteUpdateServiceData.dataType.ETFs;
                else if (type.equals("B"))
                    typeData = DailyQuoteUpdateServiceData.dataType.BTPs;
            }
        }

        // call AsyncTask for quotes update
        TaskDailyQuotesUpdates oUpdateQuotesTask = new TaskDailyQuotesUpdates(this, null, typeData, false, true);
        ArrayList<Stock> oStocksList = new ArrayList<>();
        oStocksList.add(stock);
        // The thread-pool executor lets this task run alongside the historical update started
        // right after it instead of waiting behind it.
        oUpdateQuotesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oStocksList);
    }

    /**
     * Public, unlike the intraday update; sends a one-element list holding the stock to the
     * historical task on the thread pool.
     */
    public void updateHistoricalQuotes(Stock stock) {
        // call AsyncTask for quotes update
        TaskHistoricalQuotesUpdate oUpdateQuotesTask = new TaskHistoricalQuotesUpdate(this, null);
        ArrayList<Stock> oStocksList = new ArrayList<>();
        oStocksList.add(stock);
        oUpdateQuotesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oStocksList);
    }

    /**
     * Commands the activity sends to whichever period fragment is on screen; every period argument
     * that comes from the dialogs is greater than zero.
     */
    public interface IFragmentUpdate {
        void clearIndicators();

        void drawLineOnChart();

        void resetZoom();

        void showADX(int period);

        void showATR(int period);

        void showBollinger(int period);

        void showEnvelopes(int period);

        void showHideCrossHair();

        void showMACD(int period);

        void showRSI(int period);

        void showSMA(int period);

        void showStochastic(int period);

        void update();
    }

    /**
     * One-day intraday chart; each command goes to the "IntraDay1" method of the shared intraday
     * manager and does nothing while that manager is null.
     */
    public static class FragmentChartIntraDay1 extends Fragment implements IFragmentUpdate {

        private Stock mStock = null;
        private boolean mSkipVolumes;

        @Override
        public void clearIndicators() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.clearIndicatorsOnChartIntraDay1();
        }

        @Override
        public void drawLineOnChart() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.drawLineOnChartIntraDay1();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated properly.
            View rootView = inflater.inflate(
                    R.layout.fragment_chart_day, container, false);
            Bundle args = getArguments();
            this.mStock = (Stock) args.getSerializable("bundleobj");
            this.mSkipVolumes = args.getBoolean("skipVolumes");
            if (mChartsIntraDay != null) {
                if (!mChartsIntraDay.isDataSet() && mStock != null) {
                    if (mStock.intraDayQuotes != null && mStock.intraDayQuotes.size() > 0)
                        mChartsIntraDay.setData(mStock.ticker, mStock.intraDayQuotes);
                }
            }
            update(rootView);
            return rootView;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            // This is the first tab's fragment, so it starts the enter transition that onCreate
            // postponed; any failure is ignored.
            try {
                ActivityCompat.startPostponedEnterTransition(getActivity());
            } catch (Exception e) {
            }
        }

        @Override
        public void resetZoom() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.resetZoomChartIntraDay1();
        }

        @Override
        public void showADX(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showADXOnChartIntraDay1(period);
        }

        @Override
        public void showATR(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showATROnChartIntraDay1(period);
        }

        @Override
        public void showBollinger(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showBollingerOnChartIntraDay1(period);
        }

        @Override
        public void showEnvelopes(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showEnvelopesOnChartIntraDay1(period);
        }

        @Override
        public void showHideCrossHair() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showHideCrossHairOnChartIntraDay1();
        }

        @Override
        public void showMACD(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showMACDOnChartIntraDay1(period);
        }

        @Override
        public void showRSI(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showRSIOnChartIntraDay1(period);
        }

        @Override
        public void showSMA(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showSMAOnChartIntraDay1(period);
        }

        @Override
        public void showStochastic(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showStochasticOnChartIntraDay1(period);
        }

        @Override
        public void update() {
            View view = getView();
            if (view == null)
                return;
            update(view);
        }

        /**
         * Attaches the day chart to graphDayValues, with volumes unless skipVolumes was set.
         */
        private void update(View view) {
            if (view == null)
                return;
            FrameLayout containerLayout = view.findViewById(R.id.graphDayValues);
            if (mChartsIntraDay != null)
                mChartsIntraDay.setChartIntraDay1(containerLayout, null, !mSkipVolumes);
        }
    }

    /**
     * Five-day intraday chart built on the same layout and manager as the one-day tab, but calling
     * the "IntraDay5" methods; it does not start the enter transition.
     */
    public static class FragmentChartIntraDay5 extends Fragment implements IFragmentUpdate {
        private Stock mStock = null;
        private boolean mSkipVolumes;

        @Override
        public void clearIndicators() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.clearIndicatorsOnChartIntraDay5();
        }

        @Override
        public void drawLineOnChart() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.drawLineOnChartIntraDay5();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated properly.
            View rootView = inflater.inflate(
                    R.layout.fragment_chart_day, container, false);
            Bundle args = getArguments();
            this.mStock = (Stock) args.getSerializable("bundleobj");
            this.mSkipVolumes = args.getBoolean("skipVolumes");
            if (mChartsIntraDay != null) {
                if (!mChartsIntraDay.isDataSet() && mStock != null) {
                    if (mStock.intraDayQuotes != null && mStock.intraDayQuotes.size() > 0)
                        mChartsIntraDay.setData(mStock.ticker, mStock.intraDayQuotes);
                }
            }
            update(rootView);
            return rootView;
        }

        @Override
        public void resetZoom() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.resetZoomChartIntraDay5();
        }

        @Override
        public void showADX(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showADXOnChartIntraDay5(period);
        }

        @Override
        public void showATR(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showATROnChartIntraDay5(period);
        }

        @Override
        public void showBollinger(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showBollingerOnChartIntraDay5(period);
        }

        @Override
        public void showEnvelopes(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showEnvelopesOnChartIntraDay5(period);
        }

        @Override
        public void showHideCrossHair() {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showHideCrossHairOnChartIntraDay5();
        }

        @Override
        public void showMACD(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showMACDOnChartIntraDay5(period);
        }

        @Override
        public void showRSI(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showRSIOnChartIntraDay5(period);
        }

        @Override
        public void showSMA(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showSMAOnChartIntraDay5(period);
        }

        @Override
        public void showStochastic(int period) {
            if (mChartsIntraDay != null)
                mChartsIntraDay.showStochasticOnChartIntraDay5(period);
        }

        @Override
        public void update() {
            View view = getView();
            if (view == null)
                return;
            update(view);
        }

        /**
         * Uses the same graphDayValues container as the one-day tab, with the five-day chart.
         */
        private void update(View view) {
            if (view == null)
                return;
            FrameLayout containerLayout = view.findViewById(R.id.graphDayValues);
            if (mChartsIntraDay != null)
                mChartsIntraDay.setChartIntraDay5(containerLayout, null, !mSkipVolumes);
        }
    }

    /**
     * Month chart on the historical manager. It doesn't read the stock, so its data comes from
     * onQuotesUpdated, which calls update once historical quotes are set.
     */
    public static class FragmentChartMonth extends Fragment implements IFragmentUpdate {

        private boolean mSkipVolumes;

        @Override
        public void clearIndicators() {
            if (mCharts != null)
                mCharts.clearIndicatorsOnChartMonth();
        }

        @Override
        public void drawLineOnChart() {
            if (mCharts != null)
                mCharts.drawLineOnChartMonth();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated properly.
            View rootView = inflater.inflate(
                    R.layout.fragment_chart_month, container, false);
            Bundle args = getArguments();
            this.mSkipVolumes = args.getBoolean("skipVolumes");
            update(rootView);
            return rootView;
        }

        @Override
        public void resetZoom() {
            if (mCharts != null)
                mCharts.resetZoomChartMonth();
        }

        @Override
        public void showADX(int period) {
            if (mCharts != null)
                mCharts.showADXOnChartMonth(period);
        }

        @Override
        public void showATR(int period) {
            if (mCharts != null)
                mCharts.showATROnChartMonth(period);
        }

        @Override
        public void showBollinger(int period) {
            if (mCharts != null)
                mCharts.showBollingerOnChartMonth(period);
        }

        @Override
        public void showEnvelopes(int period) {
            if (mCharts != null)
                mCharts.showEnvelopesOnChartMonth(period);
        }

        @Override
        public void showHideCrossHair() {
            if (mCharts != null)
                mCharts.showHideCrossHairOnChartMonth();
        }

        @Override
        public void showMACD(int period) {
            if (mCharts != null)
                mCharts.showMACDOnChartMonth(period);
        }

        @Override
        public void showRSI(int period) {
            if (mCharts != null)
                mCharts.showRSIOnChartMonth(period);
        }

        @Override
        public void showSMA(int period) {
            if (mCharts != null)
                mCharts.showSMAOnChartMonth(period);
        }

        @Override
        public void showStochastic(int period) {
            if (mCharts != null)
                mCharts.showStochasticOnChartMonth(period);
        }

        @Override
        public void update() {
            View view = getView();
            if (view == null)
                return;
            update(view);
        }

        /**
         * Attaches the month chart to graphMonthValues, with volumes unless skipVolumes was set.
         */
        private void update(View view) {
            if (view == null)
                return;
            FrameLayout containerLayout = view.findViewById(R.id.graphMonthValues);
            if (mCharts != null)
                mCharts.setChartMonth(containerLayout, null, !mSkipVolumes);
        }
    }

    /**
     * Year chart on the historical manager, filled in the same way as the month chart.
     */
    public static class FragmentChartYear extends Fragment implements IFragmentUpdate {

        private boolean mSkipVolumes;

        @Override
        public void clearIndicators() {
            if (mCharts != null)
                mCharts.clearIndicatorsOnChartYear();
        }

        @Override
        public void drawLineOnChart() {
            if (mCharts != null)
                mCharts.drawLineOnChartYear();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated properly.
            View rootView = inflater.inflate(
                    R.layout.fragment_chart_year, container, false);
            Bundle args = getArguments();
            this.mSkipVolumes = args.getBoolean("skipVolumes");
            update(rootView);
            return rootView;
        }

        @Override
        public void resetZoom() {
            if (mCharts != null)
                mCharts.resetZoomChartYear();
        }

        @Override
        public void showADX(int period) {
            if (mCharts != null)
                mCharts.showADXOnChartYear(period);
        }

        @Override
        public void showATR(int period) {
            if (mCharts != null)
                mCharts.showATROnChartYear(period);
        }

        @Override
        public void showBollinger(int period) {
            if (mCharts != null)
                mCharts.showBollingerOnChartYear(period);
        }

        @Override
        public void showEnvelopes(int period) {
            if (mCharts != null)
                mCharts.showEnvelopesOnChartYear(period);
        }

        @Override
        public void showHideCrossHair() {
            if (mCharts != null)
                mCharts.showHideCrossHairOnChartYear();
        }

        @Override
        public void showMACD(int period) {
            if (mCharts != null)
                mCharts.showMACDOnChartYear(period);
        }

        @Override
        public void showRSI(int period) {
            if (mCharts != null)
                mCharts.showRSIOnChartYear(period);
        }

        @Override
        public void showSMA(int period) {
            if (mCharts != null)
                mCharts.showSMAOnChartYear(period);
        }

        @Override
        public void showStochastic(int period) {
            if (mCharts != null)
                mCharts.showStochasticOnChartYear(period);
        }

        @Override
        public void update() {
            View view = getView();
            if (view == null)
                return;
            update(view);
        }

        /**
         * Unlike the other tabs, it also passes the graphScroller frame to the year chart as its
         * second container.
         */
        private void update(View view) {
            if (view == null)
                return;
            FrameLayout containerLayout = view.findViewById(R.id.graphYearValues);
            FrameLayout daySelector = view.findViewById(R.id.graphScroller);
            if (mCharts != null)
                mCharts.setChartYear(containerLayout, daySelector, !mSkipVolumes);
        }
    }

}
