/*
 * Pager adapter for funds: page 0 is the stock list and every other page is a funds portfolio
 * fragment that receives mPortfolioIndex. Every page gets the same stocks and alerts and is
 * recorded in mPageReferenceMap by position.
 */
package it.lanrira;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class FundsPagerAdapter extends StocksPagerAdapter {

	public FundsPagerAdapter(FragmentManager fm, ArrayList<Stock> stocks, Alerts alerts, String[] portfolios) {
		super(fm, stocks, alerts, portfolios);		
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment;
		Bundle args = new Bundle();
		args.putSerializable("bundleobjAlerts", mAlerts);
		args.putSerializable("bundleobj", mStocks);
		if (i == 0){
			fragment = new FragmentStockList();
		}
		else{
			fragment = new FragmentPortfoliosFunds();
			args.putInt("portfolioIndex", mPortfolioIndex);
		}

		mPageReferenceMap.put(i, fragment);

		fragment.setArguments(args);
		return fragment;
	}
}
