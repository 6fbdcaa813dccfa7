/*
 * Shows the detail screen for one currency on top of FragmentStockInfo, with its own tab, layout,
 * menu visibility, refresh and data binding. A refresh sends only the current stock to the
 * activity's currency update. updateData fills open, previous close, day range and year range, and
 * redraws the intraday chart when quotes exist.
 */
package it.lanrira;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class FragmentCurrencyInfo extends FragmentStockInfo {

    @Override
    public ActivityMainStocks.drawerTab getTab() {
        return ActivityMainStocks.drawerTab.currencies;
    }

    /**
     * Menu items are addressed by position, so this needs at least four items, with a submenu of
     * at least two items at index 1. The first item is hidden and all the others are shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu.size()>=4) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
            menu.getItem(1).getSubMenu().getItem(0).setVisible(true);
            menu.getItem(1).getSubMenu().getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
            for (int i = 4; i < menu.size(); i++) {
                menu.getItem(i).setVisible(true);
            }
        }
    }


    /**
     * Refreshes only the displayed currency through a one-element list, with checkUI and
     * includeIntraday true and refreshPortfolio false, as named in updateQuotes. Nothing happens
     * before a stock is set.
     */
    @Override
    public void onRefreshStarted() {
        ActivityMainStocks act = (ActivityMainStocks) getActivity();
        if (act != null && mStock != null) {
            ArrayList<Stock> stocks = new ArrayList<Stock>();
            stocks.add(mStock);
            act.updateDailyCurrencies(stocks, true, true, false);
        }
    }

    @Override
    public int getlayout() {
        return R.layout.fragment_currencyinfo;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void updateData(View view, Stock stock) {
        if (view==null || stock==null)return;

        TextView summaryOpen=(TextView)view.findViewById(R.id.summary_open);
        TextView summaryPrevClose=(TextView)view.findViewById(R.id.summary_prev_close);
        TextView summaryRange=(TextView)view.findViewById(R.id.summary_range);
        TextView summaryRangeYear= (TextView) view.findViewById(R.id.summary_rangeYear);

        // The year range is written only when the formatter returns a value; otherwise the view
        // keeps its old text.
        String rangeYearVal=stock.getRangeYearFormatted(getActivity());
        if (rangeYearVal!=null) summaryRangeYear.setText(rangeYearVal);

        QuoteDaily dailyQuote=stock.dailyQuote;
        if (dailyQuote!=null) {
            // A value of zero is treated as missing, and the view keeps whatever it showed before.
            if (dailyQuote.openValue!=0) {
                summaryOpen.setText(""+dailyQuote.openValue);
            }
            if (dailyQuote.prevCloseValue!=0) {
                summaryPrevClose.setText(""+dailyQuote.prevCloseValue);
            }
            if (dailyQuote.range!=null) {
                summaryRange.setText(dailyQuote.getRangeFormatted(getActivity()));
            }
        }

        FrameLayout layoutIntraDay   =(FrameLayout)view.findViewById(R.id.graphIntraDay);

        // The chart is redrawn only when the chart object exists and the stock has intraday
        // quotes. Previous close is passed as a reference value, and is null when there is no
        // daily quote.
        if (mChartIntraDay!=null) {
            if (stock.intraDayQuotes != null) {
                Double prevClose = dailyQuote != null ? dailyQuote.prevCloseValue : null;
                mChartIntraDay.setData(stock.ticker, stock.intraDayQuotes, prevClose);
                mChartIntraDay.setChartIntraDay1(layoutIntraDay, false, false, true);
            }
        }
    }
}
