/*
 * Shows the detail page for one market index. The summary has only open, previous close, daily
 * range and year range, with no volume or dividend fields, plus the intraday chart. The menu setup
 * is the ETF one except that item 3 is hidden. Refresh sends the single mStock to
 * updateDailyMarkets.
 */
package it.lanrira;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentMarketInfo extends FragmentStockInfo {

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.markets;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Delegates entirely to the base class.
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Requires four or more items. Items 0 and 1 must have two-entry submenus, since no exception
    // is caught here.
    if (menu.size() >= 4) {
      menu.getItem(0).getSubMenu().getItem(0).setVisible(true);
      menu.getItem(0).getSubMenu().getItem(1).setVisible(false);
      menu.getItem(1).setVisible(true);
      menu.getItem(1).getSubMenu().getItem(0).setVisible(true);
      menu.getItem(1).getSubMenu().getItem(1).setVisible(true);
      menu.getItem(2).setVisible(true);
      // Item 3 is hidden only on this page; the other detail pages show it.
      menu.getItem(3).setVisible(false);

      // show all remaining items
      for (int i = 4; i < menu.size(); i++) {
        menu.getItem(i).setVisible(true);
      }
    }
  }

  @Override
  public void onRefreshStarted() {
    ActivityMainStocks activity = (ActivityMainStocks) getActivity();
    if (activity != null && mStock != null) {
      ArrayList<Stock> list = new ArrayList<Stock>();
      list.add(mStock);
      // Forced refresh with alerts, not limited to the first tab.
      activity.updateDailyMarkets(list, true, true, false);
    }
  }

  @Override
  public void updateData(View rootView, Stock market) {
    if (rootView != null && market != null) {
      // Fill in the explicit summary views with content from the given stock
      final TextView openView = (TextView) rootView.findViewById(R.id.summary_open);
      final TextView marketCapView = (TextView) rootView.findViewById(R.id.summary_prev_close);
      final TextView rangeView = (TextView) rootView.findViewById(R.id.summary_range);
      final TextView rangeYearView = (TextView) rootView.findViewById(R.id.summary_rangeYear);

      // A null year range keeps the existing text.
      String rangeYearValue = market.getRangeYearFormatted(getActivity());
      if (rangeYearValue != null) {
        rangeYearView.setText(rangeYearValue);
      }

      QuoteDaily quote = market.dailyQuote;
      if (quote != null) {
        // Zero open or previous close values leave their views unchanged.
        if (quote.openValue != 0)
          openView.setText("" + quote.openValue);
        if (quote.prevCloseValue != 0)
          marketCapView.setText("" + quote.prevCloseValue);
        if (quote.range != null)
          rangeView.setText(quote.getRangeFormatted(getActivity()));
      }

      // update chart intra day
      final FrameLayout chartFrame = (FrameLayout) rootView.findViewById(R.id.graphIntraDay);
      // Without a daily quote the chart gets a null previous close.
      if (mChartIntraDay != null && market.intraDayQuotes != null) {
        Double previousClose = null;
        if (quote != null)
          previousClose = quote.prevCloseValue;

        mChartIntraDay.setData(market.ticker, market.intraDayQuotes, previousClose);
        mChartIntraDay.setChartIntraDay1(chartFrame, false, false, true);
      }
    }
  }

  @Override
  public int getlayout() {
    return R.layout.fragment_marketinfo;
  }
}
