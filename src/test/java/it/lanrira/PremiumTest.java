/*
 * Robolectric tests of the main screen's ad area, the premium cache in Billing, the update-check
 * and review-prompt timers, and screen-view tracking. Each test sets state by writing preferences
 * from the shared default store, or by back-dating the package's first install time, and then
 * launches or drives the app. Whether the billing client or the review flow was called is read
 * from ShadowLog lines, so the log must be cleared and made loggable before each check. A quote
 * server is started before every test so that the main screen has quotes to show.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Milliseconds, so a DAY is 86,400,000 and timestamps can be back-dated as new
     * Date().getTime() minus a multiple.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app under test reads these same preferences, so writing a key here sets its state before
     * a launch.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        quoteserver.QuoteServer.start();
    }

    /** Without Play services the main screen opens with the ad area hidden and asks no billing. */
    @Test
    public void mainScreenOpensWithAdAreaHiddenWithoutPlayServices() {
        // Verbose logging is needed because billingClientAsked only sees the billing client's
        // setup line if it is logged.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        Activity main = Host.launch().get();
        // Runs one second of posted main-looper work before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup ads = main.findViewById(R.id.advertising);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        assertFalse(billingClientAsked());
        assertTrue(Host.visibleText(main.getWindow().getDecorView()).contains("AAPL"));
    }

    /** checkVending(true): cached premium is trusted, cached not-premium for two hours, after that the billing client is asked. */
    @Test
    public void checkVendingFollowsTheCacheRules() {
        // Each case is offset from this single instant: premium cached 30 days ago still reports
        // true, and not-premium cached one hour ago reports false, with no client call in either
        // case.
        long now = new Date().getTime();
        assertEquals(List.of(true), checkVending(true, now - 30 * DAY));
        assertFalse(billingClientAsked());
        assertEquals(List.of(false), checkVending(false, now - HOUR));
        assertFalse(billingClientAsked());

        // older than two hours: the client is asked, its connection fails here and it reports not-premium
        assertEquals(List.of(false), checkVending(false, now - 3 * HOUR));
        assertTrue(billingClientAsked());
        // The failed check must leave the stored timestamp at the back-dated value that
        // checkVending wrote.
        assertEquals(now - 3 * HOUR, prefs.getLong("isPremium_lastCheck", 0));
    }

    /** The update check runs only with "Check for updates" on and 7 days after the last one. */
    @Test
    public void updateCheckRunsWhenOnAndSevenDaysPassed() {
        installedDaysAgo(30);
        Activity main = Host.launch().get();
        // Launching with the option off leaves the stamp unset, so it reads as the default 0.
        assertEquals(0, prefs.getLong("CheckedUpdateDate", 0));

        // the user turns the check on in the settings: back on the main screen it runs
        assertTrue(roundTripSettings(main, ActivitySettings.PREF_CHECK_UPDATE));
        long checked = prefs.getLong("CheckedUpdateDate", 0);
        // A stamp under an hour old means the check ran during this round trip.
        assertTrue(new Date().getTime() - checked < HOUR);

        // Six days is under the limit, so the stamp must be unchanged; the seven-day case below
        // must refresh it.
        long sixDaysAgo = new Date().getTime() - 6 * DAY;
        prefs.edit().putLong("CheckedUpdateDate", sixDaysAgo).commit();
        roundTripSettings(main, null);
        assertEquals(sixDaysAgo, prefs.getLong("CheckedUpdateDate", 0));

        prefs.edit().putLong("CheckedUpdateDate", new Date().getTime() - 7 * DAY).commit();
        roundTripSettings(main, null);
        assertTrue(new Date().getTime() - prefs.getLong("CheckedUpdateDate", 0) < HOUR);
    }

    /** The review prompt is asked 5 days after install, and again only more than 10 days after the last one. */
    @Test
    public void reviewPromptOnlyAfterItsDays() {
        installedDaysAgo(4);
        // At 4 days since install no prompt appears; the later cases use a 30-day install so that
        // only ShowedRateDate decides.
        assertFalse(reviewAskedAtStart());

        installedDaysAgo(30);
        prefs.edit().putLong("ShowedRateDate", new Date().getTime() - 10 * DAY).commit();
        assertFalse(reviewAskedAtStart());

        prefs.edit().putLong("ShowedRateDate", new Date().getTime() - 11 * DAY).commit();
        assertTrue(reviewAskedAtStart());
    }

    /** The main screen and a screen opened from it (a stock's news) record their views. */
    @Test
    public void screensRecordTheirViews() throws Exception {
        // SENT_HITS is static, so hits left by earlier tests would otherwise show up in the list.
        Tracker.SENT_HITS.clear();
        Activity main = Host.launch().get();
        // Polls up to 50 × 100 ms, which is 5 s of real time, until the first screen view has been
        // recorded.
        for (int i = 0; i < 50 && screens().isEmpty(); i++) Thread.sleep(100);
        assertEquals(List.of("ActivityMainStocks"), screens());

        RecyclerView list = findRecycler(main.getWindow().getDecorView());
        // The row at index 1 is the one asserted to show AAPL; clicking it selects that stock
        // before the news menu item is used.
        View row = list.getChildAt(1);
        assertTrue(Host.visibleText(row).contains("AAPL"));
        row.performClick();
        Host.idle();
        shadowOf(main).clickMenuItem(R.id.menu_news);
        Intent feeds = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFeeds.class.getName(), feeds.getComponent().getClassName());
        // The feeds activity has to be started from the captured intent, so that its screen view
        // follows the main screen's one.
        Host.start(feeds);
        assertEquals(List.of("ActivityMainStocks", "ActivityFeeds"), screens());
    }

    /**
     * Resets the log, writes the cached flag and its check time, and calls checkVending(true) on a
     * new Billing whose listener appends each report. It then idles the main looper so that
     * callbacks posted there run, and returns the reports, for example [true].
     */
    private List<Boolean> checkVending(boolean premium, long lastCheck) {
        ShadowLog.clear();
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        prefs.edit().putBoolean("isPremium", premium).putLong("isPremium_lastCheck", lastCheck).commit();
        List<Boolean> reported = new ArrayList<>();
        new Billing(app, reported::add, null).checkVending(true);
        shadowOf(Looper.getMainLooper()).idle();
        return reported;
    }

    private static boolean billingClientAsked() {
        // Detection rests only on the setup message that the billing client logs.
        return ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.contains("Starting in-app billing setup"));
    }

    private void installedDaysAgo(int days) {
        // DAY is a long, so days * DAY cannot overflow int.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                new Date().getTime() - days * DAY;
    }

    private static boolean reviewAskedAtStart() {
        ShadowLog.clear();
        Host.launch();
        // Eleven seconds of looper time lets delayed start-up work run before the PlayCore log is
        // searched for the review request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("requestInAppReview"));
    }

    /** Opens the settings from the drawer, clicks the preference (if any), goes back and hands the result to the main screen. */
    private static boolean roundTripSettings(Activity main, String key) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.settings).performClick();
        // The same intent is handed back in receiveResult, so the main screen sees a result for
        // the request it made.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        boolean clicked = false;
        ListView prefsList = settings.getListView();
        // With a null key the loop never runs and nothing is clicked. Otherwise every preference
        // with a matching key is clicked.
        for (int i = 0; key != null && i < prefsList.getCount(); i++) {
            Object item = prefsList.getAdapter().getItem(i);
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                prefsList.performItemClick(prefsList.getAdapter().getView(i, null, prefsList), i, i);
                clicked = true;
            }
        }
        // Back press ends the settings screen; its result code and data are then given to the main
        // screen.
        settings.onBackPressed();
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return clicked;
    }

    private static List<String> screens() {
        List<String> names = new ArrayList<>();
        // Locked because hits may be added by another thread while this loop reads them.
        synchronized (Tracker.SENT_HITS) {
            for (Map<String, String> hit : Tracker.SENT_HITS) {
                // Keeps the screen name (&cd) of screenview hits only, in the order they were
                // sent.
                if ("screenview".equals(hit.get("&t"))) names.add(hit.get("&cd"));
            }
        }
        return names;
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first search that returns the first shown RecyclerView, or null if none is found.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
