/*
 * Tests price alerts in a Robolectric run of the app against the QuoteServer's quotes. The first
 * test sets two alerts through the drawer pages and their alert dialog, then accepts the app's
 * offer to open the data sync settings and picks a frequency there. It then runs the pending
 * scheduled job itself and opens each posted notification. The second test checks what an empty
 * price saves. alertRules skips the UI and calls NotificationStockBuilder.broadcastNotifications
 * through fire(), which reads the outcome from the static AutoAppsThirdParty.SENT_COMMANDS list
 * and the notification count. Static state is reset before each test, and the clock property is
 * cleared after it.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.joaomgcd.common.tasker.AutoAppsThirdParty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import quoteserver.Market;
import quoteserver.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Before
    public void freshProcess() {
        // the receiver's list caches are per process; each test is a new process
        AlarmUpdateQuotesReceiver.invalidateGlobalObjects();
        // SENT_COMMANDS is a static list that outlives a test in the same JVM; clearing it keeps
        // one test's commands out of the next.
        AutoAppsThirdParty.SENT_COMMANDS.clear();
    }

    @After
    public void tearDown() {
        // alertRules fixes the quote time with this property before QuoteServer.start(); clearing
        // it stops later tests from running at that instant.
        System.clearProperty("quoteserver.now");
    }

    @Test
    public void alertsFireOnScheduledUpdateAndEachNotificationOpensItsStock() throws Exception {
        QuoteServer.start();
        Activity activity = Host.launch().get();
        settle();
        // The above price is 1000 under ^DJI's current price, so the next update finds it
        // exceeded.
        setAlert(activity, R.id.nav_markets, 0, String.valueOf(price("^DJI") - 1000));
        // Declines the offer to switch scheduled updates on; the second alert brings the same
        // offer and accepts it.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Back closes the page the first alert was set from, before the markets page is opened
        // again.
        activity.onBackPressed();
        // Row 1 gets an above price 100 under ^GSPC's current price.
        setAlert(activity, R.id.nav_markets, 1, String.valueOf(price("^GSPC") - 100));
        // scheduled updates are off: the app offers the data sync settings
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent syncIntent = shadowOf(activity).getNextStartedActivity();
        if (syncIntent.getComponent().getClassName().equals(ActivityHelp.class.getName()))
            syncIntent = shadowOf(activity).getNextStartedActivity();   // the help shown on first start
        assertEquals(ActivitySettingsDataSync.class.getName(), syncIntent.getComponent().getClassName());
        Activity sync = Host.start(syncIntent).get();
        // runScheduledJob then expects exactly one pending job, so this pick of 15 has to leave
        // one scheduled.
        choose(((PreferenceFragment) sync.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("pref_sync_frequency"), "15");
        sync.onBackPressed();

        runScheduledJob();

        // Both thresholds lie under their current prices, so the single job run posts one
        // notification for each alert.
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            // Starts the intent saved in the notification's PendingIntent, as a tap on the
            // notification would.
            Activity opened = Host.start(shadowOf(notification.contentIntent).getSavedIntent()).get();
            settle();
            Fragment page = ((FragmentActivity) opened).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // selectedTab is static on ActivityMainStocks, so it reflects the screen just opened;
            // the title and the shown stock's name tie each notification to its own stock.
            assertEquals(ActivityMainStocks.drawerTab.markets, ActivityMainStocks.selectedTab);
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE), ((FragmentMarketInfo) page).mStock.name);
        }
    }

    @Test
    public void emptyPriceSavesThresholdZeroWhichIsNoAlert() {
        QuoteServer.start();
        Activity activity = Host.launch().get();
        settle();
        // Row 0 of the stocks page gets its above box checked with the price field left empty.
        setAlert(activity, R.id.nav_stocks, 0, "");
        Alerts saved = new Alerts(Alerts.FILENAMEALERTS_ON_STOCKS);
        saved.load(activity);
        // Alerts are keyed by the full ticker, exchange and symbol joined by a colon.
        Alert alert = saved.get("NASDAQ:GOOGL");
        assertTrue(alert.PriceAboveEnabled);
        // The empty field is stored as 0 while the box stays checked.
        assertEquals(0, alert.PriceAbove, 0);
        // not set, so no offer to switch scheduled updates on
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void alertRules() {
        // mid-session: the day's range spans both sides of the open
        System.setProperty("quoteserver.now", "2026-12-16T18:30:00Z");
        QuoteServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // fire() learns of a fired alert only from SENT_COMMANDS, so this preference is switched
        // on before any check.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_tasker_enabled", true).apply();
        Stock stock = standInStock("GOOGL");
        // The latest price; each threshold below sits one unit to either side of it.
        double value = stock.dailyQuote.value;

        Alert above = alert(a -> { a.PriceAboveEnabled = true; a.PriceAbove = value - 1; });
        // value − 1 is under the price, so the above alert fires and fire() returns the command's
        // last field, "above".
        assertEquals("above", fire(stock, above));
        assertFalse(above.PriceAboveEnabled);               // one-shot: switched off once fired
        assertNull(fire(stock, above));
        // An above price of value + 1 is not reached, so nothing is sent.
        assertNull(fire(stock, alert(a -> { a.PriceAboveEnabled = true; a.PriceAbove = value + 1; })));
        // Below alerts mirror this: value + 1 fires "below", value − 1 does not, and a below price
        // of 0 never fires.
        assertEquals("below", fire(stock, alert(a -> { a.PriceBelowEnabled = true; a.PriceBelow = value + 1; })));
        assertNull(fire(stock, alert(a -> { a.PriceBelowEnabled = true; a.PriceBelow = value - 1; })));
        assertNull(fire(stock, alert(a -> { a.PriceBelowEnabled = true; a.PriceBelow = 0; })));

        // % band around the open: the day's range leaves a 0.01% band on both sides, reported as below
        assertEquals("below", fire(stock, alert(a -> { a.PriceChangePercentEnabled = true; a.PriceChangePercent = 0.01; })));
        // A 50% band lies beyond the day's range on both sides, so nothing fires.
        assertNull(fire(stock, alert(a -> { a.PriceChangePercentEnabled = true; a.PriceChangePercent = 50; })));

        // repeat daily: only on today's quotes, on weekdays, once a day, and it stays on
        Alert daily = alert(a -> { a.PriceAboveEnabled = true; a.PriceAbove = value - 1; a.repeatDaily = true; });
        // A quote dated two days back is not today's, so the daily alert stays silent even though
        // its price is crossed.
        stock.dailyQuote.date = new Date(System.currentTimeMillis() - 2 * 86400000L);
        assertNull(fire(stock, daily));
        stock.dailyQuote.date = new Date();
        // The expected result depends on the weekday of the run: "above" from Monday to Friday,
        // null on a weekend.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
        assertEquals(weekday ? "above" : null, fire(stock, daily));
        assertTrue(daily.PriceAboveEnabled);
        // Having fired once today, it stays enabled but does not fire again.
        assertNull(fire(stock, daily));
    }

    /**
     * Lets each case set the alert's fields with a lambda.
     */
    private interface Setter {
        void set(Alert a);
    }

    /**
     * A new GOOGL alert for each call, so one case's switch-off reaches another only where a test
     * passes the same alert again.
     */
    private static Alert alert(Setter setter) {
        Alert a = new Alert("Alphabet Inc.", "NASDAQ:GOOGL");
        setter.set(a);
        return a;
    }

    /** Runs the alert check on the stock; returns the direction sent to Tasker, null when nothing fired. */
    private static String fire(Stock stock, Alert alert) {
        Context context = RuntimeEnvironment.getApplication();
        Alerts alerts = new Alerts(Alerts.FILENAMEALERTS_ON_STOCKS);
        // A fresh Alerts object holds only this alert, keyed by the stock's full ticker so the
        // check can match the two.
        alerts.add(stock.getFullTicker(), alert);
        // Baselines, because both the command list and the posted notifications grow over one
        // test.
        int before = AutoAppsThirdParty.SENT_COMMANDS.size();
        int posted = shadowOf(context.getSystemService(NotificationManager.class)).size();
        new NotificationStockBuilder().broadcastNotifications(context, new ArrayList<>(Arrays.asList(stock)), alerts);
        if (AutoAppsThirdParty.SENT_COMMANDS.size() == before)
            return null;
        // A fired alert must also post exactly one notification.
        assertEquals(posted + 1, shadowOf(context.getSystemService(NotificationManager.class)).size());
        // The command's fields are joined by "=:="; the last holds the direction, so a command
        // ending in "=:=below" yields "below".
        String[] parts = AutoAppsThirdParty.SENT_COMMANDS.get(before).split("=:=");
        return parts[parts.length - 1];
    }

    private static Stock standInStock(String symbol) {
        // The quote at QuoteServer.now() fills the daily values; high and low cover the q.barCount
        // bars reached so far.
        Market.Quote q = QuoteServer.market().find(symbol, "fmp").quote(QuoteServer.now());
        Stock stock = new Stock(symbol);
        stock.name = QuoteServer.market().find(symbol, "fmp").name;
        // The exchange gives the full ticker an exchange part, like the "NASDAQ:GOOGL" key that
        // alert() uses.
        stock.exch = "NASDAQ";
        stock.dailyQuote.value = q.price;
        stock.dailyQuote.openValue = q.day.open;
        stock.dailyQuote.highValue = q.day.high(q.barCount);
        stock.dailyQuote.lowValue = q.day.low(q.barCount);
        return stock;
    }

    static double price(String symbol) {
        return QuoteServer.market().find(symbol, "fmp").quote(QuoteServer.now()).price;
    }

    /** Runs the main looper past the app's short delays and the services it starts. */
    static void settle() {
        // Three rounds of half a second on the main looper, each followed by Host.idle(), let
        // delayed posts start work that posts again.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Host.idle();
        }
    }

    static AlertDialog latestDialog() {
        // Robolectric keeps the most recently created dialog; the cast fails if that dialog is not
        // an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the drawer page, taps the row, picks the alert menu item and enters an above price. */
    static void setAlert(Activity activity, int drawerItem, int row, String abovePrice) {
        openPage(activity, drawerItem);
        RecyclerView list = activity.findViewById(android.R.id.list);
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // for a position without a bound view.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        settle();
        shadowOf(activity).clickMenuItem(R.id.menu_alert);
        settle();
        // The alert dialog is found by the "StockAlert" tag in the static BaseActivity.fm fragment
        // manager.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) BaseActivity.fm.findFragmentByTag("StockAlert")).getDialog();
        ((EditText) dialog.findViewById(R.id.stockalert_above_price)).setText(abovePrice);
        ((CheckBox) dialog.findViewById(R.id.stockalert_above_check)).setChecked(true);
        // The above box is checked even for an empty price, which is how
        // emptyPriceSavesThresholdZeroWhichIsNoAlert stores its 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void openPage(Activity activity, int drawerItem) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(drawerItem, 0);
        settle();
    }

    /** A ListPreference's dialog closing on the user's pick. */
    private static void choose(Preference preference, String value) {
        // Mirrors a ListPreference pick: a listener that returns false keeps the value from being
        // stored, and without a listener it is always stored.
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(preference, value))
            ((ListPreference) preference).setValue(value);
    }

    /** The system's part: starts the pending job's service and waits for its worker thread. */
    private static void runScheduledJob() throws InterruptedException {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly one job must be pending, and it must target JobSchedulerService.
        assertEquals(1, jobs.size());
        assertEquals(JobSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // onStartJob gets null parameters and must return true, meaning the work goes on off the
        // calling thread.
        assertTrue(service.onStartJob(null));
        // Polls every 100 ms for up to 300 rounds, about 30 seconds, idling the main looper each
        // time so work posted there can run.
        for (int i = 0; i < 300 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        // Runs what the job posted to the main thread just before it finished.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
