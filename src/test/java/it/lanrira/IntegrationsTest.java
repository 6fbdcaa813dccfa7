/*
 * Robolectric tests drive the app's outside integrations end to end against the local QuoteServer.
 * DashClockHost binds the quote and alert extensions and queues every update they publish.
 * ShadowMessageClient records each outgoing Wearable message and then lets the real client send
 * it. The AutoAppsThirdParty lists capture the command the app registers and the commands it
 * sends. Each test starts the server, launches the main activity through Host and calls settle()
 * so background quote updates can arrive before it asserts. freshProcess empties the shared static
 * lists and the app's global objects first, so no test sees what an earlier one left.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.MessageEvent;
import com.joaomgcd.common.tasker.AutoAppsThirdParty;

import it.lanrira.wear.WearListenerService;
import it.lanrira.widgets.ActivitySettingsDashClock;
import it.lanrira.widgets.DashClockAlertExtension;
import it.lanrira.widgets.DashClockQuoteExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quoteserver.QuoteServer;

import static it.lanrira.AlertsTest.price;
import static it.lanrira.AlertsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Listing the zzfi class under instrumentedPackages lets Robolectric rewrite this non-SDK class,
 * so ShadowMessageClient can intercept its sendMessage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntegrationsTest.ShadowMessageClient.class, instrumentedPackages = "com.google.android.gms.wearable.internal.zzfi")
public class IntegrationsTest {

    /**
     * Runs before every test, because the recorded commands, messages and tasks live in static
     * fields that outlive a single test.
     */
    @Before
    public void freshProcess() {
        AlarmUpdateQuotesReceiver.invalidateGlobalObjects();
        AutoAppsThirdParty.REGISTERED_COMMANDS.clear();
        AutoAppsThirdParty.SENT_COMMANDS.clear();
        ShadowMessageClient.SENT.clear();
        ShadowMessageClient.TASKS.clear();
    }

    @Test
    public void dashClockQuoteExtensionPublishesFirstStockThenFirstMarket() throws Exception {
        QuoteServer.start();
        // The quote extension's first update shows the first stock. After the settings switch it
        // shows the first market instead.
        Activity activity = Host.launch().get();
        DashClockHost host = new DashClockHost();
        IExtension extension = host.bind(DashClockQuoteExtension.class);
        settle();   // the start's quote update reaches the extension
        ExtensionData shown = host.last();
        assertEquals("GOOGL", shown.status());
        assertEquals("GOOGL:" + price("GOOGL"), shown.expandedTitle());
        assertTrue(shown.expandedBody().startsWith("Alphabet Inc. "));

        Activity settings = Host.start(new Intent(activity, ActivitySettingsDashClock.class)).get();
        ListPreference dataToShow = (ListPreference) ((PreferenceActivity) settings).findPreference("pref_dashclock_dataToShow");
        dataToShow.setValue("1");   // markets
        // The test calls the binder interface directly, as the DashClock app would after its
        // settings screen closes, so the extension reads the new dataToShow value.
        extension.onUpdate(DashClockExtension.UPDATE_REASON_SETTINGS_CHANGED);
        // next() waits only for the update this call triggers. The market's price is checked after
        // the markets page is opened, because that page's quote update is published later and
        // last() picks it up.
        assertEquals("^DJI", host.next().status());
        AlertsTest.openPage(activity, R.id.nav_markets);   // opening the page updates its quotes
        assertEquals("^DJI:" + price("^DJI"), host.last().expandedTitle());
    }

    @Test
    public void dashClockAlertExtensionPublishesFiredAlertUntilItIsSeen() throws Exception {
        QuoteServer.start();
        Activity activity = Host.launch().get();
        settle();
        DashClockHost host = new DashClockHost();
        host.bind(DashClockAlertExtension.class);
        // The alert extension publishes only once the alert has fired.
        fireAlertOnGoogl(activity);
        ExtensionData shown = host.last();
        assertTrue(shown.visible());
        assertEquals("Alphabet Inc.", shown.status());
        assertEquals("Alphabet Inc. " + price("GOOGL"), shown.expandedBody());

        // Opening the posted notification's content intent, as a tap would, marks the alert as
        // seen. The extension then publishes data that is not visible.
        Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Host.start(shadowOf(posted.contentIntent).getSavedIntent());
        assertFalse(host.last().visible());
    }

    @Test
    public void wearLoadListSendsOneItemPerStockAndEndsWithoutWatch() throws Exception {
        QuoteServer.start();
        Activity activity = Host.launch().get();
        settle();
        // Sorting by name makes the app write the list file, and that file is what the wear
        // service later reads.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_name));   // saves the list with its quotes
        List<Stock> stocks = waitForSavedQuotes("myQuotes");

        WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();
        // A LOAD_LIST request for STOCKS must produce a START message, one STOCK_UPDATED message
        // per saved stock and an END message, all to the requesting node "watch".
        service.onMessageReceived(new WatchMessage("/LOAD_LIST", "STOCKS"));

        List<String> expected = new ArrayList<>();
        expected.add("watch /START_UPDATE_LIST STOCKS");
        for (int i = 0; i < stocks.size(); i++) {
            Stock s = stocks.get(i);
            // A stock whose index is negative is expected to go out with its position in the list
            // instead.
            expected.add("watch /STOCK_UPDATED " + s.getMessageForWear(s.index >= 0 ? s.index : i, false, true));
        }
        expected.add("watch /END_UPDATE_LIST STOCKS");
        // Comparing the whole list checks both the order of the messages and that nothing extra
        // was sent.
        assertEquals(expected, ShadowMessageClient.SENT);
        // Wear messages separate their fields with "|", so the first stock's price must appear as
        // one complete field.
        assertTrue(expected.get(1).contains("|" + price(stocks.get(0).ticker) + "|"));
        // Each send really runs. The test waits up to 10 × 100 ms = 1 s for each task, and with no
        // paired node every task must end unsuccessfully.
        for (Task<Integer> task : ShadowMessageClient.TASKS) {
            for (int i = 0; i < 10 && !task.isComplete(); i++)
                Thread.sleep(100);
            assertFalse(task.isSuccessful());   // no watch paired
        }
    }

    @Test
    public void taskerRegistersCommandAndReceivesFiredAlert() throws Exception {
        QuoteServer.start();
        // The preference is set before launch so that the app registers its command while it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_sync_tasker_enabled", true).apply();
        Activity activity = Host.launch().get();
        settle();
        assertEquals("mystocksalert", AutoAppsThirdParty.REGISTERED_COMMANDS.get(0).id);
        fireAlertOnGoogl(activity);
        assertEquals(1, AutoAppsThirdParty.SENT_COMMANDS.size());
        // The sent command joins its fields with "=:=": the command id, the stock's name, the
        // ticker, the price that triggered it and the alert's direction.
        assertEquals("mystocksalert=:=Alphabet Inc.=:=GOOGL=:=" + price("GOOGL") + "=:=above", AutoAppsThirdParty.SENT_COMMANDS.get(0));
    }

    /** Sets an above alert on GOOGL under its price through the dialog, then refreshes the list. */
    private static void fireAlertOnGoogl(Activity activity) {
        // The threshold is set to one below the current price, so an "above" alert is met on the
        // next quote refresh.
        AlertsTest.setAlert(activity, R.id.nav_stocks, 0, String.valueOf(price("GOOGL") - 1));
        AlertsTest.latestDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        activity.onBackPressed();
        settle();
        // The refresh downloads quotes again and checks them against the alert. settle() lets that
        // background work and its posting to the main looper finish.
        activity.findViewById(R.id.refreshFAB).performClick();
        settle();
    }

    /** Lets the app's save thread write the list file. */
    private static List<Stock> waitForSavedQuotes(String file) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Polls for up to 100 × 100 ms = 10 s. A list is accepted only once its first stock has a
        // daily quote value, so a file written before any quotes arrived does not count.
        for (int i = 0; i < 100; i++) {
            List<Stock> list = AlarmUpdateQuotesReceiver.loadMyStockList(context, file, false);
            if (!list.isEmpty() && list.get(0).dailyQuote.value != null)
                return list;
            Thread.sleep(100);
        }
        throw new AssertionError("no quotes saved in " + file);
    }

    /** The DashClock app's part: binds an extension, hands it a host that records what it publishes. */
    private static class DashClockHost extends IExtensionHost.Stub {
        /**
         * A blocking queue is used because extensions publish from their own thread, and the test
         * must wait for them with a timeout.
         */
        final LinkedBlockingQueue<ExtensionData> published = new LinkedBlockingQueue<>();

        IExtension bind(Class<? extends DashClockExtension> cls) throws Exception {
            Intent intent = new Intent(DashClockExtension.ACTION_EXTENSION).setClass(RuntimeEnvironment.getApplication(), cls);
            // Creates the service through Robolectric and calls onBind itself, which is the step
            // the system takes when a host binds.
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            IExtension extension = IExtension.Stub.asInterface(binder);
            extension.onInitialize(this, false);
            return extension;
        }

        /** The next update published from the extension's own thread. */
        ExtensionData next() throws InterruptedException {
            // Waits at most 10 seconds. poll returns null on timeout, and that becomes a test
            // failure.
            ExtensionData data = published.poll(10, TimeUnit.SECONDS);
            if (data == null)
                throw new AssertionError("nothing published");
            return data;
        }

        /**
         * Waits for at least one update, then drains whatever is already queued and returns the
         * newest. Updates that arrive after the drain are left for later calls.
         */
        ExtensionData last() throws InterruptedException {
            ExtensionData data = next();
            while (!published.isEmpty())
                data = published.take();
            return data;
        }

        public void publishUpdate(ExtensionData data) {
            published.add(data);
        }

        /**
         * This and the two methods below are part of the host interface. They record nothing,
         * because no test checks them.
         */
        public void addWatchContentUris(String[] uris) {
        }

        public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
        }

        public void removeAllWatchContentUris() {
        }
    }

    /** A message from the watch, as the Wearable host delivers it. */
    private static class WatchMessage implements MessageEvent {
        private final String path;
        private final String payload;

        WatchMessage(String path, String payload) {
            this.path = path;
            this.payload = payload;
        }

        /**
         * The source node id "watch" is where the service's replies go, which is why every
         * recorded message starts with "watch".
         */
        public int getRequestId() { return 1; }
        public String getPath() { return path; }
        /**
         * The payload is encoded as UTF-8, matching how ShadowMessageClient decodes outgoing data.
         */
        public byte[] getData() { return payload.getBytes(StandardCharsets.UTF_8); }
        public String getSourceNodeId() { return "watch"; }
    }

    /** The watch's side of the Wearable message client: records each message, then sends it for real. */
    @Implements(className = "com.google.android.gms.wearable.internal.zzfi", isInAndroidSdk = false)
    public static class ShadowMessageClient {
        /**
         * Both lists are static because Robolectric creates the shadow instances. freshProcess
         * clears them between tests.
         */
        static final List<String> SENT = new ArrayList<>();
        static final List<Task<Integer>> TASKS = new ArrayList<>();
        @RealObject Object real;

        @Implementation
        protected Task<Integer> sendMessage(String node, String path, byte[] data) {
            SENT.add(node + " " + path + " " + new String(data, StandardCharsets.UTF_8));
            // Calling through the @Direct reflector runs the real sendMessage instead of this
            // shadow, so the message really goes out without recursing into the shadow again.
            Task<Integer> task = reflector(MessageClientReflector.class, real).sendMessage(node, path, data);
            TASKS.add(task);
            return task;
        }
    }

    /**
     * Gives reflector access to the original, unshadowed sendMessage of the same class that
     * ShadowMessageClient replaces.
     */
    @ForType(className = "com.google.android.gms.wearable.internal.zzfi")
    interface MessageClientReflector {
        @Direct
        Task<Integer> sendMessage(String node, String path, byte[] data);
    }
}
