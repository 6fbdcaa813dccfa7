/*
 * Hosts the main screen, which keeps seven Stock lists in memory: stocks, markets, funds,
 * currencies, ETFs, futures and BTPs. Each list is loaded from its internal-storage file the first
 * time its drawer item is picked and handed to a FragmentStocks subclass;
 * FragmentPortfoliosOverview gets clones instead. Refresh requests go to DailyQuoteUpdateService
 * as serialized clones. The QUOTES_UPDATING and QUOTES_UPDATED broadcasts that come back are
 * merged by full ticker on the main-thread handler, saved on worker threads and forwarded to the
 * visible fragment. Edit screens work on clones, and their results are merged back in
 * onActivityResult by request code.
 */
package it.lanrira;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.QuotesUpdateListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;

import java.util.ArrayList;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import it.lanrira.tasks.TaskDailyQuotesUpdates;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.InternalMemoryFileUtils;
import it.lanrira.utils.PreferenceUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Master screen of the app, hosting the navigation drawer and the {@link FragmentStocks} host fragment.
 */
public class ActivityMainStocks extends BaseActivitySkinnable implements
        DialogFragmentStockAlert.DialogAlertListener,
        DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
        DialogFragmentPassword.DialogPasswordListener,
        QuotesUpdateListener,
        DialogFragmentStockData.DialogStockEditListener,
        DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    /**
     * Holds one pending onStocksEdited call for a fragment that was not added when its list
     * changed. _callFragmentOnQuotesEdited creates it and onResume replays it, then clears the
     * field in its finally block. At most one call is pending, and a newer one replaces an older
     * one.
     */
    public class OnStocksEditedListenerAdapter {
        private final ArrayList<Stock> mStocks;
        private final FragmentStocks mFrag;
        private listOperation mOperation;
        public OnStocksEditedListenerAdapter(final FragmentStocks frag, final ArrayList<Stock> stocks, final listOperation operation) {
            mFrag = frag;
            mStocks = stocks;
            mOperation = operation;
        }
        /**
         * Replays the stored list and operation on the stored fragment; a null fragment makes the
         * replay a no-op.
         */
        public void onStocksEdited() {
            if (mFrag != null) {
                mFrag.onStocksEdited(mStocks, mOperation);
            }
        }
    }

    /**
     * Same deferral as OnStocksEditedListenerAdapter, but for onPortfolioEdited.
     * _callFragmentOnPortfolioEdited creates it and onResume replays it and clears it.
     */
    public class OnPortfolioStocksEditedListenerAdapter {
        private final ArrayList<Stock> mStocks;
        private final FragmentStocks mFrag;
        private listOperation mOperation;
        public OnPortfolioStocksEditedListenerAdapter(final FragmentStocks frag, final ArrayList<Stock> stocks, final listOperation operation) {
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

    /**
     * Intent extra keys. onCreate and onResume read the literal values "SELECT_TAB" and
     * "STOCK_FULLNAME". The ticker constant's value is "STOCK_FULLNAME", not its own name, so a
     * sender must put the constant's value, which is what the readers look up.
     */
    public static final String EXTRA_SELECT_TAB = "SELECT_TAB";
    public static final String EXTRA_STOCK_FULLTICKER = "STOCK_FULLNAME";

    /**
     * Internal-storage file names of the persisted lists. The methods below pass the same strings
     * as literals ("myQuotes" for stocks, then "myMarkets", "myFunds" and so on), so a constant
     * and its literals must change together or loads and saves would use different files.
     */
    public static final String FILENAMEBTPS = "myBTPs";
    public static final String FILENAMECURRENCIES = "myCurrencies";
    public static final String FILENAMECURRENCYINFO = "myCurrencyInfo";
    public static final String FILENAMEETFS = "myETFs";
    public static final String FILENAMEFUNDS = "myFunds";
    public static final String FILENAMEFUTURES = "myFutures";
    public static final String FILENAMEMARKETS = "myMarkets";
    public static final String FILENAMESTOCKS = "myQuotes";

    private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Cached result of isBTPTabVisible. It is null until the first call computes it from the
     * default locale, then kept for the life of the process because the field is static.
     */
    private static Boolean _isBTPTabVisible;

    /**
     * Static lock held around deserialize in loadMyStockList and safeSerialize in saveMyStockList.
     * Within this class, a file is therefore not read while a worker thread is writing it, even
     * when two activity instances exist in the process.
     */
    static final Object sDataLock = new Object();
    /**
     * Created by initVending and released by disposeVending. The inventory listener calls
     * disposeVending as soon as a result arrives, so a later initVending builds a new instance.
     */
    private Billing mBilling;
    /**
     * Assigned near the end of onCreate. Saves that run before it exists, such as the first-run
     * seeding, skip the dataChanged notification.
     */
    private BackupManager mBackupManager;
    /**
     * Alert sets per asset class. switchToFragment loads them lazily, afterAlertsSet replaces them
     * when an alert changes, and the updateDaily methods pass them to startUpdateService with each
     * refresh.
     */
    private Alerts mAlertsOnStocks;
    private Alerts mAlertsOnMarkets;
    private Alerts mAlertsOnFunds;
    private Alerts mAlertsOnCurrencies;
    private Alerts mAlertsOnETFs;
    private Alerts mAlertsOnFutures;
    private Alerts mAlertsOnBTPs;
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs there. Broadcast results, delayed dialogs, colour changes and the ad refresh all go
     * through it.
     */
    private final Handler handler = new Handler();

    /**
     * Identifies which list a fragment shows. getFragmentType derives it from the fragment's
     * class, while selectedTab stores the item chosen in the drawer. The two are compared before
     * fragment calls so a result meant for one list is not sent to a fragment showing another.
     */
    public enum drawerTab {
        /** Unknown tab. */
        unknown,

        /** Stocks tab. */
        stocks,

        /** Indexes tab. */
        markets,

        /** Funds tab. */
        funds,

        /** Currencies tab. */
        currencies,

        /** ETFs tab. */
        etfs,

        /** Futures tab. */
        futures,

        /** BTPs tab. */
        BTPs,

        /** Portfolio overviews tab. */
        portfolioOverviews
    }

    /**
     * Static, so it keeps its value across activity recreation within the process; onCreate resets
     * it to stocks. selectDrawerItem and switchToFragment set it. onPortfolioMove,
     * onPortfolioDataSet, the delayed stock detail in onCreate and the tab colour lookups read it.
     */
    public static drawerTab selectedTab;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Current list fragment, or null while the overview is shown. switchToFragment nulls both
     * fragment fields before it sets the one it creates, so at most one of them is non-null after
     * a switch.
     */
    private FragmentStocks mFragmentStocks;

    private FragmentPortfoliosOverview mFragmentPortFoliosOverview;

    public static final String INTENT_STOCK_LIST_CHANGED = "it.lanrira.mystocks.STOCK_LIST_CHANGED";
    public static final String INTENT_FUND_LIST_CHANGED = "it.lanrira.mystocks.FUND_LIST_CHANGED";
    public static final String INTENT_MARKET_LIST_CHANGED = "it.lanrira.mystocks.MARKET_LIST_CHANGED";
    public static final String INTENT_STOCK_PORTFOLIO_CHANGED = "it.lanrira.mystocks.STOCK_PORTFOLIO_CHANGED";
    public static final String INTENT_FUND_PORTFOLIO_CHANGED = "it.lanrira.mystocks.FUND_PORTFOLIO_CHANGED";
    public static final String INTENT_CURRENCY_LIST_CHANGED = "it.lanrira.mystocks.CURRENCY_LIST_CHANGED";

    public static final String INTENT_ETF_LIST_CHANGED = "it.lanrira.mystocks.ETF_LIST_CHANGED";
    public static final String INTENT_ETF_PORTFOLIO_CHANGED = "it.lanrira.mystocks.ETF_PORTFOLIO_CHANGED";
    public static final String INTENT_FUTURE_LIST_CHANGED = "it.lanrira.mystocks.FUTURE_LIST_CHANGED";
    public static final String INTENT_FUTURE_PORTFOLIO_CHANGED = "it.lanrira.mystocks.FUTURE_PORTFOLIO_CHANGED";
    public static final String INTENT_BTP_LIST_CHANGED = "it.lanrira.mystocks.BTP_LIST_CHANGED";
    public static final String INTENT_BTP_PORTFOLIO_CHANGED = "it.lanrira.mystocks.BTP_PORTFOLIO_CHANGED";

    public static final String INTENT_CURRENCY_PORTFOLIO_CHANGED = "it.lanrira.CURRENCY_PORTFOLIO_CHANGED";

    /**
     * Local-broadcast receiver for Alerts.INTENT_ALERTS_UPDATED. It adopts alert sets changed by
     * other components. onAlertSet has already applied its own change before broadcasting, which
     * is why the sender check below exists.
     */
    private final BroadcastReceiver alertsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle data = intent.getExtras();
            if (data != null) {
                // Same extra key under which switchToFragment and setAlert pass alert sets to
                // fragments and dialogs.
                final Alerts alerts = (Alerts) data.getSerializable("bundleobjAlerts");
                final String sender = intent.getStringExtra("sender");
                // Both the alerts and a non-null sender are required, so a broadcast without a
                // "sender" extra is dropped as well. The sender is compared with the activity's
                // class name, which the activity uses when it broadcasts.
                if (alerts != null) if (sender != null && !sender.equals(ActivityMainStocks.this.getClass().getName())) // Ignore broadcasts sent by this activity's class
                    afterAlertsSet(alerts, false, null);
            }
        }
    }; // Broadcast receiver end

    /**
     * Receives QUOTES_UPDATING broadcasts. quotesUpdatedReceiver also calls it directly with
     * updating forced to false, so the fragments leave their updating state at the end of every
     * update with a payload.
     */
    private final BroadcastReceiver quotesUpdatingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Check if the activity is being destroyed/finishing in which case we want to ignore
            // the update.
            if (isFinishing()) return;
            final Bundle data = intent.getExtras();
            if (data != null) {
                // Get extra data included in the Intent
                boolean updating = data.getBoolean("updating", true);
                final DailyQuoteUpdateServiceData dailyQuoteUpdateServiceData = (DailyQuoteUpdateServiceData) data.getSerializable("bundleobj");
                if (dailyQuoteUpdateServiceData != null) {
                    final DailyQuoteUpdateServiceData.dataType ides = dailyQuoteUpdateServiceData.type;
                    final boolean updatingAllList = dailyQuoteUpdateServiceData.updatingAllList;
                    // Fragment calls must run on the main thread, so the captured values are
                    // posted to the handler instead of being applied inside onReceive.
                    handler.post(() -> setUpdating(ides, updating, updatingAllList));
                }
            }
        }

        // For the seven listed data types, the flag is stored and forwarded to the list fragment
        // together with updatingAllList. The overview, when present, is notified after the switch
        // for every type, matched or not, and receives the type so it can tell which list is
        // refreshing.
        private void setUpdating(final DailyQuoteUpdateServiceData.dataType ides, final boolean updating, final boolean updatingAllList) {
            switch (ides) {
                case markets:
                case funds:
                case currencies:
                case stocks:
                case ETFs:
                case futures:
                case BTPs:
                    mStocksUpdateOngoing = updating;

                    // Forward flags to the host fragment
                    if (mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        // isDetached is tested rather than isAdded, so a fragment that was created
                        // but has not been attached yet also receives the call.
                        mFragmentStocks.onQuotesUpdating(updating, updatingAllList);
                    }
                    break;
            }

            // Forward flags to the portfolio overview as well, if any
            if (mFragmentPortFoliosOverview != null) {
                mFragmentPortFoliosOverview.onQuotesUpdating(updating, ides);
            }
        }
    }; // Broadcast receiver end
    private boolean mStocksUpdateOngoing;
    /**
     * The update manager and its listener are created together in _checkUpdates. The listener is
     * unregistered once the install completes and again in onDestroy, and onResume polls the
     * manager only after it has been created.
     */
    private InstallStateUpdatedListener appUpdateListener;
    private AppUpdateManager appUpdateManager;
    /**
     * Set by _initGDPR before the consent request. The success callback and loadConsentForm read
     * it back to decide whether a form is available and required.
     */
    private ConsentInformation consentInformation;
    /**
     * Created by createAdView and paused in onPause. It is destroyed and nulled when doUpdateUi
     * hides the banner and again in onDestroy, so the next visible state creates a fresh banner.
     */
    private AdView adView;
    private ConsentForm consentForm;
    /**
     * Pending fragment notifications. _callFragmentOnQuotesEdited and
     * _callFragmentOnPortfolioEdited queue them while the fragment was not added, and onResume
     * replays and clears them.
     */
    private OnStocksEditedListenerAdapter mDetachedFragmentOnStocksEditedListener;
    private OnPortfolioStocksEditedListenerAdapter mDetachedFragmentOnPortfolioStocksEditedListener;
    /**
     * True from the moment updateCurrenciesInfo starts its task until onQuotesUpdated or
     * onQuotesUpdateCancelled runs. It blocks a second concurrent rate download and tells
     * _updateCurrentPortfoliosIfCurrenciesInfoChanged to defer its work.
     */
    private boolean mCurrencyInfoUpdateOngoing;
    /**
     * Together with mUpdatePortfolioOnCurrencyInfoUpdated, this records a portfolio recomputation
     * that waits for the running rate download to finish, and whether its result must be written
     * to the list files.
     */
    private boolean mSaveFileAfterCurrencyInfoUpdated;
    private boolean mUpdatePortfolioOnCurrencyInfoUpdated;

    /**
     * Tells the fragment what produced a new list: sorted after a menu sort or a gain re-sort
     * after quotes, changed after list edits and portfolio moves. The deferred-call adapters keep
     * one of these values.
     */
    public enum listOperation {
        unknown,
        none,
        changed,
        sorted,
        currencyChanged,
        positionChanged
    }

    /**
     * Registered in onResume and unregistered in onPause and onDestroy. The system invokes it on
     * its own callback thread, so the fragment calls are moved to the UI thread with
     * runOnUiThread.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {

        // Last state forwarded; null means unknown, so the first onAvailable or onLost after a
        // reset is forwarded in every case.
        public Boolean mIsConnected = null;

        // Forwards only transitions. onAvailable twice forwards true once, and a following onLost
        // forwards false. An onUnavailable in between resets the state, so the next event is
        // forwarded again even if it repeats the old value.
        private void notifyConnectivityChanged(final boolean pIsConnected) {

            if (mIsConnected == null || mIsConnected.booleanValue() != pIsConnected) {
                mIsConnected = pIsConnected;
                runOnUiThread(() -> {
                    _onConnectivityChanged(pIsConnected);
                });
                Log.d("mNetworkCallback", "notifyConnectivityChanged:" + pIsConnected);
            }
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            notifyConnectivityChanged(true);
            Log.d("mNetworkCallback", "onAvailable");
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            Log.d("mNetworkCallback", "onCapabilitiesChanged");
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            notifyConnectivityChanged(false);
            Log.d("mNetworkCallback", "onLost");
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            // Resets to unknown without notifying, so whichever event comes next is forwarded.
            mIsConnected = null;
            Log.d("mNetworkCallback", "onUnavailable");
        }
    };
    /**
     * Receives the billing PURCHASES_UPDATED action and re-runs the inventory check with oneShot
     * false. That path ends in mGotInventoryListener, which updates the premium flag and the ad
     * state.
     */
    private final BroadcastReceiver myPromoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("myPromoReceiver", "onReceive");
            initVending(false);
        }
    };
    /**
     * Menu id last passed to selectDrawerItem, and -1 until then. onSaveInstanceState stores it,
     * and onCreate reopens that page after recreation.
     */
    private int mDrawerSelectedItem = -1;

    /**
     * Live lists, null until loaded. loadMyStockList returns an empty list rather than null, so
     * null means "not loaded yet" and the lazy loads rely on it. The lists change on the main
     * thread and are saved from worker threads, which synchronize on the list object.
     */
    private ArrayList<Stock> mStocks = null;
    private ArrayList<Stock> mMarkets = null;
    private ArrayList<Stock> mFunds = null;
    private ArrayList<Stock> mCurrencies = null;
    private ArrayList<Stock> mETFs = null;
    private ArrayList<Stock> mBTPs = null;
    private ArrayList<Stock> mFutures = null;

    /**
     * Time of the last save for each file name. Worker threads write it in saveMyStockList while
     * the main thread reads it in saveMyStockListByThreadIfNeeded, hence the concurrent map.
     */
    private final Map<String, Date> lastFileSaveDate = new ConcurrentHashMap<>();


    /**
     * True when onCreate opened a single stock from the STOCK_FULLNAME extra. onBackPressed then
     * skips the fragment's own back handling, so back leaves the screen.
     */
    private boolean mExitOnBack = false;

    /**
     * Theme and colour values snapshotted by showPrefs, and -1 until then. onActivityResult
     * compares them with the preferences after settings close and recreates the activity when any
     * of them differs.
     */
    private int mCurrentThemeId = -1;
    private int mCurrentChartColor = -1;

    private int mCurrentGreenColor = -1;
    private int mCurrentRedColor = -1;


    /**
     * Currency quote stocks built by updateCurrenciesInfo and handed to TaskDailyQuotesUpdates.
     * onQuotesUpdated saves them to "myCurrencyInfo", pushes their rates into the application and
     * then nulls the field.
     */
    ArrayList<Stock> mCurrencyInfoStocks = null;

    /**
     * Conversion tickers of portfolios 0 to 5 as they were when settings opened. The settings
     * follow-up and the recomputation both compare the current tickers against these six values;
     * nothing else updates them.
     */
    private String mCurrentCurrencyInfoConversion1 = null;
    private String mCurrentCurrencyInfoConversion2 = null;
    private String mCurrentCurrencyInfoConversion3 = null;
    private String mCurrentCurrencyInfoConversion4 = null;
    private String mCurrentCurrencyInfoConversion5 = null;
    private String mCurrentCurrencyInfoConversion6 = null;

    /**
     * Set once the command registration succeeds, so later _initTasker calls after settings do
     * nothing. A failed attempt leaves it false, so the next call retries.
     */
    private boolean mTaskerInitialized = false;


    /**
     * Billing result callback. It stores the premium flag globally, releases billing and, unless
     * the activity is finishing, posts updateUi(isPremium); a true value there hides the ads.
     * Exceptions are only printed.
     */
    Billing.OnQueryInventoryFinishedListener mGotInventoryListener = new Billing.OnQueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(boolean isPremium) {

            Log.i("ActivityMainStocks", "OnQueryInventoryFinishedListener. IsPremium=" + isPremium);

            try {
                MyStocksApplication.isPremium = isPremium;

                disposeVending();

                if (isFinishing())
                    return;

                handler.post(() -> updateUi(isPremium));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives QUOTES_UPDATED with the service's DailyQuoteUpdateServiceData and merges the quotes
     * into the live list of the same type on the main thread.
     */
    private final BroadcastReceiver quotesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent pIntent) {

            if (isFinishing())
                return;

            Bundle myBundle = pIntent.getExtras();
            DailyQuoteUpdateServiceData serviceData = null;

            if (myBundle != null) {
                serviceData = (DailyQuoteUpdateServiceData) myBundle.getSerializable("bundleobj");
            }

            if (serviceData == null)
                return;

            // Reuses the updating receiver with updating forced to false, so the spinners stop
            // even when the result turns out to be empty below.
            pIntent.putExtra("updating", false);
            quotesUpdatingReceiver.onReceive(context, pIntent);


            final ArrayList<Stock> stocks = serviceData.stocks;

            final DailyQuoteUpdateServiceData.dataType type = serviceData.type;

            final boolean isIntraday = serviceData.updateIntraday;
            final boolean isAllList = serviceData.updatingAllList;

            // No quotes means nothing to merge; the updating state was already cleared above.
            if (stocks == null || stocks.size() == 0)
                return;

            handler.post(() -> {
                setUpdated(true, type, stocks, isIntraday, isAllList);
            });
        }

        // Copies fresh values into the live stock with the same full ticker, compared without
        // case, so "aapl" matches "AAPL". Entries with null or empty tickers on either side are
        // skipped, and only the first match is updated. The cost is the live list size times the
        // result size.
        private void updateStocks(ArrayList<Stock> stocksList, ArrayList<Stock> stocks, boolean updateHistory, boolean updateIntraday) {
            if (stocksList == null || stocks == null || stocks.size() == 0)
                return;
            for (Stock stock : stocks) {
                String stockTicker = stock.getFullTicker();
                if (stockTicker == null || stockTicker.isEmpty())
                    continue;

                // Same monitor that saveMyStockList holds while it copies the list, so a
                // background save does not see a list that is half merged.
                synchronized (stocksList) {
                    for (Stock tmpStock : stocksList) {
                        String tmpTicker = tmpStock.getFullTicker();
                        if (tmpTicker == null || tmpTicker.isEmpty())
                            continue;

                        if (tmpTicker.compareToIgnoreCase(stockTicker) == 0) {

                            // The choice follows the updateIntraday flag the service put in its
                            // broadcast.
                            if (updateIntraday)
                                tmpStock.updateActualQuoteAndIntraday(stock);
                            else
                                tmpStock.updateActualQuote(stock);

                            // Only the funds case passes true; it replaces the live historical
                            // series reference with the one just fetched.
                            if (updateHistory) {
                                tmpStock.historicalQuotes = stock.historicalQuotes;
                            }

                            break;
                        }
                    }
                }

            }
        }

        // For the list of the broadcast's type: merge the quotes, save at most every 300 seconds
        // without backup, and re-sort when the list is sorted by gain. Then notify the list
        // fragment if it shows that type, or the overview otherwise.
        private void setUpdated(boolean updated, DailyQuoteUpdateServiceData.dataType type, ArrayList<Stock> stocks, boolean updateIntraday, boolean isAllList) {

            SortsInfo info = null;

            // Sort info comes from the application. On a failure, info stays null and the gain
            // re-sort is skipped.
            try {
                MyStocksApplication application = (MyStocksApplication) getApplicationContext();
                if (application != null) {
                    info = application.getSortsInfo();
                }
            } catch (Exception ignored) {

            }

            // The shown type comes from the fragment's class, not selectedTab, so a result for
            // another list is merged and saved but not pushed to the list fragment.
            drawerTab tab = getFragmentType(mFragmentStocks);

            switch (type) {
                case stocks: // azioni

                    updateStocks(mStocks, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myQuotes", mStocks, false);

                    // Gain order depends on the new quotes, so only that sort is redone; name,
                    // market and index order do not change with prices.
                    if (info != null && info.stocksSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mStocks, info.stocksSortInfo.currentSortType, info.stocksSortInfo.isCurrentSortReverseOrder());
                        // The sorted notification goes first, so the fragment has the new order
                        // before onQuotesUpdated applies the values.
                        if (tab == drawerTab.stocks && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mStocks, listOperation.sorted);
                    }

                    if (tab == drawerTab.stocks && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mStocks, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mStocks, type);
                    }

                    break;

                // Markets have no overview branch; switchToFragment builds the overview without a
                // markets list.
                case markets: // mercati

                    updateStocks(mMarkets, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myMarkets", mMarkets, false);

                    if (info != null && info.marketsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mMarkets, info.marketsSortInfo.currentSortType, info.marketsSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.markets && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mMarkets, listOperation.sorted);
                    }

                    if ((tab == drawerTab.markets && mFragmentStocks != null && !mFragmentStocks.isDetached()))
                        mFragmentStocks.onQuotesUpdated(updated, mMarkets, stocks, isAllList);
                    break;

                case funds: // fondi

                    // Funds carry their historical series in the merge, in line with
                    // startUpdateService, which clones history only for funds.
                    updateStocks(mFunds, stocks, true, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myFunds", mFunds, false);

                    if (info != null && info.fundsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mFunds, info.fundsSortInfo.currentSortType, info.fundsSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.funds && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mFunds, listOperation.sorted);
                    }

                    if (tab == drawerTab.funds && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mFunds, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mFunds, type);
                    }
                    break;

                case currencies: // valute

                    updateStocks(mCurrencies, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myCurrencies", mCurrencies, false);

                    if (info != null && info.currenciesSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mCurrencies, info.currenciesSortInfo.currentSortType, info.currenciesSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.currencies && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mCurrencies, listOperation.sorted);
                    }

                    if (tab == drawerTab.currencies && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mCurrencies, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mCurrencies, type);
                    }
                    break;

                // ETFs, futures and BTPs below follow the same pattern as stocks: merge, throttled
                // save, gain re-sort, then the list fragment or the overview.
                case ETFs:


                    updateStocks(mETFs, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myETFs", mETFs, false);

                    if (info != null && info.etfsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mETFs, info.etfsSortInfo.currentSortType, info.etfsSortInfo.isCurrentSortReverseOrder());

                        if (tab == drawerTab.etfs && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mETFs, listOperation.sorted);
                    }

                    if (tab == drawerTab.etfs && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mETFs, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mETFs, type);
                    }
                    break;

                case futures:
                    updateStocks(mFutures, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myFutures", mFutures, false);

                    if (info != null && info.futuresSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mFutures, info.futuresSortInfo.currentSortType, info.futuresSortInfo.isCurrentSortReverseOrder());

                        if (tab == drawerTab.futures && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mFutures, listOperation.sorted);
                    }

                    if (tab == drawerTab.futures && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mFutures, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mFutures, type);
                    }

                    break;
                case BTPs:

                    updateStocks(mBTPs, stocks, false, updateIntraday);

                    saveMyStockListByThreadIfNeeded("myBTPs", mBTPs, false);

                    if (info != null && info.btpsSortInfo.currentSortType == SortsInfo.sortType.gain) {
                        sortStockList(mBTPs, info.btpsSortInfo.currentSortType, info.btpsSortInfo.isCurrentSortReverseOrder());
                        if (tab == drawerTab.BTPs && mFragmentStocks != null && !mFragmentStocks.isDetached())
                            mFragmentStocks.onStocksEdited(mBTPs, listOperation.sorted);
                    }

                    if (tab == drawerTab.BTPs && mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdated(updated, mBTPs, stocks, isAllList);
                    } else {
                        if (mFragmentPortFoliosOverview != null && !mFragmentPortFoliosOverview.isDetached())
                            mFragmentPortFoliosOverview.onQuotesUpdated(updated, mBTPs, type);
                    }
                    break;
            }
        }

    };

    /**
     * Purchase callback. The flag is stored in both cases, but the UI is refreshed only for a
     * successful premium purchase, which hides the ads.
     */
    Billing.OnPurchaseFinishedListener mPurchaseFinishedListener = new Billing.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(boolean isPremium) {

            Log.i("ActivityMainStocks", "OnPurchaseFinishedListener");

            MyStocksApplication.isPremium = isPremium;
            if (isPremium) {

                Log.i("ActivityMainStocks", "Purchase is premium: " + Boolean.toString(isPremium));
                updateUi(isPremium);
            }
        }
    };

    /**
     * Copies the portfolio's currency symbols onto each position and fills missing rates. A
     * position with rate 0.0 gets 1.08 when the info holds 1.08 and conversion is required, while
     * a position already at 0.95 keeps its rate. Null or empty inputs do nothing.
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
     * Runs the settings follow-up on its own thread, since it may deserialize several list files.
     */
    private void _checkAndUpdateCurrenciesAfterSettingsByThread() {

        Thread myThread = new Thread(() -> _lambda$_checkAndUpdateCurrenciesAfterSettingsByThread$15());
        myThread.start();
    }

    /**
     * After settings close, this tells the overview that the currency changed, then compares the
     * six conversion tickers with the snapshot taken in showPrefs. When one differs, it loads
     * stocks, funds, ETFs, BTPs and futures if they are missing and recomputes their portfolios,
     * saving the files.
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

        // No conversion ticker changed, so there is nothing to recompute.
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

        // true, true: download missing rates first, and save each list whose portfolios were
        // recomputed.
        _updateCurrentPortfoliosIfCurrenciesInfoChanged(true,true);
    }

    /**
     * Wires the drawer menu, the header (version text and settings button) and the toolbar toggle.
     * Everything sits in one try block, so a missing view is logged instead of crashing onCreate,
     * and the wiring after the failing step is skipped.
     */
    private void _initDrawer() {

        try {

            //Hook the drawer
            mDrawerLayout = findViewById(R.id.drawer_layout);

            // Hook up the navigation view
            mNavigationView = findViewById(R.id.nav_view);

            Menu navigationMenu = mNavigationView.getMenu();
            MenuItem btpTabMenuItem = navigationMenu.findItem(R.id.nav_btps);
            // The BTP entry is hidden outside Italian locales; see isBTPTabVisible.
            btpTabMenuItem.setVisible(isBTPTabVisible());

            mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                        // false is forwarded by selectDrawerItem to switchToFragment as
                        // selectPortfolio, so a drawer tap opens the list page, not a portfolio
                        // page.
                        return selectDrawerItem(menuItem.getItemId(), false, 0);
                    }
                });

            // Zero string ids are given for the open and close descriptions; the empty callbacks
            // keep the toggle's default animation.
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

                // The header's settings button closes the drawer before opening settings, so the
                // drawer is closed when the user comes back.
                drawerSetting.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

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

            // Home-as-up is what makes room for the drawer indicator that mDrawerToggle draws.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {

                //Enable the Up navigation
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            // Sync the toggle state and hook it to the drawer
            mDrawerToggle.syncState();
            // The listener is added after syncState, so the indicator starts from the current
            // drawer state and then follows the slides.
            mDrawerLayout.addDrawerListener(mDrawerToggle);
        }
        catch (Exception ex) {

            Log.d("_initDrawer", ex.toString());
        }
    }

    /**
     * Writes the shown flag before it checks the old value, so the help opens on the first call
     * only, even if the activity is left before the help appears.
     */
    private void _showHelp() {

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


    /**
     * Registers the automation command once, when the sync preference is on. onCreate calls it on
     * a worker thread, and the settings result calls it again. Errors are swallowed so startup
     * continues.
     */
    private void _initTasker() {

        try {

            if (mTaskerInitialized == false) {

                if (PreferenceUtils.getIsTaskerDataSyncEnabled(this)) {

                    AutoAppsThirdParty.authorize(this);
                    // The command id and parameter names are what automation users reference, so
                    // changing them would break setups built on them.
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
     * Merges an edited snapshot with the live list. The result keeps snapshot order, reuses the
     * live Stock with the same ticker (keeping its quotes and portfolios), uses the snapshot
     * object for new entries and drops entries absent from the snapshot. Example: snapshot [B, A,
     * C] with live [A, B] gives [live B index 0, live A index 1, snapshot C index 2]. Null inputs
     * give an empty list.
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

            // The index counts non-null snapshot entries, so an entry skipped later for a null
            // ticker leaves its number unassigned.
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

                // Case-insensitive match on full ticker; the first live match wins.
                if (ticker2.compareToIgnoreCase(ticker1) == 0) {
                    
                    // Got it..
                    stock = st2;
                    break;
                }
            }

            // Renumbering makes index follow the edited order, which the index sort, the edit
            // clones and the widget broadcasts rely on.
            stock.index = index;
            result.add(stock);
        }
        
        return result;
    }
    
    /**
     * Copies one portfolio's visibility from the edited snapshot into the live stock with the same
     * ticker, and sets visibilityChanged when it differs. A live stock missing that portfolio gets
     * a new one only when the snapshot marks it visible; a hidden one is not created.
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

                    // Example: live visible and snapshot hidden gives visibilityChanged true and
                    // IsVisible false; equal values give false.
                    portfolio2.visibilityChanged = (portfolio2.IsVisible != portfolio.IsVisible);
                    portfolio2.IsVisible = portfolio.IsVisible;
                    break;
                }
            }
        }
    }

    /**
     * Notifies widgets for whichever of the stocks, funds, ETFs and BTPs lists are loaded; futures
     * and currencies are not part of this call.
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

    /**
     * Calls the fragment now if it is added. Otherwise it keeps only the latest call, and onResume
     * replays it.
     */
    private void _callFragmentOnPortfolioEdited(
        FragmentStocks fragment,
        ArrayList<Stock> stocks,
        listOperation operation
    ) {

        if (fragment == null) {

            return;
        }

        if (fragment.isAdded()) {

            fragment.onPortfolioEdited(stocks, operation);
        }
        else {

            // Fragment not attached: keep the notification for later
            mDetachedFragmentOnPortfolioStocksEditedListener =
                new OnPortfolioStocksEditedListenerAdapter(fragment, stocks, operation);
        }
    }

    /**
     * Same deferral as _callFragmentOnPortfolioEdited, for list edits and sorts.
     */
    private void _callFragmentOnQuotesEdited(
        FragmentStocks fragment,
        ArrayList<Stock> stocks,
        listOperation operation
    ) {

        if (fragment == null) {

            return;
        }

        if (fragment.isAdded()) {

            fragment.onStocksEdited(stocks, operation);
        }
        else {

            // Fragment not attached: keep the notification for later
            mDetachedFragmentOnStocksEditedListener =
                new OnStocksEditedListenerAdapter(fragment, stocks, operation);
        }
    }

    /**
     * The list fragment takes precedence. The overview hears about connectivity only when no list
     * fragment is set or it is detached. Exceptions are logged so a callback cannot crash the app.
     */
    private void _onConnectivityChanged(boolean isConnected) {

        try {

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
     * Asks for a store review no earlier than day 5 after install and not within 10 days of the
     * last request. Installed 3 days ago returns, last shown 8 days ago returns, and last shown 11
     * days ago starts the review flow. The shown date is written only when the flow completes.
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
                // The test is days ≤ 10, so exactly 10 days after the last request still waits.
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

    /**
     * Sends one screen view for this activity. onCreate runs it on a worker thread, and a failure
     * is logged.
     */
    private void _initAnalytics() {

        // To set screen name, send a HitBuilders.ScreenViewBuilder. The screen name set will be
        // associated with all hits sent from the activity or fragment.

        try {

            MyStocksApplication application = (MyStocksApplication)getApplication();
            if (application == null) {

                return;
            }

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

    /**
     * Refreshes consent status with the underage tag off and loads the form when one is available.
     * Failures are ignored so the app still starts. onCreate runs this on a worker thread.
     */
    private void _initGDPR() {

        try {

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
     * Optional check, off by default, limited to once every 7 days. The check date is stored
     * before the store is asked, so a failing check also waits 7 days. It registers the install
     * listener and requests the update info, which may start an update flow.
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

            SharedPreferences.Editor spe = sharedPref.edit();
            spe.putLong("CheckedUpdateDate", now.getTime()); // Memorizza la data corrente
            spe.apply();

            appUpdateManager = AppUpdateManagerFactory.create(this);

            // The listener follows download and install progress. It is kept in a field so
            // _lambda$_checkUpdates$7 and onDestroy can unregister it.
            appUpdateListener = state -> _lambda$_checkUpdates$7(state);

            appUpdateManager.registerListener(appUpdateListener);

            // Requests the update info and checks whether an update can be started.
            appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> _lambda$_checkUpdates$8(0,3,appUpdateInfo));

        }
        catch (Exception ex) {

            Log.d("_checkUpdates",ex.toString());
        }
    }

    /**
     * Opens the composition chart with shallow clones that share portfolios and daily quote. A
     * negative index takes every stock (the overview). Otherwise it takes only stocks whose
     * portfolio is visible, holds a quantity above 0 and has a non-zero price. Nothing opens when
     * no stock qualifies.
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
                sForChart.dailyQuote = s.dailyQuote;

                stocksAddedToTheChart.add(sForChart);
            }
            else {

                Portfolio pfCurr = s.getPortfolio(portfolioIndex);

                if (pfCurr != null && pfCurr.IsVisible && pfCurr.quantity > 0 && pfCurr.Price != 0) {

                    Stock sForChart = s.cloneShallow();
                    sForChart.portfolios = s.portfolios;
                    sForChart.dailyQuote = s.dailyQuote;

                    stocksAddedToTheChart.add(sForChart);
                }
            }
        }

        if (stocksAddedToTheChart.size() == 0)
            return;

        // Settings for the activity
        String label = PreferenceUtils.getPortfolioLabel(this, portfolioIndex);
        String title = "";
        if (label != null && !label.isEmpty())
            title = " (" + label + ")";
        // Title example: "Portfolio" with label "Long term" and symbol "EUR" becomes "Portfolio
        // (Long term) EUR"; an empty label adds nothing.
        title = paramTitle + title;

        // Append the currency symbol also
        MyStocksApplication application = (MyStocksApplication) getApplicationContext();
        PortfolioCurrencyInfo info = application.getPortfolioCurrencyInfo(portfolioIndex);
        if (info != null && info.portfolioCurrencySymbol != null)
            title += " " + info.portfolioCurrencySymbol;

        // The chart screen receives position 0 for the overview's -1.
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
     * Checks portfolio slots 0 to 7 and starts a rate download when a slot that needs conversion
     * has no positive rate, for example null or 0. The return value says a download was needed,
     * not that it started: updateCurrenciesInfo returns early when one is running or the device is
     * offline.
     */
    private boolean _updateCurrenciesInfoIfNeeded() {
        MyStocksApplication application = null;
        try {
            application = (MyStocksApplication) getApplicationContext();
        }
        catch (Exception ex) {

        }

        if (application == null) return false;

        boolean updateCurrenciesInfoNeeded = false;

        for (int i = 0; i < 8; i++) {

            // We have no cached value known, so we have to update
            PortfolioCurrencyInfo info = application.getPortfolioCurrencyInfo(i);
            if (info.conversionIsRequired()) {
                Double conversionRate = info.currencyConversionRate;
                if (conversionRate == null || conversionRate <= 0) {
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
     * Pushes the downloaded currency quotes into the application's conversion rates; null or empty
     * input is ignored.
     */
    private void _updateCurrencyInfoFromList(ArrayList<Stock> stocks) {
        if (stocks == null || stocks.size() == 0)
            return;

        MyStocksApplication application = (MyStocksApplication) getApplicationContext();
        if (application == null) return;

        application.updateCurrencyConversionRate(stocks);
    }

    /**
     * Recomputes portfolio positions in each loaded, non-empty list, for each of portfolios 0 to 5
     * whose conversion ticker differs from the showPrefs snapshot. It optionally saves the changed
     * lists, then refreshes the fragments on the UI thread, since it may run on a worker thread.
     */
    private void _updateCurrentPortfoliosIfCurrenciesInfoChanged(boolean startUpdateIfNeeded, boolean saveFile) {
        if (startUpdateIfNeeded) {
            boolean updOngoing = _updateCurrenciesInfoIfNeeded();
            if (updOngoing) {
                // A download is already running, so onQuotesUpdated is told to repeat the
                // recomputation with the same saveFile choice, and the spinners are shown. The
                // method still goes on and recomputes with the rates known now.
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
        // One changed portfolio is enough to start the pass; inside it, only the changed indices
        // are recomputed.
        anyCurrencyInfoChanged = currencyInfoChanged1 || currencyInfoChanged2 || currencyInfoChanged3
                || currencyInfoChanged4 || currencyInfoChanged5 || currencyInfoChanged6;

        // Currency conversion changed for some of the portfolio?
        if (anyCurrencyInfoChanged) {

            // Keyed by file name, so the sorted map visits the lists in name order and each list
            // is saved under its own file.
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

                updated = false;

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

                // Saved without backup, and only when a position was actually recomputed.
                if (updated && saveFile)
                    saveMyStockListByThread(fileNameOfStocksCollToSaveAfterUpdate, stocksCollToUpdate, false);
            }
        }

        // The views refresh exactly when a ticker changed, whether or not any position was
        // recomputed.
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
     * Order matters: positions get symbols and rates first, then the portfolio adopts the currency
     * info, then its totals are rebuilt from those positions.
     */
    private void _updatePortfolioAfterCurrenciesInfoChanged(Stock stock, Portfolio portfolio, PortfolioCurrencyInfo portfolioCurrencyInfoOfCurrentPortfolio) {
        if (portfolioCurrencyInfoOfCurrentPortfolio == null || stock == null || portfolio == null)
            return;

        _fixPositionsConversionRateAndSymbols(portfolio, portfolioCurrencyInfoOfCurrentPortfolio);
        portfolio.updatePortfolioCurrencyInfo(portfolioCurrencyInfoOfCurrentPortfolio);
        portfolio.updatePortfolioFromPositions(portfolioCurrencyInfoOfCurrentPortfolio.conversionIsRequired());
    }

    /**
     * Returns true when at least one stock had positions in the given portfolio. Widgets are then
     * notified once for this list and index.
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
     * Stores an alert set by its file name in the matching field, and forwards it to the list
     * fragment only when that list is shown. A null or unknown file name stops here. With
     * checkCanShowNotifications true, the notification permission is checked first.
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
            return;
        }

        // Pass the Alerts to the Fragment showing the list
        if (mFragmentStocks != null && mFragmentStocks.isAdded())
            mFragmentStocks.onAlertSet(alerts, tag);
    }

    /**
     * Sends the list to widgets as an index-sorted copy without intraday series or history, so the
     * widgets keep the user's edit order whatever sort the screen uses. setPackage limits delivery
     * to this app.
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

        // The action equals INTENT_BTP_PORTFOLIO_CHANGED. Unlike broadcastStockListChanged, the
        // live list goes into the bundle in its current display order.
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

        // The currency action has no "mystocks" segment, matching
        // INTENT_CURRENCY_PORTFOLIO_CHANGED; receivers must use that exact string.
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
     * Acts only when notifications are disabled. On API 33 and up, if POST_NOTIFICATIONS is not
     * granted, it shows a toast when a rationale is due and otherwise requests the permission with
     * code 101. Exceptions are swallowed.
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

    /**
     * Decided once per process from the default locale: country IT or language it makes it true.
     * For example it_CH and en_IT give true, while fr_FR gives false. A later locale change is not
     * seen until the process restarts.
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

    /**
     * Shows the stock data dialog through the shared BaseActivity fragment manager, and is skipped
     * while the app is in the background. EditStockData posts this 100 ms after the request.
     */
    private static void _lambda$EditStockData$22(final Bundle args) {
        if (!BaseActivity.isOnBackground) {
            DialogFragmentStockData dg = new DialogFragmentStockData();
            dg.setArguments(args);

            dg.show(BaseActivity.fm, "StockData");
        }
    }

    /**
     * Same pattern for the alert dialog, posted by setAlert.
     */
    private static void showAlertDialog(final Bundle args) {
        if (!BaseActivity.isOnBackground) {
            DialogFragmentStockAlert dg = new DialogFragmentStockAlert();
            dg.setArguments(args);

            dg.show(BaseActivity.fm, "StockAlert");
        }
    }

    /**
     * Chooses the lock. The stored password counts only when password lock is on. With fingerprint
     * lock on and biometrics supported, the biometric prompt is used with the password as
     * fallback; otherwise the password dialog is used. With both locks off, checkPassword gets
     * null and shows nothing.
     */
    private void doAuthentication() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String password = sharedPref.getBoolean(ActivitySettings.PREF_SECURITY_LOCK_PASSWORD, false) ? sharedPref.getString(ActivitySettings.PREF_SECURITY_PASSWORD, null) : null;
        if (sharedPref.getBoolean(ActivitySettings.PREF_SECURITY_LOCK_FINGERPRINT, false) && AndroidUtils.IsBiometricAuthenticationSupported(this)) checkFingerPrint(password);
        else checkPassword(password);
    }

    /**
     * Biometric prompt. The negative button reads "Pin" when a password exists, and pressing it
     * opens the password dialog. Any other error, and a single non-matching attempt, finish the
     * activity. Success needs no action because the screen is already built.
     */
    private void checkFingerPrint(final String password) {
        try {
            if (AndroidUtils.IsBiometricAuthenticationSupported(this)) {
                Executor executor = ContextCompat.getMainExecutor(this);

                BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && password != null) {
                            checkPassword(password);
                        } else {
                            Toast.makeText(getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                    }

                    @Override
                    public void onAuthenticationFailed() {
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

    /**
     * Posts the password dialog 10 ms later; a null password means no lock, and nothing happens.
     */
    private void checkPassword(final String password) {
        if (password != null) {
            try {
                final Bundle args = new Bundle();
                args.putString("password", password);

                handler.postDelayed(() -> _lambda$checkPassword$12(args), 10L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The dialog cannot be cancelled. Its listener callbacks finish the activity on cancel and
     * re-run doAuthentication on a wrong password.
     */
    private void _lambda$checkPassword$12(final Bundle args) {
        if (!BaseActivity.isOnBackground && !isFinishing()) {
            final DialogFragmentPassword pg = new DialogFragmentPassword();
            pg.setCancelable(false);
            pg.setArguments(args);

            pg.show(BaseActivity.fm, "Password");
        }
    }

    /**
     * Maps the fragment's class to a tab. The specific subclasses are tested first, and any other
     * FragmentStocks counts as stocks, so a new subclass must be added here before the fallback.
     * Null gives unknown.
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
     * Builds the light copy sent to the service or to widgets. Heavy series and opinions are
     * dropped, portfolios are cloned, and the daily quote is either deep-cloned (doClone) or
     * reduced to a fresh QuoteDaily that keeps only a non-zero previous close. Intraday and
     * historical series are shared references, and only when asked for.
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

            // With doIntraDaily and no source series, an empty collection is set instead of null.
            if (doIntraDaily) {
                if (source.intraDayQuotes != null) {
                    res.lastIntraDayQuotesUpdate = source.lastIntraDayQuotesUpdate;
                    res.intraDayQuotes = source.intraDayQuotes;
                } else
                    res.intraDayQuotes = new QuoteCollection();
            }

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
     * Copy for the list editors with only identity fields, sorted by index, so the editor shows
     * the stored order rather than the current sort.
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
     * Returns null, not an empty list, for null or empty input, so callers test for null before
     * using the result.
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
     * Looks up a stock by full ticker, ignoring case, in the list of the given drawer menu id.
     * Unknown ids, unloaded lists or errors give null.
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
                this.mBilling = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an anchored adaptive banner as wide as the screen in dp: 1080 px at density 2.75
     * gives (int) 392.7 = 392 dp. Errors are swallowed so the screen works without ads.
     */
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

    /**
     * True when Google Play services report SUCCESS. Otherwise doUpdateUi hides the ads and
     * initVending skips billing.
     */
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
     * The list fragment is checked first; the overview counts only when no list fragment is set. A
     * null or empty list counts as empty.
     */
    private boolean isCurrentFragmentEmpty() {
        boolean res = false;
        try {
            FragmentPortfoliosOverview fragOverview = this.mFragmentPortFoliosOverview;
            FragmentStocks fragStocks = this.mFragmentStocks;

            if (fragStocks != null) {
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
     * True (premium) hides and destroys the banner, and so do an empty current list and missing
     * Play services. False shows it and creates it once. Null, the state before billing answers,
     * changes nothing.
     */
    private void doUpdateUi(Boolean activateAd) {
        if (activateAd == null) {
            return;
        }

        final LinearLayout layout = (LinearLayout) findViewById(R.id.advertising);
        Boolean isGPSReady = isGooglePlayStoreVailable();
        Boolean isFragEmpty = isCurrentFragmentEmpty();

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
     * Shared-element options built from the toolbar for the edit screens, or null when the toolbar
     * has no transition name; callers then start the screen without options.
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
     * True as soon as one stock's portfolio collection reports open positions; null or empty lists
     * give false.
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
     * Copy for the portfolio editor: identity fields plus a shallow copy of the one portfolio,
     * with currency info, positions and tag removed. A stock without that portfolio gets a new
     * empty one, so every stock of the source appears in the editor. The result is sorted by
     * index.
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
     * Needs Play services. It reuses the billing instance if it is still alive, or creates one
     * bound to the inventory listener, which disposes it after the result.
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

    /**
     * Downloaded: offer the restart snackbar. Installed: stop listening for install states.
     */
    private void _lambda$_checkUpdates$7(InstallState state) {
        Log.d("appUpdateListener", state.installStatus() + "");

        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (appUpdateManager != null) {
                if (appUpdateListener != null) {
                    appUpdateManager.unregisterListener(appUpdateListener);
                }
            }
        }
    }

    /**
     * updateType 0 is the Play Core flexible type. The flow starts only when an update exists,
     * that type is allowed, and the staleness is known and at least staleDays. For example, 2 days
     * stale with staleDays 3 does nothing.
     */
    private void _lambda$_checkUpdates$8(int updateType, int staleDays, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(updateType)) {
            try {
                if (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() >= staleDays) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, ActivityMainStocks.this, 10001);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the time the review flow finished, whatever its outcome; _rateApp measures its 10-day
     * wait from this value.
     */
    private static void _lambda$_rateApp$5(SharedPreferences prefs, Date now, Task task) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("ShowedRateDate", now.getTime());
        ed.apply();

        Log.d("ActivitymainStocks", "rateApp");
    }

    /**
     * Launches the review only when the request succeeded. A failed request leaves the stored date
     * unchanged, so a later start may ask again.
     */
    private void _lambda$_rateApp$6(ReviewManager manager, SharedPreferences prefs, Date now, Task<ReviewInfo> result) {
        if (result.isSuccessful()) {
            manager.launchReviewFlow(ActivityMainStocks.this, result.getResult())
                    .addOnCompleteListener(task2 -> _lambda$_rateApp$5(prefs, now, task2));
        }
    }

    /**
     * Main-thread bodies used by _updateCurrentPortfoliosIfCurrenciesInfoChanged: the first two
     * turn spinners on while a rate download is pending.
     */
    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$16() {
        mFragmentStocks.onQuotesUpdating(true, true);
    }

    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$17() {
        mFragmentPortFoliosOverview.onQuotesUpdating(true);
    }

    /**
     * After a recomputation, the list fragment and the overview redraw with the new currency info;
     * the overview receives all six lists it shows.
     */
    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$18() {
        mFragmentStocks.onPortfolioCurrencyInfoChanged();
    }

    private void _lambda$_updateCurrentPortfoliosIfCurrenciesInfoChanged$19() {
        mFragmentPortFoliosOverview.onPortfolioCurrencyInfoChanged(this.mStocks, this.mFunds, this.mETFs, this.mCurrencies, this.mFutures, this.mBTPs);
    }

    /**
     * onCreate helpers. Receivers are registered after a delay, the rate check and the setup tasks
     * run on worker threads, and the review and update checks run only on later launches.
     */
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
     * Called from onResume, so an update downloaded while the app was in the background gets its
     * restart snackbar again.
     */
    private void onAppUpdateInfoLoaded(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    }

    /**
     * Tapping the bar outside its action just dismisses it; the next resume offers the restart
     * again.
     */
    private static void _lambda$popupSnackbarForCompleteUpdate$10(Snackbar s, View view) {
        s.dismiss();
    }

    /**
     * completeUpdate installs the downloaded update and restarts the app.
     */
    private void _lambda$popupSnackbarForCompleteUpdate$9(View view) {
        appUpdateManager.completeUpdate();
    }

    private void _lambda$restartActivity$21() {
        this.recreate();
    }

    /**
     * Applies the tab colour to the toolbar and the drawer header; selectDrawerItem posts this 20
     * ms after switching.
     */
    private void applyTabColor(int colorEventResultColor) {
        setThemeColor(colorEventResultColor);
        setDrawerThemeColor(colorEventResultColor);
    }

    private void _lambda$onActivityResult$20(int colorEventResultColor) {
        setThemeColor(colorEventResultColor);
        setDrawerThemeColor(colorEventResultColor);
    }
	/**
	 * Loads the consent form and shows it while the status is REQUIRED. After dismissal it
	 * reloads, so the form returns until consent is no longer required. Load failures are ignored.
	 */
	private void loadConsentForm() {
		UserMessagingPlatform.loadConsentForm(
				ActivityMainStocks.this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					public void onConsentFormLoadSuccess(ConsentForm form) {
						consentForm = form;
						if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
							form.show(
									ActivityMainStocks.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(@Nullable FormError formError) {
											consentInformation.getConsentStatus();
											// load consent again
											loadConsentForm();
										}
									}
							);
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {

					}
				}
		);
	}

	/**
	 * Passed to the fragment's onPortfolioPositionEdited to say how a position list changed.
	 */
	public enum listItemOperation
	{
		unknown, none, added, deleted, changed, moved, currencyChanged
	}

	/**
	 * Applies a position edit to the list of the tab selected in the drawer only. The stock with
	 * the same full ticker gets the edited Portfolio object at portfolioDataPosition, the list is
	 * saved with backup and widgets are notified. The fragment is then told, if its type matches
	 * selectedTab. The markets tab and the overview update no list.
	 */
	private void onPortfolioDataSet(listItemOperation operation, Stock portfolioStock, int portfolioDataPosition, int portfolioTransactionPosition, int stockPositionInList)
	{
		if (portfolioStock == null)
			return;

		boolean stocksUpdated = false;
		boolean fundsUpdated = false;
		boolean futuresUpdated = false;
		boolean currenciesUpdated = false;
		boolean etfsUpdated = false;
		boolean btpsUpdated = false;

		drawerTab currentTab = ActivityMainStocks.selectedTab;
		drawerTab listTab = getFragmentType(mFragmentStocks);

		// At most one of these is true, so at most one list is updated and saved per call.
		boolean isIn_StocksTab = (currentTab == drawerTab.stocks);
		boolean isIn_FundsTab = (currentTab == drawerTab.funds);
		boolean isIn_ETFsTab = (currentTab == drawerTab.etfs);
		boolean isIn_BTPsTab = (currentTab == drawerTab.BTPs);
		boolean isIn_FuturesTab = (currentTab == drawerTab.futures);
		boolean isIn_CurrenciesTab = (currentTab == drawerTab.currencies);

		// A null portfolio at that index means there is nothing to apply.
		Portfolio positionPortfolio = portfolioStock.getPortfolio(portfolioDataPosition);
		if (positionPortfolio == null)
			return;

		// If stock is referenced in Stocks, also update that reference
		if (!stocksUpdated && mStocks != null && isIn_StocksTab)
		{
			for (Stock s : mStocks)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					// The same Portfolio instance is now held by both the dialog's stock and the
					// live stock, so later edits to one show in the other.
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					stocksUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in Funds, also update that reference
		if (!fundsUpdated && mFunds != null && isIn_FundsTab)
		{
			for (Stock s : mFunds)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					fundsUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in ETFs, also update that reference
		if (!etfsUpdated && mETFs != null && isIn_ETFsTab)
		{
			for (Stock s : mETFs)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					etfsUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in Futures, also update that reference
		if (!futuresUpdated && mFutures != null && isIn_FuturesTab)
		{
			for (Stock s : mFutures)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					futuresUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in Currencies, also update that reference
		if (!currenciesUpdated && mCurrencies != null && isIn_CurrenciesTab)
		{
			for (Stock s : mCurrencies)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					currenciesUpdated = true;
					break;
				}
			}
		}

		// If stock is referenced in BTPs, also update that reference
		if (!btpsUpdated && mBTPs != null && isIn_BTPsTab)
		{
			for (Stock s : mBTPs)
			{
				if (s.getFullTicker().equalsIgnoreCase(portfolioStock.getFullTicker()))
				{
					if (s.portfolios == null)
						s.portfolios = new PortfolioCollection();
					s.portfolios.set(portfolioDataPosition, positionPortfolio);
					btpsUpdated = true;
					break;
				}
			}
		}

		// Saves use backup because portfolio positions are user data; the widget for that list is
		// refreshed right after.
		if (stocksUpdated)
		{
			saveMyStockListByThread("myQuotes", mStocks, true);
			broadcastWidgePortfolioStocksChanged();
		}
		if (fundsUpdated)
		{
			saveMyStockListByThread("myFunds", mFunds, true);
			broadcastWidgePortfolioFundsChanged();
		}
		if (etfsUpdated)
		{
			saveMyStockListByThread("myETFs", mETFs, true);
			broadcastWidgePortfolioETFsChanged();
		}
		if (futuresUpdated)
		{
			saveMyStockListByThread("myFutures", mFutures, true);
			broadcastWidgePortfolioFuturesChanged();
		}
		if (currenciesUpdated)
		{
			saveMyStockListByThread("myCurrencies", mCurrencies, true);
			broadcastWidgePortfolioCurrenciesChanged();
		}
		if (btpsUpdated)
		{
			saveMyStockListByThread("myBTPs", mBTPs, true);
			broadcastWidgePortfolioBTPsChanged();
		}

		// onPortfolioPositionDataSet passes the position's new index and, for a move, its old
		// index (otherwise -1) as the last two arguments.
		if (listTab == currentTab && mFragmentStocks != null && mFragmentStocks.isAdded())
			mFragmentStocks.onPortfolioPositionEdited(portfolioStock, operation, portfolioTransactionPosition, stockPositionInList);
	}

	/**
	 * Header view 0 gets the tab colour; nothing happens before the drawer is initialized.
	 */
	private void setDrawerThemeColor(int color)
	{
		if (mNavigationView != null)
		{
			mNavigationView.getHeaderView(0).setBackgroundColor(color);
		}
	}

	/**
	 * The quote receivers use the system broadcast path and the alert receiver uses the local one.
	 * onCreate posts this 300 ms after creation, so broadcasts sent earlier are not received.
	 */
	private void registerReceivers() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// From Android O on, the flagged overload is used. The quote receivers are not
			// exported, so only broadcasts from this app reach them.
			registerReceiver(quotesUpdatingReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATING"), Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(quotesUpdatedReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATED"), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(quotesUpdatingReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATING"));
			registerReceiver(quotesUpdatedReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATED"));
		}
		localBroadcastManager.registerReceiver(alertsUpdatedReceiver, new IntentFilter(Alerts.INTENT_ALERTS_UPDATED));
		// Billing purchase updates reach myPromoReceiver, registered with the same export rules as
		// the quote receivers.
		IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			registerReceiver(myPromoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(myPromoReceiver, intentFilter);
	}

	private ArrayList<Stock> loadMyStockList(String filename)
	{
		ArrayList<Stock> _stocks = new ArrayList<>();
		if (!InternalMemoryFileUtils.fileExist(this, filename))
			return _stocks;

		ArrayList<Stock> loadedStocks;
		// Held under sDataLock so a file is not read while a save thread writes it.
		synchronized (sDataLock)
		{
			loadedStocks = (ArrayList<Stock>) InternalMemoryFileUtils.deserialize(this, filename);
		}
		if (loadedStocks == null)
			return _stocks;
		if (loadedStocks.size() == 0)
			return _stocks;

		boolean resaveFile = false;

		boolean myQuotesFile = false;
		boolean myFundsFile = false;
		boolean myMarketsFile = false;
		if (filename.equalsIgnoreCase("myQuotes"))
			myQuotesFile = true;
		else if (filename.equalsIgnoreCase("myFunds"))
			myFundsFile = true;
		else if (filename.equalsIgnoreCase("myMarkets"))
			myMarketsFile = true;

		int defaultStockIndex = -1;
		for (Stock stock : loadedStocks)
		{
			if (stock == null)
				continue;

			defaultStockIndex++;

			// Funds check their own ticker flag: a fund is fixed when isTickerFromMorningstar is
			// false, and any other stock when isTickerFromYahoo is false.
			if (!myFundsFile && !stock.isTickerFromYahoo || myFundsFile && !stock.isTickerFromMorningstar)
			{
				stock.fixYahooTicker();
				resaveFile = true;
			}

			if (stock.dailyQuote == null)
				stock.dailyQuote = new QuoteDaily();

			if (stock.index == -1)
			{
				// Example: entries stored with indices 0, -1 and 2 end up with 0, 1 and 2.
				stock.index = defaultStockIndex;
				resaveFile = true;
			}

			// Only stocks and markets get a default type; other files with an empty type are still
			// re-saved unchanged.
			if (stock.type == null || stock.type.isEmpty())
			{
				if (myQuotesFile)
					stock.type = "S";
				else if (myMarketsFile)
					stock.type = "I";
				resaveFile = true;
			}

			_stocks.add(stock);
		}

		if (resaveFile)
		{
			Log.d("LoadMyStockList","Resaving data");
			saveMyStockList(filename, _stocks, true);
		}

		return _stocks;
	}

	/**
	 * Writes a list to its file, and is skipped while the activity is finishing. It holds the
	 * list's monitor, so quote merges in updateStocks wait. An empty list deletes the file.
	 * Otherwise shallow copies carrying quote, portfolios and update times, with timeZone cleared,
	 * are serialized under sDataLock.
	 */
	private void saveMyStockList(String filename, ArrayList<Stock> list, boolean backup)
	{
		if (list == null)
			return;

		if (isFinishing())
			return;

		synchronized (list)
		{
			// Removing the entry first means an empty-list save leaves no timestamp, so the next
			// throttled save runs at once.
			if (lastFileSaveDate.containsKey(filename))
				lastFileSaveDate.remove(filename);

			if (list.isEmpty())
			{
				InternalMemoryFileUtils.deleteFile(this, filename);
			}
			else
			{
				ArrayList<Stock> saveList = new ArrayList<>();

				// Remove temporary variables from the list before saving it
				boolean myFundsFile = filename.equalsIgnoreCase("myFunds");
				for (Stock stock : list)
				{
					// The ticker fix is applied to the live stock, not only to the saved copy.
					if (!myFundsFile && !stock.isTickerFromYahoo || myFundsFile && !stock.isTickerFromMorningstar) stock.fixYahooTicker();

					Stock clearedStock = stock.cloneShallow();
					clearedStock.dailyQuote = stock.dailyQuote;
					clearedStock.portfolios = stock.portfolios;
					clearedStock.lastActualQuoteUpdate = stock.lastActualQuoteUpdate;
					clearedStock.lastHistoricalQuotesUpdate = stock.lastHistoricalQuotesUpdate;
					clearedStock.lastIntraDayQuotesUpdate = stock.lastIntraDayQuotesUpdate;
					clearedStock.timeZone = null;
					saveList.add(clearedStock);
				}
				// Timestamp set just before writing; saveMyStockListByThreadIfNeeded counts its
				// 300 seconds from here.
				lastFileSaveDate.put(filename, new Date());
				synchronized (sDataLock)
				{
					InternalMemoryFileUtils.safeSerialize(this, filename, saveList);

				}
				// Only saves flagged for backup notify BackupManager, and only once onCreate has
				// created it.
				if (backup && mBackupManager != null)
					mBackupManager.dataChanged();
			}
		}
	}

	/**
	 * Starts one new thread per save. Two saves of the same list run one after the other under the
	 * list's monitor, in whichever order their threads get it.
	 */
	private void saveMyStockListByThread(final String filename, final ArrayList<Stock> list, final boolean backup)
	{
		if (isFinishing())
			return;
		Thread t = new Thread(new Runnable() {
			public void run() {
				saveMyStockList(filename, list, backup);
			}
		});
		t.start();
	}

	/**
	 * Throttle for quote results. It saves when the file was not saved in this session or the last
	 * save is at least 300 seconds old: 180 s ago is skipped and 301 s ago is saved. Math.abs
	 * keeps a clock moved backwards from blocking saves.
	 */
	private void saveMyStockListByThreadIfNeeded(final String filename, final ArrayList<Stock> list, final boolean backup)
	{
		if (isFinishing())
			return;

		Date lastSaveDate = null;
		if (lastFileSaveDate.containsKey(filename))
			lastSaveDate = lastFileSaveDate.get(filename);

		// Save only if never saved or the last save is at least 300 seconds old
		if (lastSaveDate == null || Math.abs((DateUtils.getTimeMilliSeconds(new Date()) - DateUtils.getTimeMilliSeconds(lastSaveDate)) / 1000L) >= 300L)
			saveMyStockListByThread(filename, list, backup);
	}

	/**
	 * Indefinite snackbar offering a restart; a failure, for example a missing content view, is
	 * logged.
	 */
	private void popupSnackbarForCompleteUpdate() {
		try {
			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.string_update_downloaded), Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction(getString(R.string.string_restart), this::_lambda$popupSnackbarForCompleteUpdate$9);
			snackbar.getView().setOnClickListener(view -> _lambda$popupSnackbarForCompleteUpdate$10(snackbar, view));
			snackbar.show();
		}
		catch (Exception e){
			Log.d("snackbarCompleteUpd",e.toString());
		}
	}

	/**
	 * Watches networks with Internet capability over Wi-Fi or cellular. mNetworkCallback keeps its
	 * last state across a pause, so after resume the fragment hears only about a state that
	 * differs from the last one sent.
	 */
	private void registerConnectivityManager() {
		try{
			NetworkRequest.Builder builder = new NetworkRequest.Builder()
					.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
					.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
					.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

			NetworkRequest networkRequest = builder.build();
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
					.CONNECTIVITY_SERVICE);
			connectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
		}
		catch (Exception ignore){
		}
	}

	/**
	 * Recreates the activity 10 ms later through the handler, outside the callback that asked for
	 * it.
	 */
	private void restartActivity()
	{
		handler.postDelayed(() -> _lambda$restartActivity$21(), 10);
	}

	private void _lambda$updateUi$14(Boolean diffStockList) {
		doUpdateUi(diffStockList);
	}

//  ----------------------------------------------
//  other methods

    private void showPrefs()
    {
        // get current prefs
        try
        {
            // Snapshots the theme and colours that onActivityResult compares after settings close;
            // a parse failure keeps the previous values.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            mCurrentThemeId = Integer.parseInt(prefs.getString("pref_theme", "2"));
            mCurrentChartColor = Color.parseColor(prefs.getString("pref_chart_colors", "#A010B642"));
            mCurrentGreenColor = Color.parseColor(prefs.getString("pref_color_quote_positive", "#00A82B"));
            mCurrentRedColor = Color.parseColor(prefs.getString("pref_color_quote_negative", "#FF0000"));
        }
        catch (Exception e)
        {
        }

        // Snapshot of the conversion tickers for portfolios 0 to 5; a missing info leaves that
        // slot's old snapshot value.
        MyStocksApplication myApplication = (MyStocksApplication) this.getApplicationContext();
        if (myApplication != null)
        {
            PortfolioCurrencyInfo info = myApplication.getPortfolioCurrencyInfo(0);
            if (info != null) mCurrentCurrencyInfoConversion1 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(1);
            if (info != null) mCurrentCurrencyInfoConversion2 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(2);
            if (info != null) mCurrentCurrencyInfoConversion3 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(3);
            if (info != null) mCurrentCurrencyInfoConversion4 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(4);
            if (info != null) mCurrentCurrencyInfoConversion5 = info.getStockTickerForConversion();

            info = myApplication.getPortfolioCurrencyInfo(5);
            if (info != null) mCurrentCurrencyInfoConversion6 = info.getStockTickerForConversion();
        }

        Intent intent = new Intent(this, ActivitySettings.class);

        Bundle b = new Bundle();
        b.putInt("themeColor", super.getCurrentThemeColor());
        if (MyStocksApplication.isPremium != null) b.putBoolean("isPremium", MyStocksApplication.isPremium);
        intent.putExtras(b);

        // Request code 100 brings the result to the settings case of onActivityResult.
        this.startActivityForResult(intent, 100);
    }

    private void showPrefsDataSync()
    {
        Intent intent = new Intent(this, ActivitySettingsDataSync.class);

        Bundle b = new Bundle();
        b.putInt("themeColor", super.getCurrentThemeColor());
        intent.putExtras(b);

        this.startActivity(intent);
    }

    /**
     * Sorts in place with the Stock helpers. It returns true for the four known sort types, and
     * false for a null list, another type or an exception.
     */
    private boolean sortStockList(ArrayList<Stock> stockList, SortsInfo.sortType sort, Boolean reverseOrder)
    {
        boolean res = false;

        if (stockList == null) return res;

        try
        {
            switch (sort)
            {
                case name:
                    Stock.sortByName(stockList, reverseOrder);
                    res = true;
                    break;

                case market:
                    Stock.sortByMarket(stockList, reverseOrder);
                    res = true;
                    break;

                case gain:
                    Stock.sortByGain(stockList, reverseOrder);
                    res = true;
                    break;

                case index:
                    Stock.sortByIndex(stockList, reverseOrder);
                    res = true;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Applies the chosen sort to every loaded list, each through its own SortsInfo entry. With
     * changeSortOrder, each entry flips its reverse flag, so choosing name twice gives one order
     * and then the opposite. Only the shown list notifies the fragment. Every step needs the list
     * fragment, so nothing is sorted while the overview is shown.
     */
    private void sortStocksAndUpdateFragment(SortsInfo.sortType sort, boolean changeSortOrder)
    {
        try
        {
            SortsInfo sortInfoCollection = ((MyStocksApplication) this.getApplicationContext()).getSortsInfo();
            if (sortInfoCollection == null) return;

            drawerTab openedDrawerTab = this.getFragmentType(mFragmentStocks);

            if ((mFragmentStocks != null) && (mStocks != null))
            {
                sortInfoCollection.stocksSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.stocksSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mStocks, sort, sortInfoCollection.stocksSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.stocks) _callFragmentOnQuotesEdited(mFragmentStocks, mStocks, listOperation.sorted);

                    // Gain order is recomputed after each quote update, so only the other orders
                    // are saved to the file.
                    if (sortInfoCollection.stocksSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myQuotes", mStocks, false);
                }
            }

            if ((mFragmentStocks != null) && (mMarkets != null))
            {
                sortInfoCollection.marketsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.marketsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mMarkets, sort, sortInfoCollection.marketsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.markets) _callFragmentOnQuotesEdited(mFragmentStocks, mMarkets, listOperation.sorted);

                    if (sortInfoCollection.marketsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myMarkets", mMarkets, false);
                }
            }

            if ((mFragmentStocks != null) && (mFunds != null))
            {
                sortInfoCollection.fundsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.fundsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mFunds, sort, sortInfoCollection.fundsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.funds) _callFragmentOnQuotesEdited(mFragmentStocks, mFunds, listOperation.sorted);

                    if (sortInfoCollection.fundsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myFunds", mFunds, false);
                }
            }

            if ((mFragmentStocks != null) && (mETFs != null))
            {
                sortInfoCollection.etfsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.etfsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mETFs, sort, sortInfoCollection.etfsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.etfs) _callFragmentOnQuotesEdited(mFragmentStocks, mETFs, listOperation.sorted);

                    if (sortInfoCollection.etfsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myETFs", mETFs, false);
                }
            }

            if ((mFragmentStocks != null) && (mCurrencies != null))
            {
                sortInfoCollection.currenciesSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.currenciesSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mCurrencies, sort, sortInfoCollection.currenciesSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.currencies) _callFragmentOnQuotesEdited(mFragmentStocks, mCurrencies, listOperation.sorted);

                    if (sortInfoCollection.currenciesSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myCurrencies", mCurrencies, false);
                }
            }

            if ((mFragmentStocks != null) && (mBTPs != null))
            {
                sortInfoCollection.btpsSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.btpsSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mBTPs, sort, sortInfoCollection.btpsSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.BTPs) _callFragmentOnQuotesEdited(mFragmentStocks, mBTPs, listOperation.sorted);

                    if (sortInfoCollection.btpsSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myBTPs", mBTPs, false);
                }
            }

            if ((mFragmentStocks != null) && (mFutures != null))
            {
                sortInfoCollection.futuresSortInfo.currentSortType = sort;

                if (changeSortOrder)
                {
                    sortInfoCollection.futuresSortInfo.toggleCurrentSortReverseOrder();
                }

                if (sortStockList(mFutures, sort, sortInfoCollection.futuresSortInfo.isCurrentSortReverseOrder()))
                {
                    if (openedDrawerTab == drawerTab.futures) _callFragmentOnQuotesEdited(mFragmentStocks, mFutures, listOperation.sorted);

                    if (sortInfoCollection.futuresSortInfo.currentSortType != SortsInfo.sortType.gain) this.saveMyStockListByThread("myFutures", mFutures, false);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sends one list to DailyQuoteUpdateService, or nothing for an empty list or when offline. The
     * clone carries intraday series when summaryOnly is set, and history only for funds. The
     * updateDaily wrappers pass bShowUi, bShowSnackbar and bNotify as quotesUpdateOnly,
     * summaryOnly and updatingAllListOfStocks.
     */
    private void startUpdateService(final DailyQuoteUpdateServiceData.dataType stocksType, final ArrayList<Stock> source, boolean quotesUpdateOnly, boolean summaryOnly, boolean updatingAllListOfStocks, Alerts alerts, boolean autoReloadEnabled)
    {
        if ((source == null) || (source.size() == 0))
        {
            return;
        }

        if (!ConnectivityUtils.isNetworkAvailable(this))
        {
            Log.d("ActivityMainStocks", "startUpdateService: no internet connected");

            return;
        }

        ArrayList<Stock> sourceClone = this.cloneStocksForUpdate(source, summaryOnly, (stocksType == DailyQuoteUpdateServiceData.dataType.funds), false);
        if ((sourceClone == null) || (sourceClone.size() == 0)) return;

        DailyQuoteUpdateServiceDataCollection dataCollection = new DailyQuoteUpdateServiceDataCollection();
        DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(stocksType, sourceClone, quotesUpdateOnly, summaryOnly, alerts, autoReloadEnabled);
        data.updatingAllList = updatingAllListOfStocks;
        dataCollection.add(data);
        final Bundle b = new Bundle();
        b.putSerializable("bundleobj", dataCollection);
        final Intent service = new Intent(this, DailyQuoteUpdateService.class);
        service.putExtras(b);

        // startService runs on a new thread, and failures are only logged.
        new Thread()
        {
            public void run()
            {
                try
                {
                    ActivityMainStocks.this.startService(service);
                }
                catch (Exception e)
                {
                    Log.d("StartService", e.toString());
                }
            }

        }.start();
    }

    /**
     * Refreshes every portfolio at once for the overview. Stocks, funds, ETFs, futures and BTPs
     * with open positions are cloned with a deep daily quote, funds also with history, into one
     * collection marked updatingAllList. Currencies and markets are not included. When offline or
     * with no open positions, nothing is sent.
     */
    private void startUpdateServiceAllPortfolios(boolean autoReloadEnabled)
    {
        if (!ConnectivityUtils.isNetworkAvailable(this))
        {
            Log.d("ActivityMainStocks", "startAllPortfoliosUpdateService: no internet connected");

            return;
        }

        DailyQuoteUpdateServiceDataCollection dataCollection = new DailyQuoteUpdateServiceDataCollection();

        ArrayList<Stock> sourceClone = null;
        if (this.hasOpenedPositions(mStocks)) sourceClone = this.cloneStocksForUpdate(mStocks, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.stocks, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        sourceClone = null;
        if (this.hasOpenedPositions(mFunds)) sourceClone = this.cloneStocksForUpdate(mFunds, false, true, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.funds, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        sourceClone = null;
        if (this.hasOpenedPositions(mETFs)) sourceClone = this.cloneStocksForUpdate(mETFs, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.ETFs, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        sourceClone = null;
        if (this.hasOpenedPositions(mFutures)) sourceClone = this.cloneStocksForUpdate(mFutures, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.futures, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        sourceClone = null;
        if (this.hasOpenedPositions(mBTPs)) sourceClone = this.cloneStocksForUpdate(mBTPs, false, false, true);
        if (sourceClone != null)
        {
            DailyQuoteUpdateServiceData data = new DailyQuoteUpdateServiceData(DailyQuoteUpdateServiceData.dataType.BTPs, sourceClone, true, false, null, autoReloadEnabled);
            data.updatingAllList = true;
            dataCollection.add(data);
        }

        if (dataCollection.size() == 0)
        {
            return;
        }

        final Bundle b = new Bundle();
        b.putSerializable("bundleobj", dataCollection);
        final Intent service = new Intent(this, DailyQuoteUpdateService.class);
        service.putExtras(b);

        new Thread()
        {
            public void run()
            {
                try
                {
                    ActivityMainStocks.this.startService(service);
                }
                catch (Exception e)
                {
                    Log.d("StartService", e.toString());
                }
            }

        }.start();
    }

    /**
     * Replaces the content fragment for a drawer menu id. It lazily loads the list and alerts,
     * passes them in the arguments (adding selectPortfolio and portfolioIndex when set) and sets
     * the title. An unknown id clears both fragment fields and the title but replaces nothing.
     */
    private void switchToFragment(int selectedTab, boolean selectPortfolio, int selectedPosition) {
        Fragment fragment = null;
        FragmentStocks fragmentStocks;
        String title = "";

        Bundle bundle = new Bundle();
        String bundleObjString = "bundleobj";

        if (selectPortfolio == true) {
            bundle.putBoolean("selectPortfolio", selectPortfolio);
        }

        if (selectedPosition >= 0) {
            bundle.putInt("portfolioIndex", selectedPosition);
        }

        // Both fields are cleared first, so after the switch only the new fragment's field is set.
        mFragmentStocks = null;
        mFragmentPortFoliosOverview = null;
        Resources res = getResources();
        int id = selectedTab;
        switch (id) {
            case R.id.nav_markets:
                ActivityMainStocks.selectedTab = drawerTab.markets;

                fragment = fragmentStocks = new FragmentMarkets();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_market);
                // Lazy load: the file is read the first time the page opens and the in-memory list
                // is reused afterwards.
                if(mMarkets == null) {
                    mMarkets = loadMyStockList("myMarkets");
                }
                if(mAlertsOnMarkets == null) {
                    mAlertsOnMarkets = new Alerts(Alerts.FILENAMEALERTS_ON_MARKETS);
                    mAlertsOnMarkets.load(this);
                }

                bundle.putSerializable(bundleObjString, mMarkets);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnMarkets);

                break;
            case R.id.nav_futures:
                ActivityMainStocks.selectedTab = drawerTab.futures;

                fragment = fragmentStocks = new FragmentFutures();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_futures);
                if(mFutures == null) {
                    mFutures = loadMyStockList("myFutures");
                }
                if(mAlertsOnFutures == null) {
                    mAlertsOnFutures = new Alerts(Alerts.FILENAMEALERTS_ON_FUTURES);
                    mAlertsOnFutures.load(this);
                }
                bundle.putSerializable(bundleObjString, mFutures);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnFutures);
                break;

            case R.id.nav_currencies:
                ActivityMainStocks.selectedTab = drawerTab.currencies;

                fragment = fragmentStocks = new FragmentCurrencies();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_currencies);
                if(mCurrencies == null) {
                    mCurrencies = loadMyStockList("myCurrencies");
                }
                if(mAlertsOnCurrencies == null) {
                    mAlertsOnCurrencies = new Alerts(Alerts.FILENAMEALERTS_ON_CURRENCIES);
                    mAlertsOnCurrencies.load(this);
                }
                bundle.putSerializable(bundleObjString, mCurrencies);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnCurrencies);

                break;
            case R.id.nav_btps:
                ActivityMainStocks.selectedTab = drawerTab.BTPs;
                fragment = fragmentStocks = new FragmentBTPs();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_btps);
                if(mBTPs == null) {
                    mBTPs = loadMyStockList("myBTPs");
                }
                if(mAlertsOnBTPs == null) {
                    mAlertsOnBTPs = new Alerts(Alerts.FILENAMEALERTS_ON_BTPS);
                    mAlertsOnBTPs.load(this);
                }
                bundle.putSerializable(bundleObjString, mBTPs);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnBTPs);
                break;
            case R.id.nav_stocks:
                ActivityMainStocks.selectedTab = drawerTab.stocks;
                fragment = fragmentStocks = new FragmentStocks();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_stocks);
                if(mStocks == null) {
                    mStocks = loadMyStockList("myQuotes");
                }
                if(mAlertsOnStocks == null) {
                    mAlertsOnStocks = new Alerts(Alerts.FILENAMEALERTS_ON_STOCKS);
                    mAlertsOnStocks.load(this);
                }
                bundle.putSerializable(bundleObjString, mStocks);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnStocks);

                break;
            case R.id.nav_funds:
                ActivityMainStocks.selectedTab = drawerTab.funds;
                fragment = fragmentStocks = new FragmentFunds();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_funds);
                if(mFunds == null) {
                    mFunds = loadMyStockList("myFunds");
                }
                if(mAlertsOnFunds == null) {
                    mAlertsOnFunds = new Alerts(Alerts.FILENAMEALERTS_ON_FUNDS);
                    mAlertsOnFunds.load(this);
                }
                bundle.putSerializable(bundleObjString, mFunds);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnFunds);
                break;
            case R.id.nav_etfs:
                ActivityMainStocks.selectedTab = drawerTab.etfs;
                fragment = fragmentStocks = new FragmentETFs();
                mFragmentStocks = fragmentStocks;
                title = res.getString(R.string.string_etfs);
                if(mETFs == null) {
                    mETFs = loadMyStockList("myETFs");
                }
                if(mAlertsOnETFs == null) {
                    mAlertsOnETFs = new Alerts(Alerts.FILENAMEALERTS_ON_ETFS);
                    mAlertsOnETFs.load(this);
                }
                bundle.putSerializable(bundleObjString, mETFs);
                bundle.putSerializable("bundleobjAlerts", mAlertsOnETFs);
                break;
            case R.id.nav_portfolio_overview:
                ActivityMainStocks.selectedTab = drawerTab.portfolioOverviews;
                FragmentPortfoliosOverview fragmentOverview = new FragmentPortfoliosOverview();
                fragment = fragmentOverview;
                mFragmentPortFoliosOverview = fragmentOverview;
                title = res.getString(R.string.string_overview);

                // The overview needs six lists, so any that were not loaded yet are loaded here;
                // markets are not part of it.
                if(mStocks == null) {
                    mStocks = loadMyStockList("myQuotes");
                }
                if(mFunds == null) {
                    mFunds = loadMyStockList("myFunds");
                }
                if(mETFs == null) {
                    mETFs = loadMyStockList("myETFs");
                }
                if(mFutures == null) {
                    mFutures = loadMyStockList("myFutures");
                }
                if(mCurrencies == null) {
                    mCurrencies = loadMyStockList("myCurrencies");
                }
                if(mBTPs == null) {
                    mBTPs = loadMyStockList("myBTPs");
                }

                boolean bForceShowDelayed=false;
                // The overview receives clones with a deep daily quote and no intraday series. A
                // list that is empty becomes null and is left out of the bundle.
                final ArrayList<Stock> safeStocks = cloneStocksForUpdate(mStocks, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeFunds = cloneStocksForUpdate(mFunds, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeETFs = cloneStocksForUpdate(mETFs, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeFutures = cloneStocksForUpdate(mFutures, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeBTPs = cloneStocksForUpdate(mBTPs, bForceShowDelayed, false, true);
                final ArrayList<Stock> safeCurrencies = cloneStocksForUpdate(mCurrencies, bForceShowDelayed, false, true);

                if(safeStocks != null) {
                    bundle.putSerializable("stocks", safeStocks);
                }
                if(safeFunds != null) {
                    bundle.putSerializable("funds", safeFunds);
                }
                if(safeETFs != null) {
                    bundle.putSerializable("etfs", safeETFs);
                }
                if(safeFutures != null) {
                    bundle.putSerializable("futures", safeFutures);
                }
                if(safeBTPs != null) {
                    bundle.putSerializable("btps", safeBTPs);
                }
                if(safeCurrencies != null) {
                    bundle.putSerializable("currencies", safeCurrencies);
                }

                break;
            default:
                break;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        if(fragment != null) {
            fragment.setArguments(bundle);

            // commit is asynchronous, so the new fragment is not attached when this method
            // returns; the callers post their follow-up work with a delay.
            getSupportFragmentManager()
                    .beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.content_frame, fragment)
                    .setReorderingAllowed(true)
                    .commit();
        }
    }

    /**
     * Swallows the exception the system throws for a callback that is not registered, as happens
     * in onDestroy after onPause has already unregistered it.
     */
    private void unregisterConnectivityManager() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            }
        }
        catch (Exception e) {
            // ignored
        }
    }

    private void unregisterReceivers() {
        unregisterReceiver(quotesUpdatingReceiver);
        unregisterReceiver(quotesUpdatedReceiver);
        unregisterReceiver(myPromoReceiver);

        /*
         * Unregister local receivers
         */
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(quotesUpdatedReceiver);
        lbm.unregisterReceiver(quotesUpdatingReceiver);
        lbm.unregisterReceiver(alertsUpdatedReceiver);
    }

    /**
     * Renames or revalues the first stock with the selected full ticker, ignoring case. Only
     * non-empty strings overwrite, a new ticker also becomes tickerYahoo, and a value creates the
     * daily quote if needed. It returns whether a match was found, even if nothing changed.
     */
    private boolean updateStockInfo(final ArrayList<Stock> stocks, final Stock selectedStock, final String name, final String ticker, final String exch, final Double value) {
        boolean found = false;

        if(stocks != null && selectedStock != null) {
            final String selectedFullTicker = selectedStock.getFullTicker();

            for (Stock stock : stocks) {
                final String fullTicker = stock.getFullTicker();

                if(fullTicker != null && fullTicker.isEmpty() == false && fullTicker.compareToIgnoreCase(selectedFullTicker) == 0) {
                    if (name != null && name.isEmpty() == false) {
                        stock.name = name;
                    }

                    if (ticker != null && ticker.isEmpty() == false) {
                        stock.ticker = ticker;
                        stock.tickerYahoo = ticker;
                    }

                    if (exch != null && exch.isEmpty() == false) {
                        stock.exch = exch;
                    }

                    if (value != null) {
                        if (stock.dailyQuote == null) {
                            stock.dailyQuote = new QuoteDaily();
                        }

                        stock.dailyQuote.value = value;
                    }

                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Opens the stock data dialog 100 ms later unless the activity is finishing; the result comes
     * back to onStockDataSet.
     */
    public void EditStockData(Stock theStock) {
        if (isFinishing() == true) {
            return;
        }

        if (theStock != null) {
            final Bundle args = new Bundle();
            String bundleObjString = "bundleobj";
            args.putSerializable(bundleObjString, theStock);

            handler.postDelayed(() -> _lambda$EditStockData$22(args), 100L);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mNavigationView != null) {
            if(mDrawerLayout.isDrawerOpen(mNavigationView) == true) {
                mDrawerLayout.closeDrawer(mNavigationView);
            }
        }
    }

    /**
     * Each list editor gets a cloneStocksForEdit copy. The request codes are 1 for stocks, 4
     * futures, 5 markets, 6 funds, 7 currencies, 8 ETFs and 9 BTPs, and each must match its case
     * in onActivityResult.
     */
    public void editBTPs() {
        if (mBTPs == null) {
            return;
        }

        final ArrayList<Stock> safeBTPs = cloneStocksForEdit(mBTPs);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeBTPs);

        Intent intent = new Intent(this, ActivityEditBTPs.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 9, bndlOptions);
        } else {
            startActivityForResult(intent, 9);
        }
    }

    public void editCurrencies() {
        if (mCurrencies == null) {
            return;
        }

        final ArrayList<Stock> safeCurrencies = cloneStocksForEdit(mCurrencies);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeCurrencies);

        Intent intent = new Intent(this, ActivityEditCurrencies.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 7, bndlOptions);
        } else {
            startActivityForResult(intent, 7);
        }
    }

    public void editETFs() {
        if (mETFs == null) {
            return;
        }

        final ArrayList<Stock> safeETFs = cloneStocksForEdit(mETFs);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeETFs);

        Intent intent = new Intent(this, ActivityEditETFs.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 8, bndlOptions);
        } else {
            startActivityForResult(intent, 8);
        }
    }

    public void editFutures() {
        if (mFutures == null) {
            return;
        }

        final ArrayList<Stock> safeFutures = cloneStocksForEdit(mFutures);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFutures);

        Intent intent = new Intent(this, ActivityEditFutures.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 4, bndlOptions);
        } else {
            startActivityForResult(intent, 4);
        }
    }

    public void editFunds() {
        if (mFunds == null ) {
            return;
        }

        final ArrayList<Stock> safeFunds = cloneStocksForEdit(mFunds);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFunds);

        Intent intent = new Intent(this, ActivityEditFunds.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 6, bndlOptions);
        } else {
            startActivityForResult(intent, 6);
        }
    }

    public void editMarkets() {
        if (mMarkets == null) {
            return;
        }

        final ArrayList<Stock> safeMarkets = cloneStocksForEdit(mMarkets);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeMarkets);

        Intent intent = new Intent(this, ActivityEditMarkets.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 5, bndlOptions);
        } else {
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Portfolio editors get clonePortfolioStocksForEdit copies with the portfolio index under
     * "position". Request codes 10 stocks, 11 funds, 12 ETFs, 13 BTPs, 14 futures and 15
     * currencies map to onActivityResult cases that call AfterEditPortfolioStocks.
     */
    public void editPortfolioBTPs(int selectedPosition) {
        if (mBTPs == null || mBTPs.size() == 0) {
            return;
        }

        final ArrayList<Stock> safeBTPs = clonePortfolioStocksForEdit(mBTPs, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeBTPs);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 13, bndlOptions);
        } else {
            startActivityForResult(intent, 13);
        }
    }

    public void editPortfolioCurrencies(int selectedPosition) {
        if (mCurrencies == null || mCurrencies.size() == 0) {
            return;
        }

        final ArrayList<Stock> safeCurrencies = clonePortfolioStocksForEdit(mCurrencies ,selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeCurrencies);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 15, bndlOptions);
        } else {
            startActivityForResult(intent, 15);
        }
    }

    public void editPortfolioETFs(int selectedPosition) {
        if (mETFs == null || mETFs.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeETFs = clonePortfolioStocksForEdit(mETFs, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeETFs);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 12, bndlOptions);
        } else {
            startActivityForResult(intent, 12);
        }
    }

    public void editPortfolioFunds(int selectedPosition) {
        if (mFunds == null || mFunds.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeFunds = clonePortfolioStocksForEdit(mFunds, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFunds);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 11, bndlOptions);
        } else {
            startActivityForResult(intent, 11);
        }
    }

    public void editPortfolioFutures(int selectedPosition) {
        if (mFutures == null || mFutures.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeFutures = clonePortfolioStocksForEdit(mFutures, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeFutures);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 14, bndlOptions);
        } else {
            startActivityForResult(intent, 14);
        }
    }

    public void editPortfolioStocks(int selectedPosition) {
        if (mStocks == null || mStocks.size() == 0) {
            return;
        }
        final ArrayList<Stock> safeStocks = clonePortfolioStocksForEdit(mStocks, selectedPosition);

        Bundle args = new Bundle();
        String bundleObjString = "bundleobj";
        args.putSerializable(bundleObjString, safeStocks);

        args.putSerializable("position", selectedPosition);

        Intent intent = new Intent(this, ActivityEditPortfolio.class);
        intent.putExtras(args);

        final Bundle bndlOptions = getToolbarTransition();
        if (bndlOptions != null) {
            startActivityForResult(intent, 10, bndlOptions);
        } else {
            startActivityForResult(intent, 10);
        }
    }


	/**
	 * Request code 1 returns the edited snapshot to onActivityResult, which merges it through
	 * AfterEditStocks.
	 */
	public void editStocks() {
		if(mStocks == null) {
			return;
		}
		// Go in the edit mode (edit list) with a copy of the list
		ArrayList<Stock> stocksCloned = cloneStocksForEdit(mStocks);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundleobj", stocksCloned);
		Intent intent = new Intent(ActivityMainStocks.this, ActivityEditStocks.class);
		intent.putExtras(bundle);
		Bundle b = getToolbarTransition();
		if (b != null) {
			ActivityMainStocks.this.startActivityForResult(intent, 1, b);
		} else {
			ActivityMainStocks.this.startActivityForResult(intent, 1);
		}
	}

	/**
	 * Locked closed also disables the indicator, so the drawer can be neither swiped nor tapped
	 * open.
	 */
	public void enableDisableDrawer(boolean enable) {
		try {
			if(mDrawerLayout != null) {
				mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED :
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			if (mDrawerToggle != null) {
				mDrawerToggle.setDrawerIndicatorEnabled(enable);
				mDrawerToggle.syncState();
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * The move dialog reports back through onPortfolioMove.
	 */
	public void movePortfolio(Stock stock, int position) {
		if(stock == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundleobjStock", stock);
		bundle.putInt("position", position);
		DialogFragmentPortfolioMove alert = new DialogFragmentPortfolioMove();
		alert.setArguments(bundle);
		alert.show(BaseActivity.fm, "PortfolioMove");
	}


	/**
	 * Dispatches results by request code. Settings (100) may restart or recolour the screen. List
	 * edits merge through AfterEditStocks, save with backup, re-sort and broadcast an index-sorted
	 * copy. Portfolio edits copy visibility through AfterEditPortfolioStocks, save and notify
	 * widgets. The fragment is told only when its class matches the edited list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SortsInfo sortsInfo = ((MyStocksApplication) this.getApplicationContext()).getSortsInfo();
		listOperation operation = listOperation.changed;
		drawerTab fType = getFragmentType(mFragmentStocks);
		switch(requestCode) {
			case 100:
				// Settings case: any OK result marks the backup data as changed.
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					//after edit the Settings
					if (mBackupManager != null) {
						mBackupManager.dataChanged();
					}
					Bundle bundle = data.getExtras();
					boolean restoredData = bundle.getBoolean("restoredData");
					// Restored data needs the whole screen rebuilt from the restored files.
					if(restoredData) {
						restartActivity();
					}
					else {
						Boolean isPremium = null;
						if(bundle.containsKey("isPremium")) {
							isPremium = bundle.getBoolean("isPremium");
						}

						// Only a switch to premium is applied here; a false result does not revoke
						// it.
						if(isPremium != null && (isPremium && isPremium != MyStocksApplication.isPremium)) {
							MyStocksApplication.isPremium = isPremium;
							updateUi(isPremium);
						}
						_initTasker();
						_checkUpdates();
						AlarmScheduler.updateAlarm(this);
						// Rechecks the conversion tickers on a worker thread against the snapshot
						// taken in showPrefs.
						_checkAndUpdateCurrenciesAfterSettingsByThread();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						int newThemeId = Integer.parseInt(prefs.getString("pref_theme", "2"));
						int newChartColor = Color.parseColor(prefs.getString("pref_chart_colors", "#A010B642"));
						int newGreenColor = Color.parseColor(prefs.getString("pref_color_quote_positive", "#00A82B"));
						int newRedColor = Color.parseColor(prefs.getString("pref_color_quote_negative", "#FF0000"));

						// Same theme and colours, so recreation is avoided. A changed tab colour
						// is applied 100 ms later to the toolbar and drawer, and passed to the
						// visible fragment.
						if (newThemeId == mCurrentThemeId && newChartColor == mCurrentChartColor &&
								newGreenColor == mCurrentGreenColor && newRedColor == mCurrentRedColor) {
							// Check if theme colors have been changed
							int currentToolbarColor = super.getCurrentThemeColor();
							final int currentThemeColor = PreferenceUtils.getColorFromPreferences(this, selectedTab);
							if(currentToolbarColor != currentThemeColor) {
								handler.postDelayed(() -> _lambda$onActivityResult$20(currentThemeColor), 100L);
								if(mFragmentStocks != null && mFragmentStocks.isAdded()) {
									mFragmentStocks.onThemeColorChanged(currentThemeColor);
								}
								else if (mFragmentPortFoliosOverview != null && mFragmentPortFoliosOverview.isAdded()) {
									mFragmentPortFoliosOverview.onThemeColorChanged(currentThemeColor);
								}
							}
						} else {
							// The new values become the snapshot before restartActivity recreates
							// the screen.
							mCurrentThemeId = newThemeId;
							mCurrentChartColor = newChartColor;
							mCurrentGreenColor = newGreenColor;
							mCurrentRedColor = newRedColor;
							restartActivity();
						}
					}
				}
				break;
			case 1:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						// The merge keeps live quotes and portfolios for surviving tickers and
						// drops removed ones.
						mStocks = AfterEditStocks(snapshotOfUpdatedStockList, mStocks);
						// Saved in the edited index order, then re-sorted for display; the widget
						// broadcast below re-sorts its copy by index.
						saveMyStockListByThread("myQuotes", mStocks, true);
						if (sortsInfo != null) {
							sortStockList(mStocks,
									sortsInfo.stocksSortInfo.currentSortType,
									sortsInfo.stocksSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.stocks && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mStocks, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.STOCK_LIST_CHANGED", mStocks);
					}
				}
				break;
			case 10:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						// Only portfolio visibility comes back from the editor; positions stay as
						// they are in the live list.
						AfterEditPortfolioStocks(stock_list_updated, mStocks, adapterPosition);
						saveMyStockListByThread("myQuotes", mStocks, true);
						if (fType == drawerTab.stocks && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mStocks, operation);
						}
						broadcastWidgePortfolioStocksChanged();
					}
				}
				break;
			case 4:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mFutures = AfterEditStocks(snapshotOfUpdatedStockList, mFutures);
						saveMyStockListByThread("myFutures", mFutures, true);
						if (sortsInfo != null) {
							sortStockList(mFutures,
									sortsInfo.futuresSortInfo.currentSortType,
									sortsInfo.futuresSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.futures && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mFutures, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.FUTURE_LIST_CHANGED", mFutures);
					}
				}
				break;
			case 14:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mFutures, adapterPosition);
						saveMyStockListByThread("myFutures", mFutures, true);
						if (fType == drawerTab.futures && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mFutures, operation);
						}
						broadcastWidgePortfolioFuturesChanged();
					}
				}
				break;
			case 5:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mMarkets = AfterEditStocks(snapshotOfUpdatedStockList, mMarkets);
						saveMyStockListByThread("myMarkets", mMarkets, true);
						if (sortsInfo != null) {
							sortStockList(mMarkets,
									sortsInfo.marketsSortInfo.currentSortType,
									sortsInfo.marketsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.markets && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mMarkets, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.MARKET_LIST_CHANGED", mMarkets);
					}
				}
				break;
			case 6:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mFunds = AfterEditStocks(snapshotOfUpdatedStockList, mFunds);
						saveMyStockListByThread("myFunds", mFunds, true);
						if (sortsInfo != null) {
							sortStockList(mFunds,
									sortsInfo.fundsSortInfo.currentSortType,
									sortsInfo.fundsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.funds && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mFunds, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.FUND_LIST_CHANGED", mFunds);
					}
				}
				break;
			case 11:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mFunds, adapterPosition);
						saveMyStockListByThread("myFunds", mFunds, true);
						if (fType == drawerTab.funds && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mFunds, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioFundsChanged();
					}
				}
				break;
			case 7:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mCurrencies = AfterEditStocks(snapshotOfUpdatedStockList, mCurrencies);
						saveMyStockListByThread("myCurrencies", mCurrencies, true);
						if (sortsInfo != null) {
							sortStockList(mCurrencies,
									sortsInfo.currenciesSortInfo.currentSortType,
									sortsInfo.currenciesSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.currencies && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mCurrencies, operation);
						}
						// aggiorna il widget (lista currencies)
						broadcastStockListChanged("it.lanrira.mystocks.CURRENCY_LIST_CHANGED", mCurrencies);
					}
				}
				break;
			case 15:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mCurrencies, adapterPosition);
						saveMyStockListByThread("myCurrencies", mCurrencies, true);
						if (fType == drawerTab.currencies && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mCurrencies, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioCurrenciesChanged();
					}
				}
				break;
			case 8:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mETFs = AfterEditStocks(snapshotOfUpdatedStockList, mETFs);
						saveMyStockListByThread("myETFs", mETFs, true);
						if (sortsInfo != null) {
							sortStockList(mETFs,
									sortsInfo.etfsSortInfo.currentSortType,
									sortsInfo.etfsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.etfs && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mETFs, listOperation.sorted);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.ETF_LIST_CHANGED", mETFs);
					}
				}
				break;
			case 12:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mETFs, adapterPosition);
						saveMyStockListByThread("myETFs", mETFs, true);
						if (fType == drawerTab.etfs && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mETFs, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioETFsChanged();
					}
				}
				break;
			case 9:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mBTPs = AfterEditStocks(snapshotOfUpdatedStockList, mBTPs);
						saveMyStockListByThread("myBTPs", mBTPs, true);
						if (sortsInfo != null) {
							sortStockList(mBTPs,
									sortsInfo.btpsSortInfo.currentSortType,
									sortsInfo.btpsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.BTPs  && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mBTPs, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.BTP_LIST_CHANGED", mBTPs);
					}
				}
				break;
			case 13:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mBTPs, adapterPosition);
						saveMyStockListByThread("myBTPs", mBTPs, true);
						if (fType == drawerTab.BTPs && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mBTPs, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioBTPsChanged();
					}
				}
				break;
		}
	}

    /**
     * Stores the dialog's alert under its full ticker, saves the set, and updates the fields and
     * the fragment. The broadcast carries this class name, so alertsUpdatedReceiver ignores it.
     * When the alert is set and the sync frequency is -1 (the default), a dialog offers to open
     * the data sync settings.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onAlertSet(DialogFragment dialog) {

        DialogFragmentStockAlert dialogStockAlert = (DialogFragmentStockAlert)dialog;
        if (dialogStockAlert == null)
            return;

        Alert alert = dialogStockAlert.mAlert;
        Alerts alerts = dialogStockAlert.mAlerts;
        if (alert == null || alerts == null)
            return;

        // Read before the add; afterAlertsSet uses it to decide whether to check the notification
        // permission.
        boolean oldIsSet = alert.isAlertActive();

        alerts.add(alert.FullTicker, alert);
        alerts.save(this);

        afterAlertsSet(alerts, oldIsSet, alert.FullTicker);
        alerts.notifyBroadcastChange(this, this.getClass().getName());

        if (alert.isAlertSet()) {
            // Alert con alarma
            // Ricarica la stringa con la frequenza preferita dall'utente
            Context context = this.getApplicationContext();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Frequency in minutes: "30" shows no dialog, while a missing value falls back to "-1"
            // and shows it.
            int frequenceMins = Integer.parseInt(sharedPrefs.getString("pref_sync_frequency", "-1"));

            if (frequenceMins < 0) {
                // Alarm antive ma devices syncronization disabled

                MaterialAlertDialogBuilder alertDlg;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M & !PreferenceUtils.isDarkTheme(this))
                    alertDlg = new MaterialAlertDialogBuilder(this);
                else
                    alertDlg = new MaterialAlertDialogBuilder(this);

                Resources res = getResources();
                String title = res.getString(R.string.string_alert);
                String message = res.getString(R.string.string_no_update_freq_set);

                alertDlg.setTitle(title);
                alertDlg.setMessage(message);
                alertDlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPrefsDataSync();
                    }
                });
                alertDlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    // Cancel
                    }
                });
                alertDlg.show();
            }
        }
    }

    /**
     * An open drawer closes and consumes back. Otherwise the list fragment may consume it, unless
     * the screen was opened for a single stock. Anything left goes to the default handling.
     */
    @Override
    public void onBackPressed() {
        boolean backHandled = false;
        try {
            if (mDrawerLayout != null && mNavigationView != null && mDrawerLayout.isDrawerOpen(mNavigationView)) {
                mDrawerLayout.closeDrawer(mNavigationView);
                return;
            }

            if (!mExitOnBack)
                if (mFragmentStocks != null && mFragmentStocks.isAdded())
                    if (mFragmentStocks.onBackPressed())
                        backHandled = true;
        } catch (Exception chk) {}

        if (!backHandled)
            super.onBackPressed();
    }

    /**
     * Lets the toggle adjust its indicator to the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Startup: resets the tab, builds the layout and toolbar, seeds default lists on first run and
     * wires the drawer. It then defers receivers and background setup, picks the start page,
     * schedules the optional stock detail and finally asks for authentication over the built
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static tab may still hold a previous instance's value, so it is reset first.
        selectedTab = drawerTab.stocks;

        PreferenceUtils.setChartThemeFromPreferences(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        super.hideSpinner();

        boolean firstRun = AndroidUtils.isFirstTimeRun(this);
        // First run with no saved files writes two stocks and three indices, without backup since
        // BackupManager does not exist yet.
        if (firstRun) {
            if (!InternalMemoryFileUtils.fileExist(this, "myQuotes")) {
                if (mStocks == null ||  mStocks.size() == 0) {
                    mStocks = new ArrayList<>();
                    mStocks.add(new Stock("Alphabet Inc.", "GOOGL", "NASDAQ", "S", 0, true));
                    mStocks.add(new Stock("Apple Inc.", "AAPL", "NASDAQ", "S", 1, true));
                }
                saveMyStockListByThread("myQuotes", mStocks, false);
            }

            if (!InternalMemoryFileUtils.fileExist(this, "myMarkets")) {
                if (mMarkets == null ||  mMarkets.size() == 0) {
                    mMarkets = new ArrayList<>();
                    mMarkets.add(new Stock("Dow Jones Industrial Average", "^DJI", "DJI", "I", 0, true));
                    mMarkets.add(new Stock("S&P 500", "^GSPC", "SNP", "I", 1, true));
                    mMarkets.add(new Stock("Nasdaq Composite", "^IXIC", "NIM", "I", 2, true));
                }
                saveMyStockListByThread("myMarkets", mMarkets, false);
            }
        }

        _initDrawer();

        // Receivers are registered 300 ms later, so broadcasts sent before then are not received.
        handler.postDelayed(() -> _lambda$onCreate$0(), 300);

        // The rate check and the automation, consent and analytics setup each run on their own
        // thread, keeping onCreate short.
        new Thread(this::_lambda$onCreate$1).start();

        new Thread(this::_lambda$onCreate$2).start();

        Bundle extras = getIntent().getExtras();

        String stockFullName = "";
        int startPage = -1;
        if (extras != null) {
            extras.containsKey("appWidgetId");

            stockFullName = extras.getString("STOCK_FULLNAME", "");
            startPage = extras.getInt("SELECT_TAB", -1);
        }

        Log.d("OnCreate", "StockFullName=" + stockFullName);

        int pageID = drawerTab.unknown.ordinal();
        int portofolioIndex = 0;
        boolean selectPortfolio = false;
        // Recreation restores the saved drawer item (stocks by default) and portfolio page. A
        // fresh start uses the start-page preference, overridden by a SELECT_TAB extra of 0 or
        // more, which also forces the list page and portfolio 0.
        if (savedInstanceState != null) {
            pageID = savedInstanceState.getInt("drawerSelectedItem", R.id.nav_stocks);
            selectPortfolio = savedInstanceState.getBoolean("selectPortfolio", false);
            portofolioIndex = savedInstanceState.getInt("portfolioIndex", 0);
        }
        else {
            PreferenceUtils.StartPageHelper startPageHelper = PreferenceUtils.getStartPage(this);
            pageID = startPageHelper.pageID;
            selectPortfolio = startPageHelper.selectPorfolio;

            if (startPage >= 0) {
                pageID = startPage;
                selectPortfolio = false;
                portofolioIndex = 0;
            }
        }

        Log.d("OnCreate", "ActivityMainStocks: PortfolioIndex=" + portofolioIndex);

        selectDrawerItem(pageID, selectPortfolio, portofolioIndex);

        // Opened for a stock: after 500 ms the fragment transaction from selectDrawerItem has
        // normally run. The stock from the STOCK_FULLNAME extra is then looked up in that page's
        // list and shown if the fragment type matches the selected tab.
        if (stockFullName != null && !stockFullName.isEmpty()) {
            mExitOnBack = true;
            int finalStartPage = pageID;
            String finalStockFullTicker = stockFullName;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Stock stock = getStockByTab(finalStartPage, finalStockFullTicker);
                    if (stock != null) {
                        drawerTab currFragment = getFragmentType(mFragmentStocks);

                        if (currFragment == selectedTab)
                            mFragmentStocks.showStockInfo(null, stock);
                    }
                }
            }, 500);
        } else {
            mExitOnBack = false;
        }

        // Authentication dialogs sit over the finished layout; a failure or cancel finishes the
        // activity.
        doAuthentication();

        mBackupManager = new BackupManager(this);

        // The first run shows help instead of scheduling alarms. Later runs schedule alarms, ask
        // for a review after 10 seconds and check for updates.
        if (firstRun) {
            _showHelp();
        } else {
            AlarmScheduler.updateAlarm(this);
        }

        if (!firstRun) {
            handler.postDelayed(() -> _lambda$onCreate$3(), 10*1000);

            runOnUiThread(() -> _lambda$onCreate$4());
        }
    }

    /**
     * Releases the update listener, receivers, network callback, banner and billing. Exceptions
     * are swallowed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (appUpdateManager != null && appUpdateListener != null)
                appUpdateManager.unregisterListener(appUpdateListener);

            unregisterReceivers();

            unregisterConnectivityManager();

            if (adView != null) {
                adView.destroy();
                adView = null;
            }

            disposeVending();

        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * The toggle handles the home button first. Each sort item toggles its order; see
     * sortStocksAndUpdateFragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.menu_sort_gain:
                sortStocksAndUpdateFragment(SortsInfo.sortType.gain, true);
                return true;
            case R.id.menu_sort_market:
                sortStocksAndUpdateFragment(SortsInfo.sortType.market, true);
                return true;
            case R.id.menu_sort_name:
                sortStocksAndUpdateFragment(SortsInfo.sortType.name, true);
                return true;
            case R.id.menu_sort_none:
                sortStocksAndUpdateFragment(SortsInfo.sortType.index, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Leaving the password dialog closes this screen.
     */
    @Override
    public void onPasswordCanceled() {
        finish();
    }

    /**
     * A wrong password restarts the whole choice, so the biometric prompt reappears when it is
     * enabled.
     */
    @Override
    public void onPasswordWrong() {
        doAuthentication();
    }

    /**
     * Stops the network callback and the banner and persists the sort choices. Exceptions are
     * swallowed so super.onPause still runs.
     */
    @Override
    public void onPause() {
        try {
            Log.d("onPause", "ActivityMainStocks");

            unregisterConnectivityManager();

            if (adView != null)
                adView.pause();

            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            application.SaveSortsInfo();

        } catch (Exception e) {
        }

        super.onPause();
    }

    /**
     * Moves a portfolio within the stock's collection, for the list of the drawer tab. Markets and
     * the overview have no list here, so nothing happens for them. A successful move notifies the
     * fragment and saves with backup.
     */
    @Override
    public void onPortfolioMove(Stock stock, int portfolioIndex, int direction) {
        if (stock == null)
            return;

        FragmentStocks fragmentStocks = null;
        ArrayList<Stock> listOfStocks = null;
        String listOfStocksFileName = null;
        switch (selectedTab) {
            case stocks:
                listOfStocksFileName = "myQuotes";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mStocks;
                break;

            case funds:
                listOfStocksFileName = "myFunds";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mFunds;
                break;

            case etfs:
                listOfStocksFileName = "myETFs";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mETFs;
                break;

            case futures:
                listOfStocksFileName = "myFutures";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mFutures;
                break;

            case BTPs:
                listOfStocksFileName = "myBTPs";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mBTPs;
                break;

            case currencies:
                listOfStocksFileName = "myCurrencies";
                fragmentStocks = mFragmentStocks;
                listOfStocks = mCurrencies;
                break;
        }

        if (fragmentStocks != null && listOfStocks != null) {
            if (stock.portfolios.move(portfolioIndex, direction)) {
                fragmentStocks.onPortfolioEdited(listOfStocks, ActivityMainStocks.listOperation.changed);
                saveMyStockListByThread(listOfStocksFileName, listOfStocks, true);
            }
        }
    }

    /**
     * Dialog result for a position. An index below 0 adds it with the dialog's currency symbols.
     * Otherwise the stored position takes the new fields, the positions are re-sorted, and a
     * changed index is reported as moved. The portfolio is made visible, recomputed and handed to
     * onPortfolioDataSet.
     */
    @Override
    public void onPortfolioPositionDataSet(DialogFragment dialog) {
        DialogFragmentPortfolioPositionData dialogPortfolioPosition = (DialogFragmentPortfolioPositionData) dialog;
        if (dialogPortfolioPosition == null)
            return;

        PortfolioPosition position = dialogPortfolioPosition.mPosition;
        if (position == null)
            return;

        Stock stock = dialogPortfolioPosition.mStock;
        int positionIndex = dialogPortfolioPosition.mIndex;
        int portfolioIndex = dialogPortfolioPosition.mPortfolioIndex;

        if (stock != null) {
            if (stock.portfolios == null)
                stock.portfolios = new PortfolioCollection();

            Portfolio portfolio = stock.getPortfolio(portfolioIndex);

            if (portfolio == null) {
                portfolio = new Portfolio();
                stock.portfolios.set(portfolioIndex, portfolio);
            }

            portfolio.IsVisible = true;

            if (portfolio.positions == null)
                portfolio.positions = new PortfolioPositionCollection();

            listItemOperation operation = listItemOperation.unknown;
            int newIndex = -1;
            int oldIndex = -1;

            if (positionIndex < 0) {
                operation = listItemOperation.added;

                position.mainCurrencySymbol = dialogPortfolioPosition.mMainCurrencySymbol;
                position.portfolioCurrencySymbol = dialogPortfolioPosition.mPortfolioCurrencySymbol;

                newIndex = portfolio.positions.add(position);
            } else {
                operation = listItemOperation.changed;

                PortfolioPosition actualPosition = portfolio.positions.get(positionIndex);
                actualPosition.type = position.type;
                actualPosition.price = position.price;
                actualPosition.quantity = position.quantity;
                actualPosition.operationDate = position.operationDate;
                actualPosition.gain = position.gain;
                actualPosition.fees = position.fees;

                actualPosition.mainCurrencySymbol = dialogPortfolioPosition.mMainCurrencySymbol;
                actualPosition.portfolioCurrencySymbol = dialogPortfolioPosition.mPortfolioCurrencySymbol;

                // Example: editing the position at index 2 so that it sorts to 0 gives moved, with
                // new index 0 and old index 2.
                portfolio.positions.sortList();

                newIndex = portfolio.positions.getIndex(actualPosition);
                if (newIndex != positionIndex) {
                    operation = listItemOperation.moved;
                    oldIndex = positionIndex;
                } else {
                    newIndex = positionIndex;
                }
            }

            // Defaults to true when no currency info exists for the index.
            boolean currencyConversionIsRequired = true;
            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            if (application != null) {
                PortfolioCurrencyInfo portfolioCurrencyInfo = application.getPortfolioCurrencyInfo(portfolioIndex);
                if (portfolioCurrencyInfo != null)
                    currencyConversionIsRequired = portfolioCurrencyInfo.conversionIsRequired();
            }

            portfolio.updatePortfolioFromPositions(currencyConversionIsRequired);

            onPortfolioDataSet(operation, stock, portfolioIndex, newIndex, oldIndex);
        }
    }

    /**
     * Recomputes the portfolio from its current positions and reports a deletion at positionIndex;
     * this method removes nothing itself.
     */
    public void onPortfolioPositionDeleted(Stock stock, int portfolioIndex, int positionIndex) {
        if (stock != null) {
            Portfolio portfolio = stock.getPortfolio(portfolioIndex);
            if (portfolio == null)
                return;

            boolean currencyConversionIsRequired = true;
            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            if (application != null) {
                PortfolioCurrencyInfo portfolioCurrencyInfo = application.getPortfolioCurrencyInfo(portfolioIndex);
                if (portfolioCurrencyInfo != null)
                    currencyConversionIsRequired = portfolioCurrencyInfo.conversionIsRequired();
            }
            portfolio.updatePortfolioFromPositions(currencyConversionIsRequired);

            onPortfolioDataSet(listItemOperation.deleted, stock, portfolioIndex, positionIndex, -1);
        }
    }

    /**
     * Same recomputation, reported as a change at positionIndex.
     */
    public void onPortfolioPositionRestored(Stock stock, int portfolioIndex, int positionIndex) {
        if (stock != null) {
            Portfolio portfolio = stock.getPortfolio(portfolioIndex);
            if (portfolio == null)
                return;

            boolean currencyConversionIsRequired = true;
            MyStocksApplication application = (MyStocksApplication) getApplicationContext();
            if (application != null) {
                PortfolioCurrencyInfo portfolioCurrencyInfo = application.getPortfolioCurrencyInfo(portfolioIndex);
                if (portfolioCurrencyInfo != null)
                    currencyConversionIsRequired = portfolioCurrencyInfo.conversionIsRequired();
            }
            portfolio.updatePortfolioFromPositions(currencyConversionIsRequired);

            onPortfolioDataSet(listItemOperation.changed, stock, portfolioIndex, positionIndex, -1);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    /**
     * Clears the busy flag so updateCurrenciesInfo can start again; a deferred recomputation stays
     * pending.
     */
    @Override
    public void onQuotesUpdateCancelled() {
        mCurrencyInfoUpdateOngoing = false;
    }

    /**
     * The rate download finished. On failure only the flag is cleared. On success the quotes are
     * saved to "myCurrencyInfo" and pushed into the application. Then either the deferred
     * recomputation runs (without a new download, saving as requested) and the spinners stop, or
     * the fragments just redraw with the new currency info.
     */
    @Override
    public void onQuotesUpdated(boolean result) {
        mCurrencyInfoUpdateOngoing = false;

        if (!result)
            return;

        // The save thread keeps its own reference, so nulling the field below does not affect the
        // save.
        saveMyStockListByThread("myCurrencyInfo", mCurrencyInfoStocks, true);
        _updateCurrencyInfoFromList(mCurrencyInfoStocks);
        mCurrencyInfoStocks = null;

        FragmentStocks fragStocks = mFragmentStocks;

        if (mUpdatePortfolioOnCurrencyInfoUpdated) {
            mUpdatePortfolioOnCurrencyInfoUpdated = false;

            _updateCurrentPortfoliosIfCurrenciesInfoChanged(false, mSaveFileAfterCurrencyInfoUpdated);

            if (fragStocks != null)
                fragStocks.onQuotesUpdating(false, false);

            Fragment fragOverview = mFragmentPortFoliosOverview;
            if (fragOverview != null && !fragOverview.isDetached())
                mFragmentPortFoliosOverview.onQuotesUpdating(false);

        } else {
            if (fragStocks != null)
                fragStocks.onPortfolioCurrencyInfoChanged();

            Fragment fragOverview = mFragmentPortFoliosOverview;
            if (fragOverview != null && !fragOverview.isDetached())
                mFragmentPortFoliosOverview.onPortfolioCurrencyInfoChanged(mStocks, mFunds, mETFs, mCurrencies, mFutures, mBTPs);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("ActivityMainStocks", "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.getInt("drawerSelectedItem", 0);
            savedInstanceState.getInt("portfolioIndex", -1);
            savedInstanceState.getBoolean("selectPortfolio", false);
        }
    }

    /**
     * Re-registers the network callback, rechecks a downloaded update and replays fragment
     * notifications deferred while a fragment was not added. It clears the alert notification when
     * an alert started the activity. The finally block drops the pending notifications even after
     * an exception.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "ActivityMainStocks");
        try {
            registerConnectivityManager();

            if (appUpdateManager != null) {
                appUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> onAppUpdateInfoLoaded(appUpdateInfo));
            }

            if (mDetachedFragmentOnStocksEditedListener != null) {
                mDetachedFragmentOnStocksEditedListener.onStocksEdited();
            }
            if (mDetachedFragmentOnPortfolioStocksEditedListener != null) {
                mDetachedFragmentOnPortfolioStocksEditedListener.onPortfolioEdited();
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int portfolioIndex = extras.getInt("portfolioIndex", -1);
                Log.d("onResume", "ActivityMainStocks PortfolioIndex:" + portfolioIndex);
                if (Alerts.INTENT_ALERT_SHOW_STOCK.equals(getIntent().getAction())) {
                    //remove eventually shown notification for the stock
                    String tickerFull = extras.getString("STOCK_FULLNAME", null);
                    _ClearNotification(tickerFull);
                }
            }
        }
        catch (Exception ex){

        }
        finally {
            mDetachedFragmentOnStocksEditedListener = null;
            mDetachedFragmentOnPortfolioStocksEditedListener = null;
        }
    }

    /**
     * Saves the drawer item and, when the list fragment is on a page after the first, that a
     * portfolio is selected and its index; on page 0 the index saved is 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("OnSaveInstanceState", "ActivityMainStocks");
        int portfolioIndex = 0;
        boolean pageSelected = mFragmentStocks !=null && mFragmentStocks.isAdded() && mFragmentStocks.getCurrentPage()>0;
        if(pageSelected){
            //get index of selected portfolio collection
            portfolioIndex = mFragmentStocks.getPortfolioIndex();
        }
        outState.putInt("drawerSelectedItem", mDrawerSelectedItem);
        outState.putBoolean("selectPortfolio", pageSelected);
        outState.putInt("portfolioIndex", portfolioIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStockDataSet(DialogFragment frag) {
        if(isFinishing()) return;
        DialogFragmentStockData dlg = (DialogFragmentStockData)frag;
        if(dlg==null) return;
        String newName = dlg.newName;
        if(newName == null && dlg.newValue ==null) return;
        Stock mStock = dlg.mStock;
        String newTicker = dlg.newTicker;
        String newExch = dlg.newExch;
        Double newValue = dlg.newValue;
        String type = mStock.type;
        if(type == null || type.isEmpty()) return;
        ArrayList<Stock> mList = new ArrayList<>();
        mList.add(mStock);
        boolean updated;
        drawerTab currentTab = getFragmentType(mFragmentStocks);
        if(mStocks!=null) {
            updated = updateStockInfo(mStocks, mStock, newName, newTicker, newExch, newValue);
            if(updated) {
                saveMyStockListByThread("myQuotes", mStocks, false);
                if (currentTab == drawerTab.stocks && mFragmentStocks != null) {
                    mFragmentStocks.onQuotesUpdated(true, mStocks, mList, false);
                }
            }
        }
        if(type.startsWith("I")) {
            //Index/Market
            if(mMarkets!=null) {
                updated = updateStockInfo(mMarkets, mStock, newName, newTicker, newExch, newValue);
                if(updated) {
                    saveMyStockListByThread("myMarkets", mMarkets, false);
                    if (currentTab == drawerTab.markets && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mMarkets, mList, false);
                    }
                }
            }
        }
        if(type.startsWith("M")) {
            if (mFunds != null) {
                updated = updateStockInfo(mFunds, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myFunds", mFunds, false);
                    if (currentTab == drawerTab.funds && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mFunds, mList, false);
                    }
                }
            }
        }
        if(type.startsWith("C")) {
            if (mCurrencies != null) {
                updated = updateStockInfo(mCurrencies, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myCurrencies", mCurrencies, false);
                    if (currentTab == drawerTab.currencies && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mCurrencies, mList, false);
                    }
                }
            }
        }
        if(type.startsWith("E")) {
            if (mETFs != null) {
                updated = updateStockInfo(mETFs, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myETFs", mETFs, false);
                    if (currentTab == drawerTab.etfs && mFragmentStocks != null) {
                        mFragmentStocks.onQuotesUpdated(true, mETFs, mList, false);
                    }
                }
            }
        }
        if(type.startsWith("F")) {
            if (mFutures != null) {
                updated = updateStockInfo(mFutures, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myFutures", mFutures, false);
                    if (currentTab == drawerTab.futures && mFragmentStocks!= null) {
                        mFragmentStocks.onQuotesUpdated(true, mFutures, mList, false);
                    }
                }
            }
        }
        if(type.startsWith("B")) {
            if (mBTPs != null) {
                updated = updateStockInfo(mBTPs, mStock, newName, newTicker, newExch, newValue);
                if (updated) {
                    saveMyStockListByThread("myBTPs", mBTPs, false);
                    if (currentTab == drawerTab.BTPs && mFragmentStocks!= null) {
                        mFragmentStocks.onQuotesUpdated(true, mBTPs, mList, false);
                    }
                }
            }
        }

    }

    /**
     * Maps a menu id to the tab, switches the fragment, refreshes the ads, closes the drawer and
     * applies the tab colour 20 ms later. An unknown id returns false, which leaves the navigation
     * item unselected. checkIfSame is forwarded as selectPortfolio.
     */
    public boolean selectDrawerItem(int menuItem, boolean checkIfSame, int portfolioIndex) {
        if(mNavigationView == null) return false;
        mDrawerSelectedItem = menuItem;
        switch (menuItem){
            case R.id.nav_stocks:
                selectedTab = drawerTab.stocks;
                break;
            case R.id.nav_markets:
                selectedTab = drawerTab.markets;
                break;
            case R.id.nav_funds:
                selectedTab = drawerTab.funds;
                break;
            case R.id.nav_currencies:
                selectedTab = drawerTab.currencies;
                break;
            case R.id.nav_etfs:
                selectedTab = drawerTab.etfs;
                break;
            case R.id.nav_futures:
                selectedTab = drawerTab.futures;
                break;
            case R.id.nav_btps:
                selectedTab = drawerTab.BTPs;
                break;
            case R.id.nav_portfolio_overview:
                selectedTab = drawerTab.portfolioOverviews;
                break;
            default:
                return false;
        }

        // Set item in checked state
        mNavigationView.setCheckedItem(menuItem);

        switchToFragment(menuItem, checkIfSame, portfolioIndex);

        updateUi(MyStocksApplication.isPremium);

        // Close the navigation drawer
        if (mDrawerLayout != null) {
            final DrawerLayout navigationDrawer = mDrawerLayout;
            if (navigationDrawer != null && mNavigationView != null) {
                navigationDrawer.closeDrawer(mNavigationView);
            }
        }
        final int color = PreferenceUtils.getColorFromPreferences(this, selectedTab);
        handler.postDelayed(() -> applyTabColor(color), 20);
        return true;
    }

    /**
     * Opens the alert dialog with the stock's existing alert or a new one, the alert set, and the
     * current value as text (null when there is no quote). It is posted 100 ms later unless the
     * activity is finishing.
     */
    public void setAlert(Stock mStock, Alerts mAlerts){
        if(isFinishing()) return;
        if(mStock!=null && mAlerts !=null) {
            Alert mAlert = mAlerts.get(mStock.getFullTicker());
            if(mAlert ==null) mAlert = new Alert(mStock.name, mStock.getFullTicker());
            final Bundle bundle = new Bundle();
            bundle.putSerializable("bundleobj", mAlert);
            bundle.putSerializable("bundleobjAlerts", mAlerts);
            String value = null;
            if(mStock.dailyQuote != null && mStock.dailyQuote.value != null) value = mStock.dailyQuote.value.toString();
            bundle.putString("value", value);
            handler.postDelayed(() -> showAlertDialog(bundle), 100);
        }
    }

    /**
     * Opens the feeds screen for the serialized stock; a null stock does nothing.
     */
    public void showFeeds(Stock mStock){
        if(mStock!=null) {
            Intent myIntent = new Intent(ActivityMainStocks.this, ActivityFeeds.class);
            Bundle b = new Bundle();
            b.putSerializable("bundleobj", mStock);
            myIntent.putExtras(b);

            startActivity(myIntent);
        }
    }

    public void showAnalystOpinion(Stock mStock){
        if(mStock!=null) {
            Intent myIntent = new Intent(ActivityMainStocks.this, ActivityAnalystOpinion.class);
            Bundle b = new Bundle();
            b.putSerializable("bundleobj", mStock);
            myIntent.putExtras(b);

            startActivity(myIntent);
        }
    }

    /**
     * Passes a shallow clone that shares the daily quote and history, leaving the intraday series
     * out when skipped. The row's intraday graph becomes the shared element when it has a
     * transition name.
     */
    public void showCharts(Stock mStock, View view, boolean skipIntraday, boolean skipVolumes){
        if(mStock==null) return;
        Stock newStock = mStock.cloneShallow();
        newStock.dailyQuote = mStock.dailyQuote;
        newStock.historicalQuotes = mStock.historicalQuotes;
        if(!skipIntraday) {
            newStock.intraDayQuotes = mStock.intraDayQuotes;
        }
        Intent mIntent = new Intent(this, ActivityCharts.class);
        Bundle b = new Bundle();
        b.putSerializable("bundleobj", newStock);
        b.putBoolean("skipIntraday", skipIntraday);
        b.putBoolean("skipVolumes", skipVolumes);
        mIntent.putExtras(b);

        // shared element transition on the intraday graph, when it has a transition name
        Bundle options = null;
        if(view!=null) {
            View v1 = view.findViewById(R.id.graphIntraDay);
            if (v1 != null && v1.getTransitionName() != null && !v1.getTransitionName().isEmpty()) {
                options = ActivityOptions.makeSceneTransitionAnimation(this, v1, v1.getTransitionName()).toBundle();
            } else if (v1 != null)
                Log.d("ShowChart", "Empty transition name");
        }

        if(options != null) {
            startActivity(mIntent, options);
        }
        else
            startActivity(mIntent);
    }

    /**
     * Keeps stocks whose portfolio is visible and has positions, as shallow clones sharing
     * portfolios and history. It opens the portfolio chart with intraday and volumes off and
     * previous close on; nothing opens when no stock qualifies.
     */
    public void showPortfolioCharts(ArrayList<Stock> mList, int portfolioIndex, String title){
        if(mList==null || mList.size() == 0) return;
        ArrayList<Stock> newList = new ArrayList<>();
        for (Stock mStock: mList) {
            if(mStock==null) continue;
            Portfolio p = mStock.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.positions!=null && p.positions.size()>0) {
                Stock newStock = mStock.cloneShallow();
                newStock.portfolios = mStock.portfolios;
                newStock.historicalQuotes = mStock.historicalQuotes;
                newList.add(newStock);
            }
        }
        if(newList.size() == 0) return;
        Intent mIntent = new Intent(this, ActivityChartsPortfolio.class);
        Bundle b = new Bundle();
        b.putInt("position", portfolioIndex);
        b.putSerializable("bundleobj", newList);
        b.putString("title", title);
        b.putBoolean("skipIntraday", true);
        b.putBoolean("skipVolumes", true);
        b.putBoolean("showPrevClose", true);
        mIntent.putExtras(b);
        startActivity(mIntent);
    }

    /**
     * The currency wrappers pick stocks from mCurrencies by portfolio visibility and positions or
     * gains, then hand them to the shared chart methods.
     */
    public void showPortfolioCurrenciesCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_currencies);;
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mCurrencies) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.positions!=null && p.positions.size()>0)
                mylist.add(s);
        }
        showPortfolioCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioCurrenciesCompositionChart(int portfolioIndex)
    {
        String title = getResources().getString(R.string.string_portfolio_currencies);;
        _showPortfolioCompositionChart(mCurrencies, portfolioIndex, title);
    }

    public void showPortfolioCurrenciesGainCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_currencies).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mCurrencies) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioGainCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioCurrenciesDividendCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_currencies).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mCurrencies) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioDividendCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioBTPsCompositionChart(int portfolioIndex)
    {
        String title = getResources().getString(R.string.string_portfolio_btps);
        _showPortfolioCompositionChart(mBTPs, portfolioIndex, title);
    }

    public void showPortfolioBTPsGainCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_btps).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mBTPs) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioGainCharts(mylist, portfolioIndex, title);
    }

    public void showPortfolioBTPsDividendCharts(int portfolioIndex){
        String title = getResources().getString(R.string.string_portfolio_btps).toLowerCase();
        ArrayList<Stock> mylist = new ArrayList<>();
        for (Stock s:mBTPs) {
            Portfolio p = s.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasGains())
                mylist.add(s);
        }
        showPortfolioDividendCharts(mylist, portfolioIndex, title);
    }

    /**
     * Deep-clones the portfolio of each visible stock with dividends and zeroes the gains on that
     * copy, so the live portfolio keeps its gains. Nothing opens when no stock qualifies.
     */
    public void showPortfolioDividendCharts(ArrayList<Stock> mList, int portfolioIndex, String title){
        if(mList==null || mList.size() == 0) return;
        ArrayList<Stock> newList = new ArrayList<>();
        for (Stock mStock: mList) {
            if(mStock==null) continue;
            Portfolio p = mStock.getPortfolio(portfolioIndex);
            if(p!=null && p.IsVisible && p.hasDividends()) {
                Stock newStock = mStock.cloneShallow();
                Portfolio newP = p.cloneDeep();
                // only dividends are charted: clear the gains of the copied positions
                for (PortfolioPosition pos : newP.positions) {
                    pos.gain = 0.0;
                }
                newStock.portfolios.set(portfolioIndex, newP);
                newList.add(newStock);
            }
        }
        if(newList.size() == 0) return;
        Intent mIntent = new Intent(this, ActivityChartsPortfolioGains.class);
        Bundle b = new Bundle();
        b.putSerializable("bundleobj", newList);
        b.putString("title", title);
        b.putInt("position", portfolioIndex);
        b.putBoolean("isDividend", true);
        mIntent.putExtras(b);
        startActivity(mIntent);
    }
    /**
     * Sent on the local broadcast path with the ticker under STOCK_FULLNAME; onResume calls it
     * when an alert started the activity.
     */
    private void _ClearNotification(String tag) {
        // the alerted stock is shown: the DashClock alert extension drops it
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Alerts.INTENT_ALERT_SEEN_STOCK).putExtra("STOCK_FULLNAME", tag));
    }

    /**
     * Nothing to do: the screen was already built behind the dialog.
     */
    @Override
    public void onPasswordOk() {
    }

    /**
     * The ETF wrappers follow the same pattern as the currency ones, reading mETFs.
     */
    public void showPortfolioETFsCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs);
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        this.showPortfolioCharts(stocks, position, msg);
    }

    public void showPortfolioETFsCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs);
        _showPortfolioCompositionChart(mETFs, position, msg);
    }

    public void showPortfolioETFsDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioETFsGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_etfs).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    /**
     * Funds filter on visibility alone; showPortfolioCharts then drops portfolios without
     * positions.
     */
    public void showPortfolioFundsCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds);
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible)
                continue;
            stocks.add(stock);
        }
        this.showPortfolioCharts(stocks, position, msg);
    }

    public void showPortfolioFundsCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds);
        _showPortfolioCompositionChart(mFunds, position, msg);
    }

    public void showPortfolioFundsDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioFundsGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_funds).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    public void showPortfolioFuturesCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_futures);
        _showPortfolioCompositionChart(mFutures, position, msg);
    }

    public void showPortfolioFuturesDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_futures).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFutures) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioFuturesGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_futures).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFutures) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    /**
     * Keeps stocks whose portfolio is visible and has gains, and replaces that portfolio on each
     * shallow clone with a deep copy for the chart screen. Nothing opens when the filtered list is
     * empty.
     */
    public void showPortfolioGainCharts(ArrayList<Stock> stocks, int position, String assetclass) {
        ArrayList<Stock> stocks1 = new ArrayList<>();
        for (Stock stock : stocks) { //Per ogni oggetto che andiamo a leggere nella lista, vogliamo fare lo step... le istruzioni in esso contenute
            if (stock == null)
                continue;
            Portfolio p = stock.getPortfolio(position);
            if(p==null || !p.IsVisible || !p.hasGains())
                continue;
            Stock stock1 = stock.cloneShallow(); //Clona
            stock1.portfolios.set(position, p.cloneDeep()); //Clona deep solo la porzione del portafoglio attuale
            stocks1.add(stock1);
        }
        if (stocks1.size() == 0)
            return;
        Intent intent = new Intent(this, ActivityChartsPortfolioGains.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", stocks1);
        bundle.putString("title", assetclass);
        bundle.putInt("position", position);
        bundle.putBoolean("isDividend", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Overview composition: index -1 takes every stock, and the chart opens at position 0.
     */
    public void showPortfolioOverviewCompositionChart(ArrayList<Stock> stocks) {
        if (stocks == null || stocks.size() == 0)
            return;
        String msg = getResources().getString(R.string.string_portfolio);
        _showPortfolioCompositionChart(stocks, -1, msg);
    }

    public void showPortfolioStocksCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks);
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        this.showPortfolioCharts(stocks, position, msg);
    }

    public void showPortfolioStocksCompositionChart(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks);
        _showPortfolioCompositionChart(mStocks, position, msg);
    }

    public void showPortfolioStocksDividendCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioDividendCharts(stocks, position, msg);
    }

    public void showPortfolioStocksGainCharts(int position) {
        String msg = getResources().getString(R.string.string_portfolio_stocks).toLowerCase();
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            Portfolio p = stock.getPortfolio(position);
            if (p == null || !p.IsVisible || !p.hasGains())
                continue;
            stocks.add(stock);
        }
        this.showPortfolioGainCharts(stocks, position, msg);
    }

    /**
     * Shallow clone sharing history and intraday series. Without a usable transition view,
     * startActivity gets null options and starts without the animation.
     */
    public void showTechnicalAnalysisCharts(Stock stock, View snackView, boolean skipVolumes) {
        if (stock == null)
            return;
        Stock stock1 = stock.cloneShallow(); //Quote storiche vuole solo un riferimento
        stock1.historicalQuotes = stock.historicalQuotes;
        stock1.intraDayQuotes = stock.intraDayQuotes;
        Intent intent = new Intent(this, ActivityChartTechnicalAnalysis.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundleobj", stock1);
        bundle.putBoolean("skipVolumes", skipVolumes);
        intent.putExtras(bundle);

        Bundle options = null;

        if (snackView != null) {
            View viewStart = snackView.findViewById(R.id.graphIntraDay);

            // Animazione di transizione solo se la vista ha un nome di transizione
            if ((viewStart != null) && (viewStart.getTransitionName() != null) && (!viewStart.getTransitionName().isEmpty())) {
                ActivityOptions options1 = ActivityOptions
                        .makeSceneTransitionAnimation(this, viewStart, viewStart.getTransitionName());
                options = options1.toBundle();
            } else {
                if (viewStart != null) {
                    Log.d("ShowChart", "Empty transition name");
                }
            }
        }

        this.startActivity(intent, options);

    }


    /**
     * Downloads conversion quotes, one download at a time. Offline, it loads the cached rates
     * instead. Otherwise it collects the distinct conversion tickers of portfolio slots 0 to 7 as
     * currency stocks and runs TaskDailyQuotesUpdates on the thread pool, with this activity as
     * its QuotesUpdateListener. Example: slots 0 and 2 needing the same ticker give one stock.
     */
    public void updateCurrenciesInfo() {
        if (mCurrencyInfoUpdateOngoing)
            return;

        MyStocksApplication myApp = (MyStocksApplication) this.getApplicationContext();
        if (myApp == null)
            return;

        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            myApp.loadCurrencyConversionRateFromCache();
            return;
        }

        mCurrencyInfoStocks = new ArrayList<>();
        ArrayList<String> tickers = new ArrayList<>();

        // get list of currencies from myapp
        for (int positionPortfolio = 0; positionPortfolio < 8; ++positionPortfolio) {
            String ticker = myApp.getPortfolioCurrencyInfo(positionPortfolio).getStockTickerForConversion();
            if (ticker == null) {
                continue;
            }

            // only add new tickers
            if (tickers.contains(ticker)) {
                continue;
            }
            Stock stock = new Stock(ticker);
            stock.type = "C";
            stock.isTickerFromYahoo = true;
            mCurrencyInfoStocks.add(stock);
            tickers.add(ticker);
        }

        // leave now if there are no tickers to load
        if (mCurrencyInfoStocks.size() == 0) {
            return;
        }

        // Set before the task starts, so a second call in the meantime returns at once.
        mCurrencyInfoUpdateOngoing = true;
        // execute update
        new TaskDailyQuotesUpdates(
                this,
                null,
                DailyQuoteUpdateServiceData.dataType.currencies, true, false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrencyInfoStocks);
    }

    //Aggiornamento giornaliero dataBTPs, currencies, ETFs, futures, markets, funds, stocks
    public void updateDailyBTPs(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        // Daily refresh of a shown list, with its alert set and auto reload on; the three flags
        // map to startUpdateService's quotesUpdateOnly, summaryOnly and updatingAllListOfStocks.
        startUpdateService(DailyQuoteUpdateServiceData.dataType.BTPs, data, bShowUi,
                bShowSnackbar, bNotify, mAlertsOnBTPs, true);
    }

    public void updateDailyCurrencies(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.currencies, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnCurrencies, true);
    }

    public void updateDailyETFs(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.ETFs, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnETFs, true);
    }

    public void updateDailyFunds(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.funds, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnFunds, true);
    }

    public void updateDailyFutures(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.futures, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnFutures, true);
    }

    public void updateDailyMarkets(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.markets, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnMarkets, true);
    }

    /**
     * Refreshes only the stocks of the given portfolio that are visible and hold positions, in
     * quote-only mode, without alerts or auto reload, and not marked as the whole list.
     */
    public void updateDailyPortfolioBTPs(int in_position) {
        if (mBTPs == null || mBTPs.isEmpty())
            return; //Se questa è null non possiamo fare le operazioni successive
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mBTPs) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null && ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            //Includiamo le stocks solamente se sono nel portafoglio che abbiamo premuto
            stocks.add(stock);
        }
        if (stocks.isEmpty()) //Se non ci sono stocks da aggiornare esco
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.BTPs, stocks, true, false, false, null, false);
    }

    public void updateDailyPortfolioCurrencies(int in_position) {
        if (mCurrencies == null || mCurrencies.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mCurrencies) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.currencies, stocks, true, false, false, null, false);
    }

    public void updateDailyPortfolioETFs(int in_position) {
        if (mETFs == null || mETFs.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mETFs) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.ETFs, stocks, true, false, false, null, false);
    }

    public void updateDailyPortfolioFunds(int in_position) {
        if (mFunds == null || mFunds.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFunds) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.funds, stocks, true, false, false, null, false);
    }

    public void updateDailyPortfolioFutures(int in_position) {
        if (mFutures == null || mFutures.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mFutures) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.futures, stocks, true, false, false, null, false);
    }

    //Portfolio overview
    public void updateDailyPortfolioOverview() {
        // The overview refresh covers every portfolio in one service request.
        startUpdateServiceAllPortfolios(false);
    }

    public void updateDailyPortfolioStocks(int in_position) {
        if (mStocks == null || mStocks.isEmpty())
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        for (Stock stock : mStocks) {
            PortfolioCollection ps = stock.portfolios;
            if (ps == null)
                continue;
            Portfolio p = ps.get(in_position);
            if (p == null || !p.IsVisible || p.positions == null || p.positions.size() <=0)
                continue;
            stocks.add(stock);
        }
        if (stocks.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.stocks, stocks, true, false, false, null, false);
    }

    public void updateDailyStocks(ArrayList<Stock> data, boolean bShowUi, boolean bShowSnackbar, boolean bNotify) {
        if (data == null || data.isEmpty())
            return;
        startUpdateService(DailyQuoteUpdateServiceData.dataType.stocks, data, bShowUi, bShowSnackbar, bNotify, mAlertsOnStocks, true);
    }

    //Richiama aggiornamento UI
    public void updateUi(Boolean forceUpdate) {
        try {
            handler.postDelayed(() -> _lambda$updateUi$14(forceUpdate), 300);
        } catch (Exception ignored) {
        }
    }
    public enum listType { market, portfolio, getPortfolioItems }
}
