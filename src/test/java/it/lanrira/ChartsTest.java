/*
 * Tests the stock and portfolio chart activities against the quote server's data, comparing chart
 * series with values computed from QuoteServer.market(). Each test launches the main screen and
 * opens a stock or the portfolio page. It starts a chart screen from the toolbar menu through
 * startFromMenu, then waits in settle() until AsyncTask's pool has no work left. The portfolio
 * tests first record buys, a sale and a dividend through the position dialog, dated in days before
 * now, and derive the expected values from those positions. Chart views are found in the frames
 * the app fills, or by type in the view tree.
 */
package it.lanrira;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.tabs.TabLayout;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.StockChartView;
import com.welrorel.stockchartpro.StockChartViewPro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import quoteserver.Market;
import quoteserver.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock and portfolio chart screens, opened from the app's start, against the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartsTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    @Before
    public void server() {
        QuoteServer.start();
    }

    /** Stock menu "Charts" on AAPL: day, 5 days, month and year tabs hold the stand-in's bars and days. */
    @Test
    public void stockCharts() throws Exception {
        ActivityMainStocks main = (ActivityMainStocks) Host.launch().get();
        openStock(main, "AAPL");
        Activity charts = startFromMenu(main, R.id.menu_charts);
        Market.Instrument aapl = QuoteServer.market().find("AAPL", "yahoo");
        Instant now = QuoteServer.now();
        // The day tab's "price" series.
        Series day = price(charts, R.id.graphDayValues);
        // what the stand-in showed when the last bar was fetched
        Market.Quote q = aapl.quote(((Date) day.getPointAt(day.getPointCount() - 1).getID()).toInstant());
        // There is one point per bar so far: the first point is the day's first bar and the last
        // is the current price.
        assertEquals(q.barCount, day.getPointCount());
        assertEquals(q.day.bars[0], day.getPointAt(0).getLineValue(), 1e-9);
        assertEquals(q.price, day.getPointAt(q.barCount - 1).getLineValue(), 1e-9);
        StockChartViewPro dayChart = (StockChartViewPro) chart(charts, R.id.graphDayValues);
        // The chart's first line marks the previous close.
        assertEquals(q.previousClose, dayChart.getLines().get(0).getValue(), 1e-9);
        assertNotNull(dayChart.findSeriesByName("volume"));

        TabLayout tabs = charts.findViewById(R.id.tabs);
        // Tab 1 is the five-day chart.
        tabs.getTabAt(1).select();
        Host.idle();
        // five days of 5-minute bars, one point per 15 minutes of each day
        int expected5 = 0;
        // Walks each exchange-local date from five days ago to the quote's day, counting the bars
        // timed within the five days up to now.
        for (LocalDate d = now.minusMillis(5 * DAY).atZone(aapl.exchange.zone).toLocalDate(); !d.isAfter(q.day.date); d = d.plusDays(1)) {
            int bars = 0;
            for (int k = 0; aapl.day(d) != null && k < aapl.day(d).bars.length; k++) {
                Instant t = aapl.exchange.barTime(d, k);
                if (!t.isBefore(now.minusMillis(5 * DAY)) && !t.isAfter(now))
                    bars++;
            }
            // Points per day are the bar count divided by three and rounded up: 78 bars give 26
            // points, and 4 bars give 2.
            expected5 += (bars + 2) / 3;
        }
        assertEquals(expected5, price(charts, R.id.graphDayValues).getPointCount());

        // history up to yesterday: the month chart holds the days after a month ago, the year chart all of them
        List<Market.Day> days = aapl.closedDays(LocalDate.of(2000, 1, 1),
                now.minusMillis(DAY).atZone(aapl.exchange.zone).toLocalDate(), now);
        // days holds the closed days from the start of 2000 to yesterday in the exchange's zone;
        // the month boundary uses the system zone, and a day that falls on it is left out because
        // isAfter is strict.
        LocalDate monthAgo = now.atZone(ZoneId.systemDefault()).toLocalDate().minusMonths(1);
        List<Market.Day> month = new ArrayList<>();
        for (Market.Day d : days)
            if (d.date.isAfter(monthAgo))
                month.add(d);
        tabs.getTabAt(2).select();
        Host.idle();
        Series m = price(charts, R.id.graphMonthValues);
        assertEquals(month.size(), m.getPointCount());
        // The month chart starts at the first day kept and plots daily closes.
        assertEquals(month.get(0).close(), m.getPointAt(0).getLineValue(), 1e-9);

        tabs.getTabAt(3).select();
        Host.idle();
        Series y = price(charts, R.id.graphYearValues);
        // The year chart plots every closed day.
        assertEquals(days.size(), y.getPointCount());
        Market.Day last = days.get(days.size() - 1);
        assertEquals(last.close(), y.getPointAt(days.size() - 1).getLineValue(), 1e-9);
        Series volumes = chart(charts, R.id.graphYearValues).findSeriesByName("volume");
        // Its last volume point is that day's volume over all its bars, compared exactly.
        assertEquals(last.volume(last.bars.length), volumes.getPointAt(days.size() - 1).getLineValue(), 0);
    }

    /** A stock the quote services don't know: both downloads fail and the charts stay empty. */
    @Test
    public void stockWithoutHistory() throws Exception {
        ActivityMainStocks main = (ActivityMainStocks) Host.launch().get();
        // The stock is built by hand, with an exchange and a type but no quotes.
        Stock unknown = new Stock("ZZZQ");
        unknown.exch = "NASDAQ";
        unknown.type = "S";
        // Discards the intents queued by the launch, so the next one read is the chart screen's.
        drain(main);
        // showCharts starts ActivityCharts for the stock directly, without going through a menu.
        main.showCharts(unknown, null, false, false);
        ActivityCharts charts = (ActivityCharts) Host.start(shadowOf(main).getNextStartedActivity()).get();
        settle();
        // No history arrives, so no chart view is added to the day frame.
        assertEquals(0, charts.mStock.historicalQuotes.size());
        assertNull(chart(charts, R.id.graphDayValues));
        ((TabLayout) charts.findViewById(R.id.tabs)).getTabAt(3).select();
        Host.idle();
        assertNull(chart(charts, R.id.graphYearValues));
        // The screen stays open rather than finishing when the downloads fail.
        assertFalse(charts.isFinishing());
    }

    /** Portfolio menu "Charts": the value of the positions held on each day of the stand-in's history. */
    @Test
    public void portfolioValueChart() throws Exception {
        ActivityMainStocks main = (ActivityMainStocks) Host.launch().get();
        buysAndSell(main);
        // Then tab 1, which is the year chart of the portfolio's value.
        Activity charts = startFromMenu(portfolioPage(main), R.id.menu_portfoliocharts);
        ((TabLayout) charts.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.idle();
        Series y = price(charts, R.id.graphYearValues);

        Instant now = QuoteServer.now();
        Market.Instrument aapl = QuoteServer.market().find("AAPL", "yahoo");
        Market.Instrument googl = QuoteServer.market().find("GOOGL", "yahoo");
        LocalDate today = LocalDate.now();
        // GOOGL is held from 300 days ago, so its closed days from then to yesterday set the
        // number of points.
        List<Market.Day> held = googl.closedDays(today.minusDays(300), now.minusMillis(DAY).atZone(googl.exchange.zone).toLocalDate(), now);
        assertEquals(held.size(), y.getPointCount());
        // On the first of those days only the 4 GOOGL shares are held.
        assertEquals(4 * held.get(0).close(), y.getPointAt(0).getLineValue(), 1e-6);
        for (int i = 0; i < held.size(); i++) {
            LocalDate d = held.get(i).date;
            // AAPL shares held by date: none before 40 days ago, 10 until 20 days ago, then 6
            // after 4 are sold. A day 30 days back is worth 4 × GOOGL's close plus 10 × AAPL's
            // close.
            int qty = d.isBefore(today.minusDays(40)) ? 0 : d.isBefore(today.minusDays(20)) ? 10 : 6;
            assertEquals(d.toString(), 4 * held.get(i).close() + qty * aapl.day(d).close(), y.getPointAt(i).getLineValue(), 1e-6);
        }
    }

    /** Portfolio menus "Gains" and "Dividends": the realised gain and the dividend in their months and year. */
    @Test
    public void portfolioGainsCharts() throws Exception {
        ActivityMainStocks main = (ActivityMainStocks) Host.launch().get();
        buysAndSell(main);
        // A dividend of 8.5 on GOOGL today; a null price puts the amount in the dividend field.
        addPosition(main, "GOOGL", R.id.porfoliopositiondata_rbDividend, "8.5", null, 0);
        portfolioPage(main);
        Activity gains = startFromMenu(main, R.id.menu_portfoliogaincharts);
        Map<String, Float> months = bars(gains);
        Map<String, Float> expected = new HashMap<>();
        // The sale realises 4 × (180 − 150) = 120 in the month 20 days back.
        expected.put(month(20), 120f);
        // merge adds the dividend to that month when both fall in it, giving 128.5.
        expected.merge(month(0), 8.5f, Float::sum);
        assertEquals(expected, months);
        ((TabLayout) gains.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.idle();
        // The year tab holds one bar when the sale and the dividend share a year, and two
        // otherwise.
        assertEquals(month(20).substring(0, 4).equals(month(0).substring(0, 4)) ? 1 : 2, bars(gains).size());

        Activity dividends = startFromMenu(main, R.id.menu_portfoliodividendcharts);
        Map<String, Float> only = new HashMap<>();
        only.put(month(0), 8.5f);
        // The dividend chart holds only the dividend.
        assertEquals(only, bars(dividends));
    }

    /** Portfolio menu "Composition": one pie slice per position, worth its quantity at the stand-in's price. */
    @Test
    public void portfolioComposition() throws Exception {
        ActivityMainStocks main = (ActivityMainStocks) Host.launch().get();
        buysAndSell(main);
        Activity pie = startFromMenu(portfolioPage(main), R.id.menu_portfoliocomposition);
        PieChart chart = find(pie.getWindow().getDecorView(), PieChart.class);
        Map<String, Float> slices = new HashMap<>();
        for (Object e : chart.getData().getDataSets().get(0).getEntries())
            slices.put(((PieEntry) e).getLabel(), ((PieEntry) e).getValue());
        Map<String, Float> expected = new HashMap<>();
        // 6 AAPL shares remain after 4 of the 10 are sold; all 4 GOOGL shares are still held.
        expected.put("AAPL", (float) (6 * price("AAPL")));
        expected.put("GOOGL", (float) (4 * price("GOOGL")));
        assertEquals(expected, slices);
        // the chart gets the stocks without their quote history
        for (Stock s : (ArrayList<Stock>) pie.getIntent().getSerializableExtra("bundleobj"))
            assertEquals(s.ticker, 0, s.historicalQuotes.size() + s.intraDayQuotes.size());
        // a position without a quote value comes first: each gain bar keeps its own ticker
        ArrayList<Stock> stocks = (ArrayList<Stock>) pie.getIntent().getSerializableExtra("bundleobj");
        // held keeps the list's order of the two positions.
        List<String> held = new ArrayList<>();
        for (Stock s : stocks) if (expected.containsKey(s.ticker)) held.add(s.ticker);
        // The first held position loses its quote value before the screen is started again with
        // this list.
        Stock.findByTicker(stocks, held.get(0)).dailyQuote.value = null;
        BarChart bars = find(Host.start(new Intent(pie.getIntent()).putExtra("bundleobj", stocks)).get().getWindow().getDecorView(), BarChart.class);
        List<String> labels = new ArrayList<>();
        for (Object set : bars.getData().getDataSets())
            for (Object e : ((com.github.mikephil.charting.data.DataSet<?>) set).getEntries())
                labels.add(bars.getXAxis().getValueFormatter().getAxisLabel(((BarEntry) e).getX(), bars.getXAxis()));
        // Only the second held ticker keeps a bar, and its label is its own ticker.
        assertEquals(held.subList(1, 2), labels);
    }

    private static double price(String symbol) {
        return QuoteServer.market().find(symbol, "fmp").quote(QuoteServer.now()).price;
    }

    /** AAPL: 10 bought 40 days ago at 150, 4 sold 20 days ago at 180; GOOGL: 4 bought 300 days ago at 120. */
    private static void buysAndSell(ActivityMainStocks main) {
        addPosition(main, "AAPL", R.id.porfoliopositiondata_rbBuy, "10", "150", 40);
        addPosition(main, "AAPL", R.id.porfoliopositiondata_rbSell, "4", "180", 20);
        addPosition(main, "GOOGL", R.id.porfoliopositiondata_rbBuy, "4", "120", 300);
    }

    /**
     * Formats the year and short month in the default locale, in the form the gains rows must show
     * for the maps to match.
     */
    private static String month(int daysAgo) {
        return new java.text.SimpleDateFormat("yyyy MMM").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    /** The bars of the gains chart by their row's label (the period), as the list beside it shows. */
    private static Map<String, Float> bars(Activity a) {
        RecyclerView list = a.findViewById(R.id.list_portfolio_gains);
        // Measuring and laying out at 720 by 1280 makes the RecyclerView bind its rows, so their
        // text can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> texts = Host.visibleText(list);
        BarChart chart = find(a.getWindow().getDecorView(), BarChart.class);
        Map<String, Float> out = new HashMap<>();
        for (Object e : ((com.github.mikephil.charting.data.DataSet<?>) chart.getData().getDataSets().get(0)).getEntries()) {
            BarEntry b = (BarEntry) e;
            // Each row gives two texts with the label first, so the bar at x takes text 2 × x; the
            // bar at x = 3 reads text 6.
            out.put(texts.get(2 * (int) b.getX()), b.getY());
        }
        return out;
    }

    /**
     * Tab 1 of the main screen is the portfolio page.
     */
    private static ActivityMainStocks portfolioPage(ActivityMainStocks main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.idle();
        return main;
    }

    static void openStock(ActivityMainStocks main, String ticker) {
        RecyclerView list = main.findViewById(android.R.id.list);
        // The layout creates the child rows that are searched for the ticker's text.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleText(list.getChildAt(i)).contains(ticker)) {
                // Clicks the first row whose text contains the ticker.
                list.getChildAt(i).performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError(ticker + " not listed");
    }

    /**
     * Empties the shadow's queue of started activities.
     */
    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /** Picks the toolbar's menu item, starts the activity it starts and waits for its downloads. */
    static Activity startFromMenu(Activity a, int id) throws InterruptedException {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The menu is rebuilt for the current page, so the item exists before it is performed.
        a.invalidateOptionsMenu();
        Host.idle();
        // Clears the queued intents, so the next one read is the one the menu item starts.
        drain(a);
        // true means the menu handled the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        Host.idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull(intent);
        Activity started = Host.start(intent).get();
        settle();
        return started;
    }

    /** Opens the stock, adds the position through the position dialog and goes back to the list. */
    private static void addPosition(ActivityMainStocks a, String ticker, int type, String qty, String price, long daysAgo) {
        openStock(a, ticker);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        a.invalidateOptionsMenu();
        Host.idle();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_portfolioposition_add, 0));
        Host.idle();
        // The radio button picks buy, sell or dividend. A null price means a dividend, whose
        // amount goes in the dividend field; otherwise qty is the share count. The date is written
        // in the context's medium date format, daysAgo days before now.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(type)).performClick();
        ((EditText) d.findViewById(price == null ? R.id.porfoliopositiondata_dividend : R.id.porfoliopositiondata_shares)).setText(qty);
        if (price != null)
            ((EditText) d.findViewById(R.id.porfoliopositiondata_price)).setText(price);
        ((EditText) d.findViewById(R.id.porfoliopositiondata_date)).setText(
                android.text.format.DateFormat.getMediumDateFormat(a).format(new Date(System.currentTimeMillis() - daysAgo * DAY)));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Back returns from the stock page to the list, ready for the next openStock.
        a.onBackPressed();
        Host.idle();
    }

    /** Waits for the quote tasks on AsyncTask's pool and runs what they post. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Up to 400 rounds of 25 ms, about 10 seconds. The loop stops only from the fourth round
        // on, and only once the pool has no active task and an empty queue.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && i > 2)
                break;
            Thread.sleep(25);
        }
        Host.idle();
    }

    static StockChartView chart(Activity a, int frame) {
        // Null when the frame is missing or empty, or when its first child is not a
        // StockChartView, as happens when no data arrived.
        FrameLayout f = a.findViewById(frame);
        return f != null && f.getChildCount() > 0 && f.getChildAt(0) instanceof StockChartView ? (StockChartView) f.getChildAt(0) : null;
    }

    static Series price(Activity a, int frame) {
        StockChartView c = chart(a, frame);
        assertNotNull("no chart in frame", c);
        // The chart's series named "price".
        return c.findSeriesByName("price");
    }

    static <T> T find(View v, Class<T> cls) {
        // Searches depth first in child order and returns the first view of the class, or null if
        // there is none.
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null)
                    return t;
            }
        return null;
    }
}
