/*
 * Base for stock-list view pagers; it keeps a map from page position to the Fragment built for
 * that page, so the host can reach live pages through getFromMap. Subclasses add entries in
 * getItem, and both destroyItem overloads remove the entry when the pager discards a page.
 * saveState drops the saved fragment states, and the abstract callbacks are how the host pushes
 * list, connectivity, selection, refresh and color changes into the pages.
 */
package it.lanrira;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseStocksPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The constructor leaves this at 0; subclasses assign it and copy it into page arguments.
     */
    protected int mPortfolioIndex;
    protected ArrayList<Stock> mStocks;
    protected Alerts mAlerts;
    /**
     * Holds only the pages the pager currently has instantiated; a position that is missing was
     * either never built or has been destroyed.
     */
    protected Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();
    protected String[] summaryTitles;

    public BaseStocksPagerAdapter(FragmentManager fm, ArrayList<Stock> stocks, Alerts alerts, String[] titles) {
        super(fm);
        summaryTitles = titles;
        mStocks = stocks;
        mAlerts = alerts;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mPageReferenceMap.containsKey(position))
            mPageReferenceMap.remove(position);

        super.destroyItem(container, position, object);
    }

    public abstract int getCount();

    public Fragment getFromMap(int index) {
        if (mPageReferenceMap.containsKey(index)) {
            return mPageReferenceMap.get(index);
        } else {
            return null;
        }
    }

    @Override
    public abstract Fragment getItem(int index);

    /**
     * This method returns the title of the tab according to the position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // A null array or a position past its end gives an empty title instead of throwing.
        if (summaryTitles == null || position >= summaryTitles.length)
            return "";
        else
            return summaryTitles[position];
    }

    public void removeFromMap(int index) {
        if (mPageReferenceMap.containsKey(index))
            mPageReferenceMap.remove(index);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = null;

        try {
            bundle = (Bundle) super.saveState();

            if (bundle != null) {
                // Clearing the fragment states makes restored pages start fresh from getItem
                // instead of from their saved state, while the rest of the superclass bundle is
                // kept.
                bundle.putParcelableArray("states", null);
            }
        } catch (Exception exc) {
        }

        return bundle;
    }

    public abstract void onConnectivityChanged(final int portfolioIndex, final boolean isConnected);

    public abstract void onItemChanged(Stock stock, ActivityMainStocks.listItemOperation listItemAction, int tabPosition, int stockIndex);

    public abstract void onItemUpdated(ArrayList<Stock> updatedStocks);

    public abstract void onListChanged(ArrayList<Stock> stocks, ActivityMainStocks.listType status, ActivityMainStocks.listOperation operation);

    public abstract void onListUpdated();

    public abstract void onSelected(int portfolioIndex, boolean selected);

    public abstract void onThemeColorChanged(int portfolioIndex, int newColor);

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Unlike the ViewGroup overload, this one calls the superclass first; both leave the
        // position absent from the map.
        super.destroyItem(container, position, object);
        if (mPageReferenceMap.containsKey(position))
            mPageReferenceMap.remove(position);
    }

    public abstract void selectPortfolio(int portfolioIndex);

    public abstract void setRefreshing(int portfolioIndex, boolean isRefreshing);
}
