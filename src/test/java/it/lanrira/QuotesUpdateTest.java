/*
 * Tests quote updating against QuoteServer: the main screen after launch and after the refresh
 * button, and TaskDailyQuotesUpdates.getQuotesData filling each Stock's dailyQuote for a given
 * dataType. Expected values are read from QuoteServer.market() at QuoteServer.now(), per source
 * (fmp, yahoo, ft, borsa). The quoteserver.now property moves that instant, and tearDown clears it
 * so that no test inherits another's time.
 */
package it.lanrira;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.lanrira.tasks.TaskDailyQuotesUpdates;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import quoteserver.Market;
import quoteserver.QuoteServer;

import static it.lanrira.DailyQuoteUpdateServiceData.dataType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Update quotes now: from the app's start through DailyQuoteUpdateService, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class QuotesUpdateTest {

    /**
     * At most two decimals with a dot separator: 187.456 gives "187.46" and 1.50 gives "1.5".
     */
    private static final DecimalFormat SHOWN = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    @Before
    public void setUp() {
        QuoteServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("quoteserver.now");
    }

    @Test
    public void startAndRefreshButtonShowTheStandInQuotes() throws Exception {
        System.setProperty("quoteserver.now", "2026-12-16T15:00:00Z");
        Activity activity = Host.launch().get();
        Host.pass(Duration.ofSeconds(1));
        assertShown(activity, "GOOGL", "AAPL");

        // Moving the clock before the click means the refresh must show the quotes of the later
        // time, not those loaded at launch.
        System.setProperty("quoteserver.now", "2026-12-16T18:30:00Z");
        View fab = activity.findViewById(R.id.refreshFAB);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Host.pass(Duration.ofSeconds(1));
        assertShown(activity, "GOOGL", "AAPL");
    }

    private static void assertShown(Activity activity, String... symbols) {
        List<String> text = Host.visibleText(activity.getWindow().getDecorView());
        for (String symbol : symbols) {
            Market.Quote q = QuoteServer.market().find(symbol, "fmp").quote(QuoteServer.now());
            int at = text.indexOf(symbol);
            // Joins the symbol and the next four visible texts; the price must appear inside them
            // and the change must come last.
            String shown = String.join(" ", text.subList(at, at + 5));
            assertTrue(shown, shown.contains(" " + SHOWN.format(q.price) + " "));
            assertTrue(shown, shown.endsWith(" " + SHOWN.format(q.change())));
        }
    }

    private static Stock stock(String name, String ticker, String exch, String type, boolean yahoo) {
        return new Stock(name, ticker, exch, type, 0, yahoo);
    }

    /**
     * Wraps the stocks in a new mutable list, runs one update of the given type, and returns the
     * task's boolean result.
     */
    private static boolean update(dataType type, Stock... stocks) {
        Context app = RuntimeEnvironment.getApplication();
        return new TaskDailyQuotesUpdates(app, null, type, true, false)
                .getQuotesData(new ArrayList<>(Arrays.asList(stocks)), type, true, false);
    }

    private static Market.Quote quote(String symbol, String source) {
        return QuoteServer.market().find(symbol, source).quote(QuoteServer.now());
    }

    @Test
    public void eachSourceGivesValueAndPreviousCloseAndYahooTakesWhatFmpLacks() {
        Stock aapl = stock("Apple Inc.", "AAPL", "NASDAQ", "S", true);
        Stock gold = stock("Gold Feb 27", "GC=F", "CMX", "F", true);
        assertTrue(update(dataType.futures, aapl, gold));
        // AAPL is expected from fmp and the gold future from yahoo, since that source fills what
        // fmp lacks.
        Market.Quote a = quote("AAPL", "fmp"), g = quote("GC=F", "yahoo");
        assertEquals(a.price, aapl.dailyQuote.value, 1e-9);
        assertEquals(a.previousClose, aapl.dailyQuote.prevCloseValue, 1e-3);
        assertEquals(g.price, gold.dailyQuote.value, 1e-9);
        assertEquals(g.previousClose, gold.dailyQuote.prevCloseValue, 1e-3);
        assertEquals(g.change(), Double.parseDouble(gold.dailyQuote.valueChange), 1e-2);

        Stock fund = new Stock("Vanguard LifeStrategy 80% Equity Fund A Acc", "GB00B4PQW151:GBP", null, "M", 0, false);
        // The fund is flagged as a Morningstar ticker, and its expected quote comes from the ft
        // source.
        fund.isTickerFromMorningstar = true;
        assertTrue(update(dataType.funds, fund));
        Market.Quote f = quote("GB00B4PQW151:GBP", "ft");
        assertEquals(f.price, fund.dailyQuote.value, 1e-9);
        assertEquals(f.previousClose, fund.dailyQuote.prevCloseValue, 1e-2);

        Stock btp = new Stock("Btp Tf 4% Ot31 Eur", "IT0005508590", null, "B", 0, false);
        assertTrue(update(dataType.BTPs, btp));
        Market.Quote b = quote("IT0005508590", "borsa");
        assertEquals(b.price, btp.dailyQuote.value, 1e-9);
        assertEquals(b.change(), Double.parseDouble(btp.dailyQuote.valueChange), 1e-2);

        // a trade at 12:xx, Rome time, keeps its hour
        System.setProperty("quoteserver.now", "2026-12-16T11:40:00Z");
        update(dataType.BTPs, btp);
        // The served time is formatted in the exchange's zone. At 11:40Z in December, Rome (UTC+1)
        // gives 12:40, and the stored date must show that same hour when formatted in the default
        // zone.
        String served = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy HH.mm.ss")
                .withZone(QuoteServer.market().find("IT0005508590", "borsa").exchange.zone).format(quote("IT0005508590", "borsa").time);
        assertEquals(served, new java.text.SimpleDateFormat("dd/MM/yy HH.mm.ss").format(btp.dailyQuote.date));
    }

    @Test
    public void currencyFixups() throws Exception {
        Stock poundInPence = stock("GBP/GBp", "GBPGBp=X", "CCY", "C", true);
        assertTrue(update(dataType.currencies, poundInPence));
        // GBP to pence is exactly 100, so the tolerance is 0.
        assertEquals(100d, poundInPence.dailyQuote.value, 0);

        Stock penceToEuro = stock("GBp/EUR", "GBpEUR=X", "CCY", "C", true);
        Stock euroToPence = stock("EUR/GBp", "EURGBp=X", "CCY", "C", true);
        Stock penceInPound = stock("GBp/GBP", "GBpGBP=X", "CCY", "C", true);
        Stock euro = stock("EUR/USD", "EURUSD=X", "CCY", "C", true);
        update(dataType.currencies, penceToEuro, euroToPence, penceInPound, euro);
        double eurUsd = quote("EURUSD=X", "fmp").price, gbpUsd = quote("GBPUSD=X", "fmp").price;
        // the quote parser keeps 3 decimals
        assertEquals(eurUsd, euro.dailyQuote.value, 5e-4);
        // The crosses are built from the two USD rates: with eurUsd 1.10 and gbpUsd 1.30, GBp/EUR
        // is 1.30/1.10/100 ≈ 0.011818 and EUR/GBp is 1.10/1.30*100 ≈ 84.6. The tolerances scale
        // with these sizes.
        assertEquals(gbpUsd / eurUsd / 100, penceToEuro.dailyQuote.value, 5e-6);
        assertEquals(eurUsd / gbpUsd * 100, euroToPence.dailyQuote.value, 5e-2);
        assertEquals(0.01d, penceInPound.dailyQuote.value, 0);

        // a price in cents (ZAc) quoted again by Yahoo's chart: only what the chart gives is scaled
        Stock cents = stock("Cents Ltd", "CNT.JO", "JNB", "S", true);
        // Open, day range and year range are preset; the chart meta holds none of them, so they
        // must stay unscaled.
        cents.dailyQuote.openValue = 10.5;
        cents.dailyQuote.range = "10.0-12.0";
        cents.rangeYear = "9.0-13.0";
        assertTrue(new androidx.legacy.YahooQuoteDownloader2().applyChartMeta(cents, new org.json.JSONObject("{\"gmtoffset\": 0, "
                + "\"exchangeName\": \"JNB\", \"currency\": \"ZAc\", \"regularMarketTime\": 1765900000, "
                + "\"regularMarketPrice\": 1050, \"chartPreviousClose\": 1000}")));
        // The ZAc chart prices are divided by 100: 1050 becomes 10.5, and against a previous close
        // of 1000 (10.0) the change is "+0.5".
        assertEquals(10.5, cents.dailyQuote.value, 1e-9);
        assertEquals("+0.5", cents.dailyQuote.valueChange);
        assertEquals(10.5, cents.dailyQuote.openValue, 0);
        assertEquals("10.0-12.0", cents.dailyQuote.range);
        assertEquals("9.0-13.0", cents.rangeYear);
    }

    @Test
    public void aSymbolTheServicesLackIsLeftWithoutQuote() {
        Stock aapl = stock("Apple Inc.", "AAPL", "NASDAQ", "S", true);
        Stock missingToo = stock("Nothing", "ZZZZ", "NASDAQ", "S", true);
        // The update still returns true when one of the stocks lacks a quote; the missing one
        // keeps null value and change.
        assertTrue(update(dataType.stocks, aapl, missingToo));
        assertEquals(quote("AAPL", "fmp").price, aapl.dailyQuote.value, 1e-9);
        assertNull(missingToo.dailyQuote.value);
        assertNull(missingToo.dailyQuote.valueChange);

        Stock missingFund = new Stock("Nothing", "ZZ0000000000:GBP", null, "M", 0, false);
        missingFund.isTickerFromMorningstar = true;
        // A funds update whose only fund is missing returns false.
        assertFalse(update(dataType.funds, missingFund));
        assertNull(missingFund.dailyQuote.value);
    }
}
