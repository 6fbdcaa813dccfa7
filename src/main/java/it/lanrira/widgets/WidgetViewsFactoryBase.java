/*
 * Builds the row views for the quote list widgets. Each subclass points mStocks at its provider's
 * static list in onCreate and onDataSetChanged, and this class turns each Stock into a RemoteViews
 * row. The constructor reads the instance id, whether the widget is on the lock screen, and the
 * colour and theme preferences, once. getViewAt chooses a row layout, formats value, change and
 * percentage with "-" as the fallback, colours the change fields, and attaches a fill-in intent
 * carrying the full ticker. That intent is merged into the click template the provider sets on the
 * list.
 */
package it.lanrira.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import it.lanrira.R;
import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;

public abstract class WidgetViewsFactoryBase implements RemoteViewsService.RemoteViewsFactory {
    protected Context ctxt = null;
    private int appWidgetId;
    /**
     * Subclasses replace this with their provider's static list, so rows reflect changes the
     * provider makes to that list object.
     */
    protected ArrayList<Stock> mStocks = new ArrayList<Stock>();

    // Text color if the price is unchanged or not available
    private int mQuoteUnchangedForeColor = 0xffffffff;
    private int mColorGreen = 0xff00ff00;
    private int mColorRed = 0xffff0000;
    private boolean mIsDarkTheme;
    private boolean mIsInLockScreen;

    /**
     * Because preferences are read only here, new colours or a new theme reach the rows only when
     * a new factory is built.
     */
    public WidgetViewsFactoryBase(Context ctxt, Intent intent) {
        this.ctxt = ctxt;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Lock screen
        mIsInLockScreen = AndroidUtils.isWidgetInLockScreen(AppWidgetManager.getInstance(ctxt), appWidgetId);
        readPreferences();

    }

    // Read preferences
    private void readPreferences() {
        // Get stock color for gain
        mColorGreen = PreferenceUtils.getStockColorGreen(ctxt);
        // Get stock color for loss
        mColorRed = PreferenceUtils.getStockColorRed(ctxt);
        // Row theme follows the widget theme, as the providers choose their layouts
        mIsDarkTheme = PreferenceUtils.isDarkThemeWidget(ctxt);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        if (mStocks == null)
            return 0;

        return (mStocks.size());
    }

    public Stock getItem(int position) {
        if (mStocks == null)
            return null;

        Stock stock = null;

        // Positions at or past the end return null instead of throwing.
        if (position < mStocks.size()) {
            stock = mStocks.get(position);
        }

        return stock;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        int nLayoutId = R.layout.widgetlistrow_light;
        // The large-font setting is read on every row. The lock-screen layout ignores both theme
        // and font size.
        boolean largeFontTheme = PreferenceUtils.isLargeFontThemeWidget(ctxt);

        if(mIsInLockScreen) {
            nLayoutId = R.layout.widgetlistrow_lockscreen;
        } else {
            if(mIsDarkTheme)
                nLayoutId = largeFontTheme ? R.layout.widgetlistrow_dark_large : R.layout.widgetlistrow_dark;
            else
                nLayoutId = largeFontTheme ? R.layout.widgetlistrow_light_large : R.layout.widgetlistrow_light;
        }

        // Create our remote view payload
        final RemoteViews views = new RemoteViews(ctxt.getPackageName(),
                nLayoutId);

        Stock stock = getItem(position);
        // For a missing stock the row keeps its layout's default texts and gets no click action.
        if (stock != null) {
            views.setTextViewText(R.id.widgetListRow_name, stock.name);
            views.setTextViewText(R.id.widgetListRow_tickerName, stock.ticker);
            views.setTextViewText(R.id.widgetListRow_tickerExch, stock.exch);

            String strLastValue = "-";
            String strLastValueDiff = "-";
            String strLastValuePercDiff = "-";

            // For example, a change of "0.25" becomes "+0.25". A percentage of "1.2" or "1.2%"
            // becomes " (1.2%)". A literal "null" string is treated as missing.
            if(stock.dailyQuote != null){
                if(stock.dailyQuote.value != null){
                    strLastValue = "" + stock.dailyQuote.value;
                }
                if(stock.dailyQuote.valueChange != null && !stock.dailyQuote.valueChange.isEmpty()){
                    strLastValueDiff = stock.dailyQuote.valueChange;
                    // Check if string starts with +
                    if(!strLastValueDiff.startsWith("+") && !strLastValueDiff.startsWith("-")){
                        strLastValueDiff = "+" + strLastValueDiff;
                    }
                }
                if(stock.dailyQuote.percentageChange != null && !stock.dailyQuote.percentageChange.isEmpty() &&
                        !stock.dailyQuote.percentageChange.equalsIgnoreCase("null")){
                    strLastValuePercDiff = stock.dailyQuote.percentageChange;
                    if(strLastValuePercDiff.endsWith("%"))
                        strLastValuePercDiff = " (" + strLastValuePercDiff + ")";
                    else
                        strLastValuePercDiff = " (" + strLastValuePercDiff + "%)";
                }
            }

            views.setTextViewText(R.id.widgetListRow_tickerValue, strLastValue);
            views.setTextViewText(R.id.widgetListRow_tickerValueChange, strLastValueDiff);
            views.setTextViewText(R.id.widgetListRow_tickerValuePercentageChange, strLastValuePercDiff);

            //--------------------------------------------
            // Show value diff in green if it's positive
            //--------------------------------------------
            if(strLastValueDiff.equals("-") || strLastValuePercDiff.equals("-")){
                views.setInt(R.id.widgetListRow_tickerValueChange, "setTextColor", mQuoteUnchangedForeColor);
                views.setInt(R.id.widgetListRow_tickerValuePercentageChange, "setTextColor", mQuoteUnchangedForeColor);
            }
            else if(strLastValueDiff.startsWith("+") || strLastValuePercDiff.contains("+")) {
                // Green
                views.setInt(R.id.widgetListRow_tickerValueChange, "setTextColor", mColorGreen);
                views.setInt(R.id.widgetListRow_tickerValuePercentageChange, "setTextColor", mColorGreen);
            }
            else if(strLastValueDiff.startsWith("-") || strLastValuePercDiff.contains("-")){
                // Red
                views.setInt(R.id.widgetListRow_tickerValueChange, "setTextColor", mColorRed);
                views.setInt(R.id.widgetListRow_tickerValuePercentageChange, "setTextColor", mColorRed);
            }

            //----------------------------------------------------------------------
            // Next, we set a fill-intent which will be used to fill-in the pending intent template
            // which is set on the collection view in the widget provider.
            //----------------------------------------------------------------------
            final Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("STOCK_FULLNAME", stock.getFullTicker());
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            views.setOnClickFillInIntent(R.id.widgetListRow_Layout, fillInIntent);

        }

        return (views);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework use its default loading view.
        return (null);
    }

    @Override
    public int getViewTypeCount() {
        return (2);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list reorders, which is why
        // hasStableIds returns false.
        return (position);
    }

    @Override
    public boolean hasStableIds() {
        return (false);
    }

    /**
     * Each subclass returns a fixed number, from 1 for markets to 6 for BTPs. Nothing in this
     * class reads it.
     */
    public abstract int getSelectedTab();
}
