/*
 * Adapts the shared stock portfolio fragment to the futures drawer tab, sending each overridden
 * action to the futures-specific method of the host ActivityMainStocks along with the inherited
 * mPortfolioIndex. Composition, dividend and gain charts, quote updates and editing act on the
 * whole portfolio. The parameterless showCharts() calls nothing on the activity, while
 * showCharts(Stock) still opens charts for a single future. Per-item actions check the selection
 * and the host, then pass a one-element list and a title built from a localized label and the
 * ticker.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentPortfoliosFutures extends FragmentPortfoliosStocks {
	@Override
	public ActivityMainStocks.drawerTab getCurrentTab() {
		return ActivityMainStocks.drawerTab.futures;
	}

	@Override
	public void showCompositionCharts() {
		// Returns early when the fragment is detached, since getActivity() then yields null.
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioFuturesCompositionChart(mPortfolioIndex);
	}

	@Override
	public void showDividendCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioFuturesDividendCharts(mPortfolioIndex);
	}

	@Override
	public void showGainCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioFuturesGainCharts(mPortfolioIndex);
	}

	@Override
	public void showCharts() {
		// Portfolio-wide charts are not shown for futures
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
	}

	@Override
	public void updatePortfolioQuotes() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.updateDailyPortfolioFutures(mPortfolioIndex);
	}

	@Override
	public void editStocks() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.editPortfolioFutures(mPortfolioIndex);
	}

	@Override
	public void showCharts(Stock stockSelected) {
		Stock stock = stockSelected;
		// Per-item charts are still opened for one future, even though the portfolio-wide
		// showCharts() makes no activity call.
		if (stock == null)
			return;
		final ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;

		// Produces "<label> :<ticker>", e.g. "Futures :ES" for a label "Futures".
		String title = getResources().getString(R.string.string_portfolio_futures) + " :" + stock.ticker;
		// The activity's chart methods take a list, so the lone future is wrapped in one.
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
		// The label is lower-cased by the default locale and the ticker is parenthesized, e.g.
		// "futures (ES)".
		String title = getResources().getString(R.string.string_portfolio_futures).toLowerCase() + " " + "(" + stock.ticker + ")";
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
		// Same title format as the futures dividend charts.
		String title = getResources().getString(R.string.string_portfolio_futures).toLowerCase() + " " + "(" + stock.ticker + ")";
		ArrayList<Stock> arrayStocks = new ArrayList<Stock>();
		arrayStocks.add(stock);
		activity.showPortfolioGainCharts(arrayStocks, mPortfolioIndex, title);
	}

}
