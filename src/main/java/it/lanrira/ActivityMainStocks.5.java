package it.lanrira;

import android.app.ActivityOptions;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.legacy.qq;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import it.lanrira.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

public class ActivityMainStocks extends BaseActivitySkinnable implements DialogFragmentStockAlert.DialogAlertListener,
        DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener, DialogFragmentPassword.DialogPasswordListener,
        qq, DialogFragmentStockData.DialogStockEditListener, DialogFragmentPortfolioMove.DialogPortfolioMoveListener {
    private static Boolean _isBTPTabVisible = null;
    private final Handler handler = new Handler();
    private InstallStateUpdatedListener appUpdateListener;
    private AppUpdateManager appUpdateManager;
    private Billing mBilling;
    private FragmentStocks mFragmentStocks;
    private ArrayList<Stock> mStocks = null;
    private AdView adView = null;
    private FragmentPortfoliosOverview mFragmentPortFoliosOverview;
    private ArrayList<Stock> mMarkets = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;

    /**
     * Computed once per process from the default locale; later locale changes are not reflected.
     * Country IT or language it shows the tab.
     */
    public static boolean isBTPTabVisible() {
        if (_isBTPTabVisible == null) {
            String country;
            String language;
            Locale currentLoc;
            boolean isIt = false;

            currentLoc = Locale.getDefault();
            country = currentLoc.getCountry();
            language = currentLoc.getLanguage();

            if (country != null & country.equalsIgnoreCase("IT")) {
                isIt = true;
            } else if (language != null & language.equalsIgnoreCase("it")) {
                isIt = true;
            }

            ActivityMainStocks._isBTPTabVisible = isIt;
        }

        return ActivityMainStocks._isBTPTabVisible;
    }

    private static void _lambda$EditStockData$22(final Bundle args) {
        // Skipped while the app is in the background; showing a DialogFragment after state has
        // been saved throws.
        if (!BaseActivity.isOnBackground) {
            DialogFragmentStockData dg = new DialogFragmentStockData();
            dg.setArguments(args);

            dg.show(BaseActivity.fm, "StockData");
        }
    }

    private static void _lambda$setAlert$23(final Bundle args) {
        if (!BaseActivity.isOnBackground) {
            DialogFragmentStockAlert dg = new DialogFragmentStockAlert();
            dg.setArguments(args);

            dg.show(BaseActivity.fm, "StockAlert");
        }
    }

    /**
     * Does nothing on devices without biometric support, and any exception is swallowed.
     */
    private void checkFingerPrint(final String password) {
        try {
            if (AndroidUtils.IsBiometricAuthenticationSupported(this)) {
                Executor executor = ContextCompat.getMainExecutor(this);

                BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // The negative button falls back to the PIN dialog only when a password
                        // exists; any other error, or no password, closes the activity.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && password != null) {
                            checkPassword(password);
                        } else {
                            Toast.makeText(getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    // Success only calls super, so the activity simply stays open.
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A single failed match closes the activity rather than letting the prompt
                        // retry.
                        super.onAuthenticationFailed();
                        Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                });

                BiometricPrompt.PromptInfo promptInfo;
                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Biometric login for MyStocks")
                        .setSubtitle("Log in using your biometric credential")
                        .setNegativeButtonText(password != null ? "Pin" : "Cancel")
                        .build();

                biometricPrompt.authenticate(promptInfo);
            }
        } catch (Exception e) {
        }
    }

    private void checkPassword(final String password) {
        if (password != null) {
            try {
                final Bundle args = new Bundle();
                args.putString("password", password);

                // The dialog is shown from a posted callback, so background and finishing state
                // are rechecked when it runs.
                handler.postDelayed(() -> _lambda$checkPassword$12(args), 10L);
            } catch (Exception e) {
            }
        }
    }

    private void _lambda$checkPassword$12(final Bundle args) {
        if (!BaseActivity.isOnBackground && !isFinishing()) {
            final DialogFragmentPassword pg = new DialogFragmentPassword();
            // Not cancelable, so the password dialog cannot be dismissed by back or an outside
            // tap.
            pg.setCancelable(false);
            pg.setArguments(args);

            pg.show(BaseActivity.fm, "Password");
        }
    }

    /**
     * Any FragmentStocks not matched by a specific subclass counts as stocks; only null gives
     * unknown.
     */
    private drawerTab getFragmentType(FragmentStocks fragStocks) {
        drawerTab res = drawerTab.unknown;
        if (fragStocks != null) {
            if (fragStocks instanceof FragmentMarkets) {
                res = drawerTab.markets;
            } else if (fragStocks instanceof FragmentFunds) {
                res = drawerTab.funds;
            } else if (fragStocks instanceof FragmentETFs) {
                res = drawerTab.etfs;
            } else if (fragStocks instanceof FragmentCurrencies) {
                res = drawerTab.currencies;
            } else if (fragStocks instanceof FragmentFutures) {
                res = drawerTab.futures;
            } else if (fragStocks instanceof FragmentBTPs) {
                res = drawerTab.BTPs;
            } else {
                res = drawerTab.stocks;
            }
        }
        return res;
    }

    /**
     * Returns a shallow clone with quote and analyst data reset, so an update can fill it without
     * touching the source; null in gives null out.
     */
    private Stock cloneStockForUpdate(Stock source, boolean doIntraDaily, boolean doHistorical, boolean doClone) {
        Stock res = null;

        if (source == null) {
            res = null;
        } else {
            res = source.cloneShallow();

            res.dailyQuote = new QuoteDaily();
            res.historicalQuotes = null;
            res.intraDayQuotes = null;
            res.analystOpinions = null;

            res.lastActualQuoteUpdate = source.lastActualQuoteUpdate;
            res.lastIntraDayQuotesUpdate = null;
            res.lastHistoricalQuotesUpdate = null;
            res.lastAnalystOpinionUpdate = null;

            // With doClone the whole daily quote is copied; otherwise only a nonzero previous
            // close survives, so change values can still be derived after the refresh.
            if (doClone) {
                if (source.dailyQuote != null) {
                    res.dailyQuote = source.dailyQuote.clone();
                }
            } else {
                if (source.dailyQuote != null && source.dailyQuote.prevCloseValue != 0) {
                    res.dailyQuote.prevCloseValue = source.dailyQuote.prevCloseValue;
                }
            }

            if (source.portfolios != null) {
                res.portfolios = source.portfolios.clone();
            }

            // Intraday quotes are shared with the source by reference, not copied; a source
            // without them gets an empty collection.
            if (doIntraDaily) {
                if (source.intraDayQuotes != null) {
                    res.lastIntraDayQuotesUpdate = source.lastIntraDayQuotesUpdate;
                    res.intraDayQuotes = source.intraDayQuotes;
                } else
                    res.intraDayQuotes = new QuoteCollection();
            }

            // Historical quotes are shared by reference too, but a source without them leaves the
            // field null rather than empty.
            if (doHistorical) {
                if (source.historicalQuotes != null) {
                    res.lastHistoricalQuotesUpdate = source.lastHistoricalQuotesUpdate;
                    if (source.historicalQuotes != null) {
                        res.historicalQuotes = source.historicalQuotes;
                    } else
                        res.historicalQuotes = new QuoteCollection();
                }
            }
        }

        return res;
    }

    /**
     * Never returns null; the copies carry identity fields only, no quotes, and come back sorted
     * by index.
     */
    private ArrayList<Stock> cloneStocksForEdit(ArrayList<Stock> source) {
        Stock newStock;
        ArrayList<Stock> res = new ArrayList<Stock>();

        if (source == null) {
            return res;
        }

        for (Stock s : source) {
            newStock = new Stock(s.name, s.ticker, s.exch, s.type, s.index, s.isTickerFromYahoo);
            newStock.intraDayQuotes = null;
            newStock.historicalQuotes = null;
            newStock.analystOpinions = null;
            newStock.dailyQuote = null;

            res.add(newStock);
        }

        Stock.sortByIndex(res, false);

        return res;
    }

    /**
     * Unlike cloneStocksForEdit, this returns null for both null and empty input; a null element
     * yields a null entry.
     */
    private ArrayList<Stock> cloneStocksForUpdate(ArrayList<Stock> source, boolean doIntraDay, boolean doHistorical, boolean doClone) {
        Stock newStock;
        ArrayList<Stock> res = new ArrayList<Stock>();

        if (source == null || source.size() == 0) {
            res = null;
        } else {
            for (Stock s : source) {
                newStock = cloneStockForUpdate(s, doIntraDay, doHistorical, doClone);
                res.add(newStock);
            }
        }

        return res;
    }

    /**
     * First case-insensitive match on the full ticker wins; an unknown tab id, no match or any
     * exception returns null.
     */
    private Stock getStockByTab(int tab, String ticker) {
        Stock res = null;
        try {

            ArrayList<Stock> stocksToParse = null;
            switch (tab) {
                case R.id.nav_markets: {
                    stocksToParse = mMarkets;
                    break;
                }
                case R.id.nav_stocks: {
                    stocksToParse = mStocks;
                    break;
                }
                case R.id.nav_funds: {
                    stocksToParse = mFunds;
                    break;
                }
                case R.id.nav_btps: {
                    stocksToParse = mBTPs;
                    break;
                }
                case R.id.nav_currencies: {
                    stocksToParse = mCurrencies;
                    break;
                }
                case R.id.nav_etfs: {
                    stocksToParse = mETFs;
                    break;
                }
                case R.id.nav_futures: {
                    stocksToParse = mFutures;
                    break;
                }

                default: {
                    break;
                }
            }

            if (stocksToParse != null && !stocksToParse.isEmpty()) {
                for (Stock tmp : stocksToParse) {
                    if (ticker.equalsIgnoreCase(tmp.getFullTicker())) {
                        res = tmp;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    private void disposeVending() {
        try {
            if (this.mBilling != null) {
                this.mBilling.dispose();
                // Nulled after dispose so a later initVending creates a new instance.
                this.mBilling = null;
            }
        } catch (Exception e) {
        }
    }

    private void createAdView(LinearLayout layout) {
        if (layout == null) {
            return;
        }

        try {
            this.adView = new AdView(this); // Create new adView

            this.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdSize adSize;
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Adaptive banner as wide as the screen, in dp
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / density));

            AndroidUtils.isLargeTablet(this);

            // Set the ad size
            this.adView.setAdSize(adSize);

            // Add adView to the layout
            layout.addView(this.adView);

            final AdRequest adRequest = new AdRequest.Builder().build();
            if (adRequest != null) {
                this.adView.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }

    private boolean isGooglePlayStoreVailable() {
        boolean res = false;
        try {
            GoogleApiAvailability adapi = GoogleApiAvailability.getInstance();
            if (adapi != null && adapi.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                res = true;
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * The stocks fragment is checked before the overview; with neither present the result is
     * false.
     */
    private boolean isCurrentFragmentEmpty() {
        boolean res = false;
        try {
            FragmentPortfoliosOverview fragOverview = this.mFragmentPortFoliosOverview;
            FragmentStocks fragStocks = this.mFragmentStocks;

            if (fragStocks != null) {
                // A null list counts as empty.
                if (fragStocks.mStocks == null || fragStocks.mStocks != null && fragStocks.mStocks.size() == 0) {
                    res = true;
                }
            } else if (fragOverview != null) {
                if (fragOverview.mOverviewStocks == null || fragOverview.mOverviewStocks != null && fragOverview.mOverviewStocks.size() == 0) {
                    res = true;
                }
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * A null argument leaves the ad area exactly as it is.
     */
    private void doUpdateUi(Boolean activateAd) {
        if (activateAd == null) {
            return;
        }

        final LinearLayout layout = (LinearLayout) findViewById(R.id.advertising);
        Boolean isGPSReady = isGooglePlayStoreVailable();
        Boolean isFragEmpty = isCurrentFragmentEmpty();

        // A true activateAd hides and destroys the banner, as do an empty list or missing Play
        // services; otherwise the banner is shown and built only if none exists.
        if (activateAd || isFragEmpty || !isGPSReady) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            try {
                if (this.adView != null) {
                    this.adView.destroy();
                }
                layout.removeAllViewsInLayout();
            } catch (Exception e) {
            } finally {
                // Cleared in finally so the next visible pass always builds a fresh banner, even
                // if destroy or removal threw.
                this.adView = null;
            }
        } else {
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);

                if (this.adView == null) {
                    createAdView(layout);
                }
            }
        }
    }

    /**
     * Returns null when the toolbar is missing or has no transition name, so callers start the
     * activity without a shared transition.
     */
    private Bundle getToolbarTransition() {
        Bundle res = null;
        View v = findViewById(R.id.toolbar);
        if (v != null) {
            if (v.getTransitionName() != null && !v.getTransitionName().isEmpty()) {
                res = ActivityOptions.makeSceneTransitionAnimation(this, v, v.getTransitionName()).toBundle();
            } else {
                Log.d("getToolbarTransition", "Empty transition name");
            }
        }
        return res;
    }

    /**
     * False for a null or empty list; stocks without portfolios are skipped.
     */
    private boolean hasOpenedPositions(ArrayList<Stock> stocks) {
        if (stocks != null && stocks.size() != 0) {
            for (Stock s : stocks) {
                if (s.portfolios == null) {
                    continue;
                } else {
                    if (s.portfolios.hasOpenedPositions(false)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only the portfolio at portfolioIndex is carried over, stripped of currency info, positions
     * and tag; a missing source portfolio becomes an empty Portfolio.
     */
    private ArrayList<Stock> clonePortfolioStocksForEdit(ArrayList<Stock> source, int portfolioIndex) {
        Stock newStock;
        ArrayList<Stock> res = new ArrayList<>();

        if (source == null) {
            return res;
        }

        for (Stock s : source) {
            newStock = new Stock(s.name, s.ticker, s.exch, s.type, s.index, s.isTickerFromYahoo);
            newStock.intraDayQuotes = null;
            newStock.historicalQuotes = null;
            newStock.analystOpinions = null;
            newStock.dailyQuote = null;

            Portfolio source_portfolio = s.getPortfolio(portfolioIndex);
            Portfolio target_portfolio = null;
            if (source_portfolio != null) {
                target_portfolio = source_portfolio.cloneShallow();
            } else {
                target_portfolio = new Portfolio();
            }
            target_portfolio.portfolioCurrencyInfo = null;
            target_portfolio.positions = null;
            target_portfolio.tag = null;
            newStock.portfolios.set(portfolioIndex, target_portfolio);

            res.add(newStock);
        }

        Stock.sortByIndex(res, false);

        return res;
    }

    /**
     * Billing is skipped without Play services; one instance is created and reused across calls.
     */
    private void initVending(boolean oneShot) {
        Log.d("ActivitymainStocks", "initVending");
        try {
            if (!isGooglePlayStoreVailable()) {
                return;
            }

            if (mBilling == null) {
                mBilling = new Billing(this, mGotInventoryListener, null);
            }

            mBilling.checkVending(oneShot);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _lambda$_checkAndUpdateCurrenciesAfterSettingsByThread$15() {
        _checkAndUpdateCurrenciesAfterSettings();
    }

    private void _lambda$_checkUpdates$7(InstallState state) {
        // Install status is logged as its integer code.
        Log.d("appUpdateListener", state.installStatus() + "");

        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            // Once installed the listener is removed so it stops receiving state changes.
            if (appUpdateManager != null) {
                if (appUpdateListener != null) {
                    appUpdateManager.unregisterListener(appUpdateListener);
                }
            }
        }
    }

    /**
     * An update flow starts only when it is available, the type is allowed and the known staleness
     * reaches staleDays; unknown staleness never prompts.
     */
    private void _lambda$_checkUpdates$8(int updateType, int staleDays, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(updateType)) {
            try {
                if (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() >= staleDays) {
                    // Request code 10001 comes back to onActivityResult when the update flow ends.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, ActivityMainStocks.this, 10001);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the review flow completes, whatever its outcome, and stores that moment as the
     * last rate prompt.
     */
    private static void _lambda$_rateApp$5(SharedPreferences prefs, Date now, Task task) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("ShowedRateDate", now.getTime());
        ed.apply();

        Log.d("ActivitymainStocks", "rateApp");
    }

    private void _lambda$_rateApp$6(ReviewManager manager, SharedPreferences prefs, Date now, Task<ReviewInfo> result) {
        // A failed review request stores nothing.
        if (result.isSuccessful()) {
            manager.launchReviewFlow(ActivityMainStocks.this, result.getResult())
                    .addOnCompleteListener(task2 -> _lambda$_rateApp$5(prefs, now, task2));
        }
    }

    public enum drawerTab {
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

    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$16() {
        mFragmentStocks.onQuotesUpdating(true, true);
    }

    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$17() {
        mFragmentPortFoliosOverview.onQuotesUpdating(true);
    }

    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$18() {
        mFragmentStocks.onPortfolioCurrencyInfoChanged();
    }

    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$19() {
        // Market quotes are not passed to the overview.
        mFragmentPortFoliosOverview.onPortfolioCurrencyInfoChanged(this.mStocks, this.mFunds, this.mETFs, this.mCurrencies, this.mFutures, this.mBTPs);
    }

    private void _lambda$onCreate$0() {
        registerReceivers();
    }

    private void _lambda$onCreate$1() {
        _updateCurrenciesInfoIfNeeded();
    }

    private void _lambda$onCreate$2() {
        _initTasker();
        _initGDPR();
        _initAnalytics();
    }

    private void _lambda$onCreate$3() {
        _rateApp();
    }

    private void _lambda$onCreate$4() {
        _checkUpdates();
    }

    /**
     * Re-offers the restart if an update finished downloading while the activity was away.
     */
    private void _lambda$onResume$13(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    }

    /**
     * Only dismisses the bar; the update stays downloaded and pending.
     */
    private static void _lambda$popupSnackbarForCompleteUpdate$10(Snackbar s, View view) {
        s.dismiss();
    }

    private void _lambda$popupSnackbarForCompleteUpdate$9(View view) {
        // Installs the downloaded update, which restarts the app.
        appUpdateManager.completeUpdate();
    }

    /**
     * Recreating rebuilds the activity so theme and settings changes take effect.
     */
    private void _lambda$restartActivity$21() {
        this.recreate();
    }

    private void _lambda$selectDrawerItem$11(int colorEventResultColor) {
        setThemeColor(colorEventResultColor);
        setDrawerThemeColor(colorEventResultColor);
    }

    private void _lambda$onActivityResult$20(int colorEventResultColor) {
        setThemeColor(colorEventResultColor);
        setDrawerThemeColor(colorEventResultColor);
    }
}
