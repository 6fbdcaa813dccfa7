/*
 * Adapts FragmentStocks to BTPs. It supplies FragmentBTPInfo as the detail page and
 * BTPsPagerAdapter as the pager, and sends quote updates and editing to the BTP methods of
 * ActivityMainStocks.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentBTPs extends FragmentStocks
{

    @Override
    public FragmentBaseInfo getFragmentStockInfo() {
        return new FragmentBTPInfo();
    }

    @Override
    public ActivityMainStocks.drawerTab getTab() {
        return ActivityMainStocks.drawerTab.BTPs;
    }

    @Override
    public BaseStocksPagerAdapter getPagerAdapter(String [] feedUrlsArr)
    {
		return new BTPsPagerAdapter(getChildFragmentManager(), mStocks, mAlerts, feedUrlsArr);
	}
	@Override
	public void updateQuotes(ArrayList<Stock> stocks, boolean loadIntraday, boolean loadNews, boolean force)
	{
		// Without an attached activity, the update is skipped and the cast is never tried.
		if (getActivity()!=null)
			((ActivityMainStocks)getActivity()).updateDailyBTPs(stocks, loadIntraday, loadNews, force);
	}
	@Override
	public void editStocks()
	{
		if (getActivity()!=null)
			((ActivityMainStocks)getActivity()).editBTPs();
	}
}
