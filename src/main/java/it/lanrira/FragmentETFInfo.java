/*
 * Shows the detail page for one ETF. Most of the page comes from FragmentStockInfo, and this class
 * supplies the ETF menu setup, the ETF refresh route and the layout id. When a pull-to-refresh
 * starts, the current mStock is put in a one-element list and sent to the activity's ETF updater.
 * updateData then writes the daily quote, the dividend and the intraday chart into the views of
 * the given root view.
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

public class FragmentETFInfo extends FragmentStockInfo {

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.etfs;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Only delegates to the base class; the ETF page needs no extra view setup.
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Any exception is caught and ignored. Items changed before the failure keep their new state,
    // and the rest stay as they were.
    try {
      // With fewer than four top-level items nothing changes. Items 0 and 1 must each have a
      // submenu with at least two entries.
      if (menu.size() >= 4) {
        // In item 0's submenu the first entry is shown and the second is hidden. Both entries of
        // item 1's submenu are shown.
        menu.getItem(0).getSubMenu().getItem(0).setVisible(true);
        menu.getItem(0).getSubMenu().getItem(1).setVisible(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(1).getSubMenu().getItem(0).setVisible(true);
        menu.getItem(1).getSubMenu().getItem(1).setVisible(true);
        menu.getItem(2).setVisible(true);
        menu.getItem(3).setVisible(true);

        // show all remaining items
        for (int i = 4; i < menu.size(); i++) {
          menu.getItem(i).setVisible(true);
        }
      }
    } catch (Exception ex) {

    }
  }

  @Override
  public void onRefreshStarted() {
    // The cast throws ClassCastException if the host activity is not an ActivityMainStocks.
    ActivityMainStocks activity = (ActivityMainStocks) getActivity();
    if (activity != null && mStock != null) {
      ArrayList<Stock> list = new ArrayList<Stock>();
      list.add(mStock);
      // Passes alwaysRefresh true, updateAlerts true and onlyFirstTab false, the same parameter
      // order that FragmentETFs.updateQuotes forwards.
      activity.updateDailyETFs(list, true, true, false);
    }
  }

  @Override
  public void updateData(View rootView, Stock etf) {
    if (rootView != null && etf != null) {
      // Fill in the explicit summary views with content from the given stock
      final TextView openView = (TextView) rootView.findViewById(R.id.summary_open);
      // Despite its name, this view is summary_prev_close and receives the previous close value.
      final TextView marketCapView = (TextView) rootView.findViewById(R.id.summary_prev_close);
      final TextView volumeView = (TextView) rootView.findViewById(R.id.summary_volume);
      final TextView avgvolumeView = (TextView) rootView.findViewById(R.id.summary_averagevolume);
      final TextView rangeView = (TextView) rootView.findViewById(R.id.summary_range);
      final TextView rangeYearView = (TextView) rootView.findViewById(R.id.summary_rangeYear);
      final TextView dividendyieldView = (TextView) rootView.findViewById(R.id.summary_dividend_yield);

      // A null year range leaves the view's current text unchanged.
      String rangeYearValue = etf.getRangeYearFormatted(getActivity());
      if (rangeYearValue != null) {
        rangeYearView.setText(rangeYearValue);
      }

      // A null or empty average volume is shown as "-".
      if (etf.averageVolume == null || etf.averageVolume.isEmpty()) {
        avgvolumeView.setText("-");
      } else {
        avgvolumeView.setText(etf.getAverageVolumeFormatted());
      }

      // The dividend gets a trailing space so the yield can follow it. For example, dividend "0.5"
      // with yield "1.2" gives "0.5 (1.2%)". No dividend with yield "1.2" gives "-(1.2%)". Neither
      // value gives "-".
      String dividendSplitValue = "-";
      if (etf.dividend != null && !etf.dividend.isEmpty())
        dividendSplitValue = etf.dividend + " ";

      String dividendYieldValue = dividendSplitValue;
      if (etf.yield == null || etf.yield.isEmpty())
        dividendYieldValue = dividendSplitValue;
      else
        dividendYieldValue = dividendSplitValue + "(" + etf.yield + "%)";

      dividendyieldView.setText(dividendYieldValue);

      QuoteDaily quote = etf.dailyQuote;
      if (quote != null) {
        // An open value of zero leaves the view unchanged. Otherwise the number is converted by
        // string concatenation, so 12.5 becomes "12.5".
        if (quote.openValue != 0)
          openView.setText("" + quote.openValue);

        // Here the volume is written without an empty check, whereas the future page shows "-" for
        // an empty volume.
        volumeView.setText(quote.getVolumeFormatted());
        if (quote.prevCloseValue != 0)
          marketCapView.setText("" + quote.prevCloseValue);
        if (quote.range != null)
          rangeView.setText(quote.getRangeFormatted(getActivity()));
      }

      // update chart intra day
      final FrameLayout chartFrame = (FrameLayout) rootView.findViewById(R.id.graphIntraDay);
      // The chart is drawn only when the chart helper exists and intraday quotes are loaded.
      // previousClose stays null when there is no daily quote.
      if (mChartIntraDay != null && etf.intraDayQuotes != null) {
        Double previousClose = null;
        if (quote != null)
          previousClose = quote.prevCloseValue;

        mChartIntraDay.setData(etf.ticker, etf.intraDayQuotes, previousClose);
        mChartIntraDay.setChartIntraDay1(chartFrame, false, false, true);
      }
    }
  }

  @Override
  public int getlayout() {
    // Layout id for this page.
    return R.layout.fragment_etfinfo;
  }
}
