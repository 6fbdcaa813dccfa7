/*
 * Builds the pages for the ETF tabs. Page 0 is a stock list and every other page shows portfolio
 * ETFs. All pages get the same stocks and alerts as arguments.
 */
package it.lanrira;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class ETFsPagerAdapter extends StocksPagerAdapter {

    public ETFsPagerAdapter(FragmentManager fm, ArrayList<Stock> stocks, Alerts alerts, String[] portfoliosName) {
        super(fm, stocks, alerts, portfoliosName);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();

        Fragment fragment;

        //List ETFs
        if (position == 0) {
            fragment = new FragmentStockList();
        }

        //Portfolios ETFs
        else {
            fragment = new FragmentPortfoliosETFs();
            // Every portfolio page gets the current mPortfolioIndex, whatever its position.
            bundle.putInt("portfolioIndex", mPortfolioIndex);
        }

        // These keys must match the ones the page fragments read.
        bundle.putSerializable("bundleobjAlerts", mAlerts);
        bundle.putSerializable("bundleobj", mStocks);
        // The fragment is recorded by position, replacing any earlier one for that position.
        mPageReferenceMap.put(position, fragment);

        fragment.setArguments(bundle);
        return fragment;
    }
}
