/*
 * Currency variant of FragmentStocks: quote refreshes and editing go to the currency methods of
 * ActivityMainStocks, details open in FragmentCurrencyInfo, and a CurrenciesPagerAdapter is built
 * from mStocks, mAlerts and the given tickers.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentCurrencies  extends FragmentStocks {
    public FragmentCurrencies() {
        super();
        // Currencies keep the intraday chart but skip the volume chart.
        skipIntradayChart=false;
        skipVolumeChart=true;
    }

    @Override
    public void updateQuotes(ArrayList<Stock> stocks, boolean checkUI, boolean includeIntraday, boolean refreshPortfolio) {
        // Returns without updating while the fragment is not attached to an activity.
        if (getActivity()==null)return;
        ((ActivityMainStocks)getActivity()).updateDailyCurrencies(stocks,checkUI,includeIntraday,refreshPortfolio);
    }

    @Override
    public void editStocks() {
        if (getActivity() == null) return;
        ((ActivityMainStocks) getActivity()).editCurrencies();
    }

    @Override
    public ActivityMainStocks.drawerTab getTab() {
        return ActivityMainStocks.drawerTab.currencies;
    }

    @Override
    public FragmentBaseInfo getFragmentStockInfo() {
        return new FragmentCurrencyInfo();
    }

    @Override
    public BaseStocksPagerAdapter getPagerAdapter(String[] tickers) {
        return new CurrenciesPagerAdapter(getChildFragmentManager(),mStocks, mAlerts, tickers);
    }
}
