package it.lanrira;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.qq;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ActivityMainStocks extends BaseActivitySkinnable
        implements DialogFragmentStockAlert.DialogAlertListener
                    , DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener
                    , DialogFragmentPassword.DialogPasswordListener, qq
                    , DialogFragmentStockData.DialogStockEditListener
                    , DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    /**
     * afterAlertsSet compares getFragmentType(mFragmentStocks) against these values. unknown and
     * portfolioOverviews match no alerts list, so alerts are stored but never forwarded while
     * those tabs are shown.
     */
    public enum drawerTab  {
        unknown,
        stocks,
        markets,
        funds,
        currencies,
        etfs,
        futures,
        BTPs,
        portfolioOverviews
    }

    /**
     * One Alerts object per list, filled in afterAlertsSet according to the alerts file name.
     */
    private Alerts mAlertsOnStocks, mAlertsOnMarkets, mAlertsOnFunds, mAlertsOnCurrencies, mAlertsOnETFs, mAlertsOnBTPs, mAlertsOnFutures;

    private FragmentStocks mFragmentStocks;
    private FragmentPortfoliosOverview mFragmentPortFoliosOverview;

    // Cached stock lists
    private ArrayList<Stock> mStocks = null, mMarkets = null, mFunds = null, mCurrencies = null, mETFs = null
            , mBTPs = null, mFutures = null;

    // Conversion tickers currently applied to portfolios 1-6
    private String mCurrentCurrencyInfoConversion1 = null;
    private String mCurrentCurrencyInfoConversion2 = null;
    private String mCurrentCurrencyInfoConversion3 = null;
    private String mCurrentCurrencyInfoConversion4 = null;
    private String mCurrentCurrencyInfoConversion5 = null;
    private String mCurrentCurrencyInfoConversion6 = null;

    /**
     * A negative portfolioIndex puts every stock in the chart. Otherwise a stock is included only
     * if its portfolio at that index is visible, has quantity > 0 and a nonzero price. Nothing is
     * started when the list is null or no stock qualifies.
     */
    private void _showPortfolioCompositionChart(ArrayList<Stock> stocksList, int portfolioIndex, String paramTitle) {

        if (stocksList == null)
            return;

        ArrayList<Stock> stocksAddedToTheChart = new ArrayList<Stock>();

        for (Stock s : stocksList) {
            if (portfolioIndex < 0) {

                // Add always
                Stock sForChart = s.cloneShallow();
                sForChart.portfolios = s.portfolios;

                stocksAddedToTheChart.add(s);
            }
            else {

                Portfolio pfCurr = s.getPortfolio(portfolioIndex);

                if (pfCurr != null && pfCurr.IsVisible && pfCurr.quantity > 0 && pfCurr.Price != 0) {

                    Stock sForChart = s.cloneShallow();
                    sForChart.portfolios = s.portfolios;

                    stocksAddedToTheChart.add(s);
                }
            }
        }

        if (stocksAddedToTheChart.size() == 0)
            return;

        // Settings for the activity
        String label = PreferenceUtils.getPortfolioLabel(this, portfolioIndex);
        // Title is paramTitle, then " (label)" if a label exists, then " symbol" if known.
        // Example: "Composition", "Main" and "$" give "Composition (Main) $".
        String title = "";
        if (label != null && !label.isEmpty())
            title = " (" + label + ")";
        title = paramTitle + title;

        // Append the currency symbol also
        MyStocksApplication application = (MyStocksApplication) getApplicationContext();
        PortfolioCurrencyInfo info = application.getPortfolioCurrencyInfo(portfolioIndex);
        if (info != null && info.portfolioCurrencySymbol != null)
            title += " " + info.portfolioCurrencySymbol;

        // Only -1 is mapped to 0; any other index is passed on as it is.
        int position = portfolioIndex == -1 ? 0 : portfolioIndex;

        Intent intent = new Intent(this, ActivityChartPortfolioComposition.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", stocksAddedToTheChart);
        bundle.putString("title", title);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns true, and starts updateCurrenciesInfo, when any portfolio that requires conversion
     * has a null or non-positive cached rate. Returns false if the application context is not a
     * MyStocksApplication.
     */
    private boolean _updateCurrenciesInfoIfNeeded() {
        MyStocksApplication application = null;
        try {
            application = (MyStocksApplication) getApplicationContext();
        }
        catch (Exception ex) {

        }

        // Without the application no currency info can be read, so no update is reported.
        if (application == null) return false;

        boolean updateCurrenciesInfoNeeded = false;

        for (int i = 0; i < 8; i++) {

            // We have no cached value known, so we have to update
            PortfolioCurrencyInfo info = application.getPortfolioCurrencyInfo(i);
            if (info.conversionIsRequired()) {
                Double conversionRate = info.currencyConversionRate;
                if (conversionRate == null || conversionRate <= 0) {
                    // One missing rate is enough to trigger the update, so the scan stops here.
                    updateCurrenciesInfoNeeded = true;
                    break;
                }
            }
        }

        if (updateCurrenciesInfoNeeded)
            updateCurrenciesInfo();

        return updateCurrenciesInfoNeeded;
    }

    /**
     * Does nothing on a null or empty list.
     */
    private void _updateCurrencyInfoFromList(ArrayList<Stock> stocks) {
        if (stocks == null || stocks.size() == 0)
            return;

        MyStocksApplication application = (MyStocksApplication) getApplicationContext();
        if (application == null) return;

        application.updateCurrencyConversionRate(stocks);
    }

    /**
     * Set together while a currency update is running. mSaveFileAfterCurrencyInfoUpdated keeps the
     * saveFile value of the most recent request.
     */
    private boolean mCurrencyInfoUpdateOngoing;
    private boolean mUpdatePortfolioOnCurrencyInfoUpdated;
    private boolean mSaveFileAfterCurrencyInfoUpdated;

    /**
     * Compares the conversion ticker of portfolios 0-5 with mCurrentCurrencyInfoConversion1-6 and
     * recomputes only the portfolios whose ticker differs, across every cached non-empty list. A
     * list is saved only when it actually changed and saveFile is true.
     */
    private void _updateCurrentPortfoliosIfCurrenciesInfoChanged(boolean startUpdateIfNeeded, boolean saveFile) {
        if (startUpdateIfNeeded) {
            boolean updOngoing = _updateCurrenciesInfoIfNeeded();
            if (updOngoing) {
                if (mCurrencyInfoUpdateOngoing) {
                    mUpdatePortfolioOnCurrencyInfoUpdated = true;
                    mSaveFileAfterCurrencyInfoUpdated = saveFile;

                    if (mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        runOnUiThread(() -> _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$16());
                    }
                    if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached()) {
                        runOnUiThread(() -> _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$17());
                    }
                }
            }
        }

        MyStocksApplication application = (MyStocksApplication) getApplicationContext();
        if (application == null) return;

        PortfolioCurrencyInfo info;
        String conv1, conv2, conv3, conv4, conv5, conv6;
        info = application.getPortfolioCurrencyInfo(0);
        conv1 = info != null ? info.getStockTickerForConversion() : null;
        info = application.getPortfolioCurrencyInfo(1);
        conv2 = info != null ? info.getStockTickerForConversion() : null;
        info = application.getPortfolioCurrencyInfo(2);
        conv3 = info != null ? info.getStockTickerForConversion() : null;

        // Also portfolio 3-5
        info = application.getPortfolioCurrencyInfo(3);
        conv4 = info != null ? info.getStockTickerForConversion() : null;
        info = application.getPortfolioCurrencyInfo(4);
        conv5 = info != null ? info.getStockTickerForConversion() : null;
        info = application.getPortfolioCurrencyInfo(5);
        conv6 = info != null ? info.getStockTickerForConversion() : null;

        boolean needsUpdate;
        boolean updated;

        boolean anyCurrencyInfoChanged;
        boolean currencyInfoChanged1 = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion1, conv1, false);
        boolean currencyInfoChanged2 = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion2, conv2, false);
        boolean currencyInfoChanged3 = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion3, conv3, false);
        boolean currencyInfoChanged4 = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion4, conv4, false);
        boolean currencyInfoChanged5 = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion5, conv5, false);
        boolean currencyInfoChanged6 = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion6, conv6, false);
        anyCurrencyInfoChanged = currencyInfoChanged1 || currencyInfoChanged2 || currencyInfoChanged3
                || currencyInfoChanged4 || currencyInfoChanged5 || currencyInfoChanged6;

        // Currency conversion changed for some of the portfolio?
        if (anyCurrencyInfoChanged) {

            // Keys are the file names passed to saveMyStockListByThread. TreeMap visits them in
            // key order (myBTPs, myCurrencies, myETFs, myFunds, myFutures, myMarkets, myQuotes).
            // Null or empty lists are never added, so they are neither recomputed nor saved here.
            Map<String, ArrayList<Stock>> stocksCollsToUpdate = new TreeMap<>();

            if (mStocks != null && mStocks.size() > 0)
                stocksCollsToUpdate.put("myQuotes", mStocks);
            if (mMarkets != null && mMarkets.size() > 0)
                stocksCollsToUpdate.put("myMarkets", mMarkets);
            if (mFunds != null && mFunds.size() > 0)
                stocksCollsToUpdate.put("myFunds", mFunds);
            if (mCurrencies != null && mCurrencies.size() > 0)
                stocksCollsToUpdate.put("myCurrencies", mCurrencies);
            if (mETFs != null && mETFs.size() > 0)
                stocksCollsToUpdate.put("myETFs", mETFs);
            if (mBTPs != null && mBTPs.size() > 0)
                stocksCollsToUpdate.put("myBTPs", mBTPs);
            if (mFutures != null && mFutures.size() > 0)
                stocksCollsToUpdate.put("myFutures", mFutures);

            Set<Map.Entry<String, ArrayList<Stock>>> stocksCollsToUpdateEntrySet = stocksCollsToUpdate.entrySet();
            for (Map.Entry<String, ArrayList<Stock>> entry : stocksCollsToUpdateEntrySet) {

                ArrayList<Stock> stocksCollToUpdate = entry.getValue();
                String fileNameOfStocksCollToSaveAfterUpdate = entry.getKey();

                // Reset for each list, so a file is written only when its own stocks were
                // recomputed.
                updated = false;

                // Flags are numbered from 1 but portfolio indexes from 0: currencyInfoChanged1
                // applies to portfolio 0, currencyInfoChanged6 to portfolio 5.
                if (currencyInfoChanged1) {
                    needsUpdate = _updatePortfoliosAfterCurrenciesInfoChanged(stocksCollToUpdate, application.getPortfolioCurrencyInfo(0), 0);
                    if (needsUpdate)
                        updated = true;
                }
                if (currencyInfoChanged2) {
                    needsUpdate = _updatePortfoliosAfterCurrenciesInfoChanged(stocksCollToUpdate, application.getPortfolioCurrencyInfo(1), 1);
                    if (needsUpdate)
                        updated = true;
                }
                if (currencyInfoChanged3) {
                    needsUpdate = _updatePortfoliosAfterCurrenciesInfoChanged(stocksCollToUpdate, application.getPortfolioCurrencyInfo(2), 2);
                    if (needsUpdate)
                        updated = true;
                }
                if (currencyInfoChanged4) {
                    needsUpdate = _updatePortfoliosAfterCurrenciesInfoChanged(stocksCollToUpdate, application.getPortfolioCurrencyInfo(3), 3);
                    if (needsUpdate)
                        updated = true;
                }
                if (currencyInfoChanged5) {
                    needsUpdate = _updatePortfoliosAfterCurrenciesInfoChanged(stocksCollToUpdate, application.getPortfolioCurrencyInfo(4), 4);
                    if (needsUpdate)
                        updated = true;
                }
                if (currencyInfoChanged6) {
                    needsUpdate = _updatePortfoliosAfterCurrenciesInfoChanged(stocksCollToUpdate, application.getPortfolioCurrencyInfo(5), 5);
                    if (needsUpdate)
                        updated = true;
                }

                if (updated && saveFile)
                    saveMyStockListByThread(fileNameOfStocksCollToSaveAfterUpdate, stocksCollToUpdate, false);
            }
        }

        // runOnUiThread keeps fragment refreshes on the main thread whatever thread this method is
        // called from. A fragment is refreshed only if it exists and is not detached.
        boolean updatedPortfolioView = anyCurrencyInfoChanged;
        if (updatedPortfolioView) {
            if (mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                if (anyCurrencyInfoChanged) {
                    runOnUiThread(() -> _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$18());
                }
            }

            if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached()) {
                runOnUiThread(() -> _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$19());
            }
        }
    }

    /**
     * Order matters: position rates and symbols are fixed first, then the portfolio takes the new
     * currency info, and only then are totals rebuilt from the positions, so the totals use the
     * corrected positions. Does nothing if any argument is null.
     */
    private void _updatePortfolioAfterCurrenciesInfoChanged(Stock stock, Portfolio portfolio, PortfolioCurrencyInfo portfolioCurrencyInfoOfCurrentPortfolio) {
        if (portfolioCurrencyInfoOfCurrentPortfolio == null || stock == null || portfolio == null)
            return;

        _fixPositionsConversionRateAndSymbols(portfolio, portfolioCurrencyInfoOfCurrentPortfolio);
        portfolio.updatePortfolioCurrencyInfo(portfolioCurrencyInfoOfCurrentPortfolio);
        portfolio.updatePortfolioFromPositions(portfolioCurrencyInfoOfCurrentPortfolio.conversionIsRequired());
    }

    /**
     * Recomputes portfolio portfolioIndex of every stock that has at least one position there.
     * Stocks with no portfolios, or with an empty portfolio, are skipped. Returns true if any
     * stock was recomputed, and in that case broadcasts the widget update once for the whole list
     * rather than once per stock.
     */
    private boolean _updatePortfoliosAfterCurrenciesInfoChanged(ArrayList<Stock> stocksList, PortfolioCurrencyInfo portfolioCurrencyInfo, int portfolioIndex) {
        if (portfolioCurrencyInfo == null || stocksList == null || stocksList.size() == 0)
            return false;

        boolean updated = false;

        for (Stock s : stocksList) {

            if (s.portfolios == null)
                continue;

            Portfolio pf = s.portfolios.get(portfolioIndex);
            if (pf != null && pf.positions != null && pf.positions.size() > 0) {
                _updatePortfolioAfterCurrenciesInfoChanged(s, pf, portfolioCurrencyInfo);
                updated = true;
            }
        }

        if (updated) {
            _broadcastWidgePortfolioChanged();
        }
        return updated;
    }

    /**
     * Stores the alerts in the field matching their file name, then forwards them to
     * mFragmentStocks only if the current drawer tab shows that same list and the fragment is
     * added. Alerts with a null or unknown file name are neither stored nor forwarded.
     */
    private void afterAlertsSet(Alerts alerts, boolean checkCanShowNotifications, String tag) {

        if (alerts == null) return;

        if (checkCanShowNotifications)
            checkCanShowNotifications();

        String alertsTitle = alerts.getFilename();
        if (alertsTitle == null)
            return;

        drawerTab currentDrawerTab = getFragmentType(mFragmentStocks);

        if (alertsTitle.equals(Alerts.FILENAMEALERTS_ON_STOCKS)) {
            mAlertsOnStocks = alerts;
            if (currentDrawerTab != drawerTab.stocks) return;
        } else if (alertsTitle.equals(Alerts.FILENAMEALERTS_ON_MARKETS)) {
            mAlertsOnMarkets = alerts;
            if (currentDrawerTab != drawerTab.markets) return;
        } else if (alertsTitle.equals(Alerts.FILENAMEALERTS_ON_FUNDS)) {
            mAlertsOnFunds = alerts;
            if (currentDrawerTab != drawerTab.funds) return;
        } else if (alertsTitle.equals(Alerts.FILENAMEALERTS_ON_CURRENCIES)) {
            mAlertsOnCurrencies = alerts;
            if (currentDrawerTab != drawerTab.currencies) return;
        } else if (alertsTitle.equals(Alerts.FILENAMEALERTS_ON_ETFS)) {
            mAlertsOnETFs = alerts;
            if (currentDrawerTab != drawerTab.etfs) return;
        } else if (alertsTitle.equals(Alerts.FILENAMEALERTS_ON_BTPS)) {
            mAlertsOnBTPs = alerts;
            if (currentDrawerTab != drawerTab.BTPs) return;
        } else if (alertsTitle.equals(Alerts.FILENAMEALERTS_ON_FUTURES)) {
            mAlertsOnFutures = alerts;
            if (currentDrawerTab != drawerTab.futures) return;
        } else {
            // Unknown file name: nothing is stored, so the cached alerts stay as they were.
            return;
        }

        // Pass the Alerts to the Fragment showing the list
        if (mFragmentStocks != null && mFragmentStocks.isAdded())
            mFragmentStocks.onAlertSet(alerts, tag);
    }

    /**
     * Sends the list after cloneStocksForUpdate and Stock.cloneAndSortByIndex, so receivers get it
     * ordered by index. setPackage limits delivery to receivers in this app's package. A null list
     * sends nothing.
     */
    private void broadcastStockListChanged(String broadcastAction, ArrayList<Stock> listToSet) {

        if (listToSet == null)
            return;

        ArrayList<Stock> listToSetCloned = Stock.cloneAndSortByIndex(cloneStocksForUpdate(listToSet, false, false, true));

        Intent intent = new Intent(broadcastAction);
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", listToSetCloned);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Broadcast BTPs list to update the widget
     */
    private void broadcastWidgePortfolioBTPsChanged() {

        if (mBTPs == null)
            return;

        Intent intent = new Intent("it.lanrira.mystocks.BTP_PORTFOLIO_CHANGED");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", mBTPs);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Broadcast Currencies list to update the widget
     */
    private void broadcastWidgePortfolioCurrenciesChanged() {

        if (mCurrencies == null)
            return;

        Intent intent = new Intent("it.lanrira.CURRENCY_PORTFOLIO_CHANGED");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", mCurrencies);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Broadcast ETFs list to update the widget
     */
    private void broadcastWidgePortfolioETFsChanged() {

        if (mETFs == null)
            return;

        Intent intent = new Intent("it.lanrira.mystocks.ETF_PORTFOLIO_CHANGED");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", mETFs);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Broadcast Funds list to update the widget
     */
    private void broadcastWidgePortfolioFundsChanged() {

        if (mFunds == null)
            return;

        Intent intent = new Intent("it.lanrira.mystocks.FUND_PORTFOLIO_CHANGED");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", mFunds);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Broadcast Futures list to update the widget
     */
    private void broadcastWidgePortfolioFuturesChanged() {

        if (mFutures == null)
            return;

        Intent intent = new Intent("it.lanrira.mystocks.FUTURE_PORTFOLIO_CHANGED");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", mFutures);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Broadcast stocks list to update the widget
     */
    private void broadcastWidgePortfolioStocksChanged() {

        if (mStocks == null)
            return;

        Intent intent = new Intent("it.lanrira.mystocks.STOCK_PORTFOLIO_CHANGED");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", mStocks);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Acts only when notifications are disabled. If a rationale should be shown, only a toast
     * appears; otherwise the permission is requested with request code 101, which the permission
     * result callback receives. Any exception is ignored, so this never interrupts setting alerts.
     */
    private void checkCanShowNotifications() {
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                // Missing permission

                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                            // show UI part if you want here to show some rationale !!!
                            Toast.makeText(this, "Permission required", Toast.LENGTH_LONG).show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                        }
                    }
                }
                else if (android.os.Build.VERSION.SDK_INT >= 23) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                            // show UI part if you want here to show some rationale !!!
                            Toast.makeText(this, " Permission required", Toast.LENGTH_LONG).show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                        }
                    }
                }

            }
        }
        catch (Exception ex) {
        }
    }



}
