/*
 * Watch-list screen for futures. It supplies the futures pager adapter and FragmentFutureInfo to
 * FragmentStocks, and sends quote updates and list editing to the futures methods of
 * ActivityMainStocks.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentFutures extends FragmentStocks {

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.futures;
  }

  @Override
  public BaseStocksPagerAdapter getPagerAdapter(String[] quotesToUpdate) {
    return new FuturesPagerAdapter(getChildFragmentManager(), mStocks, mAlerts, quotesToUpdate);
  }

  @Override
  public FragmentBaseInfo getFragmentStockInfo() {
    return new FragmentFutureInfo();
  }

  @Override
  public void updateQuotes(ArrayList<Stock> quotesToUpdate, boolean alwaysRefresh, boolean updateAlerts, boolean onlyFirstTab) {
    // The request is lost if the fragment has no activity.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).updateDailyFutures(quotesToUpdate, alwaysRefresh, updateAlerts, onlyFirstTab);
  }

  @Override
  public void editStocks() {
    // Does nothing when detached.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).editFutures();
  }
}
