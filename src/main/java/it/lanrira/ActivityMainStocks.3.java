package it.lanrira;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.qq;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;

public class ActivityMainStocks
    extends BaseActivitySkinnable
    implements DialogFragmentStockAlert.DialogAlertListener,
    DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
    DialogFragmentPassword.DialogPasswordListener,
    qq,
    DialogFragmentStockData.DialogStockEditListener,
    DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    private FragmentPortfoliosOverview mFragmentPortFoliosOverview;

    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;
    private FragmentStocks mFragmentStocks;

    private ArrayList<Stock> mStocks = null;

    private ArrayList<Stock> mFunds = null;

    private ArrayList<Stock> mETFs = null;

    private ArrayList<Stock> mBTPs = null;

    private ArrayList<Stock> mFutures = null;

    private String mCurrentCurrencyInfoConversion1 = null;
    private String mCurrentCurrencyInfoConversion2 = null;
    private String mCurrentCurrencyInfoConversion3 = null;
    private String mCurrentCurrencyInfoConversion4 = null;
    private String mCurrentCurrencyInfoConversion5 = null;
    private String mCurrentCurrencyInfoConversion6 = null;

    private boolean mTaskerInitialized = false;

    private ConsentInformation consentInformation;

    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener appUpdateListener;

    public enum listOperation {
        unknown,
        none,
        changed,
        sorted,
        currencyChanged,
        positionChanged
    };

    /**
     * Holds a stocks-edited call for a fragment that was not attached when the edit happened, so
     * it can be delivered later. A null fragment makes the call a no-op.
     */
    public class OnStocksEditedListenerAdapter {

        private final FragmentStocks mFrag;
        private final ArrayList<Stock> mStocks;
        private listOperation mOperation;

        public OnStocksEditedListenerAdapter(
            FragmentStocks frag,
            ArrayList<Stock> stocks,
            listOperation operation
        ) {

            mFrag = frag;
            mStocks = stocks;
            mOperation = operation;
        }

        public void onStocksEdited() {

            if (mFrag != null) {

                mFrag.onStocksEdited(mStocks, mOperation);
            }
        }
    }

    private OnStocksEditedListenerAdapter mDetachedFragmentOnStocksEditedListener;

    /**
     * Same as OnStocksEditedListenerAdapter, but for portfolio edits.
     */
    public class OnPortfolioStocksEditedListenerAdapter {

        private final FragmentStocks mFrag;
        private final ArrayList<Stock> mStocks;
        private listOperation mOperation;

        public OnPortfolioStocksEditedListenerAdapter(
            FragmentStocks frag,
            ArrayList<Stock> stocks,
            listOperation operation
        ) {

            mFrag = frag;
            mStocks = stocks;
            mOperation = operation;
        }

        public void onPortfolioEdited() {

            if (mFrag != null) {

                mFrag.onPortfolioEdited(mStocks, mOperation);
            }
        }
    }

    private OnPortfolioStocksEditedListenerAdapter mDetachedFragmentOnPortfolioStocksEditedListener;

    Billing.OnPurchaseFinishedListener mPurchaseFinishedListener = new Billing.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(boolean isPremium) {

            Log.i("ActivityMainStocks", "OnPurchaseFinishedListener");

            // The flag is stored for both results, but the UI is only updated when the purchase is
            // premium.
            MyStocksApplication.isPremium = isPremium;
            if (isPremium) {

                Log.i("ActivityMainStocks", "Purchase is premium: " + Boolean.toString(isPremium));
                updateUi(isPremium);
            }
        }
    };

    /**
     * Always overwrites the currency symbols of every position. The conversion rate is only filled
     * in where it is still 0.0, and only when the info has a rate and says conversion is required,
     * so a rate already set is never replaced.
     */
    private void _fixPositionsConversionRateAndSymbols(
        Portfolio portfolio,
        PortfolioCurrencyInfo currencyInfo
    ) {

        if (portfolio == null) {

            return;
        }

        if (currencyInfo == null) {

            return;
        }

        PortfolioPositionCollection positions = portfolio.positions;
        if (positions == null) {

            return;
        }

        if (positions.size() == 0) {

            return;
        }

        // Aggiorno le posizioni con i simboli di valuta e, se manca, il tasso di conversione.

        for (PortfolioPosition position : portfolio.positions) {

            position.mainCurrencySymbol = currencyInfo.mainCurrencySymbol;
            position.portfolioCurrencySymbol = currencyInfo.portfolioCurrencySymbol;

            if (position.currencyConversionRate == 0.0) {

                if (currencyInfo.currencyConversionRate != null &&
                    currencyInfo.conversionIsRequired()) {

                    position.currencyConversionRate = currencyInfo.currencyConversionRate;
                }
            }
        }
    }

    /**
     * Runs the currency check on a new thread so the caller is not blocked.
     */
    private void _checkAndUpdateCurrenciesAfterSettingsByThread() {

        Thread myThread = new Thread(() -> _lambda$_checkAndUpdateCurrenciesAfterSettingsByThread$15());
        myThread.start();
    }

    /**
     * The overview is told of the currency change before any ticker comparison, so it is notified
     * even when no conversion ticker changed. Its exceptions are swallowed so the check below
     * still runs.
     */
    private void _checkAndUpdateCurrenciesAfterSettings() {

        MyStocksApplication myStocksApp = (MyStocksApplication)getApplicationContext();
        if (myStocksApp == null) {

            return;
        }

        if (mFragmentPortFoliosOverview != null) {

            if (mFragmentPortFoliosOverview.isDetached() == false) {

                try {

                    mFragmentPortFoliosOverview.onCurrencyChanged();
                }
                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        // Currency info slots 0 to 5 map to mCurrentCurrencyInfoConversion1 to 6. A missing slot
        // counts as a null ticker.
        String ticker1 = null;
        PortfolioCurrencyInfo currencyInfo1 = myStocksApp.getPortfolioCurrencyInfo(0);
        if (currencyInfo1 != null) {

            ticker1 = currencyInfo1.getStockTickerForConversion();
        }

        String ticker2 = null;
        PortfolioCurrencyInfo currencyInfo2 = myStocksApp.getPortfolioCurrencyInfo(1);
        if (currencyInfo2 != null) {

            ticker2 = currencyInfo2.getStockTickerForConversion();
        }

        String ticker3 = null;
        PortfolioCurrencyInfo currencyInfo3 = myStocksApp.getPortfolioCurrencyInfo(2);
        if (currencyInfo3 != null) {

            ticker3 = currencyInfo3.getStockTickerForConversion();
        }

        String ticker4 = null;
        PortfolioCurrencyInfo currencyInfo4 = myStocksApp.getPortfolioCurrencyInfo(3);
        if (currencyInfo4 != null) {

            ticker4 = currencyInfo4.getStockTickerForConversion();
        }

        String ticker5 = null;
        PortfolioCurrencyInfo currencyInfo5 = myStocksApp.getPortfolioCurrencyInfo(4);
        if (currencyInfo5 != null) {

            ticker5 = currencyInfo5.getStockTickerForConversion();
        }

        String ticker6 = null;
        PortfolioCurrencyInfo currencyInfo6 = myStocksApp.getPortfolioCurrencyInfo(5);
        if (currencyInfo6 != null) {

            ticker6 = currencyInfo6.getStockTickerForConversion();
        }

        boolean ticker1Changed = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion1,ticker1,false);
        boolean ticker2Changed = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion2,ticker2,false);
        boolean ticker3Changed = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion3,ticker3,false);
        boolean ticker4Changed = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion4,ticker4,false);
        boolean ticker5Changed = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion5,ticker5,false);
        boolean ticker6Changed = !AndroidUtils.isSameString(mCurrentCurrencyInfoConversion6,ticker6,false);

        // Nothing else is done unless at least one of the six conversion tickers differs from the
        // stored one.
        if (!ticker1Changed &&
            !ticker2Changed &&
            !ticker3Changed &&
            !ticker4Changed &&
            !ticker5Changed &&
            !ticker6Changed
        ) {

            return;
        }

        // Assicura che le quotazioni siano caricate..
        if (mStocks == null) {

            // Lists not loaded yet are loaded here, so the portfolio update below works on all
            // five lists.
            mStocks = loadMyStockList("myQuotes");
        }

        if (mFunds == null) {

            mFunds = loadMyStockList("myFunds");
        }

        if (mETFs == null) {

            mETFs = loadMyStockList("myETFs");
        }

        if (mBTPs == null) {

            mBTPs = loadMyStockList("myBTPs");
        }

        if (mFutures == null) {

            mFutures = loadMyStockList("myFutures");
        }

        _updateCurrentPortfoliosIfCurrenciesInfoChanged(true,true);
    }

    /**
     * Any failure is logged and leaves the drawer partly set up, without stopping the activity.
     */
    private void _initDrawer() {

        try {

            //Hook the drawer
            mDrawerLayout = findViewById(R.id.drawer_layout);

            // Hook up the navigation view
            mNavigationView = findViewById(R.id.nav_view);

            Menu navigationMenu = mNavigationView.getMenu();
            MenuItem btpTabMenuItem = navigationMenu.findItem(R.id.nav_btps);
            btpTabMenuItem.setVisible(isBTPTabVisible());

            mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                        return selectDrawerItem(menuItem.getItemId(), false, 0);
                    }
                });

            mDrawerToggle =
                new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {

                    /**
                     * Called when a drawer has settled in a completely closed state.
                     */
                    public void onDrawerClosed(View view) {}

                    /**
                     * Called when a drawer has settled in a completely open state.
                     */
                    public void onDrawerOpened(View drawerView) {}
                };

            // Imposta versione app
            View headerView = mNavigationView.getHeaderView(0);

            TextView name = (TextView)headerView.findViewById(R.id.name);
            if (name != null) {

                name.setText(getResources().getString(R.string.string_app_name) + " " + AndroidUtils.getAppVersion(this));
            }

            //Enable to open the preference activity from the drawer.
            View drawerSetting = headerView.findViewById(R.id.settings);
            if (drawerSetting != null) {

                drawerSetting.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The drawer is closed first, so it is not left open behind the
                            // settings screen.
                            if (mDrawerLayout != null && mNavigationView != null) {

                                // Close the drawer
                                mDrawerLayout.closeDrawer(mNavigationView);
                            }

                            // Launch the settings
                            showPrefs();
                        }
                    }
                );
            }

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {

                //Enable the Up navigation
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            // Sync the toggle state and hook it to the drawer
            mDrawerToggle.syncState();
            mDrawerLayout.addDrawerListener(mDrawerToggle);
        }
        catch (Exception ex) {

            Log.d("_initDrawer", ex.toString());
        }
    }

    private void _showHelp() {

        // The flag is saved before the check, so the help screen is started at most once, even if
        // starting it fails.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Leggo se l'help è già stato visualizzato
        boolean alreadyShowed = sharedPref.getBoolean("AlreadyShowedHelp",false);

        // Assicura che verra visualizzato soltanto la prima volta!
        SharedPreferences.Editor spe = sharedPref.edit();
        spe.putBoolean("AlreadyShowedHelp",true);
        spe.apply();

        if (alreadyShowed) {

            return;
        }

        // Visualizza help!
        Intent myIntent = new Intent(ActivityMainStocks.this, ActivityHelp.class);
        ActivityMainStocks.this.startActivity(myIntent);
    }


    private void _initTasker() {

        try {

            // The flag is set only after registration succeeds. With the sync preference off,
            // nothing is registered and the next call tries again.
            if (mTaskerInitialized == false) {

                if (PreferenceUtils.getIsTaskerDataSyncEnabled(this)) {

                    AutoAppsThirdParty.authorize(this);
                    // The command id is what later calls use to reach this command, so it must
                    // stay stable.
                    AutoAppsThirdParty.RegisteredCommand command = new AutoAppsThirdParty.RegisteredCommand(
                        "MyStocks Alert", // name shown to user in Automate UI
                        "mystocksalert", // id by which you will call your command later
                        new String[]{"name", "ticker", "price", "aboveOrBelowTrigger"}// params Automate users can use
                    );
                    AutoAppsThirdParty.registerCommands(this, command);

                    mTaskerInitialized = true;
                }
            }
        }
        catch (Exception ex) {

            // Per evitare di impedire l'avvio dell'app ne intercetto l'errore!
        }
    }

    /**
     * Rebuilds the edited list in snapshot order, swapping each snapshot stock for the new stock
     * with the same full ticker (case-insensitive, first match wins). New stocks with no snapshot
     * entry are dropped. Either list null gives an empty list.
     */
    private ArrayList<Stock> AfterEditStocks(
        ArrayList<Stock> stocks,
        ArrayList<Stock> newStocks
    ) {
        
        ArrayList<Stock> result = new ArrayList<>();

        if (stocks == null) {

            return result;
        }

        if (newStocks == null) {

            return result;
        }

        String ticker1, ticker2;
        int index = -1;

        // For each snapshot stock search the matching new stock and use it in its place.
        for (Stock st : stocks) {

            if (st == null) {

                continue;
            }

            // The index counts every non-null snapshot entry, including ones then skipped for a
            // null ticker, so indices can have gaps. For example, [A, null, B, C(no ticker), D]
            // gives A=0, B=1, D=3.
            index++;

            // Search the stock inside new stocks collection!
            Stock stock = st;

            ticker1 = stock.getFullTicker();
            if (ticker1 == null) {
                
                continue;
            }

            for (Stock st2 : newStocks) {

                if (st2 == null) {

                    continue;
                }

                ticker2 = st2.getFullTicker();
                if (ticker2 == null) {

                    continue;
                }

                if (ticker2.compareToIgnoreCase(ticker1) == 0) {
                    
                    // Got it..
                    stock = st2;
                    break;
                }
            }

            // Without a match this is still the snapshot object, so it is kept and re-indexed as
            // it is.
            stock.index = index;
            result.add(stock);
        }
        
        return result;
    }
    
    /**
     * Copies each snapshot stock's visibility in one portfolio slot onto the matching new stock.
     * Nothing here checks for null, so both lists, their entries and every full ticker must be
     * non-null.
     */
    private void AfterEditPortfolioStocks(
        ArrayList<Stock> stocks,
        ArrayList<Stock> newStocks,
        int portfolioIndex
    ) {
        
        String ticker1, ticker2;

        // For each snapshot stock search the new stock and copy the portfolio visibility to it.
        for (Stock st : stocks) {

            Portfolio portfolio = st.getPortfolio(portfolioIndex);
            if (portfolio == null) {

                continue;
            }
            
            // Search the stock inside new stocks collection!
            ticker1 = st.getFullTicker();
            
            for (Stock st2 : newStocks) {

                ticker2 = st2.getFullTicker();

                if (ticker2.compareToIgnoreCase(ticker1) == 0) {

                    // Got it..
                    Portfolio portfolio2 = st2.getPortfolio(portfolioIndex);
                    if (portfolio2 == null) {

                        // A missing target portfolio is created only when the source is visible. A
                        // hidden source with no target leaves nothing to copy, hence the break
                        // below.
                        if (portfolio.IsVisible) {
                            
                            portfolio2 = new Portfolio();
                            if (st2.portfolios == null) {

                                st2.portfolios = new PortfolioCollection();
                            }

                            st2.portfolios.set(portfolioIndex, portfolio2);
                        }
                        
                        if (portfolio2 == null) {

                            break;
                        }
                    }

                    // This must run before IsVisible is overwritten, or visibilityChanged would
                    // always be false.
                    portfolio2.visibilityChanged = (portfolio2.IsVisible != portfolio.IsVisible);
                    portfolio2.IsVisible = portfolio.IsVisible;
                    break;
                }
            }
        }
    }

    /**
     * A widget broadcast is sent only for a list that is already loaded.
     */
    private void _broadcastWidgePortfolioChanged() {

        if (mStocks != null) {

            broadcastWidgePortfolioStocksChanged();
        }

        if (mFunds != null) {

            broadcastWidgePortfolioFundsChanged();
        }

        if (mETFs != null) {

            broadcastWidgePortfolioETFsChanged();
        }

        if (mBTPs != null) {

            broadcastWidgePortfolioBTPsChanged();
        }
    }

    private void _callFragmentOnPortfolioEdited(
        FragmentStocks fragment,
        ArrayList<Stock> stocks,
        listOperation operation
    ) {

        if (fragment == null) {

            return;
        }

        // Only one pending call is kept. A later edit made while the fragment is detached replaces
        // the earlier one, together with its list and operation.
        if (fragment.isAdded()) {

            fragment.onPortfolioEdited(stocks, operation);
        }
        else {

            // Fragment not attached: keep the notification for later
            mDetachedFragmentOnPortfolioStocksEditedListener =
                new OnPortfolioStocksEditedListenerAdapter(fragment, stocks, operation);
        }
    }

    private void _callFragmentOnQuotesEdited(
        FragmentStocks fragment,
        ArrayList<Stock> stocks,
        listOperation operation
    ) {

        if (fragment == null) {

            return;
        }

        // Only one pending call is kept. A later edit made while the fragment is detached replaces
        // the earlier one.
        if (fragment.isAdded()) {

            fragment.onStocksEdited(stocks, operation);
        }
        else {

            // Fragment not attached: keep the notification for later
            mDetachedFragmentOnStocksEditedListener =
                new OnStocksEditedListenerAdapter(fragment, stocks, operation);
        }
    }

    private void _onConnectivityChanged(boolean isConnected) {

        try {

            // Only one fragment is notified, and the stocks fragment takes precedence over the
            // overview.
            if (mFragmentStocks != null && !mFragmentStocks.isDetached()) {

                mFragmentStocks.onConnectivityChanged(isConnected);
            }
            else if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached()) {

                mFragmentPortFoliosOverview.onConnectivityChanged(isConnected);
            }
        }
        catch (Exception ex) {

            Log.d("_onConnectivityChanged", ex.toString());
        }
    }

    /**
     * Asks for a review only at least 5 days after install, and only more than 10 days after the
     * last prompt. A stored 0 means it was never shown. For example, last shown 10 days ago means
     * no prompt, and 11 days ago means prompt. All errors are ignored.
     */
    private void _rateApp() {

        try {

            Date now = new Date();

            // Chiede la recensione solo dopo almeno 5 giorni dall'installazione
            if (DateUtils.getDaysBetween(AndroidUtils.getAppFirstInstallDate(this), now) < 5) {

                return;
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            long showedRateDateLong = sharedPref.getLong("ShowedRateDate",0);
            if (showedRateDateLong != 0) {

                Date showedRateDate = new Date(showedRateDateLong);

                // Non ripropone la recensione prima di 10 giorni
                long days = DateUtils.getDaysBetween(showedRateDate,now);
                if (days <= 10) {

                    return;
                }
            }

            ReviewManager manager = ReviewManagerFactory.create(this);
            manager.requestReviewFlow()
                .addOnCompleteListener(task -> _lambda$_rateApp$6(manager, sharedPref, now, task));
        }
        catch (Exception ex) {}
    }

    private void _initAnalytics() {

        // To set screen name, send a HitBuilders.ScreenViewBuilder. The screen name set will be
        // associated with all hits sent from the activity or fragment.

        try {

            MyStocksApplication application = (MyStocksApplication)getApplication();
            if (application == null) {

                return;
            }

            // A null tracker simply skips the screen hit.
            Tracker tracker = application.getTracker();
            if (tracker != null) {

                tracker.setScreenName("ActivityMainStocks");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
        catch (Exception e) {

            Log.e("ActivityMainStocks", e.toString());
        }
    }

    private void _initGDPR() {

        try {

            // Consent info is requested with the not-under-age flag off. A form is loaded only
            // when one is available, and a failed update is ignored.
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {

                    @Override
                    public void onConsentInfoUpdateSuccess() {

                        if (consentInformation.isConsentFormAvailable()) {

                            loadConsentForm();
                        }
                    }
                },

                new ConsentInformation.OnConsentInfoUpdateFailureListener() {

                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {}
                });
            }
            catch (Exception ex) {}
    }

    /**
     * Runs only if the user enabled the update check (default off), and at most once every 7 days.
     * For example, last checked 6 days ago means skip, and 7 days ago means check.
     */
    private void _checkUpdates() {

        try {

            Date now = new Date();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            boolean checkUpdatesIsEnabled = sharedPref.getBoolean("pref_check_update",false);
            if (!checkUpdatesIsEnabled) {
                
                return;
            }

            long checkedUpdateDateLong = sharedPref.getLong("CheckedUpdateDate",0);
            if (checkedUpdateDateLong != 0) {

                Date showRateDate = new Date(checkedUpdateDateLong);

                // Verifica che siano passati almeno 7 giorni dall'ultimo controllo
                long days = DateUtils.getDaysBetween(showRateDate,now);
                if (days < 7) {

                    return;
                }
            }

            // The date is saved before the request, so a request that fails still waits 7 days
            // before the next try.
            SharedPreferences.Editor spe = sharedPref.edit();
            spe.putLong("CheckedUpdateDate", now.getTime()); // Memorizza la data corrente
            spe.apply();

            appUpdateManager = AppUpdateManagerFactory.create(this);

            appUpdateListener = state -> _lambda$_checkUpdates$7(state);

            // The listener is registered before the update info is requested, so install state
            // changes after the request are not missed.
            appUpdateManager.registerListener(appUpdateListener);

            // Requests the update info and checks whether an update can be started.
            appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> _lambda$_checkUpdates$8(0,3,appUpdateInfo));

        }
        catch (Exception ex) {

            Log.d("_checkUpdates",ex.toString());
        }
    }

}
