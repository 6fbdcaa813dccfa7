/*
 * Builds the pages for BTPs: page 0 is the stock list and every later page is a BTP portfolio
 * view. Each page gets the shared alerts and stocks and is remembered by position.
 */
package it.lanrira;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Responsible for displaying BTPs fragments
 */
public class BTPsPagerAdapter extends StocksPagerAdapter {
	public BTPsPagerAdapter (FragmentManager fm, ArrayList<Stock> stocks, Alerts alerts, String[] misses) {
		super(fm, stocks, alerts, misses);
    }

	@Override
	public Fragment getItem(int position) {
		Fragment fragmentResult;
    	if(position == 0)
    		fragmentResult = new FragmentStockList();
    	else
    		fragmentResult = new FragmentPortfoliosBTPs();
    	
		Bundle args = new Bundle();
		args.putSerializable("bundleobjAlerts", mAlerts);
    	args.putSerializable("bundleobj", mStocks);
    	// Only portfolio pages need an index; the list page reads no portfolioIndex.
    	if(position > 0) {
    		args.putInt("portfolioIndex", mPortfolioIndex);
    	}
    	mPageReferenceMap.put(position, fragmentResult);
    	fragmentResult.setArguments(args);
    	return fragmentResult;        
	}
}
