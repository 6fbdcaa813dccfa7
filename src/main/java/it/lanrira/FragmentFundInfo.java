/*
 * Shows the detail page for one fund. Unlike the ETF, future and market pages, it draws a month
 * chart from historical quotes instead of an intraday chart. It creates its own ChartsHistorical
 * in onCreateView, and a tap on that chart opens the activity's chart screen for the current
 * stock. The summary shows only the previous close and the year range. Refresh goes through
 * updateDailyFunds.
 */
package it.lanrira;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.lanrira.charts.ChartsHistorical;

import java.util.ArrayList;

public class FragmentFundInfo extends FragmentStockInfo {

  /**
   * Created in onCreateView. If that setup throws, it stays null and updateData skips the chart.
   */
  private ChartsHistorical mChartHistorical = null;

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.funds;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = null;
    // Any exception from the base setup or from the chart setup is swallowed. If the base call
    // threw, null is returned as the view.
    try {
      rootView = super.onCreateView(inflater, container, savedInstanceState);

      Resources resources = getResources();
      // Localized labels passed to the chart for the value and volume series.
      String stringValue = resources.getString(R.string.string_value);
      String stringVolume = resources.getString(R.string.string_volume);
      mChartHistorical = new ChartsHistorical(resources, stringValue, stringVolume);
      mChartHistorical.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // mStock is read when the tap happens, so the chart shows whatever stock the page holds
          // at that moment.
          ActivityMainStocks activity = (ActivityMainStocks) getActivity();
          if (activity != null) {
            activity.showCharts(mStock, view, true, false);
          }
        }
      });
    } catch (Exception ex) {
    }
    return rootView;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Unlike the ETF and market pages, item 0 is hidden entirely. In item 1's submenu the second
    // entry is hidden. There is no try/catch here, so item 1 must have a submenu with two entries.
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
      // Same flags as the other detail pages: always refresh, update alerts, not only the first
      // tab.
      activity.updateDailyFunds(list, true, true, false);
    }
  }

  @Override
  public void updateData(View rootView, Stock fund) {
    if (rootView != null && fund != null) {
      // Fill in the explicit summary views with content from the given stock
      final TextView marketCapView = (TextView) rootView.findViewById(R.id.summary_prev_close);
      final TextView rangeYearView = (TextView) rootView.findViewById(R.id.summary_rangeYear);

      // A null year range leaves the text unchanged.
      String rangeYearValue = fund.getRangeYearFormatted(getActivity());
      if (rangeYearValue != null) {
        rangeYearView.setText(rangeYearValue);
      }

      QuoteDaily quote = fund.dailyQuote;
      if (quote != null) {
        // A zero previous close leaves the view unchanged.
        if (quote.prevCloseValue != 0)
          marketCapView.setText("" + quote.prevCloseValue);
      }

      // update charts
      try {
        // An empty or null historical list means no chart is drawn.
        if (mChartHistorical != null && fund.historicalQuotes != null &&
            fund.historicalQuotes.size() > 0) {
          final FrameLayout chartFrame = (FrameLayout) rootView.findViewById(R.id.graphMonth);
          mChartHistorical.setData(fund.ticker,fund.historicalQuotes);
          mChartHistorical.setChartMonth(chartFrame, null, false, false, true);
        }
      } catch (Exception ex) {
        // String.valueOf turns a null message into "null", so logging never fails on it.
        Log.e("FragmentFundInfo.update", String.valueOf(ex.getMessage()));
      }
    }
  }

  @Override
  public int getlayout() {
    return R.layout.fragment_fundinfo;
  }
}
