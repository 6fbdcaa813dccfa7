/*
 * Shows the detail page for one future. It follows the ETF page but has no dividend field, and an
 * empty daily volume is shown as "-". Its menu setup matches the fund page. On refresh the single
 * mStock goes to updateDailyFutures, and updateData fills the summary views and redraws the
 * intraday chart.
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

public class FragmentFutureInfo extends FragmentStockInfo {

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.futures;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Pure delegation to the base class.
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Needs at least four items, otherwise nothing changes. Item 0 is hidden, and in item 1's
    // submenu only the first entry stays visible. Without a try/catch, item 1 must have a
    // two-entry submenu.
    if (menu.size() >= 4) {
      menu.getItem(0).setVisible(false);
      menu.getItem(1).setVisible(true);
      menu.getItem(1).getSubMenu().getItem(0).setVisible(true);
      menu.getItem(1).getSubMenu().getItem(1).setVisible(false);
      menu.getItem(2).setVisible(true);
      menu.getItem(3).setVisible(true);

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
      // Asks for a forced refresh with alerts, across all tabs.
      activity.updateDailyFutures(list, true, true, false);
    }
  }

  @Override
  public void updateData(View rootView, Stock future) {
    if (rootView != null && future != null) {
      // Fill in the explicit summary views with content from the given stock
      final TextView openView = (TextView) rootView.findViewById(R.id.summary_open);
      final TextView marketCapView = (TextView) rootView.findViewById(R.id.summary_prev_close);
      final TextView volumeView = (TextView) rootView.findViewById(R.id.summary_volume);
      final TextView avgvolumeView = (TextView) rootView.findViewById(R.id.summary_averagevolume);
      final TextView rangeView = (TextView) rootView.findViewById(R.id.summary_range);
      final TextView rangeYearView = (TextView) rootView.findViewById(R.id.summary_rangeYear);

      // A null year range keeps the old text.
      String rangeYearValue = future.getRangeYearFormatted(getActivity());
      if (rangeYearValue != null) {
        rangeYearView.setText(rangeYearValue);
      }

      // A null or empty average volume is shown as "-".
      if (future.averageVolume == null || future.averageVolume.isEmpty())
        avgvolumeView.setText("-");
      else
        avgvolumeView.setText(future.getAverageVolumeFormatted());

      QuoteDaily quote = future.dailyQuote;
      if (quote != null) {
        // Zero counts as missing and leaves the view unchanged.
        if (quote.openValue != 0) {
          openView.setText("" + quote.openValue);
        }
        // A null or empty volume is shown as "-" instead of being formatted.
        if (quote.volume == null || quote.volume.isEmpty())
          volumeView.setText("-");
        else
          volumeView.setText(quote.getVolumeFormatted());
        // The summary_prev_close view gets the previous close. Zero leaves it unchanged.
        if (quote.prevCloseValue != 0)
          marketCapView.setText("" + quote.prevCloseValue);
        if (quote.range != null)
          rangeView.setText(quote.getRangeFormatted(getActivity()));
      }

      // update chart intra day
      final FrameLayout chartFrame = (FrameLayout) rootView.findViewById(R.id.graphIntraDay);
      // The chart is drawn only with a chart helper and intraday quotes. Without a daily quote the
      // previous close passed is null.
      if (mChartIntraDay != null && future.intraDayQuotes != null) {
        Double previousClose = null;
        if (quote != null)
          previousClose = quote.prevCloseValue;

        mChartIntraDay.setData(future.ticker, future.intraDayQuotes, previousClose);
        mChartIntraDay.setChartIntraDay1(chartFrame, false, false, true);
      }
    }
  }

  @Override
  public int getlayout() {
    return R.layout.fragment_futureinfo;
  }
}
