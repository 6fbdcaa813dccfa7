/*
 * Watch-list screen for ETFs. It reuses FragmentStocks and plugs in the ETF pager adapter and
 * FragmentETFInfo for the detail pages. Quote updates and list editing are routed to the ETF
 * methods of ActivityMainStocks.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentETFs extends FragmentStocks {

  @Override
  public ActivityMainStocks.drawerTab getTab() {
    return ActivityMainStocks.drawerTab.etfs;
  }

  @Override
  public BaseStocksPagerAdapter getPagerAdapter(String[] quotesToUpdate) {
    return new ETFsPagerAdapter(getChildFragmentManager(), mStocks, mAlerts, quotesToUpdate);
  }

  @Override
  public FragmentBaseInfo getFragmentStockInfo() {
    return new FragmentETFInfo();
  }

  @Override
  public void updateQuotes(ArrayList<Stock> quotesToUpdate, boolean alwaysRefresh, boolean updateAlerts, boolean onlyFirstTab) {
    // When the fragment is detached, getActivity() is null and the update request is silently
    // dropped.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).updateDailyETFs(quotesToUpdate, alwaysRefresh, updateAlerts, onlyFirstTab);
  }

  @Override
  public void editStocks() {
    // Does nothing when no activity is attached.
    if (getActivity() != null)
      ((ActivityMainStocks)getActivity()).editETFs();
  }
}
