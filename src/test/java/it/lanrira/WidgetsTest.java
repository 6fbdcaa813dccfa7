/*
 * Robolectric tests for the home-screen widgets, driven as a launcher would drive them. addWidget
 * binds an id in the shadow AppWidgetManager, runs the ActivitySettingsWidget configure screen and
 * sends one update to the chosen provider. rows then reads the list rows through the widget's
 * RemoteViewsService. The system property "quoteserver.now" fixes the clock that quotes are priced
 * at; each test sets it, and the @After method clears it. The @Before method clears the static
 * lists, so each test loads its data afresh.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import it.lanrira.utils.InternalMemoryFileUtils;
import it.lanrira.widgets.ActivitySettingsWidget;
import it.lanrira.widgets.WidgetPortfolio;
import it.lanrira.widgets.WidgetRemoteViewsService;
import it.lanrira.widgets.WidgetStocks;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Each test is a fresh start: no lists cached by an earlier test's process. */
    @Before
    public void start() {
        // The static lists live as long as the JVM, so they are reset here. Otherwise an earlier
        // test's data would show in this test.
        quoteserver.QuoteServer.start();
        AlarmUpdateQuotesReceiver.invalidateGlobalObjects();
        WidgetStocks.mStocks = null;
    }

    @After
    public void clock() {
        // Cleared so that a test which sets no clock does not inherit this one's.
        System.clearProperty("quoteserver.now");
    }

    /** The list widgets' shared path: added from the app's start, the stocks list fills from the stand-in on refresh. */
    @Test
    public void stocksWidgetShowsTheListAndRefreshes() throws Exception {
        // The widget is first filled at 15:00 UTC and refreshed at 19:00. The quotes at the two
        // times differ, so the rows must change (assertNotEquals).
        System.setProperty("quoteserver.now", "2026-01-14T15:00:00Z");
        Host.launch();
        int id = addWidget(WidgetStocks.class, 1);
        View widget = manager().getViewFor(id);
        assertEquals("Stocks", text(widget, R.id.widget_header_title));
        List<String> before = rows(id);

        System.setProperty("quoteserver.now", "2026-01-14T19:00:00Z");
        widget.findViewById(R.id.widget_header_imageViewRefresh).performClick();
        Host.idle();
        // GOOGL comes before AAPL, and each row is rebuilt from QuoteServer's quote at the new
        // time.
        List<String> after = Arrays.asList(row("GOOGL"), row("AAPL"));
        assertEquals(after, rows(id));
        assertNotEquals(after, before);
    }

    /** A portfolio holding 10 AAPL bought at 150: the widget shows what was paid, the value now and the gain. */
    @Test
    public void portfolioWidgetShowsTheTotals() throws Exception {
        System.setProperty("quoteserver.now", "2026-01-14T19:00:00Z");
        // The launch creates the saved list that is loaded next.
        Host.launch().pause().stop();
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Stock> stocks = AlarmUpdateQuotesReceiver.loadMyStockList(app, "myQuotes", false);
        PortfolioPosition bought = new PortfolioPosition();
        bought.type = "B";
        bought.quantity = 10;
        bought.price = 150;
        bought.operationDate = new Date();
        Portfolio portfolio = new Portfolio();
        portfolio.IsVisible = true;
        portfolio.positions.add(bought);
        portfolio.updatePortfolioFromPositions(false);
        // Position 1 of the saved list is the AAPL entry, as the expected value below is priced
        // from AAPL. Its first portfolio is replaced.
        stocks.get(1).portfolios.set(0, portfolio);
        InternalMemoryFileUtils.serialize(app, "myQuotes", stocks);
        // The list is written back under "myQuotes", and the cache is cleared so that the widget
        // reads the file rather than the list in memory.
        AlarmUpdateQuotesReceiver.invalidateGlobalObjects();

        int id = addWidget(WidgetPortfolio.class, 2);
        manager().getViewFor(id).findViewById(R.id.widget_header_imageViewRefresh).performClick();
        Host.idle();
        View widget = manager().getViewFor(id);
        // For example, at an AAPL price of 200 the value is 2000 and the gain is shown as "+500".
        double value = 10 * quoteserver.QuoteServer.market().find("AAPL", "fmp").quote(quoteserver.QuoteServer.now()).price;
        // Formatted in the default locale with at most 2 decimals. In a US locale, 1500 shows as
        // "1,500".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        assertEquals(nf.format(1500), text(widget, R.id.widget_stock_buyvalue));
        assertEquals(nf.format(value), text(widget, R.id.widget_stock_actualvalue));
        assertEquals("+" + nf.format(value - 1500), text(widget, R.id.widget_stock_diff));
        assertEquals(View.GONE, widget.findViewById(R.id.widgetLayoutFund).getVisibility());
    }

    /** Opened without a widget id, the configure screen finishes with RESULT_CANCELED. */
    @Test
    public void configureWithoutWidgetIdFinishes() {
        Host.launch();
        // The intent carries no EXTRA_APPWIDGET_ID, which is the case checked here.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), ActivitySettingsWidget.class);
        Activity settings = Host.start(configure).get();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    /** A row as the list shows it, from the stand-in's quote. */
    private static String row(String symbol) {
        // Must match how rows() joins the four texts. For example, a change of 1.5 at 0.75% gives
        // "+1.50 (0.75%)", with the price printed as its own string value.
        quoteserver.Market.Quote q = quoteserver.QuoteServer.market().find(symbol, "fmp").quote(quoteserver.QuoteServer.now());
        return String.format(Locale.US, "%s %s %+.2f (%.2f%%)", symbol, q.price, q.change(), q.changePercent());
    }

    private static org.robolectric.shadows.ShadowAppWidgetManager manager() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The list rows as the launcher gets them: the widget's RemoteViewsService, its factory, each row applied. */
    private static List<String> rows(int id) {
        // Follows the intent set by SetRemoteViewsAdapterIntent in the widget's last RemoteViews,
        // read through reflection on the shadow and the RemoteViews. If several are present, the
        // last one wins; if none is, the intent is null.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(manager(), "widgetInfos")).get(id);
        RemoteViews views = ReflectionHelpers.getField(info, "lastRemoteViews");
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                intent = ReflectionHelpers.getField(action, "mIntent");
            }
        }
        RemoteViewsService service = Robolectric.buildService(WidgetRemoteViewsService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        // onDataSetChanged loads the data, so it must run before getCount and getViewAt.
        factory.onCreate();
        factory.onDataSetChanged();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is applied into a FrameLayout to get real views, whose texts are
            // then read by id.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            rows.add(text(row, R.id.widgetListRow_tickerName) + " " + text(row, R.id.widgetListRow_tickerValue)
                    + " " + text(row, R.id.widgetListRow_tickerValueChange) + text(row, R.id.widgetListRow_tickerValuePercentageChange));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Adds the widget as a launcher does: binds the id, runs the configure screen, sends the first update. */
    private static int addWidget(Class<? extends AppWidgetProvider> provider, int id) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, provider);
        // Binds the id to this provider in the shadow manager before the configure screen runs,
        // which needs that id.
        manager().bindAppWidgetId(id, component);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, ActivitySettingsWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Host.start(configure).get();
        // Going back closes the configure screen, and it must leave RESULT_OK.
        settings.onBackPressed();
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // the system sends the update to this provider alone (a Robolectric broadcast reaches every widget)
        ReflectionHelpers.callConstructor(provider).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(component).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Lets the work posted by the update run before the caller reads the widget's views.
        Host.idle();
        return id;
    }
}
