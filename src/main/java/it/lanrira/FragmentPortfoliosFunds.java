/*
 * Adapts the shared stock portfolio fragment to the funds drawer tab, turning each overridden
 * action into a call to the funds-specific method of the host ActivityMainStocks with the
 * inherited mPortfolioIndex. Whole-portfolio actions pass only that index. Single-fund chart
 * actions first skip a null selection or a detached fragment, then pass a one-element list plus a
 * title made of a localized label and the fund's ticker.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentPortfoliosFunds extends FragmentPortfoliosStocks {
	@Override
	public ActivityMainStocks.drawerTab getCurrentTab() {
		return ActivityMainStocks.drawerTab.funds;
	}

	@Override
	public void showCompositionCharts() {
		// getActivity() is null whenever the fragment is not attached, so every method checks it
		// before calling into the activity.
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioFundsCompositionChart(mPortfolioIndex);
	}

	@Override
	public void showDividendCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioFundsDividendCharts(mPortfolioIndex);
	}

	@Override
	public void showGainCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioFundsGainCharts(mPortfolioIndex);
	}

	@Override
	public void showCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioFundsCharts(mPortfolioIndex);
	}

	@Override
	public void updatePortfolioQuotes() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.updateDailyPortfolioFunds(mPortfolioIndex);
	}

	@Override
	public void editStocks() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.editPortfolioFunds(mPortfolioIndex);
	}

	@Override
	public void showCharts(Stock stockSelected) {
		Stock stock = stockSelected;
		// A null selection returns before any resources or the activity are touched.
		if (stock == null)
			return;
		final ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		// The title has the form "<label> :<ticker>", e.g. "Funds :ABC" when the label is "Funds".
		String title = getResources().getString(R.string.string_portfolio_funds) + " :" + stock.ticker;
		// The single fund is wrapped in a list because the activity's chart methods take a
		// collection of stocks.
		ArrayList<Stock> arrayStocks = new ArrayList<Stock>();
		arrayStocks.add(stock);
		activity.showPortfolioCharts(arrayStocks, mPortfolioIndex, title);
	}

	@Override
	public void showDividendCharts(Stock selectedStock) {
		Stock stock = selectedStock;
		if (stock == null)
			return;
		final ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		// The label is lower-cased using the default locale and the ticker goes in parentheses,
		// e.g. "funds (ABC)".
		String title = getResources().getString(R.string.string_portfolio_funds).toLowerCase() + " " + "(" + stock.ticker + ")";
		ArrayList<Stock> arrayStocks = new ArrayList<Stock>();
		arrayStocks.add(stock);
		activity.showPortfolioDividendCharts(arrayStocks, mPortfolioIndex, title);
	}

	@Override
	public void showGainCharts(Stock selectedStock) {
		Stock stock = selectedStock;
		if (stock == null)
			return;
		final ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		// Built the same way as the funds dividend chart title.
		String title = getResources().getString(R.string.string_portfolio_funds).toLowerCase() + " " + "(" + stock.ticker + ")";
		ArrayList<Stock> arrayStocks = new ArrayList<Stock>();
		arrayStocks.add(stock);
		activity.showPortfolioGainCharts(arrayStocks, mPortfolioIndex, title);
	}

}
