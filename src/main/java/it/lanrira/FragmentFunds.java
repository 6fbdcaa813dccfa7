/*
 * Watch-list screen for funds. It plugs in the fund pager adapter and FragmentFundInfo, and routes
 * updates and editing to the fund methods of ActivityMainStocks.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentFunds extends FragmentStocks {

  /**
   * Fund lists switch off both the intraday chart and the volume chart. These flags are set in the
   * constructor, before the base class can use them.
   */
  public FragmentFunds() {
    skipIntradayChart = true;
    skipVolumeChart = true;
  }

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.funds;
  }

  @Override
  public BaseStocksPagerAdapter getPagerAdapter(String[] quotesToUpdate) {
    return new FundsPagerAdapter(getChildFragmentManager(), mStocks, mAlerts, quotesToUpdate);
  }

  @Override
  public FragmentBaseInfo getFragmentStockInfo() {
    return new FragmentFundInfo();
  }

  @Override
  public void updateQuotes(ArrayList<Stock> quotesToUpdate, boolean alwaysRefresh, boolean updateAlerts, boolean onlyFirstTab) {
    // Dropped when no activity is attached.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).updateDailyFunds(quotesToUpdate, alwaysRefresh, updateAlerts, onlyFirstTab);
  }

  @Override
  public void editStocks() {
    // Does nothing when detached.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).editFunds();
  }
}
