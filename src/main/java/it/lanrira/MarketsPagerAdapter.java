/*
 * Builds a markets pager with a single page: getCount reports one page, and getItem returns a
 * stock list fragment holding the shared alerts and stock list, recorded in the inherited page map
 * under its position.
 */
package it.lanrira;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class MarketsPagerAdapter extends StocksPagerAdapter {

    public MarketsPagerAdapter(FragmentManager fragmentManager,  ArrayList<Stock> stocks, Alerts alerts, String[] pageTitles ) {
        super(fragmentManager,stocks,alerts,pageTitles);
    }

    @Override
    public int getCount() {
        // Position 0 is therefore the only one getItem is asked for.
        return 1; // number of pages
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f=null;
        Bundle bundle = new Bundle();

        bundle.putSerializable("bundleobjAlerts", mAlerts);
        bundle.putSerializable("bundleobj", mStocks);
        if (position == 0) {
            f = new FragmentStockList();
         }

        mPageReferenceMap.put(position,f);
        f.setArguments(bundle);
        return f;
    }
}
