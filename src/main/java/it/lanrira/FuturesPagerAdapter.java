/*
 * Builds the pages of a pager whose first page is a stock list and whose other positions are
 * futures portfolio pages. Every page gets the shared alerts and stock list in its arguments and
 * is recorded by position in the inherited page map.
 */
package it.lanrira;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class FuturesPagerAdapter extends StocksPagerAdapter {

    public FuturesPagerAdapter(FragmentManager fragmentManager,  ArrayList<Stock> stocks, Alerts alerts, String[] pageTitles ) {
        super(fragmentManager,stocks,alerts,pageTitles);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        Bundle bundle = new Bundle();

        bundle.putSerializable("bundleobjAlerts", mAlerts);
        bundle.putSerializable("bundleobj", mStocks);
        if (position == 0) {
            f=  new FragmentStockList();
         }
        else
         {
             f=  new FragmentPortfoliosFutures();
             // Only portfolio pages receive the portfolio index.
             bundle.putInt("portfolioIndex",mPortfolioIndex);
         }
        mPageReferenceMap.put(position,f);
         f.setArguments(bundle);
        return f;
    }
}
