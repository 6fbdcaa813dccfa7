/*
 * Specializes the stock portfolio fragment for the currencies drawer tab. Each overridden action
 * is forwarded to a currency-specific method on the host ActivityMainStocks, together with the
 * inherited mPortfolioIndex that tells the activity which portfolio to act on. Portfolio-wide
 * actions leave all the work to the activity. Per-item chart actions wrap the selected Stock in a
 * one-element list and build a title from a localized label plus the ticker. After the base class
 * prepares the options menu, chart entries that do not apply to currencies are hidden.
 */
package it.lanrira;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public class FragmentPortfoliosCurrencies extends FragmentPortfoliosStocks {
	@Override
	public ActivityMainStocks.drawerTab getCurrentTab() {
		return ActivityMainStocks.drawerTab.currencies;
	}

	@Override
	public void showCompositionCharts() {
		// getActivity() returns null while the fragment is not attached, so each method returns
		// early in that case instead of throwing a NullPointerException; the cast assumes the host
		// is always ActivityMainStocks.
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioCurrenciesCompositionChart(mPortfolioIndex);
	}

	@Override
	public void showDividendCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioCurrenciesDividendCharts(mPortfolioIndex);
	}

	@Override
	public void showGainCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioCurrenciesGainCharts(mPortfolioIndex);
	}

	@Override
	public void showCharts() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.showPortfolioCurrenciesCharts(mPortfolioIndex);
	}

	@Override
	public void updatePortfolioQuotes() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.updateDailyPortfolioCurrencies(mPortfolioIndex);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The base class runs first so its items exist and its visibility choices are applied;
		// hiding afterwards overrides whatever it set for these two ids.
		super.onPrepareOptionsMenu(menu);
		// Currencies have no dividend or position gain charts
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Only items inside a submenu are checked, one level deep; an item with either id
			// placed directly in the top-level menu would keep its visibility.
			if (item.hasSubMenu()) {
				Menu submenu = item.getSubMenu();
				for (int j = 0; j < submenu.size(); j++) {
					MenuItem itemSub = submenu.getItem(j);
					// The two matching ids are both hidden, and any other id is left as the base
					// class set it.
					switch (itemSub.getItemId()) {
						case R.id.menu_portfolioposition_gaincharts:
							itemSub.setVisible(false);
							break;
						case R.id.menu_portfoliodividendcharts:
							itemSub.setVisible(false);
							break;
					}

				}
			}
		}
	}

	@Override
	public void editStocks() {
		ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;
		activity.editPortfolioCurrencies(mPortfolioIndex);
	}

	@Override
	public void showCharts(Stock stockSelected) {
		Stock stock = stockSelected;
		// A null selection does nothing, and it is checked before the activity is fetched.
		if (stock == null)
			return;
		final ActivityMainStocks activity = (ActivityMainStocks) getActivity();
		if (activity == null)
			return;

		// The label and ticker are joined with " :", so a label "Currencies" and ticker "EURUSD"
		// give "Currencies :EURUSD".
		String title = getResources().getString(R.string.string_portfolio_currencies) + " :" + stock.ticker;
		// The activity's chart methods take a list, so the single selection is wrapped in a
		// one-element list.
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
		// Unlike showCharts, this title lower-cases the label and puts the ticker in parentheses,
		// e.g. "currencies (EURUSD)"; toLowerCase() with no Locale uses the device default.
		String title = getResources().getString(R.string.string_portfolio_currencies).toLowerCase() + " " + "(" + stock.ticker + ")";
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
		// Same title format as the dividend charts, so both views label a selection alike.
		String title = getResources().getString(R.string.string_portfolio_currencies).toLowerCase() + " " + "(" + stock.ticker + ")";
		ArrayList<Stock> arrayStocks = new ArrayList<Stock>();
		arrayStocks.add(stock);
		activity.showPortfolioGainCharts(arrayStocks, mPortfolioIndex, title);
	}
}
