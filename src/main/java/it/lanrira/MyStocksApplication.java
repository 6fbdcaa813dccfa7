/*
 * Holds process-wide state for the app: the Play Store premium flag, saved sort settings, eight
 * cached portfolio currency slots with their conversion rates, the analytics tracker and an app
 * open ad manager. onCreate checks for Google Play services; when they are present it starts the
 * billing check on a background thread, registers for activity and process lifecycle events and
 * creates the ad manager. The billing listener sets the static isPremium flag, which
 * onMoveToForeground reads to decide whether to show an ad on the most recently started activity.
 * Currency slots are filled lazily from preferences, and their conversion rates come from cached
 * quotes or fresh quote lists matched by ticker.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import it.lanrira.utils.InternalMemoryFileUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own activity lifecycle callback and process lifecycle observer, but only after
 * onCreate registers it, which happens only when Play services are available.
 */
public class MyStocksApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Name of the internal storage file that SortsInfo is serialized to and read back from.
     */
    private static String SORTS_INFO_FILENAME = "SortsInfo";

    /**
     * Loaded on the first getSortsInfo call and then shared; SaveSortsInfo writes this same
     * instance back.
     */
    private SortsInfo _sortsInfo;

    /**
     * Static and computed once per process: null means not checked yet, and the first result is
     * reused from then on.
     */
    private static Boolean isPlayServicesAvailable;

    /**
     * Stays null until the billing inventory query reports back; onMoveToForeground treats null as
     * unknown and shows no ad until this is explicitly false.
     */
    public static Boolean isPremium;

    /**
     * Callback for callers of showAdIfAvailable; it fires immediately when no ad is ready, or
     * after an ad is dismissed or fails to show, and it does not fire when an ad is already on
     * screen.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Created by initVending only when Play services are available, and released as soon as the
     * inventory result arrives.
     */
    private Billing mBilling;

    /**
     * Receives the premium result, stores it in the static flag, releases the billing object so it
     * is not kept past one query, then refreshes the main screen if that is the tracked activity.
     */
    Billing.OnQueryInventoryFinishedListener mGotInventoryListener = new Billing.OnQueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(boolean isVendingPremium) {
            Log.i("ActivityMainStocks", "OnQueryInventoryFinishedListener. IsPremium=" + isVendingPremium);

            try {
                isPremium = isVendingPremium;

                //destroy billing object
                disposeVending();

                // currentActivity is only set by onActivityStarted while the ad manager exists, so
                // without the ad manager no UI update happens here.
                if (currentActivity != null && currentActivity instanceof ActivityMainStocks) {
                    ((ActivityMainStocks)currentActivity).updateUi(isVendingPremium);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Stays null when Play services are missing, and the lifecycle and ad methods below check for
     * that before using it.
     */
    private AppOpenAdManager appOpenAdManager;
    /**
     * Most recently started activity, used as the host for ads and for the premium UI update; it
     * is not updated while an ad is on screen.
     */
    private Activity currentActivity;

    private Tracker _tracker;

    /**
     * Guards the one-time bulk load of the eight currency slots.
     */
    private boolean _currencyInfoInitialized = false;

    /**
     * Eight fixed slots, index 0 to 7, each read from preferences by
     * PreferenceUtils.getPortfolioCurrencyInfo with the same index.
     */
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo1;
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo2;
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo3;
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo4;
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo5;
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo6;
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo7;
    private PortfolioCurrencyInfo mPortfolioCurrencyInfo8;

    /**
     * Fills any empty slot from preferences, then applies cached conversion rates; any exception
     * is swallowed, leaving the remaining slots to be filled on demand by
     * getPortfolioCurrencyInfo.
     */
    private void _initPortfolioCurrencyInfo() {
        if (_currencyInfoInitialized)
            return;

        // The flag is set before loading because loadCurrencyConversionRateFromCache calls
        // getPortfolioCurrencyInfo, which calls back into this method; setting it first makes that
        // nested call return at once instead of recursing.
        _currencyInfoInitialized = true;

        try {
            if (mPortfolioCurrencyInfo1 == null) {
                mPortfolioCurrencyInfo1 = PreferenceUtils.getPortfolioCurrencyInfo(this, 0);
            }

            if (mPortfolioCurrencyInfo2 == null) {
                mPortfolioCurrencyInfo2 = PreferenceUtils.getPortfolioCurrencyInfo(this, 1);
            }

            if (mPortfolioCurrencyInfo3 == null) {
                mPortfolioCurrencyInfo3 = PreferenceUtils.getPortfolioCurrencyInfo(this, 2);
            }

            if (mPortfolioCurrencyInfo4 == null) {
                mPortfolioCurrencyInfo4 = PreferenceUtils.getPortfolioCurrencyInfo(this, 3);
            }

            if (mPortfolioCurrencyInfo5 == null) {
                mPortfolioCurrencyInfo5 = PreferenceUtils.getPortfolioCurrencyInfo(this, 4);
            }

            if (mPortfolioCurrencyInfo6 == null) {
                mPortfolioCurrencyInfo6 = PreferenceUtils.getPortfolioCurrencyInfo(this, 5);
            }

            if (mPortfolioCurrencyInfo7 == null) {
                mPortfolioCurrencyInfo7 = PreferenceUtils.getPortfolioCurrencyInfo(this, 6);
            }

            if (mPortfolioCurrencyInfo8 == null) {
                mPortfolioCurrencyInfo8 = PreferenceUtils.getPortfolioCurrencyInfo(this, 7);
            }

            // Runs after all eight slots are filled so each cached quote can be matched against
            // every slot.
            loadCurrencyConversionRateFromCache();
        }
        catch (Exception ex) {}
    }

    /**
     * Releases the billing object and clears the field so that a later initVending builds a new
     * one; a failure while releasing is ignored.
     */
    private void disposeVending() {
        try {
            if (mBilling != null) {
                mBilling.dispose();
                mBilling = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates the billing object if needed and starts the inventory check; the result arrives
     * later through mGotInventoryListener.
     */
    private void initVending(boolean mandatoryCheck) {
        Log.d("ActivitymainStocks", "initVending");

        try {
            // Without Play services there is no billing, so isPremium stays null.
            if (!isGooglePlayStoreVailable())
                return;

            if (mBilling == null) {
                mBilling = new Billing(this, mGotInventoryListener, null);
            }

            mBilling.checkVending(mandatoryCheck);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the cached result after the first call; an exception during the check counts as
     * unavailable.
     */
    private boolean isGooglePlayStoreVailable() {
        if (isPlayServicesAvailable == null) {
            //check if GooglePlay is available
            try {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

                isPlayServicesAvailable = googleApiAvailability != null
                        && googleApiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
            }
            catch (Exception ex) {
                isPlayServicesAvailable = false;
            }
        }

        return isPlayServicesAvailable;
    }

    /**
     * Always returns a usable object: a new empty SortsInfo when the file is missing,
     * deserialization yields null, or any step throws.
     */
    private SortsInfo loadSortsInfo() {
        SortsInfo sortsInfo = new SortsInfo();

        try {
            if (!InternalMemoryFileUtils.fileExist(this, SORTS_INFO_FILENAME))
                return sortsInfo;

            // If the cast on the next assignment fails, the exception is caught below and the
            // fresh empty SortsInfo created above is returned instead.
            Object obj = InternalMemoryFileUtils.deserialize(this, SORTS_INFO_FILENAME);

            if (obj != null) {
                // Each sort entry missing from the saved data is replaced with a default; SortInfo
                // is created through the outer instance because it is an inner class of SortsInfo.
                sortsInfo = (SortsInfo)obj;
                try {
                    if (sortsInfo.futuresSortInfo == null)
                        sortsInfo.futuresSortInfo = sortsInfo.new SortInfo();

                    if (sortsInfo.portfolioStocksSortInfo == null)
                        sortsInfo.portfolioStocksSortInfo = sortsInfo.new SortInfo();

                    if (sortsInfo.portfolioFundsSortInfo == null)
                        sortsInfo.portfolioFundsSortInfo = sortsInfo.new SortInfo();

                    if (sortsInfo.portfolioCurrenciesSortInfo == null)
                        sortsInfo.portfolioCurrenciesSortInfo = sortsInfo.new SortInfo();

                    if (sortsInfo.portfolioEtfsSortInfo == null)
                        sortsInfo.portfolioEtfsSortInfo = sortsInfo.new SortInfo();

                    if (sortsInfo.portfolioFuturesSortInfo == null)
                        sortsInfo.portfolioFuturesSortInfo = sortsInfo.new SortInfo();

                    if (sortsInfo.portfolioBtpsSortInfo == null)
                        sortsInfo.portfolioBtpsSortInfo = sortsInfo.new SortInfo();
                }
                catch (Exception ex) {}
            }
        }
        catch (Exception ex) {}

        // If the null-filling step throws partway, the partly patched object is still returned.
        return sortsInfo;
    }

    /**
     * Does nothing when getSortsInfo has never been called, so no empty file is written.
     */
    public void SaveSortsInfo() {
        if (_sortsInfo == null)
            return;

        try {
            // Write errors are swallowed, so a failed save leaves the previous file as it was.
            InternalMemoryFileUtils.safeSerialize(this, SORTS_INFO_FILENAME, _sortsInfo);
        }
        catch (Exception ex) {}
    }

    /**
     * Maps index 0 to 7 onto slots 1 to 8, loading a slot from preferences if it is still empty;
     * any other index, such as 8 or -1, matches no case and returns null.
     */
    public PortfolioCurrencyInfo getPortfolioCurrencyInfo(int index) {
        PortfolioCurrencyInfo portfolioCurrencyInfo = null;

        _initPortfolioCurrencyInfo();

        // The switch works on index + 1, so for example index 3 selects case 4 and returns
        // mPortfolioCurrencyInfo4.
        switch (index + 1) {
            case 1:
                if (mPortfolioCurrencyInfo1 == null)
                    mPortfolioCurrencyInfo1 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo1;
                break;
            case 2:
                if (mPortfolioCurrencyInfo2 == null)
                    mPortfolioCurrencyInfo2 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo2;
                break;
            case 3:
                if (mPortfolioCurrencyInfo3 == null)
                    mPortfolioCurrencyInfo3 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo3;
                break;
            case 4:
                if (mPortfolioCurrencyInfo4 == null)
                    mPortfolioCurrencyInfo4 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo4;
                break;
            case 5:
                if (mPortfolioCurrencyInfo5 == null)
                    mPortfolioCurrencyInfo5 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo5;
                break;
            case 6:
                if (mPortfolioCurrencyInfo6 == null)
                    mPortfolioCurrencyInfo6 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo6;
                break;
            case 7:
                if (mPortfolioCurrencyInfo7 == null)
                    mPortfolioCurrencyInfo7 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo7;
                break;
            case 8:
                if (mPortfolioCurrencyInfo8 == null)
                    mPortfolioCurrencyInfo8 = PreferenceUtils.getPortfolioCurrencyInfo(this, index);
                portfolioCurrencyInfo = mPortfolioCurrencyInfo8;
                break;
        }

        return portfolioCurrencyInfo;
    }

    /**
     * Loads lazily on first use; later calls return the same instance, so callers' edits are what
     * SaveSortsInfo persists.
     */
    public SortsInfo getSortsInfo() {
        if (_sortsInfo == null)
            _sortsInfo = loadSortsInfo();

        return _sortsInfo;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker; if creation throws, null
     * is returned and the next call tries again.
     */
    synchronized public Tracker getTracker() {
        if (_tracker == null){
            try {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                // The tracker configuration comes from the analytics XML resource.
                _tracker = analytics.newTracker(R.xml.analytics);
                _tracker.enableAdvertisingIdCollection(true);
            }
            catch (Exception ex) {}
        }

        return _tracker;
    }

    /**
     * Copies the latest cached daily quote values into matching currency slots and returns true
     * only if at least one slot was changed.
     */
    public boolean loadCurrencyConversionRateFromCache() {
        boolean updated = false;

        try {
            // Reads the quote list stored under the key myCurrencyInfo; an empty or missing list
            // returns false without touching any slot.
            ArrayList<Stock> conversionRateTickers = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myCurrencyInfo", false);

            if (conversionRateTickers == null || conversionRateTickers.size() == 0)
                return false;

            for (Stock stock : conversionRateTickers) {
                if (stock.dailyQuote != null && stock.dailyQuote.value != null) {
                    // Each quote is checked against all eight slots, so a single ticker can update
                    // several slots that share it.
                    for (int i = 0; i < 8; i++) {
                        PortfolioCurrencyInfo info = this.getPortfolioCurrencyInfo(i);
                        String stockTicker = info.getStockTickerForConversion();

                        // Tickers are compared ignoring case; if a slot lookup throws, the outer
                        // catch ends the scan and returns whatever updated holds so far.
                        if (stockTicker != null && stockTicker.equalsIgnoreCase(stock.ticker)) {
                            info.currencyConversionRate = stock.dailyQuote.value;
                            updated = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}

        return updated;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Tracks the latest started activity so ads and UI updates have a host, but does not replace
     * it while an ad is on screen.
     */
    public void onActivityStarted(Activity activity) {
        // 애플리케이션은 최신 시작 활동을 추적합니다. 이 속성을 사용하여
        // 광고를 요청할 컨텍스트를 제공합니다.
        if (appOpenAdManager != null) {
            // Keeping the previous activity during an ad keeps the ad's own activity from becoming
            // the target.
            if (!appOpenAdManager.isShowingAd)
                currentActivity = activity;
        }
    }

    public void onActivityStopped(Activity activity) {
    }

    /**
     * AppOpenAdManager 클래스에는 어플리케이션이 열릴 때
     * 앱 오픈 전면 광고를 관리 클래스입니다.
     */
    public class AppOpenAdManager {
        /**
         * Log tag shared by all messages from the ad manager.
         */
        private static final String LOG_TAG = "AppOpenAdManager";
        private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

        /**
         * Holds at most one loaded ad; it is cleared once that ad is dismissed or fails to show,
         * so each ad is shown at most once.
         */
        private AppOpenAd appOpenAd = null;
        /**
         * Set before a load request and cleared in both load callbacks, so only one request is in
         * flight at a time.
         */
        private boolean isLoadingAd = false;
        /**
         * Read by onActivityStarted in the outer class as well as by showAdIfAvailable.
         */
        private boolean isShowingAd = false;

        //광고가 로드된 시간을 유지합니다.
        private long loadTime = 0;

        //광고를 요청합니다.
        private void loadAd(Context context) {
            // app open 광고 로드 함수를 호출하기 전에 광고가 이미 로딩 중이거나, 로드되었는지 확인합니다.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }

            // Marked before the request is sent so a second call arriving before the callback does
            // not send another request.
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // The ad is loaded asynchronously; the result arrives only through one of the two
            // callbacks below.
            AppOpenAd.load(
                    context, MY_AD_UNIT_ID, request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // app open 광고가 로드될 때 호출되는 콜백 함수입니다.
                            // 인스턴스 변수를 업데이트해 광고가 표시할 준비가 되었다고 알립니다.
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // Load time in milliseconds, used by isAdAvailable to expire the ad.
                            loadTime = (new Date()).getTime();

                            Log.d(LOG_TAG, "onAdLoaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // app open 광고가 로드되지 못했을 때 호출되는 콜백 함수입니다.
                            isLoadingAd = false;

                            Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        //광고가 사용가능한지 확인합니다.
        private boolean isAdAvailable() {
            // An ad counts as available only if one is loaded and it was loaded less than 4 hours
            // ago.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        //지정된 시간내에 광고가 로드되었는가?
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // Elapsed milliseconds since the load; loadTime starts at 0, but with no ad loaded
            // isAdAvailable never gets this far.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;

            // For 4 hours the limit is 3600000 * 4 = 14400000 ms; an ad loaded 3 hours ago
            // (10800000 ms) passes, and one loaded 5 hours ago (18000000 ms) fails.
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        //app open 광고를 보여줍니다.
        private void showAdIfAvailable(@NonNull final Activity activity) {
            // Passes a listener that does nothing, for callers that do not need to know when the
            // ad flow ends.
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                        }
                    });
        }

        //app open 광고를 보여줍니다.
        private void showAdIfAvailable(
                @NonNull final Activity activity,
                @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
            // Returns without calling the listener, so a caller waiting on it is not notified in
            // this case.
            if (isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }

            // When no fresh ad exists, the caller is released at once and a load is started so an
            // ad may be ready next time.
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            Log.d(LOG_TAG, "Will show ad.");

            // The callback must be attached before show so that dismissal and failure reset the
            // state and start the next load.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            //전면 광고가 개체된 경우
                            //앱 오픈 광고를 다시 로드해 줍니다.
                            appOpenAd = null;
                            // Clearing both fields lets the next showAdIfAvailable call pass its
                            // checks once a new ad has loaded.
                            isShowingAd = false;

                            Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");

                            onShowAdCompleteListener.onShowAdComplete();
                            // Reloads using the activity the ad was shown on.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            //전면 광고를 표시하지 못했을 경우
                            //앱 오픈 광고를 다시 로드해 줍니다.
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            //전면 광고가 표시가 되었음을 나타냅니다.
                            Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before show so that onActivityStarted and repeat calls see the ad as showing
            // while it runs.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    /** 모든 액티비티에 ActivityLifecycleCallback 를 등록해 액티비티의 라이프 사이클을 관리합니다. */
    @Override
    public void onCreate() {
        // All of the setup below needs Play services; without them there is no billing, no
        // lifecycle tracking and no ads.
        super.onCreate();

        try {
            if (isGooglePlayStoreVailable()) {
                // The billing check runs on its own thread; isPremium stays null until its
                // listener fires.
                new Thread(() -> {
                    this.initVending(true);
                }).start();

                // Registered before the ad manager is created; onActivityStarted ignores
                // activities until appOpenAdManager is set.
                registerActivityLifecycleCallbacks(this);

                // Initialize the Google Mobile Ads SDK 모바일 광고 SDK를 초기화합니다.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });

                // 앱이 포그라운드로 돌아오는 것을 감지하기 위해 LifecycleObserver 를 등록합니다.
                ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

                // AppOpenAdManager 의 새로운 객체를 만듭니다.
                appOpenAdManager = new AppOpenAdManager();
            }
        }
        catch (Exception ex) {
            Log.e("MyStocksApplication", ex.toString());
        }
    }

    /**
     * 앱이 포그라운드로 돌아올 때 LifecycleObserver 에 의해 실행됩니다.
     * 프리미엄 사용자가 아니면 앱 오픈 광고를 보여줍니다.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        if (appOpenAdManager != null) {
            // Shows an ad only for a confirmed non-premium user; null, meaning billing has not
            // answered, shows nothing.
            if (isPremium != null && isPremium == false)
                appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    /**
     * Public entry point for activities; does nothing when Play services were missing and no ad
     * manager exists.
     */
    public void showAdIfAvailable(@NonNull Activity activity, @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
        if (appOpenAdManager != null) {
            appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
        }
    }

    /**
     * Same ticker matching as loadCurrencyConversionRateFromCache but works on a list passed in,
     * has no try/catch so exceptions reach the caller, and reports nothing back.
     */
    public void updateCurrencyConversionRate(ArrayList<Stock> conversionRateTickers) {
        if (conversionRateTickers == null || conversionRateTickers.size() == 0)
            return;

        // Quotes without a value are skipped, so a slot keeps its previous rate.
        for (Stock stock : conversionRateTickers) {
            if (stock.dailyQuote != null && stock.dailyQuote.value != null) {
                for (int i = 0; i < 8; i++) {
                    PortfolioCurrencyInfo info = this.getPortfolioCurrencyInfo(i);
                    String stockTicker = info.getStockTickerForConversion();

                    if (stockTicker != null && stockTicker.equalsIgnoreCase(stock.ticker)) {
                        info.currencyConversionRate = stock.dailyQuote.value;
                    }
                }
            }
        }
    }

    /**
     * Rereads all eight slots from preferences and keeps conversion rates already known for
     * matching tickers, then replaces the cached slots with the fresh objects.
     */
    public void updatePortfolioCurrencyInfo() {
        PortfolioCurrencyInfo litePortfolioCurrencyInfo1 = PreferenceUtils.getPortfolioCurrencyInfo(this, 0);
        PortfolioCurrencyInfo litePortfolioCurrencyInfo2 = PreferenceUtils.getPortfolioCurrencyInfo(this, 1);
        PortfolioCurrencyInfo litePortfolioCurrencyInfo3 = PreferenceUtils.getPortfolioCurrencyInfo(this, 2);
        PortfolioCurrencyInfo litePortfolioCurrencyInfo4 = PreferenceUtils.getPortfolioCurrencyInfo(this, 3);
        PortfolioCurrencyInfo litePortfolioCurrencyInfo5 = PreferenceUtils.getPortfolioCurrencyInfo(this, 4);
        PortfolioCurrencyInfo litePortfolioCurrencyInfo6 = PreferenceUtils.getPortfolioCurrencyInfo(this, 5);
        PortfolioCurrencyInfo litePortfolioCurrencyInfo7 = PreferenceUtils.getPortfolioCurrencyInfo(this, 6);
        PortfolioCurrencyInfo litePortfolioCurrencyInfo8 = PreferenceUtils.getPortfolioCurrencyInfo(this, 7);

        //modified 반영
        Map<String, Double> ModifiedCurrencyConversionRates = new TreeMap<String, Double>();
        // Slot 1 is added without a containsKey check, and later slots add only tickers not yet
        // present, so the lowest-numbered slot decides the rate for a shared ticker; for example,
        // if slots 1 and 3 both use ticker X with rates 1.1 and 1.2, X maps to 1.1.
        if (mPortfolioCurrencyInfo1 != null) {
            if (mPortfolioCurrencyInfo1.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo1.getStockTickerForConversion();
                if (ticker != null)
                    ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo1.currencyConversionRate);
            }
        }
        if (mPortfolioCurrencyInfo2 != null) {
            if (mPortfolioCurrencyInfo2.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo2.getStockTickerForConversion();
                if (ticker != null) {
                    // TreeMap keys match exactly, including case, unlike the case-insensitive
                    // matching in the rate update methods.
                    if (!ModifiedCurrencyConversionRates.containsKey(ticker)) {
                        ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo2.currencyConversionRate);
                    }
                }
            }
        }
        if (mPortfolioCurrencyInfo3 != null) {
            if (mPortfolioCurrencyInfo3.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo3.getStockTickerForConversion();
                if (ticker != null) {
                    if (!ModifiedCurrencyConversionRates.containsKey(ticker)) {
                        ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo3.currencyConversionRate);
                    }
                }
            }
        }
        if (mPortfolioCurrencyInfo4 != null) {
            if (mPortfolioCurrencyInfo4.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo4.getStockTickerForConversion();
                if (ticker != null) {
                    if (!ModifiedCurrencyConversionRates.containsKey(ticker)) {
                        ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo4.currencyConversionRate);
                    }
                }
            }
        }
        if (mPortfolioCurrencyInfo5 != null) {
            if (mPortfolioCurrencyInfo5.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo5.getStockTickerForConversion();
                if (ticker != null) {
                    if (!ModifiedCurrencyConversionRates.containsKey(ticker)) {
                        ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo5.currencyConversionRate);
                    }
                }
            }
        }
        if (mPortfolioCurrencyInfo6 != null) {
            if (mPortfolioCurrencyInfo6.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo6.getStockTickerForConversion();
                if (ticker != null) {
                    if (!ModifiedCurrencyConversionRates.containsKey(ticker)) {
                        ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo6.currencyConversionRate);
                    }
                }
            }
        }
        if (mPortfolioCurrencyInfo7 != null) {
            if (mPortfolioCurrencyInfo7.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo7.getStockTickerForConversion();
                if (ticker != null) {
                    if (!ModifiedCurrencyConversionRates.containsKey(ticker)) {
                        ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo7.currencyConversionRate);
                    }
                }
            }
        }
        if (mPortfolioCurrencyInfo8 != null) {
            if (mPortfolioCurrencyInfo8.currencyConversionRate != null) {
                String ticker = mPortfolioCurrencyInfo8.getStockTickerForConversion();
                if (ticker != null) {
                    if (!ModifiedCurrencyConversionRates.containsKey(ticker)) {
                        ModifiedCurrencyConversionRates.put(ticker, mPortfolioCurrencyInfo8.currencyConversionRate);
                    }
                }
            }
        }

        //litePortfolioCurrencyInfo
        String ticker = litePortfolioCurrencyInfo1.getStockTickerForConversion();
        // Carries a known rate onto each fresh object whose ticker is in the map; a fresh object
        // with a ticker not in the map keeps whatever rate came from preferences.
        if (ticker != null) {
            if (ModifiedCurrencyConversionRates.containsKey(ticker))
                litePortfolioCurrencyInfo1.currencyConversionRate = ModifiedCurrencyConversionRates.get(ticker);
        }

        ticker = litePortfolioCurrencyInfo2.getStockTickerForConversion();
        if (ticker != null) {
            if (ModifiedCurrencyConversionRates.containsKey(ticker))
                litePortfolioCurrencyInfo2.currencyConversionRate = ModifiedCurrencyConversionRates.get(ticker);
        }

        ticker = litePortfolioCurrencyInfo3.getStockTickerForConversion();
        if (ticker != null) {
            if (ModifiedCurrencyConversionRates.containsKey(ticker))
                litePortfolioCurrencyInfo3.currencyConversionRate = ModifiedCurrencyConversionRates.get(ticker);
        }

        ticker = litePortfolioCurrencyInfo4.getStockTickerForConversion();
        if (ticker != null) {
            if (ModifiedCurrencyConversionRates.containsKey(ticker))
                litePortfolioCurrencyInfo4.currencyConversionRate = ModifiedCurrencyConversionRates.get(ticker);
        }

        ticker = litePortfolioCurrencyInfo5.getStockTickerForConversion();
        if (ticker != null) {
            if (ModifiedCurrencyConversionRates.containsKey(ticker))
                litePortfolioCurrencyInfo5.currencyConversionRate = ModifiedCurrencyConversionRates.get(ticker);
        }

        ticker = litePortfolioCurrencyInfo6.getStockTickerForConversion();
        if (ticker != null) {
            if (ModifiedCurrencyConversionRates.containsKey(ticker))
                litePortfolioCurrencyInfo6.currencyConversionRate = ModifiedCurrencyConversionRates.get(ticker);
        }

        // The cached slots are replaced with new objects, so references obtained earlier from
        // getPortfolioCurrencyInfo still point at the old ones.
        mPortfolioCurrencyInfo1 = litePortfolioCurrencyInfo1;
        mPortfolioCurrencyInfo2 = litePortfolioCurrencyInfo2;
        mPortfolioCurrencyInfo3 = litePortfolioCurrencyInfo3;
        mPortfolioCurrencyInfo4 = litePortfolioCurrencyInfo4;
        mPortfolioCurrencyInfo5 = litePortfolioCurrencyInfo5;
        mPortfolioCurrencyInfo6 = litePortfolioCurrencyInfo6;
        mPortfolioCurrencyInfo7 = litePortfolioCurrencyInfo7;
        mPortfolioCurrencyInfo8 = litePortfolioCurrencyInfo8;
    }
}
