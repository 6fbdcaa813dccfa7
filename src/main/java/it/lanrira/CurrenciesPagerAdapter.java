/*
 * Currency pager where page 0 is the full stock list and every other position is a currencies page
 * for mPortfolioIndex. Every page gets the alerts and stocks in its arguments and is recorded in
 * mPageReferenceMap before it is returned.
 */
package it.lanrira;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class CurrenciesPagerAdapter extends StocksPagerAdapter {

    public CurrenciesPagerAdapter(FragmentManager fm, ArrayList<Stock> stocks, Alerts alerts, String[] titles) {
        super(fm, stocks, alerts, titles);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle;

        Fragment fragment = null;

        bundle = new Bundle();
        bundle.putSerializable("bundleobjAlerts", mAlerts);
        bundle.putSerializable("bundleobj", mStocks);

        switch (position) {
            case 0:
                fragment = new FragmentStockList();
                break;
            default:
                fragment = new FragmentPortfoliosCurrencies();
                bundle.putInt("portfolioIndex", mPortfolioIndex);
        }

        mPageReferenceMap.put(position, fragment);
        fragment.setArguments(bundle);
        return fragment;
    }
}
