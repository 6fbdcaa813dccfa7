/*
 * Shows the detail page for one stock. onCreateView reads the stock, its alerts, two chart-skip
 * flags and an optional transition name from the arguments. It then inflates the layout, builds
 * the intraday chart unless that chart is skipped, and fills the summary, data and alert views. It
 * also wires the FAB, pull-to-refresh, a long press on the summary circle that opens stock
 * editing, and a chart click that opens the full charts. A refresh, whether manual or scheduled
 * when the intraday quotes are stale, sends a one-item list to the activity's updateDailyStocks.
 * updateData writes "-" for most missing values.
 */
package it.lanrira;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.lanrira.charts.ChartsIntraDay;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////
//INFO TAB

public class FragmentStockInfo extends FragmentBaseInfo {

	/**
	 * Stays null when skipIntradayChart is set, so updateData and the chart click wiring both
	 * check it before use.
	 */
	protected ChartsIntraDay mChartIntraDay = null;
	
	@Override
	public ActivityMainStocks.drawerTab getTab() {
		return ActivityMainStocks.drawerTab.stocks;
	}
	
	//UI related
	////////////////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		try {
			// If reading the configuration throws, mScreenOrientation keeps its previous value.
			mScreenOrientation = getResources().getConfiguration().orientation;
		} catch (Exception ex){}

		String transitionName = null;

		final Bundle arguments = getArguments();
		if (arguments != null) {
			// With no arguments Bundle, the fields keep whatever values they already had and
			// transitionName stays null.
			mStock = (Stock) arguments.getSerializable("bundleobj");
			mAlerts = (Alerts) arguments.getSerializable("bundleobjAlerts");
			skipIntradayChart = arguments.getBoolean("skipIntradayChart", false);
			skipVolumeChart = arguments.getBoolean("skipVolumeChart", false);
			transitionName = arguments.getString("transitionName", null);
		}

		setHasOptionsMenu(true);

		final View rootView = inflater.inflate(getlayout(), container, false);

		enableDisableDrawer(false);

		Resources res = getResources();
		// The chart is built before updateData runs, so the first updateData call can already draw
		// into the graph container.
		if (!skipIntradayChart)
			mChartIntraDay = new ChartsIntraDay(res, 
					res.getString(R.string.string_value),
					res.getString(R.string.string_volume));

		// The colors are read before the three update calls, so they are set by the time the views
		// are filled.
		mColorGreen = PreferenceUtils.getStockColorGreen(this.getContext());
		mColorRed = PreferenceUtils.getStockColorRed(this.getContext());

		updateSummary(rootView, mStock);
		updateData(rootView, mStock);
		updateAlert(rootView, mStock);

		initFab(rootView);
		initPullToRefresh(rootView);

		final Handler handler = new Handler();
		// 50*15 = 750 ms after the view is created, the FAB is shown; the Handler posts on the
		// looper of the thread running onCreateView.
		handler.postDelayed(() -> showHideFab(true), 50*15);

		//put transition strings
		TextView circleView = rootView.findViewById(R.id.summary_circle);
		// The same transition name can go to either view, chosen by substring: a name containing
		// "circle" goes to the circle, one containing "header" to the header, and one containing
		// both goes to both.
		if (circleView != null && transitionName != null && transitionName.contains("circle")){
			circleView.setTransitionName(transitionName); 
		}
		View headerView = rootView.findViewById(R.id.info_header);
		if (headerView != null && transitionName != null && transitionName.contains("header")){
			headerView.setTransitionName(transitionName); 
		}

		if (circleView != null){
			circleView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final ActivityMainStocks activity = (ActivityMainStocks)getActivity();
					if (activity != null) {
						if (mStock != null){
							// Returning true consumes the long press only when an edit was
							// dispatched; false lets normal long-click handling continue.
							activity.EditStockData(mStock);
							return true;			 
						}
					}
					return false;
				}});
		}
		
		if (mChartIntraDay != null) {
			mChartIntraDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ActivityMainStocks activity = (ActivityMainStocks)getActivity();
					if (activity == null)
						return;
					
					activity.showCharts(mStock,
							rootView, skipIntradayChart, skipVolumeChart);
				}
			});
		}

		// When intraday quotes are stale, a refresh starts 100 ms later, after this method has
		// returned the view.
		if (!isDetached())
			if (mStock != null)
				if (mStock.intradayQuotesNeedUpdate(true)){
					handler.postDelayed(new Runnable() {
						public void run() {
							onRefreshStarted();
						}
					}, 100);
				}

		return rootView;
	}

	//show all menu options
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// With fewer than four items nothing is changed. Otherwise items 0 and 1 are each expected
		// to carry a submenu with at least two entries.
		int menuSize = menu.size();
		if (menuSize < 4)
			return;

		menu.getItem(0).setVisible(true);
		menu.getItem(0).getSubMenu().getItem(0).setVisible(true);
		menu.getItem(0).getSubMenu().getItem(1).setVisible(true);
		menu.getItem(1).setVisible(true);
		menu.getItem(1).getSubMenu().getItem(0).setVisible(true);
		menu.getItem(1).getSubMenu().getItem(1).setVisible(true);
		menu.getItem(2).setVisible(true);
		menu.getItem(3).setVisible(true);
		// Items from index 4 on are also made visible, so every top-level item ends up shown.
		for (int i = 4; i < menu.size(); i++)
			menu.getItem(i).setVisible(true);
		return;
	}
	
	@Override
	public void onRefreshStarted() {
		final ActivityMainStocks activity = (ActivityMainStocks)getActivity();
		if (activity == null || mStock == null)
			return;
		// Only the displayed stock is sent, wrapped in a single-element list, with flags true,
		// true, false.
		ArrayList<Stock> stocks = new ArrayList<Stock>();
		stocks.add(mStock);
		activity.updateDailyStocks(stocks, true, true, false);
	}

	@Override
	public void updateData(View summaryView, Stock stock) {

		// Null view or stock makes this a no-op, leaving every field as it was.
		if (summaryView == null || stock == null)
			return;

		final TextView mOpen = (TextView) summaryView.findViewById(R.id.summary_open);
		final TextView mPrevClose = (TextView) summaryView.findViewById(R.id.summary_prev_close);
		final TextView mVolume = (TextView) summaryView.findViewById(R.id.summary_volume);
		final TextView mAverageVolume = (TextView) summaryView.findViewById(R.id.summary_averagevolume);
		final TextView mRange = (TextView) summaryView.findViewById(R.id.summary_range);
		final TextView mRangeYear = (TextView) summaryView.findViewById(R.id.summary_rangeYear);
		final TextView mMarketCap = (TextView) summaryView.findViewById(R.id.summary_market_cap);
		final TextView mPE= (TextView) summaryView.findViewById(R.id.summary_pe);
		final TextView mEPS = (TextView) summaryView.findViewById(R.id.summary_eps);
		final TextView mDividendYield= (TextView) summaryView.findViewById(R.id.summary_dividend_yield);
		final TextView mDividendDate= (TextView) summaryView.findViewById(R.id.summary_dividend_date);
		final TextView mEarningsDate= (TextView) summaryView.findViewById(R.id.summary_earnings_date);

		// A null year range leaves the field's existing text, not "-".
		String rangeYear = stock.getRangeYearFormatted(this.getActivity());
		if (rangeYear != null)
			mRangeYear.setText(rangeYear);
		
		if ((stock.pe == null) || stock.pe.isEmpty())
			mPE.setText("-");
		else
			mPE.setText(stock.pe);

		if ((stock.eps == null) || stock.eps.isEmpty())
			mEPS.setText("-");
		else
			mEPS.setText(stock.eps);

		if ((stock.marketCapitalization == null) || stock.marketCapitalization.isEmpty())
			mMarketCap.setText("-");
		else
			mMarketCap.setText(stock.getMarketCapFormatted());

		if ((stock.averageVolume == null) || stock.averageVolume.isEmpty())
			mAverageVolume.setText("-");
		else
			mAverageVolume.setText(stock.getAverageVolumeFormatted());

		// Example: dividend "0.50" and yield "2.1" give "0.50 (2.1%)"; with only yield "2.1" the
		// text is "-(2.1%)"; with neither it is "-".
		String dividend = "-";
		if ((stock.dividend != null) && (!stock.dividend.isEmpty()))
			dividend = stock.dividend + " ";
		if ((stock.yield != null) && (!stock.yield.isEmpty()))
			dividend += "(" + stock.yield + "%)";
		mDividendYield.setText(dividend);

		if (stock.exDividendDate != null)
			mDividendDate.setText(DateUtils.getMediumFormatDate(this.getActivity(), stock.exDividendDate, false));
		else
			mDividendDate.setText("-");

		if (stock.earningsDate != null)
			mEarningsDate.setText(DateUtils.getMediumFormatDate(this.getActivity(), stock.earningsDate, false));
		else
			mEarningsDate.setText("-");

		QuoteDaily dailyQuote = stock.dailyQuote;
		if (dailyQuote != null){
			// A zero open or previous close leaves the field's existing text untouched, while a
			// missing volume is shown as "-".
			if (dailyQuote.openValue != 0)
				mOpen.setText("" + dailyQuote.openValue);
			if ((dailyQuote.volume != null) && (!dailyQuote.volume.isEmpty()))
				mVolume.setText(dailyQuote.getVolumeFormatted());
			else
				mVolume.setText("-");
			if (dailyQuote.prevCloseValue != 0)
				mPrevClose.setText("" + dailyQuote.prevCloseValue);
			if (dailyQuote.range != null)
				mRange.setText(dailyQuote.getRangeFormatted(this.getActivity()));
		}

		FrameLayout graphContainer = (FrameLayout) summaryView.findViewById(R.id.graphIntraDay);

		if (graphContainer != null && mChartIntraDay != null) {
			if (stock.intraDayQuotes != null) { 
				// prevClose stays null when there is no daily quote; otherwise the primitive
				// previous close is autoboxed.
				Double prevClose = null;
				QuoteDaily quote = stock.dailyQuote; 
				if (quote != null)
					prevClose = quote.prevCloseValue;
				
				// The chart is only redrawn when the container exists, the chart was built and
				// intraday quotes are present.
				mChartIntraDay.setData(stock.ticker, stock.intraDayQuotes, prevClose);
				mChartIntraDay.setChartIntraDay1(graphContainer, false, false, true);
			}
		}

	}

	/**
	 * onCreateView inflates whatever layout this returns.
	 */
	public int getlayout() {
		return R.layout.fragment_stockinfo;
	}

}
