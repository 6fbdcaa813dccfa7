/*
 * Adapts the stock portfolio page to BTPs, passing each action to the BTP-specific
 * ActivityMainStocks method with this page's portfolio index. Every action does nothing when the
 * fragment has no activity. The per-stock chart methods wrap the single stock in a one-element
 * list and title the page with the lowercased BTP portfolio string followed by the ticker in
 * parentheses.
 */
package it.lanrira;

import java.util.ArrayList;

public class FragmentPortfoliosBTPs extends FragmentPortfoliosStocks {

    @Override
    public void showCharts() {
        // non si usa
    }

    @Override
    public void editStocks() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null)
            activity.editPortfolioBTPs(mPortfolioIndex);
    }

    @Override
    public ActivityMainStocks.drawerTab getCurrentTab() {
        return ActivityMainStocks.drawerTab.BTPs;
    }

    @Override
    public void showCompositionCharts() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null)
            activity.showPortfolioBTPsCompositionChart(mPortfolioIndex);
    }

    @Override
    public void showDividendCharts() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null)
            activity.showPortfolioBTPsDividendCharts(mPortfolioIndex);
    }

    @Override
    public void showGainCharts() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null)
            activity.showPortfolioBTPsGainCharts(mPortfolioIndex);
    }

    @Override
    public void updatePortfolioQuotes() {
        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null)
            activity.updateDailyPortfolioBTPs(mPortfolioIndex);
    }

    @Override
    public void showCharts(Stock stock) {
        // non si usa
    }

    @Override
    public void showDividendCharts(Stock stock) {
        // A null stock is ignored, so no chart page opens.
        if(stock == null)
            return;

        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            String pageTitle = getResources().getString(R.string.string_portfolio_btps).toLowerCase();
            // Example: ticker "ABC" makes the title the lowercased portfolio string followed by "
            // (ABC)".
            pageTitle += " (" + stock.ticker + ")";

            ArrayList<Stock> stocks = new ArrayList<>();
            stocks.add(stock);

            activity.showPortfolioDividendCharts(stocks, mPortfolioIndex, pageTitle);
        }
    }

    @Override
    public void showGainCharts(Stock stock) {
        // A null stock is ignored, as in the dividend charts.
        if(stock == null)
            return;

        ActivityMainStocks activity = (ActivityMainStocks) getActivity();
        if (activity != null) {
            String pageTitle = getResources().getString(R.string.string_portfolio_btps).toLowerCase();
            pageTitle += " (" + stock.ticker + ")";

            ArrayList<Stock> stocks = new ArrayList<>();
            stocks.add(stock);

            activity.showPortfolioGainCharts(stocks, mPortfolioIndex, pageTitle);
        }
    }
}
