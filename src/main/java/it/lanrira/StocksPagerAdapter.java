/*
 * Hosts two pager pages, a market stock list at position 0 and a portfolio view at position 1, and
 * routes activity events to them. getItem builds each page, hands it the shared stock list and
 * alerts through its arguments, and records it in mPageReferenceMap under its position. Every
 * callback then looks up that map and casts by instanceof, so events reach only pages the pager
 * has already built. mPortfolioIndex carries the chosen portfolio, so a portfolio page built later
 * opens on the current selection.
 */
package it.lanrira;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Map;

public class StocksPagerAdapter extends BaseStocksPagerAdapter {

    public StocksPagerAdapter(FragmentManager fm, ArrayList<Stock> objects,
                              Alerts objAlerts, String[] titles ) {
        super(fm, objects, objAlerts, titles);
        // Starts on the first portfolio; selectPortfolio updates this before page 1 exists, so its
        // arguments pick up the latest choice.
        mPortfolioIndex = 0;
    }


    private void setSinglePageOnConnectivityChanged(int position, boolean isOnline) {
        if (mPageReferenceMap.containsKey(position)) {
            Fragment myFragment = (Fragment)mPageReferenceMap.get(position);
            // The isAdded check skips fragments that are registered but not attached to an
            // activity, where a UI update could fail.
            if (myFragment != null && myFragment.isAdded()) {
                // Both page types get the same online flag; any other fragment type is ignored.
                if (myFragment instanceof FragmentStockList)
                    ((FragmentStockList)myFragment).onConnectivityChanged(isOnline);
                else if (myFragment instanceof FragmentPortfoliosStocks)
                    ((FragmentPortfoliosStocks)myFragment).onConnectivityChanged(isOnline);
            }
        }
    }


    private void setSinglePageSelected(int position, boolean flag) {
        if (mPageReferenceMap.containsKey(position)) {
            Fragment myFragment = (Fragment)mPageReferenceMap.get(position);
            // Only attached fragments are toggled; positions missing from the map do nothing.
            if (myFragment != null && myFragment.isAdded()) {
                if (myFragment instanceof FragmentStockList)
                    ((FragmentStockList)myFragment).selected(flag);
                else if (myFragment instanceof FragmentPortfoliosStocks)
                    ((FragmentPortfoliosStocks)myFragment).selected(flag);
            }
        }
    }

