/*
 * An app widget that shows five holding lists (stocks, funds, ETFs, futures and BTPs). For each
 * list it shows the purchase total, the current value, and the gain as an amount and a percentage.
 * The lists live in static fields. They are filled from the quote cache through
 * AlarmUpdateQuotesReceiver.loadMyStockList, then replaced or merged when the app sends broadcasts
 * to onReceive. onUpdate and most broadcasts lead to updateWidgets, which builds a RemoteViews per
 * widget instance, fills the figures through updateViews and the per-list updateView methods,
 * wires the click intents and pushes the result with updateAppWidget. A separate setRefreshing
 * path only swaps the header's progress indicator and refresh icon, through partial updates, while
 * quotes are being fetched.
 */
package it.lanrira.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import it.lanrira.ActivityMainStocks;
import it.lanrira.AlarmUpdateQuotesReceiver;
import it.lanrira.Alerts;
import it.lanrira.DailyQuoteUpdateServiceData;
import it.lanrira.MyStocksApplication;
import it.lanrira.Portfolio;
import it.lanrira.PortfolioCurrencyInfo;
import it.lanrira.R;
import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class WidgetPortfolio extends AppWidgetProvider {
    /**
     * These default colours are overwritten by updateViews from the user's preferences before any
     * updateView method reads them, so they only matter if a section is drawn without going
     * through updateViews.
     */
    private int mColorGreen = 0xFF00FF00;
    private int mColorRed = 0xFFFF0000;
    /**
     * The five lists are static so they outlive the provider object, which Android may recreate
     * for each broadcast; every method here reads and writes these shared references rather than
     * per-instance copies.
     */
    private static ArrayList<Stock> mStocks = null;
    private static ArrayList<Stock> mETFs = null;
    private static ArrayList<Stock> mFutures = null;
    private static ArrayList<Stock> mFunds = null;
    private static ArrayList<Stock> mBTPs = null;

    /**
     * Fills each list that is still null, so after this call all five are non-null and later calls
     * cost nothing; lists already set by broadcasts are left alone.
     */
    private void _initLists(Context context) {
        //trying to restore from cache
        if(mStocks == null) {
            // An empty list is installed first so that a failed or missing cache load, returning
            // null, still leaves a usable empty list instead of null.
            mStocks = new ArrayList<Stock>();
            ArrayList<Stock> tmp = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myQuotes", false);
            if(tmp != null)
                mStocks = tmp;
        }

        if(mFunds == null) {
            mFunds = new ArrayList<Stock>();
            ArrayList<Stock> tmp = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myFunds", false);
            if(tmp != null)
                mFunds = tmp;
        }

        if(mETFs == null) {
            mETFs = new ArrayList<Stock>();
            ArrayList<Stock> tmp = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myETFs", false);
            if(tmp != null)
                mETFs = tmp;
        }

        if(mFutures == null) {
            mFutures = new ArrayList<Stock>();
            ArrayList<Stock> tmp = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myFutures", false);
            if(tmp != null)
                mFutures = tmp;
        }

        if(mBTPs == null) {
            mBTPs = new ArrayList<Stock>();
            ArrayList<Stock> tmp = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myBTPs", false);
            if(tmp != null)
                mBTPs = tmp;
        }
    }

    /**
     * Scans portfolio slots 0 to 7 of every non-null holding and returns the lowest slot that is
     * visible and holds a positive quantity. For example, if one stock holds slots 2 and 5 and
     * another holds slot 4, the result is 2, and the updateView methods then sum slots 0 through 2
     * only.
     */
    private int getLastPortfolioIndex(ArrayList<Stock> stocks) {
        // An empty or missing list yields 0; the summing loop then looks at slot 0 alone, which
        // adds nothing because there are no holdings.
        if(stocks == null || stocks.size() == 0)
            return 0;

        // Starts at the highest slot, so a list where no holding qualifies returns 7 and all eight
        // slots are summed.
        int pos = 7;
        for(Stock stock : stocks) {
            if(stock == null)
                continue;

            for(int i = 0; i < 8; i++) {
                Portfolio p = stock.getPortfolio(i);
                if(p != null && p.IsVisible)
                    if(p.quantity > 0)
                        if(i < pos)
                            pos = i;
            }
        }

        return pos;
    }

    /**
     * Counts the placed instances of this widget; onReceive uses a zero count to skip all
     * broadcast work when no widget is on screen.
     */
    private int getWidgetInstanceCount(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, WidgetPortfolio.class);
        int[] widgetIds = mgr.getAppWidgetIds(widget);

        return widgetIds.length;
    }

    /**
     * Reports whether a list has at least one holding with a visible portfolio and a positive
     * quantity in any of the eight slots. It returns false for null or empty lists, and
     * updateWidgets uses the result to tell the quote receiver which lists to refresh.
     */
    private boolean needToUpdateList(ArrayList<Stock> stocks) {
        if(stocks != null) {
            if(stocks.size() == 0)
                return false;

            for(Stock stock : stocks) {
                if(stock == null)
                    continue;

                for(int i = 0; i < 8; i++) {
                    Portfolio p = stock.getPortfolio(i);
                    if(p != null && p.IsVisible)
                        if(p.quantity > 0)
                            return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks up every instance of this widget and hands them to the four-argument overload, which
     * toggles the header progress indicator.
     */
    private void setRefreshing(final Context mContext, boolean isRefreshing) {
        if(mContext == null)
            return;

        // Any exception from the widget manager or the view update is caught and dropped, so a
        // failed spinner toggle never interrupts the broadcast that triggered it.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
            ComponentName componentName = new ComponentName(mContext, WidgetPortfolio.class);

            if (appWidgetManager != null) {
                int[] ids = appWidgetManager.getAppWidgetIds(componentName);
                setRefreshing(mContext, appWidgetManager, ids, isRefreshing);
            }
        }
        catch(Exception ex) {
            ;
        }
    }

    /**
     * Merges a batch of quotes into one of the static lists. With updateAll, the target's contents
     * are replaced by the source elements. Otherwise, each source entry updates the quote of the
     * first target holding whose full ticker matches.
     */
    private void updateStockQuotes(ArrayList<Stock> targetList, ArrayList<Stock> sourceList, boolean updateAll) {
        // An empty source leaves the target untouched even when updateAll is set, so a full-list
        // update that carries no items never wipes the cached list.
        if(sourceList == null || sourceList.size() == 0)
            return;

        if(targetList == null)
            return;

        if(updateAll) {
            // Clearing and refilling keeps the same list object that the static field already
            // points to; the added elements are the very Stock objects from the broadcast.
            targetList.clear();
            for (Stock s : sourceList) {
                targetList.add(s);
            }
        }
        else {
            //updating quote
            for (Stock s : sourceList) {
                // Each source item locks the target list while scanning it, so iteration does not
                // interleave with other code that synchronizes on the same list.
                synchronized(targetList) {
                    for (Stock myStock : targetList) {
                        // Tickers are compared ignoring case, and only the first match is updated
                        // because of the break; source entries with no matching ticker are ignored
                        // rather than added.
                        if (myStock.getFullTicker().compareToIgnoreCase(s.getFullTicker()) == 0) {
                            //updating daily quote
                            myStock.updateActualQuote(s);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Totals the BTP holdings and fills the BTP section, or hides it when nothing was bought. Each
     * holding contributes quantity times purchase Price for every visible slot from 0 to
     * lastValidPortfolio that has a positive quantity and a non-zero price. It also adds quantity
     * times the current quote, converted to the main currency when required.
     */
    private void updateViewBTPs(final Context context, MyStocksApplication mApplication, RemoteViews remoteViews, int lastValidPortfolio) {
        double totalPurchasePrice = 0.00d;
        double totalCurrentValue = 0.00d;
        String currencySymbol = null;
        PortfolioCurrencyInfo currencyInfo = null;

        if(mBTPs != null) {
            for (Stock s : mBTPs) {
                if(s == null)
                    continue;

                // The bound is inclusive, so a lastValidPortfolio of 7 covers all eight slots and
                // a value of 0 covers only the first.
                for(int i = 0; i <= lastValidPortfolio; i++) {
                    Portfolio p = s.getPortfolio(i);
                    if(p != null && p.IsVisible) {
                        // A slot with a zero price is skipped entirely, contributing to neither
                        // total, so it cannot inflate the current value without a matching cost.
                        if(p.quantity > 0 && p.Price != 0) {
                            // The purchase total uses the stored Price as is. Only the quote value
                            // below passes through currency conversion.
                            totalPurchasePrice += p.quantity * p.Price;
                            // A holding without a daily quote still adds to the purchase total but
                            // adds nothing to the current value.
                            if (s.dailyQuote != null) {
                                Double quoteValue = s.dailyQuote.value;
                                if (quoteValue != null) {
                                    // The application's currency settings for slot i take
                                    // precedence. The portfolio's own currency info is used only
                                    // when the application object is unavailable.
                                    currencyInfo = mApplication != null ? mApplication.getPortfolioCurrencyInfo(i) : p.portfolioCurrencyInfo;
                                    if(currencyInfo != null)
                                        if(currencyInfo.currencyConversionRate != null && currencyInfo.conversionIsRequired()) {
                                            quoteValue = currencyInfo.GetValueInMainCurrency(quoteValue);
                                            // The first symbol found wins for the whole section,
                                            // so later holdings in other currencies do not change
                                            // the suffix shown.
                                            if (currencySymbol == null)
                                                currencySymbol = currencyInfo.mainCurrencySymbol;
                                        }
                                        else if (currencySymbol == null)
                                            currencySymbol = currencyInfo.portfolioCurrencySymbol;

                                    totalCurrentValue += (p.quantity * quoteValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        // A zero purchase total, meaning no qualifying slot in any holding, hides the whole BTP
        // row and skips all text updates.
        if(totalPurchasePrice == 0) {
            remoteViews.setViewVisibility(R.id.widgetLayoutBtp, View.GONE);
            return;
        }

        remoteViews.setViewVisibility(R.id.widgetLayoutBtp, View.VISIBLE);

        // Falls back to no suffix when no holding supplied currency info, so the figures are shown
        // as bare numbers.
        if (currencySymbol == null)
            currencySymbol = "";

        // Worked example: 10 units bought at 50 give a purchase total of 500; a quote of 55 gives
        // a current value of 550, so diff is 50 and diffPercentage is 50 / 500 × 100 = 10.
        double diff = totalCurrentValue - totalPurchasePrice;
        Double difference = new Double(diff);
        double diffPercentage = 0.00d;

        // The percentage stays 0 when the purchase total is not positive, for instance when
        // negative prices sum below zero, which avoids dividing by zero or a negative base.
        if(totalPurchasePrice > 0) {
            diffPercentage = ((diff / totalPurchasePrice) * 100);
        }

        // Uses the default locale's grouping and decimal separator, rounded to at most two
        // fraction digits, so 1234.567 may show as "1,234.57" or "1.234,57" depending on the
        // device.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        String sDiff = "-";
        // A zero difference shows as a plain dash. Otherwise the sign is added only when the
        // formatted text lacks one; NumberFormat already puts the minus on negatives, so in
        // practice only "+" gets added, as in "+50€".
        if (diff != 0) {
            sDiff = nf.format(difference) + currencySymbol;

            if (diff > 0) {
                if (!sDiff.startsWith("+"))
                    sDiff = "+" + sDiff;
            } else if (diff < 0) {
                if (!sDiff.startsWith("-"))
                    sDiff = "-" + sDiff;
            }
        }

        // Same sign rule for the percentage, giving for example "+10%". A tiny difference such as
        // 0.004 on 1000 still counts as non-zero and is shown as "+0%" after rounding.
        String sDiffPercentage = "-";
        if (diffPercentage != 0) {
            sDiffPercentage = nf.format(diffPercentage) + "%";

            if (diffPercentage > 0) {
                if (!sDiffPercentage.startsWith("+"))
                    sDiffPercentage = "+" + sDiffPercentage;
            } else if (diffPercentage < 0) {
                if (!sDiffPercentage.startsWith("-"))
                    sDiffPercentage = "-" + sDiffPercentage;
            }

            // The percentage is wrapped as " (+10%)" so it reads after the amount. The zero case
            // stays a bare dash with no parentheses.
            sDiffPercentage = " (" + sDiffPercentage + ")";
        }

        // A dash stands in for the purchase value if the total is not positive.
        String purchaseValueFinal = "-";

        if(totalPurchasePrice > 0)
            purchaseValueFinal = nf.format(totalPurchasePrice) + currencySymbol;

        String actualValueFinal = "-";

        // The current value shows a dash when it is zero or less, for example when none of the
        // holdings had a daily quote yet.
        if(totalCurrentValue > 0)
            actualValueFinal = nf.format(totalCurrentValue) + currencySymbol;

        remoteViews.setTextViewText(R.id.widget_btp_name, context.getResources().getString(R.string.string_btps));
        remoteViews.setTextViewText(R.id.widget_btp_diff, sDiff);
        remoteViews.setTextViewText(R.id.widget_btp_diffpercentage, sDiffPercentage);
        remoteViews.setTextViewText(R.id.widget_btp_buyvalue, purchaseValueFinal);
        remoteViews.setTextViewText(R.id.widget_btp_actualvalue, actualValueFinal);

        // Colours change only for a non-zero difference; at exactly zero, the colours defined in
        // the layout remain.
        if(diff > 0) {
            remoteViews.setTextColor(R.id.widget_btp_diff, mColorGreen);
            remoteViews.setTextColor(R.id.widget_btp_diffpercentage, mColorGreen);
        }
        else if(diff < 0) {
            remoteViews.setTextColor(R.id.widget_btp_diff, mColorRed);
            remoteViews.setTextColor(R.id.widget_btp_diffpercentage, mColorRed);
        }
    }

    /**
     * Same aggregation and formatting as updateViewBTPs, applied to the ETF list and the ETF row
     * of the layout.
     */
    private void updateViewETFs(final Context context, MyStocksApplication mApplication, RemoteViews remoteViews, int lastValidPortfolio) {
        double totalPurchasePrice = 0.00d;
        double totalCurrentValue = 0.00d;
        String currencySymbol = null;
        PortfolioCurrencyInfo currencyInfo;

        if(mETFs != null) {
            for (Stock s : mETFs) {
                if(s == null)
                    continue;

                // Slots above lastValidPortfolio are excluded. With a main currency configured,
                // updateViews passes 7 and every slot is counted.
                for(int i = 0; i <= lastValidPortfolio; i++) {
                    Portfolio p = s.getPortfolio(i);
                    if(p != null && p.IsVisible) {
                        if(p.quantity > 0 && p.Price != 0) {
                            totalPurchasePrice += p.quantity * p.Price;
                            if (s.dailyQuote != null) {
                                Double quoteValue = s.dailyQuote.value;
                                if (quoteValue != null) {
                                    currencyInfo = mApplication != null ? mApplication.getPortfolioCurrencyInfo(i) : p.portfolioCurrencyInfo;
                                    if(currencyInfo != null)
                                        if(currencyInfo.currencyConversionRate != null && currencyInfo.conversionIsRequired()) {
                                            quoteValue = currencyInfo.GetValueInMainCurrency(quoteValue);
                                            if (currencySymbol == null)
                                                currencySymbol = currencyInfo.mainCurrencySymbol;
                                        }
                                        else if (currencySymbol == null)
                                            currencySymbol = currencyInfo.portfolioCurrencySymbol;

                                    // Example: a quote of 12 converted at a rate that yields 10.8
                                    // in the main currency, times 100 units, adds 1080 to the
                                    // current value.
                                    totalCurrentValue += (p.quantity * quoteValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        // With no qualifying ETF holdings the ETF row is hidden and its click target, wired later
        // in updateWidgets, is not visible.
        if(totalPurchasePrice == 0) {
            remoteViews.setViewVisibility(R.id.widgetLayoutEtf, View.GONE);
            return;
        }

        remoteViews.setViewVisibility(R.id.widgetLayoutEtf, View.VISIBLE);

        if (currencySymbol == null)
            currencySymbol = "";

        double diff = totalCurrentValue - totalPurchasePrice;
        Double difference = new Double(diff);
        double diffPercentage = 0.00d;

        if(totalPurchasePrice > 0) {
            diffPercentage = ((diff / totalPurchasePrice) * 100);
        }

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        String sDiff = "-";
        if (diff != 0) {
            sDiff = nf.format(difference) + currencySymbol;

            if (diff > 0) {
                if (!sDiff.startsWith("+"))
                    sDiff = "+" + sDiff;
            } else if (diff < 0) {
                if (!sDiff.startsWith("-"))
                    sDiff = "-" + sDiff;
            }
        }

        String sDiffPercentage = "-";
        if (diffPercentage != 0) {
            // Example: a current value of 975 against a purchase total of 1000 gives diff -25 and
            // diffPercentage -2.5, shown as "-25" plus the symbol and " (-2.5%)".
            sDiffPercentage = nf.format(diffPercentage) + "%";

            if (diffPercentage > 0) {
                if (!sDiffPercentage.startsWith("+"))
                    sDiffPercentage = "+" + sDiffPercentage;
            } else if (diffPercentage < 0) {
                if (!sDiffPercentage.startsWith("-"))
                    sDiffPercentage = "-" + sDiffPercentage;
            }

            sDiffPercentage = " (" + sDiffPercentage + ")";
        }

        String purchaseValueFinal = "-";

        if(totalPurchasePrice > 0)
            purchaseValueFinal = nf.format(totalPurchasePrice) + currencySymbol;

        String actualValueFinal = "-";

        if(totalCurrentValue > 0)
            actualValueFinal = nf.format(totalCurrentValue) + currencySymbol;

        remoteViews.setTextViewText(R.id.widget_etf_name, context.getResources().getString(R.string.string_etfs));
        remoteViews.setTextViewText(R.id.widget_etf_diff, sDiff);
        remoteViews.setTextViewText(R.id.widget_etf_diffpercentage, sDiffPercentage);
        remoteViews.setTextViewText(R.id.widget_etf_buyvalue, purchaseValueFinal);
        remoteViews.setTextViewText(R.id.widget_etf_actualvalue, actualValueFinal);

        // Positive differences are drawn with the user's green, negative ones with the user's red,
        // both read in updateViews.
        if(diff > 0) {
            remoteViews.setTextColor(R.id.widget_etf_diff, mColorGreen);
            remoteViews.setTextColor(R.id.widget_etf_diffpercentage, mColorGreen);
        }
        else if(diff < 0) {
            remoteViews.setTextColor(R.id.widget_etf_diff, mColorRed);
            remoteViews.setTextColor(R.id.widget_etf_diffpercentage, mColorRed);
        }
    }

    /**
     * Same aggregation and formatting as updateViewBTPs, applied to the fund list and the fund
     * row.
     */
    private void updateViewFunds(final Context context, MyStocksApplication mApplication, RemoteViews remoteViews, int lastValidPortfolio) {
        double totalPurchasePrice = 0.00d;
        double totalCurrentValue = 0.00d;
        String currencySymbol = null;
        PortfolioCurrencyInfo currencyInfo;

        if(mFunds != null) {
            for (Stock s : mFunds) {
                if(s == null)
                    continue;

                for(int i = 0; i <= lastValidPortfolio; i++) {
                    Portfolio p = s.getPortfolio(i);
                    if(p != null && p.IsVisible) {
                        if(p.quantity > 0 && p.Price != 0) {
                            // Each qualifying slot counts separately, so a fund held in slots 0
                            // and 1 with 5 units at 20 each adds 100 twice, 200 in total.
                            totalPurchasePrice += p.quantity * p.Price;
                            if (s.dailyQuote != null) {
                                Double quoteValue = s.dailyQuote.value;
                                if (quoteValue != null) {
                                    currencyInfo = mApplication != null ? mApplication.getPortfolioCurrencyInfo(i) : p.portfolioCurrencyInfo;
                                    if(currencyInfo != null)
                                        if(currencyInfo.currencyConversionRate != null && currencyInfo.conversionIsRequired()) {
                                            quoteValue = currencyInfo.GetValueInMainCurrency(quoteValue);
                                            if (currencySymbol == null)
                                                currencySymbol = currencyInfo.mainCurrencySymbol;
                                        }
                                        else if (currencySymbol == null)
                                            currencySymbol = currencyInfo.portfolioCurrencySymbol;

                                    totalCurrentValue += (p.quantity * quoteValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        // An empty or unpriced fund list hides the fund row.
        if(totalPurchasePrice == 0) {
            remoteViews.setViewVisibility(R.id.widgetLayoutFund, View.GONE);
            return;
        }

        remoteViews.setViewVisibility(R.id.widgetLayoutFund, View.VISIBLE);

        if (currencySymbol == null)
            currencySymbol = "";

        double diff = totalCurrentValue - totalPurchasePrice;
        Double difference = new Double(diff);
        double diffPercentage = 0.00d;

        if(totalPurchasePrice > 0) {
            diffPercentage = ((diff / totalPurchasePrice) * 100);
        }

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        String sDiff = "-";
        if (diff != 0) {
            sDiff = nf.format(difference) + currencySymbol;

            if (diff > 0) {
                if (!sDiff.startsWith("+"))
                    sDiff = "+" + sDiff;
            } else if (diff < 0) {
                if (!sDiff.startsWith("-"))
                    sDiff = "-" + sDiff;
            }
        }

        String sDiffPercentage = "-";
        if (diffPercentage != 0) {
            sDiffPercentage = nf.format(diffPercentage) + "%";

            if (diffPercentage > 0) {
                if (!sDiffPercentage.startsWith("+"))
                    sDiffPercentage = "+" + sDiffPercentage;
            } else if (diffPercentage < 0) {
                if (!sDiffPercentage.startsWith("-"))
                    sDiffPercentage = "-" + sDiffPercentage;
            }

            sDiffPercentage = " (" + sDiffPercentage + ")";
        }

        String purchaseValueFinal = "-";

        if(totalPurchasePrice > 0)
            purchaseValueFinal = nf.format(totalPurchasePrice) + currencySymbol;

        String actualValueFinal = "-";

        // The current value may be positive while the purchase total shows only the held slots'
        // cost. Both are limited to the same slot range, so they stay comparable.
        if(totalCurrentValue > 0)
            actualValueFinal = nf.format(totalCurrentValue) + currencySymbol;

        remoteViews.setTextViewText(R.id.widget_fund_name, context.getResources().getString(R.string.string_funds));
        remoteViews.setTextViewText(R.id.widget_fund_diff, sDiff);
        remoteViews.setTextViewText(R.id.widget_fund_diffpercentage, sDiffPercentage);
        remoteViews.setTextViewText(R.id.widget_fund_buyvalue, purchaseValueFinal);
        remoteViews.setTextViewText(R.id.widget_fund_actualvalue, actualValueFinal);

        if(diff > 0) {
            remoteViews.setTextColor(R.id.widget_fund_diff, mColorGreen);
            remoteViews.setTextColor(R.id.widget_fund_diffpercentage, mColorGreen);
        }
        else if(diff < 0) {
            remoteViews.setTextColor(R.id.widget_fund_diff, mColorRed);
            remoteViews.setTextColor(R.id.widget_fund_diffpercentage, mColorRed);
        }
    }

    /**
     * Same aggregation and formatting as updateViewBTPs, applied to the futures list and the
     * futures row.
     */
    private void updateViewFutures(final Context context, MyStocksApplication mApplication, RemoteViews remoteViews, int lastValidPortfolio) {
        double totalPurchasePrice = 0.00d;
        double totalCurrentValue = 0.00d;
        String currencySymbol = null;
        PortfolioCurrencyInfo currencyInfo;

        if(mFutures != null) {
            for (Stock s : mFutures) {
                if(s == null)
                    continue;

                for(int i = 0; i <= lastValidPortfolio; i++) {
                    Portfolio p = s.getPortfolio(i);
                    if(p != null && p.IsVisible) {
                        if(p.quantity > 0 && p.Price != 0) {
                            totalPurchasePrice += p.quantity * p.Price;
                            if (s.dailyQuote != null) {
                                Double quoteValue = s.dailyQuote.value;
                                if (quoteValue != null) {
                                    currencyInfo = mApplication != null ? mApplication.getPortfolioCurrencyInfo(i) : p.portfolioCurrencyInfo;
                                    if(currencyInfo != null)
                                        if(currencyInfo.currencyConversionRate != null && currencyInfo.conversionIsRequired()) {
                                            quoteValue = currencyInfo.GetValueInMainCurrency(quoteValue);
                                            if (currencySymbol == null)
                                                currencySymbol = currencyInfo.mainCurrencySymbol;
                                        }
                                        else if (currencySymbol == null)
                                            currencySymbol = currencyInfo.portfolioCurrencySymbol;

                                    // Quantity multiplies the per-unit quote here exactly as it
                                    // multiplied the per-unit Price for the purchase total; no
                                    // contract multiplier is applied in this method.
                                    totalCurrentValue += (p.quantity * quoteValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        // No qualifying futures positions hide the futures row.
        if(totalPurchasePrice == 0) {
            remoteViews.setViewVisibility(R.id.widgetLayoutFuture, View.GONE);
            return;
        }

        remoteViews.setViewVisibility(R.id.widgetLayoutFuture, View.VISIBLE);

        if (currencySymbol == null)
            currencySymbol = "";

        double diff = totalCurrentValue - totalPurchasePrice;
        Double difference = new Double(diff);
        double diffPercentage = 0.00d;

        if(totalPurchasePrice > 0) {
            diffPercentage = ((diff / totalPurchasePrice) * 100);
        }

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        String sDiff = "-";
        if (diff != 0) {
            sDiff = nf.format(difference) + currencySymbol;

            if (diff > 0) {
                if (!sDiff.startsWith("+"))
                    sDiff = "+" + sDiff;
            } else if (diff < 0) {
                if (!sDiff.startsWith("-"))
                    sDiff = "-" + sDiff;
            }
        }

        String sDiffPercentage = "-";
        if (diffPercentage != 0) {
            // Percentage formatting shares the same NumberFormat as the amounts, so it is also
            // capped at two decimals.
            sDiffPercentage = nf.format(diffPercentage) + "%";

            if (diffPercentage > 0) {
                if (!sDiffPercentage.startsWith("+"))
                    sDiffPercentage = "+" + sDiffPercentage;
            } else if (diffPercentage < 0) {
                if (!sDiffPercentage.startsWith("-"))
                    sDiffPercentage = "-" + sDiffPercentage;
            }

            sDiffPercentage = " (" + sDiffPercentage + ")";
        }

        String purchaseValueFinal = "-";

        if(totalPurchasePrice > 0)
            purchaseValueFinal = nf.format(totalPurchasePrice) + currencySymbol;

        String actualValueFinal = "-";

        if(totalCurrentValue > 0)
            actualValueFinal = nf.format(totalCurrentValue) + currencySymbol;

        remoteViews.setTextViewText(R.id.widget_future_name, context.getResources().getString(R.string.string_futures));
        remoteViews.setTextViewText(R.id.widget_future_diff, sDiff);
        remoteViews.setTextViewText(R.id.widget_future_diffpercentage, sDiffPercentage);
        remoteViews.setTextViewText(R.id.widget_future_buyvalue, purchaseValueFinal);
        remoteViews.setTextViewText(R.id.widget_future_actualvalue, actualValueFinal);

        if(diff > 0) {
            remoteViews.setTextColor(R.id.widget_future_diff, mColorGreen);
            remoteViews.setTextColor(R.id.widget_future_diffpercentage, mColorGreen);
        }
        else if(diff < 0) {
            remoteViews.setTextColor(R.id.widget_future_diff, mColorRed);
            remoteViews.setTextColor(R.id.widget_future_diffpercentage, mColorRed);
        }
    }

    /**
     * Same aggregation and formatting as updateViewBTPs, applied to the stock list and the stock
     * row.
     */
    private void updateViewStocks(final Context context, MyStocksApplication mApplication, RemoteViews remoteViews, int lastValidPortfolio) {
        double totalPurchasePrice = 0.00d;
        double totalCurrentValue = 0.00d;
        String currencySymbol = null;
        PortfolioCurrencyInfo currencyInfo;

        // mStocks may be replaced at any time by STOCK_PORTFOLIO_CHANGED or a full quote update;
        // this loop reads whichever list the static field points to when it starts.
        if (mStocks != null) {
            for (Stock s : mStocks) {
                if(s == null)
                    continue;

                for(int i = 0; i <= lastValidPortfolio; i++) {
                    Portfolio p = s.getPortfolio(i);
                    if(p != null && p.IsVisible) {
                        if(p.quantity > 0 && p.Price != 0) {
                            totalPurchasePrice += p.quantity * p.Price;
                            if (s.dailyQuote != null) {
                                Double quoteValue = s.dailyQuote.value;
                                if (quoteValue != null) {
                                    currencyInfo = mApplication != null ? mApplication.getPortfolioCurrencyInfo(i) : p.portfolioCurrencyInfo;
                                    if(currencyInfo != null)
                                        if(currencyInfo.currencyConversionRate != null && currencyInfo.conversionIsRequired()) {
                                            quoteValue = currencyInfo.GetValueInMainCurrency(quoteValue);
                                            if (currencySymbol == null)
                                                currencySymbol = currencyInfo.mainCurrencySymbol;
                                        }
                                        else if (currencySymbol == null)
                                            currencySymbol = currencyInfo.portfolioCurrencySymbol;

                                    totalCurrentValue += (p.quantity * quoteValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        // With no qualifying stock holdings the stock row is hidden.
        if(totalPurchasePrice == 0) {
            remoteViews.setViewVisibility(R.id.widgetLayoutStock, View.GONE);
            return;
        }

        remoteViews.setViewVisibility(R.id.widgetLayoutStock, View.VISIBLE);

        if (currencySymbol == null)
            currencySymbol = "";

        double diff = totalCurrentValue - totalPurchasePrice;
        Double difference = new Double(diff);
        double diffPercentage = 0.00d;

        if(totalPurchasePrice > 0) {
            diffPercentage = ((diff / totalPurchasePrice) * 100);
        }

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        String sDiff = "-";
        if (diff != 0) {
            sDiff = nf.format(difference) + currencySymbol;

            if (diff > 0) {
                if (!sDiff.startsWith("+"))
                    sDiff = "+" + sDiff;
            } else if (diff < 0) {
                if (!sDiff.startsWith("-"))
                    sDiff = "-" + sDiff;
            }
        }

        String sDiffPercentage = "-";
        if (diffPercentage != 0) {
            sDiffPercentage = nf.format(diffPercentage) + "%";

            if (diffPercentage > 0) {
                if (!sDiffPercentage.startsWith("+"))
                    sDiffPercentage = "+" + sDiffPercentage;
            } else if (diffPercentage < 0) {
                if (!sDiffPercentage.startsWith("-"))
                    sDiffPercentage = "-" + sDiffPercentage;
            }

            sDiffPercentage = " (" + sDiffPercentage + ")";
        }

        String purchaseValueFinal = "-";

        if(totalPurchasePrice > 0)
            purchaseValueFinal = nf.format(totalPurchasePrice) + currencySymbol;

        String actualValueFinal = "-";

        if(totalCurrentValue > 0)
            actualValueFinal = nf.format(totalCurrentValue) + currencySymbol;

        // The row label comes from string resources, so it follows the device language, while the
        // figures follow the NumberFormat locale.
        remoteViews.setTextViewText(R.id.widget_stock_name, context.getResources().getString(R.string.string_stocks));
        remoteViews.setTextViewText(R.id.widget_stock_diff, sDiff);
        remoteViews.setTextViewText(R.id.widget_stock_diffpercentage, sDiffPercentage);
        remoteViews.setTextViewText(R.id.widget_stock_buyvalue, purchaseValueFinal);
        remoteViews.setTextViewText(R.id.widget_stock_actualvalue, actualValueFinal);

        if(diff > 0) {
            remoteViews.setTextColor(R.id.widget_stock_diff, mColorGreen);
            remoteViews.setTextColor(R.id.widget_stock_diffpercentage, mColorGreen);
        }
        else if(diff < 0) {
            remoteViews.setTextColor(R.id.widget_stock_diff, mColorRed);
            remoteViews.setTextColor(R.id.widget_stock_diffpercentage, mColorRed);
        }
    }

    /**
     * Prepares the data sections of one RemoteViews. It stamps the header time when asked, loads
     * the user's colours and picks the slot limit for each list. Then it redraws all five
     * sections, or only the one matching dataTypeToRefresh.
     */
    private void updateViews(final Context context, RemoteViews remoteViews, boolean forceDataRefresh, DailyQuoteUpdateServiceData.dataType dataTypeToRefresh) {
        if(remoteViews == null)
            return;

        // The date and time are written only on data-driven updates. A configuration-only redraw
        // leaves whatever the layout shows in that field.
        if(forceDataRefresh)
            remoteViews.setTextViewText(R.id.widget_header_datetime, DateUtils.getMediumFormatDate(context, new Date(), true));

        // Colours are re-read on every redraw so that a preference change takes effect without
        // recreating the provider.
        mColorGreen = PreferenceUtils.getStockColorGreen(context);
        mColorRed = PreferenceUtils.getStockColorRed(context);
        // A limit of 7 means every portfolio slot is summed; it holds unless the main-currency
        // preference is missing.
        int lastValidStockPortfolioIndex = 7;
        int lastValidFundPortfolioIndex = 7;
        int lastValidETFPortfolioIndex = 7;
        int lastValidBTPPortfolioIndex = 7;
        int lastValidFuturePortfolioIndex = 7;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String currencyCode = sharedPref.getString("pref_main_currency", null);

        // When no main currency is set, or it is empty or "-", each list is summed only up to its
        // lowest held slot, as computed by getLastPortfolioIndex.
        if(currencyCode == null || currencyCode.isEmpty() || currencyCode.equalsIgnoreCase("-")) {
            lastValidStockPortfolioIndex = getLastPortfolioIndex(mStocks);
            lastValidFundPortfolioIndex = getLastPortfolioIndex(mFunds);
            lastValidETFPortfolioIndex = getLastPortfolioIndex(mETFs);
            lastValidFuturePortfolioIndex = getLastPortfolioIndex(mFutures);
            lastValidBTPPortfolioIndex = getLastPortfolioIndex(mBTPs);
        }

        // The application context is cast to MyStocksApplication so the updateView methods can ask
        // it for per-slot currency info.
        MyStocksApplication mApplication = (MyStocksApplication) context.getApplicationContext();

        // A null type redraws all five sections. Any other value redraws a single section, and
        // values that match no case, such as markets, redraw nothing.
        if(dataTypeToRefresh == null) { //update all
            updateViewStocks(context, mApplication, remoteViews, lastValidStockPortfolioIndex);
            updateViewFunds(context, mApplication, remoteViews, lastValidFundPortfolioIndex);
            updateViewETFs(context, mApplication, remoteViews, lastValidETFPortfolioIndex);
            updateViewFutures(context, mApplication, remoteViews, lastValidFuturePortfolioIndex);
            updateViewBTPs(context, mApplication, remoteViews, lastValidBTPPortfolioIndex);
        }
        else {
            //only conditional update
            switch(dataTypeToRefresh) {
                case stocks:
                    updateViewStocks(context, mApplication, remoteViews, lastValidStockPortfolioIndex);
                    break;
                case ETFs:
                    updateViewETFs(context, mApplication, remoteViews, lastValidETFPortfolioIndex);
                    break;
                case futures:
                    updateViewFutures(context, mApplication, remoteViews, lastValidFuturePortfolioIndex);
                    break;
                case funds:
                    updateViewFunds(context, mApplication, remoteViews, lastValidFundPortfolioIndex);
                    break;
                case BTPs:
                    updateViewBTPs(context, mApplication, remoteViews, lastValidBTPPortfolioIndex);
                    break;
            }
        }
    }

    /**
     * Convenience overload that redraws every placed instance of this widget.
     */
    private void updateWidgets(Context context, boolean forceDataUpdate, DailyQuoteUpdateServiceData.dataType dataTypeToRefresh) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WidgetPortfolio.class);
        int[] ids = appWidgetManager.getAppWidgetIds(componentName);

        updateWidgets(context, appWidgetManager, ids, forceDataUpdate, dataTypeToRefresh);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * On the first instance being placed, the lists are loaded from the cache so the first redraw
     * has data.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        //trying to use cache where possible
        _initLists(context);
    }

    /**
     * Handles the app's custom broadcasts. A quotes-updating event shows the spinner; a full
     * update redraws everything. A changed-portfolio event replaces one list and redraws its row,
     * a configuration change redraws without restamping the date, and a quotes-updated event hides
     * the spinner and merges the new quotes into the in-memory lists.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call runs first, so standard widget actions are still dispatched to
        // onUpdate, onEnabled and the other callbacks.
        super.onReceive(context, intent);

        // With no widget placed, every custom action is ignored, including list replacements, so
        // the static lists are not changed.
        if(getWidgetInstanceCount(context) == 0)
            return;

        Bundle data = null;
        DailyQuoteUpdateServiceData processedData = null;

        if("it.lanrira.mystocks.QUOTES_UPDATING".equals(intent.getAction())) {
            data = intent.getExtras();
            // Defaults to markets, which matches no case below, so an intent without extras never
            // turns the spinner on.
            DailyQuoteUpdateServiceData.dataType dataType = DailyQuoteUpdateServiceData.dataType.markets;
            if(data != null) {
                processedData = (DailyQuoteUpdateServiceData)data.getSerializable("bundleobj");
                dataType = processedData.type;
            }
            // The spinner appears only for the five portfolio list types shown by this widget.
            switch(dataType) {
                case stocks:
                case ETFs:
                case funds:
                case futures:
                case BTPs:
                    setRefreshing(context, true);
                    break;
            }
        }
        else if("it.lanrira.mystocks.INTENT_QUOTES_UPDATED_ALL".equals(intent.getAction())) {
            // A full quote update redraws every widget and restamps the header time.
            updateWidgets(context, true, null);
        }
        else if("it.lanrira.mystocks.STOCK_PORTFOLIO_CHANGED".equals(intent.getAction())) {
            // The changed list arrives serialized under "bundleobj" and replaces mStocks outright,
            // with no merge against the cached copy.
            data = intent.getExtras();
            if(data != null) {
                ArrayList<Stock> updatedStocks = (ArrayList<Stock>)data.getSerializable("bundleobj");

                // A missing list aborts the handler without a redraw, leaving the previous
                // in-memory stocks in place.
                if(updatedStocks == null)
                    return;

                mStocks = updatedStocks;

                // Only the stock section is refreshed, and the header date is restamped.
                updateWidgets(context, true, DailyQuoteUpdateServiceData.dataType.stocks);
            }
        }
        else if("it.lanrira.mystocks.FUND_PORTFOLIO_CHANGED".equals(intent.getAction())) {
            data = intent.getExtras();
            if(data != null) {
                ArrayList<Stock> updatedFunds = (ArrayList<Stock>)data.getSerializable("bundleobj");

                if(updatedFunds == null)
                    return;

                // Replaces the fund list wholesale, as the stock branch does for stocks.
                mFunds = updatedFunds;

                updateWidgets(context, true, DailyQuoteUpdateServiceData.dataType.funds);
            }
        }
        else if("it.lanrira.mystocks.ETF_PORTFOLIO_CHANGED".equals(intent.getAction())) {
            data = intent.getExtras();
            if(data != null) {
                ArrayList<Stock> updatedETFs = (ArrayList<Stock>)data.getSerializable("bundleobj");

                if(updatedETFs == null)
                    return;

                // Replaces the ETF list wholesale before redrawing the ETF section.
                mETFs = updatedETFs;

                updateWidgets(context, true, DailyQuoteUpdateServiceData.dataType.ETFs);
            }
        }
        else if("it.lanrira.mystocks.FUTURE_PORTFOLIO_CHANGED".equals(intent.getAction())) {
            data = intent.getExtras();
            if(data != null) {
                ArrayList<Stock> updatedFutures = (ArrayList<Stock>)data.getSerializable("bundleobj");

                if(updatedFutures == null)
                    return;

                // Replaces the futures list wholesale before redrawing the futures section.
                mFutures = updatedFutures;

                updateWidgets(context, true, DailyQuoteUpdateServiceData.dataType.futures);
            }
        }
        else if("it.lanrira.mystocks.BTP_PORTFOLIO_CHANGED".equals(intent.getAction())) {
            data = intent.getExtras();
            if(data != null) {
                ArrayList<Stock> updatedBtps = (ArrayList<Stock>)data.getSerializable("bundleobj");

                if(updatedBtps == null)
                    return;

                // Replaces the BTP list wholesale before redrawing the BTP section.
                mBTPs = updatedBtps;

                updateWidgets(context, true, DailyQuoteUpdateServiceData.dataType.BTPs);
            }
        }
        else if("it.lanrira.mystocks.WIDGET_CONFIG_CHANGED".equals(intent.getAction())) {
            data = intent.getExtras();
            if(data != null) {
                // The widget id only gates the redraw; a valid id causes every instance to be
                // redrawn, not just the one that was configured.
                int widgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // forceDataUpdate is false here, so the header date keeps its last value while
                    // theme and font changes take effect.
                    updateWidgets(context, false, null);
                }
            }
        }
        else if("it.lanrira.mystocks.QUOTES_UPDATED".equals(intent.getAction())) {
            data = intent.getExtras();
            DailyQuoteUpdateServiceData.dataType dataType = DailyQuoteUpdateServiceData.dataType.markets;
            // updatingAllList from the payload decides whether the quotes replace the list or are
            // merged by ticker in updateStockQuotes.
            boolean updateAll = false;
            ArrayList<Stock> updatedQuotes = null;
            if(data != null) {
                processedData = (DailyQuoteUpdateServiceData)data.getSerializable("bundleobj");
                if(processedData != null) {
                    dataType = processedData.type;
                    updateAll = processedData.updatingAllList;
                    updatedQuotes = processedData.stocks;
                }
            }

            // The spinner is hidden before the payload is checked, so it goes away even when the
            // update brought no quotes.
            setRefreshing(context, false);

            // This branch only updates the in-memory lists; it does not redraw, so the new values
            // appear on the next updateWidgets call.
            if(updatedQuotes == null || updatedQuotes.size() == 0)
                return;

            //update our in mem collection
            switch(dataType) {
                // For a merge, a list still null is first loaded from the cache so there is
                // something to merge into. For a full replacement, an empty list is enough. A
                // cache load that returns null makes updateStockQuotes return without change.
                case stocks:
                    //stocks
                    if(mStocks == null && !updateAll)
                        mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myQuotes", false);
                    else if(mStocks == null && updateAll)
                        mStocks = new ArrayList<Stock>();

                    // Called for both modes; updateStockQuotes decides between replace and merge.
                    updateStockQuotes(mStocks, updatedQuotes, updateAll);
                    break;
                case funds:
                    //funds
                    if(mFunds == null && !updateAll)
                        mFunds = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myFunds", false);
                    else if(mFunds == null && updateAll)
                        mFunds = new ArrayList<Stock>();

                    updateStockQuotes(mFunds, updatedQuotes, updateAll);
                    break;
                case ETFs:
                    //ETFs
                    if(mETFs == null && !updateAll)
                        mETFs = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myETFs", false);
                    else if(mETFs == null && updateAll)
                        mETFs = new ArrayList<Stock>();

                    updateStockQuotes(mETFs, updatedQuotes, updateAll);
                    break;
                case futures:
                    //futures
                    if(mFutures == null && !updateAll)
                        mFutures = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myFutures", false);
                    else if(mFutures == null && updateAll)
                        mFutures = new ArrayList<Stock>();

                    updateStockQuotes(mFutures, updatedQuotes, updateAll);
                    break;
                case BTPs:
                    //BTPs
                    if(mBTPs == null && !updateAll)
                        mBTPs = AlarmUpdateQuotesReceiver.loadMyStockList(context, "myBTPs", false);
                    else if(mBTPs == null && updateAll)
                        mBTPs = new ArrayList<Stock>();

                    updateStockQuotes(mBTPs, updatedQuotes, updateAll);
                    break;
            }
        }
    }

    /**
     * Regular widget updates redraw the given instances with a fresh header time before the
     * superclass hook runs.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds, true, null);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Toggles only the header progress indicator and the refresh icon on each given widget. A
     * partial update is used so the figures already shown are left as they are.
     */
    private void setRefreshing(final Context mContext, AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean isRefreshing) {
        if(mContext == null || appWidgetManager == null)
            return;

        final int N = appWidgetIds.length;
        boolean isDarkTheme = PreferenceUtils.isDarkThemeWidget(mContext);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; ++i) {
            // Update View
            RemoteViews remoteViews;

            // Lock-screen widgets use their own layout; the others pick light or dark from the
            // theme preference.
            if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[i]))
                remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_portfolio_lockscreen);
            else {
                if (!isDarkTheme)
                    remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_portfolio_light);
                else
                    remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_portfolio_dark);
            }

            // While refreshing, the refresh icon becomes invisible rather than gone, so the header
            // keeps its spacing when the progress indicator shows.
            if(isRefreshing) {
                remoteViews.setViewVisibility(R.id.widget_header_progress, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_header_imageViewRefresh, View.INVISIBLE);
            }
            else {
                remoteViews.setViewVisibility(R.id.widget_header_progress, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);
            }

            // partiallyUpdateAppWidget merges these visibility changes into the existing views
            // instead of replacing them.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], remoteViews);
        }
    }

    /**
     * Full redraw of each given widget instance. It picks the layout, sets the header, fills the
     * data sections, attaches the click intents and finally replaces the whole widget content with
     * updateAppWidget.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean forceDataUpdate, DailyQuoteUpdateServiceData.dataType dataTypeToRefresh) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        boolean isDarkTheme = PreferenceUtils.isDarkThemeWidget(context);
        // Large-font variants exist only for the home layouts; the lock-screen layout ignores this
        // preference.
        boolean isLargeFontWidget = PreferenceUtils.isLargeFontThemeWidget(context);
        PendingIntent pendingIntent;

        for (int i = 0; i < appWidgetIds.length; ++i) {
            // Update View

            RemoteViews remoteViews;

            if (AndroidUtils.isWidgetInLockScreen(appWidgetManager, appWidgetIds[i]))
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_lockscreen);
            else {
                if (!isDarkTheme) {
                    if (!isLargeFontWidget)
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_light);
                    else
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_light_large);
                }
                else {
                    if (!isLargeFontWidget)
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_dark);
                    else
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_dark_large);
                }
            }

            // A full redraw always ends in the idle state, with the progress indicator gone and
            // the refresh icon visible.
            remoteViews.setTextViewText(R.id.widget_header_title, context.getResources().getString(R.string.string_portfolio));
            remoteViews.setViewVisibility(R.id.widget_header_progress, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_header_imageViewRefresh, View.VISIBLE);

            // Data sections are filled before the click handlers are attached; both work on the
            // same RemoteViews that is sent at the end.
            updateViews(context, remoteViews, forceDataUpdate, dataTypeToRefresh);

            int flags;
            // From API 23 the pending intents are marked immutable; FLAG_UPDATE_CURRENT makes
            // later calls replace the extras of an existing matching PendingIntent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            else
                flags = PendingIntent.FLAG_UPDATE_CURRENT;

            // Create an Intent to launch MainActivity
            Intent stockClickIntent = new Intent(context, ActivityMainStocks.class);
            stockClickIntent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            stockClickIntent.putExtra("SELECT_TAB", R.id.nav_stocks);
            // Embedding the intent's own URI form as its data gives the PendingIntent a data value
            // that includes the stock tab extra.
            stockClickIntent.setData(Uri.parse(stockClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Request code 11 is one of five distinct codes (11, 12, 13, 15, 16). Because all five
            // section intents share action, class and data, these codes are what keep their
            // PendingIntents separate.
            remoteViews.setOnClickPendingIntent(R.id.widgetLayoutStock, PendingIntent.getActivity(context, 11, stockClickIntent, flags));

            // the other tab shortcuts reuse the stock shortcut's data URI
            Intent clickIntent = new Intent(context, ActivityMainStocks.class);
            clickIntent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            clickIntent.putExtra("SELECT_TAB", R.id.nav_funds);
            // The fund intent's data is built from stockClickIntent, so only request code 12 and
            // the replaced extras make this PendingIntent different from the stock one.
            clickIntent.setData(Uri.parse(stockClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setOnClickPendingIntent(R.id.widgetLayoutFund, PendingIntent.getActivity(context, 12, clickIntent, flags));

            clickIntent = new Intent(context, ActivityMainStocks.class);
            clickIntent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            clickIntent.putExtra("SELECT_TAB", R.id.nav_etfs);
            // Request code 13 separates the ETF shortcut from the other section shortcuts.
            clickIntent.setData(Uri.parse(stockClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setOnClickPendingIntent(R.id.widgetLayoutEtf, PendingIntent.getActivity(context, 13, clickIntent, flags));

            clickIntent = new Intent(context, ActivityMainStocks.class);
            clickIntent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            clickIntent.putExtra("SELECT_TAB", R.id.nav_futures);
            // Request code 15 separates the futures shortcut.
            clickIntent.setData(Uri.parse(stockClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setOnClickPendingIntent(R.id.widgetLayoutFuture, PendingIntent.getActivity(context, 15, clickIntent, flags));

            clickIntent = new Intent(context, ActivityMainStocks.class);
            clickIntent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            clickIntent.putExtra("SELECT_TAB", R.id.nav_btps);
            // Request code 16 separates the BTP shortcut.
            clickIntent.setData(Uri.parse(stockClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setOnClickPendingIntent(R.id.widgetLayoutBtp, PendingIntent.getActivity(context, 16, clickIntent, flags));

            //settings activity
            clickIntent = new Intent(context, ActivitySettingsWidget.class);
            // The settings shortcut on the header icon opens widget configuration for this
            // particular instance.
            clickIntent.setAction(ActivitySettingsWidget.ACTION_WIDGET_CONFIGURE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Using the widget id as the request code gives each instance its own PendingIntent,
            // so each carries its own EXTRA_APPWIDGET_ID instead of sharing the last one written.
            remoteViews.setOnClickPendingIntent(R.id.widget_header_imageView1, PendingIntent.getActivity(context, appWidgetIds[i], clickIntent, flags));

            // Called once per widget, but it loads from the cache only on the first pass, because
            // the lists are non-null afterwards.
            _initLists(context);

            // The refresh icon gets a click action only when at least one list has entries;
            // otherwise it keeps whatever the layout defines.
            if((mStocks != null && mStocks.size() > 0) ||
                    (mFunds != null && mFunds.size() > 0) ||
                            (mETFs != null && mETFs.size() > 0) ||
                                    (mBTPs != null && mBTPs.size() > 0) ||
                                        (mFutures != null && mFutures.size() > 0)) {
                Intent updateIntent = new Intent(context, AlarmUpdateQuotesReceiver.class);

                updateIntent.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");

                // The flags tell the quote receiver which lists have visible holdings with a
                // positive quantity; an empty or unheld list is flagged false.
                PreferenceUtils.DataToSyncWrapper wrapper = new PreferenceUtils.DataToSyncWrapper();
                wrapper.updateStocks = needToUpdateList(mStocks);
                wrapper.updateFunds = needToUpdateList(mFunds);
                wrapper.updateETFs = needToUpdateList(mETFs);
                wrapper.updateFutures = needToUpdateList(mFutures);
                wrapper.updateBTPs = needToUpdateList(mBTPs);

                Bundle data = new Bundle();
                // Use serializable or parcelable to store the object
                data.putSerializable("bundleobjDataToSync", wrapper);
                // skipSyncTimeCheck is sent as true so a manual tap asks the receiver to sync
                // regardless of its usual timing.
                data.putBoolean("skipSyncTimeCheck", true);
                updateIntent.putExtras(data);

                // Request code 52 is shared by all instances, so each iteration's
                // FLAG_UPDATE_CURRENT overwrites the extras. The flags come from the same static
                // lists, so every instance ends up with the same payload.
                pendingIntent = PendingIntent.getBroadcast(context, 52, updateIntent, flags);
                remoteViews.setOnClickPendingIntent(R.id.widget_header_imageViewRefresh, pendingIntent);
            }

            // Sends the complete RemoteViews, replacing everything previously shown for this
            // instance, including any earlier partial spinner update.
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
    }
}
