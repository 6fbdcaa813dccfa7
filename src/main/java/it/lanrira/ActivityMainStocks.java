package it.lanrira;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.qq;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;

import java.util.ArrayList;

/**
 * Master screen of the app, hosting the navigation drawer and the {@link FragmentStocks} host fragment.
 */
public class ActivityMainStocks extends BaseActivitySkinnable implements
        DialogFragmentStockAlert.DialogAlertListener,
        DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener,
        DialogFragmentPassword.DialogPasswordListener,
        qq,
        DialogFragmentStockData.DialogStockEditListener,
        DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

    /**
     * Captures the fragment, the list reference and the operation so the edit can be delivered
     * later. The list is held by reference, so later changes to it are what the fragment sees. A
     * null fragment makes delivery a no-op.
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
        public void onStocksEdited() {
            if (mFrag != null) {
                mFrag.onStocksEdited(mStocks, mOperation);
            }
        }
    }

    /**
     * Same capture as OnStocksEditedListenerAdapter, but delivers to onPortfolioEdited.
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

    public static final String EXTRA_SELECT_TAB = "SELECT_TAB";
    /**
     * The extra key is the string value "STOCK_FULLNAME", not the constant's name.
     */
    public static final String EXTRA_STOCK_FULLTICKER = "STOCK_FULLNAME";

    public static final String FILENAMEBTPS = "myBTPs";
    public static final String FILENAMECURRENCIES = "myCurrencies";
    public static final String FILENAMECURRENCYINFO = "myCurrencyInfo";
    public static final String FILENAMEETFS = "myETFs";
    public static final String FILENAMEFUNDS = "myFunds";
    public static final String FILENAMEFUTURES = "myFutures";
    public static final String FILENAMEMARKETS = "myMarkets";
    /**
     * The stocks list is stored under "myQuotes".
     */
    public static final String FILENAMESTOCKS = "myQuotes";

    private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Boxed, so it is null until assigned, and unboxing it before then throws.
     */
    private static Boolean _isBTPTabVisible;

    /**
     * Static, so one lock is shared by every instance of this activity.
     */
    static final Object sDataLock = new Object();
    private Billing mBilling;
    private BackupManager mBackupManager;
    private Alerts mAlertsOnStocks;
    private Alerts mAlertsOnMarkets;
    private Alerts mAlertsOnFunds;
    private Alerts mAlertsOnCurrencies;
    private Alerts mAlertsOnETFs;
    private Alerts mAlertsOnFutures;
    private Alerts mAlertsOnBTPs;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private final Handler handler = new Handler();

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
     * Static, so the value is shared across instances and outlives any single activity.
     */
    public static drawerTab selectedTab;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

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

    /**
     * The prefix differs from the other intents, so receivers must match this exact string.
     */
    public static final String INTENT_CURRENCY_PORTFOLIO_CHANGED = "it.lanrira.CURRENCY_PORTFOLIO_CHANGED";

    private final BroadcastReceiver alertsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle data = intent.getExtras();
            if (data != null) {
                // The payload must be an Alerts under "bundleobjAlerts", or the cast throws.
                final Alerts alerts = (Alerts) data.getSerializable("bundleobjAlerts");
                final String sender = intent.getStringExtra("sender");
                // Both the alerts and a non-null sender are required, so a broadcast without a
                // "sender" extra is dropped as well. Inside this anonymous receiver, getClass()
                // names the receiver's own class, not the activity.
                if (alerts != null) if (sender != null && !sender.equals(getClass().getName())) // Ignore broadcasts sent by this receiver's class
                    afterAlertsSet(alerts, false, null);
            }
        }
    }; // Broadcast receiver end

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
                // The payload must be a DailyQuoteUpdateServiceData under "bundleobj", or the cast
                // throws. When the "updating" extra is absent, it is treated as true.
                final DailyQuoteUpdateServiceData dailyQuoteUpdateServiceData = (DailyQuoteUpdateServiceData) data.getSerializable("bundleobj");
                if (dailyQuoteUpdateServiceData != null) {
                    final DailyQuoteUpdateServiceData.dataType ides = dailyQuoteUpdateServiceData.type;
                    final boolean updatingAllList = dailyQuoteUpdateServiceData.updatingAllList;
                    // The post defers the work to the handler's thread, so setUpdating runs after
                    // onReceive returns. The isFinishing check above is made only at receive time.
                    handler.post(() -> setUpdating(ides, updating, updatingAllList));
                }
            }
        }

        private void setUpdating(final DailyQuoteUpdateServiceData.dataType ides, final boolean updating, final boolean updatingAllList) {
            // Types not listed here leave mStocksUpdateOngoing and the host fragment untouched,
            // but still reach the portfolio overview below.
            switch (ides) {
                case markets:
                case funds:
                case currencies:
                case stocks:
                case ETFs:
                case futures:
                case BTPs:
                    // Recorded even when the host fragment is missing or detached, so the flag
                    // reflects the latest broadcast either way.
                    mStocksUpdateOngoing = updating;

                    // Forward flags to the host fragment
                    if (mFragmentStocks != null && !mFragmentStocks.isDetached()) {
                        mFragmentStocks.onQuotesUpdating(updating, updatingAllList);
                    }
                    break;
            }

            // Forward flags to the portfolio overview as well, if any
            if (mFragmentPortFoliosOverview != null) {
                // Receives every type, including those skipped by the switch above.
                mFragmentPortFoliosOverview.onQuotesUpdating(updating, ides);
            }
        }
    }; // Broadcast receiver end
    private boolean mStocksUpdateOngoing;
    private InstallStateUpdatedListener appUpdateListener;
    private AppUpdateManager appUpdateManager;
    private ConsentInformation consentInformation;
    private AdView adView;
    private ConsentForm consentForm;
    private OnStocksEditedListenerAdapter mDetachedFragmentOnStocksEditedListener;
    private OnPortfolioStocksEditedListenerAdapter mDetachedFragmentOnPortfolioStocksEditedListener;
    private boolean mCurrencyInfoUpdateOngoing;
    private boolean mSaveFileAfterCurrencyInfoUpdated;
    private boolean mUpdatePortfolioOnCurrencyInfoUpdated;

}