    /**
     * Builds the fragment for the given page and registers it in the page map.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putSerializable("bundleobjAlerts", mAlerts);
        args.putSerializable("bundleobj", mStocks);
        Fragment myFragment;
        // Position 0 is the market list; every other position becomes a portfolio page, which
        // alone also gets the portfolio index.
        if (position == 0)
            myFragment = new FragmentStockList();
        else {
            myFragment = new FragmentPortfoliosStocks();
            args.putInt("portfolioIndex", mPortfolioIndex);
        }
        // Registering before returning lets later callbacks reach this fragment; a rebuilt page
        // replaces the earlier entry for the same position.
        mPageReferenceMap.put(position, myFragment);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onConnectivityChanged(int position, boolean isOnline) {
        // The position argument is not used; every registered page is told, each through the
        // per-page attach check.
        for(Map.Entry<Integer, Fragment> entry : mPageReferenceMap.entrySet()) {
            setSinglePageOnConnectivityChanged(entry.getKey(), isOnline);
        }
    }


    @Override
    public void onItemChanged(Stock obj, ActivityMainStocks.listItemOperation operation, int portfolioIndex, int index) {
        // A null stock is dropped before any page lookup.
        if (obj == null)
            return;
        // Only the portfolio page at position 1 reacts to edits of a single position; the market
        // list is not notified.
        if (mPageReferenceMap.containsKey(1)) {
            Fragment myFragment = (Fragment)mPageReferenceMap.get(1);
            if (myFragment == null)
                return;
            if (myFragment instanceof FragmentPortfoliosStocks) {
                ((FragmentPortfoliosStocks) myFragment).onPortfolioPositionEdited(obj, operation, portfolioIndex, index);
            }
        }
    }

    @Override
    public void onItemUpdated(ArrayList<Stock> objs) {
        for (int i=0; i<getCount(); i++) {
            if (mPageReferenceMap != null &&
                mPageReferenceMap.containsKey(i)) {
                Fragment myFragment = (Fragment)mPageReferenceMap.get(i);
                // The market list gets both the full list and the changed stocks, while the
                // portfolio page gets only the full list.
                if (myFragment instanceof FragmentStockList)
                    ((FragmentStockList)myFragment).onDataUpdated(mStocks, objs);
                else if (myFragment instanceof FragmentPortfoliosStocks)
                    ((FragmentPortfoliosStocks)myFragment).onDataUpdated(mStocks);
            }
        }
    }


    @Override
    public void onListChanged(ArrayList<Stock> objs, ActivityMainStocks.listType type,
                              ActivityMainStocks.listOperation operation) {
        // The new list replaces the shared one, so later onListUpdated and getItem calls pass it
        // on.
        mStocks = objs;
        int position = -1;
        // Only a market change calls notifyDataSetChanged; a portfolio change goes straight to
        // page 1, and any other type leaves position at -1 and reaches no page.
        if (type == ActivityMainStocks.listType.market) {
            notifyDataSetChanged();
            position = 0;
        } else if (type == ActivityMainStocks.listType.portfolio) {
            position = 1;
        }

        if (mPageReferenceMap != null &&
            mPageReferenceMap.containsKey(position)) {
            Fragment myFragment = (Fragment)mPageReferenceMap.get(position);
            if (myFragment != null) {
                if (myFragment instanceof FragmentStockList)
                    ((FragmentStockList) myFragment).onDataChanged(objs, operation);
                else if (myFragment instanceof FragmentPortfoliosStocks)
                    ((FragmentPortfoliosStocks) myFragment).onDataChanged(objs, operation);
            }
        }
    }

    @Override
    public void onListUpdated() {
        // Unlike onItemUpdated, this passes only the full shared list to both page types.
        for (int i=0; i<getCount(); i++) {
            if (mPageReferenceMap != null &&
                mPageReferenceMap.containsKey(i)) {
                Fragment myFragment = (Fragment)mPageReferenceMap.get(i);
                if (myFragment instanceof FragmentStockList)
                    ((FragmentStockList)myFragment).onDataUpdated(mStocks);
                else if (myFragment instanceof FragmentPortfoliosStocks)
                    ((FragmentPortfoliosStocks)myFragment).onDataUpdated(mStocks);
            }
        }
    }


    @Override
    public void onSelected(int position, boolean flag) {
        if (mPageReferenceMap.containsKey(position))
            setSinglePageSelected(position, flag);

        //if single page selected is reset all others
        if (flag) {
            for(Map.Entry<Integer, Fragment> entry : mPageReferenceMap.entrySet()) {
                boolean flagOtherPages = false;
                if (position == entry.getKey())
                    flagOtherPages = true;
                setSinglePageSelected(entry.getKey(), flagOtherPages);
            }
        }
    }

    @Override
    public void onThemeColorChanged(int position, int color) {
        if (mPageReferenceMap.containsKey(position)) {
            Fragment myFragment = (Fragment)mPageReferenceMap.get(position);
            if (myFragment != null && myFragment.isAdded()) {
                // Only the market list takes the theme color.
                if (myFragment instanceof FragmentStockList)
                    ((FragmentStockList)myFragment).setThemeColor(color);
                else if (myFragment instanceof FragmentPortfoliosStocks) {
                }
            }
        }
    }


    @Override
    public void selectPortfolio(int portfolioIndex) {
        try {
            mPortfolioIndex = portfolioIndex;
            // Any exception from the lookup, the cast or the call is caught and dropped;
            // mPortfolioIndex has already changed by then.
            FragmentPortfoliosStocks myFragment = (FragmentPortfoliosStocks) getFromMap(1);
            if (myFragment != null) {
                myFragment.selectPortfolio(portfolioIndex);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setRefreshing(int position, boolean flag) {
        if (mPageReferenceMap.containsKey(position)) {
            Fragment frag = (Fragment) mPageReferenceMap.get(position);
            if (frag != null && frag.isAdded()) {
                if (frag instanceof FragmentStockList)
                    ((FragmentStockList) frag).setRefreshing(flag);
                else if (frag instanceof FragmentPortfoliosStocks)
                    ((FragmentPortfoliosStocks) frag).setRefreshing(flag);
            }
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two branches in getItem.
        return 2;
    }
}
