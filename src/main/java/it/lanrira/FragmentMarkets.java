/*
 * Watch-list screen for market indices. It supplies the markets pager adapter and
 * FragmentMarketInfo to FragmentStocks, and sends updates and editing to the markets methods of
 * ActivityMainStocks.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentMarkets extends FragmentStocks {

  /**
   * Sets both chart-skip flags to false, so market lists keep the intraday and volume charts, the
   * opposite of the fund list.
   */
  public FragmentMarkets() {
    skipIntradayChart = false;
    skipVolumeChart = false;
  }

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.markets;
  }

  @Override
  public BaseStocksPagerAdapter getPagerAdapter(String[] quotesToUpdate) {
    return new MarketsPagerAdapter(getChildFragmentManager(), mStocks, mAlerts, quotesToUpdate);
  }

  @Override
  public FragmentBaseInfo getFragmentStockInfo() {
    return new FragmentMarketInfo();
  }

  @Override
  public void updateQuotes(ArrayList<Stock> quotesToUpdate, boolean alwaysRefresh, boolean updateAlerts, boolean onlyFirstTab) {
    // Skipped when no activity is attached.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).updateDailyMarkets(quotesToUpdate, alwaysRefresh, updateAlerts, onlyFirstTab);
  }

  @Override
  public void editStocks() {
    // Does nothing when detached.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).editMarkets();
  }
}
