/*
 * Tests portfolios in two layers. The first half drives ActivityMainStocks against the local
 * QuoteServer through menus, dialogs and RecyclerView rows, and checks the figures on screen. The
 * second half calls Portfolio, PortfolioPosition, Stock and PortfolioCurrencyInfo directly to pin
 * down the arithmetic the screens rely on. Expected numbers come from quote(), which asks the
 * server for the same price the app downloads, and from nf(), which formats them as the screens
 * do. The main field keeps the controller from launchOnPortfolio, which forResult and restart
 * checks need. tearDown removes the clock property that some tests set to fix the server's time.
 */
package it.lanrira;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Portfolios: positions, gains, dividends, moves, currency conversion and the overview (issue 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortfoliosTest {

    /**
     * Milliseconds in one day. Dialog dates and daysFromEpoch are built from it.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Controller of the most recently launched main activity. launchOnPortfolio sets it, and
     * showInPortfolio, the ETF flow and the restart check use it.
     */
    private ActivityController<Activity> main;

    @Before
    public void server() throws Exception {
        quoteserver.QuoteServer.start();
    }

    @After
    public void tearDown() {
        // Without this, a clock fixed by one test would keep holding for later ones.
        System.clearProperty("quoteserver.now");
    }

    // ---- jobs, from the app's start

    @Test
    public void buySellAndDividendShowTheirGainAgainstTheQuote() {
        ActivityMainStocks a = openAaplWithBuy();
        // The sell of 4 at 180 against the buy at 150 gains (180 − 150) × 4 = 120, which is 120 /
        // 600 = 20%.
        ok(position(a, R.id.porfoliopositiondata_rbSell, "4", "180", 20));
        // A dividend needs no shares or price, so those fields are left empty and only the amount
        // is typed in.
        AlertDialog d = position(a, R.id.porfoliopositiondata_rbDividend, "", "", 5);
        ((EditText) d.findViewById(R.id.porfoliopositiondata_dividend)).setText("12");
        ok(d);
        double q = quote("AAPL");
        List<String> s = screen(a);
        assertTrue(s.toString(), s.contains("+120 (+20%)"));
        assertTrue(s.contains("+12"));
        // Six shares are left, still at the buy price of 150. Their open gain follows the served
        // quote.
        assertTrue(s.contains("6.0 x 150"));
        assertTrue(s.contains("+" + nf(6 * (q - 150))));
        assertTrue(s.contains("(+" + nf((q - 150) / 150 * 100) + "%)"));
    }

    @Test
    public void shortSellShowsTodaysMoveNegated() {
        // a fixed clock in market hours, AAPL 1.33% down on the day
        System.setProperty("quoteserver.now", "2026-12-07T20:30:00Z");
        ActivityMainStocks a = launchOnPortfolio();
        showInPortfolio(a, "Apple Inc.");
        row(a, "Apple Inc.").performClick();
        Host.idle();
        ok(position(a, R.id.porfoliopositiondata_rbShortSell, "10", "180", 10));
        // For a short position, today's move is the stock's change percent with its sign flipped,
        // read at the fixed server time.
        double p = -quoteserver.QuoteServer.market().find("AAPL", "fmp").quote(quoteserver.QuoteServer.now()).changePercent();
        // Only positive values get a "+" prefix. A negative value already carries its "-" from
        // nf().
        String today = "(" + (p > 0 ? "+" : "") + nf(p) + "%)";
        assertEquals(today, ((android.widget.TextView) a.findViewById(R.id.portfoliopsitionlist_today_diffpercentage)).getText().toString());
        a.onBackPressed();
        Host.idle();
        // The same figure must appear both in the portfolio list row and in the portfolio header.
        assertTrue(listText(a).toString(), listText(a).contains(today));
        assertEquals(today, ((android.widget.TextView) a.findViewById(R.id.fragmentportfolio_today_diffpercentage)).getText().toString());
    }

    @Test
    public void sellOfMoreSharesThanHeldLeavesOkDisabled() {
        ActivityMainStocks a = openAaplWithBuy();
        // Selling 11 when only 10 are held must disable OK. Lowering the quantity to 10 enables it
        // again.
        AlertDialog d = position(a, R.id.porfoliopositiondata_rbSell, "11", "180", 10);
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) d.findViewById(R.id.porfoliopositiondata_shares)).setText("10");
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // a dividend typed for the sell is dropped when the position is turned into a buy
        ((EditText) d.findViewById(R.id.porfoliopositiondata_dividend)).setText("12");
        ((RadioButton) d.findViewById(R.id.porfoliopositiondata_rbBuy)).performClick();
        ok(d);
        // The buy row is labelled with quantity and price, "10.0 x 180".
        List<String> buy = Host.visibleText(row(a, R.id.list_portfolio_positions, "10.0 x 180"));
        assertFalse(buy.toString(), buy.contains("+12"));
    }

    @Test
    public void editedAndDeletedPositionsChangeTheTotals() {
        ActivityMainStocks a = openAaplWithBuy();
        ok(position(a, R.id.porfoliopositiondata_rbSell, "4", "180", 20));
        row(a, R.id.list_portfolio_positions, "4.0 x 180").performClick();
        Host.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.porfoliopositiondata_price)).setText("200");
        ok(d);
        assertTrue(screen(a).contains("+200 (+33.33%)"));
        // Deleting the sell leaves the original 10 at 150, valued at 10 times the served quote.
        row(a, R.id.list_portfolio_positions, "4.0 x 200").findViewById(R.id.portfoliopositionrow_delete).performClick();
        Host.idle();
        List<String> s = screen(a);
        assertFalse(s.contains("4.0 x 200"));
        assertTrue(s.contains("10.0 x 150"));
        assertTrue(s.contains(nf(10 * quote("AAPL"))));
    }

    @Test
    public void movedToPortfolio2ItShowsThereNotIn1AndIsKeptAfterRestart() throws Exception {
        ActivityMainStocks a = openAaplWithBuy();
        a.onBackPressed();
        Host.idle();
        row(a, "Apple Inc.").performLongClick();
        Host.idle();
        AlertDialog m = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AppCompatSpinner) m.findViewById(R.id.porfoliomove_portfolios)).setSelection(1);
        Host.idle();
        ok(m);
        assertFalse(listText(a).contains("Apple Inc."));
        Thread.sleep(500); // the list file is written by a thread of its own
        // The activity is destroyed and launched again, so the move must have been saved to the
        // list file.
        main.pause().stop().destroy();

        a = launchOnPortfolio();
        assertFalse(listText(a).contains("Apple Inc."));
        selectPortfolio(a, 1);
        assertTrue(listText(a).containsAll(Arrays.asList("Apple Inc.", "10.0 x 150")));
    }

    @Test
    public void editPortfolioSetsWhichStocksShow() {
        ActivityMainStocks a = launchOnPortfolio();
        // Each call clicks the named rows, which toggles their tick. Naming a stock again in the
        // second call unticks it.
        showInPortfolio(a, "Apple Inc.", "Alphabet Inc.");
        assertTrue(listText(a).containsAll(Arrays.asList("Apple Inc.", "Alphabet Inc.")));
        showInPortfolio(a, "Alphabet Inc.");
        assertTrue(listText(a).contains("Apple Inc."));
        assertFalse(listText(a).contains("Alphabet Inc."));
    }

    @Test
    public void usdPortfolioTotalsUseTheServedEurUsdRate() {
        // a fixed clock, so the app and the test read the same EUR/USD quote
        System.setProperty("quoteserver.now", "2026-12-16T18:30:00Z");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_main_currency", "EUR \u20ac").putString("pref_currency_portfolio1", "USD $").commit();
        ActivityMainStocks a = launchOnPortfolio();
        settle(); // updateCurrenciesInfo's task runs in the background
        // the app keeps quotes to 3 decimals
        double rate = Math.round(quote("EURUSD=X") * 1000) / 1000.0;
        showInPortfolio(a, "Apple Inc.");
        row(a, "Apple Inc.").performClick();
        Host.idle();
        AlertDialog d = position(a, R.id.porfoliopositiondata_rbBuy, "10", "150", 30);
        // The position dialog must prefill the exchange field with the rounded rate.
        assertEquals("" + rate, ((EditText) d.findViewById(R.id.porfoliopositiondata_exchange)).getText().toString());
        ok(d);
        a.onBackPressed();
        Host.idle();
        List<String> s = screen(a);
        // The cost of 1500 USD is divided by the rate. At a rate of 1.1 that is 1363.64 €. The
        // value uses 10 × quote / rate in the same way.
        assertTrue(s.toString(), s.contains(nf(1500 / rate) + " \u20ac"));
        assertTrue(s.contains(nf(10 * quote("AAPL") / rate) + " \u20ac"));
    }

    @Test
    public void overviewSumsTheClassesAndPortfolios() {
        ActivityMainStocks a = openAaplWithBuy();
        a.onBackPressed();
        Host.idle();
        selectPortfolio(a, 1);
        showInPortfolio(a, "Alphabet Inc.");
        row(a, "Alphabet Inc.").performClick();
        Host.idle();
        // Portfolio 2 (index 1) gets GOOGL, 5 at 100, which is a cost of 500.
        ok(position(a, R.id.porfoliopositiondata_rbBuy, "5", "100", 10));
        a.onBackPressed();
        Host.idle();
        // an ETF: searched and added to the ETF list, then bought in its portfolio 1
        drawer(a, R.id.nav_etfs);
        menu(a, R.id.menu_edit);
        // In the edit screen, SPY is searched. Its pick comes from a nested picker screen, and OK
        // returns the edited list to the main activity.
        forResult(main, edit -> {
            ((ActivityEditStocks) edit.get()).onQueryTextSubmit("SPY");
            settle();
            forResult(edit, picker -> row(picker.get(), R.id.newstock_list, "SPY").performClick());
            edit.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        });
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.idle();
        selectPortfolio(a, 0);
        showInPortfolio(a, "SPDR S&P 500 ETF Trust");
        row(a, "SPDR S&P 500 ETF Trust").performClick();
        Host.idle();
        ok(position(a, R.id.porfoliopositiondata_rbBuy, "2", "400", 10));
        a.onBackPressed();
        Host.idle();
        drawer(a, R.id.nav_portfolio_overview);
        List<String> s = screen(a);
        // The expected costs are 10 × 150 + 5 × 100 = 2000 for stocks, 2 × 400 = 800 for ETFs and
        // 2800 in total. The values use the served quotes in the same way.
        double stocks = 10 * quote("AAPL") + 5 * quote("GOOGL"), etfs = 2 * quote("SPY");
        // one row per class, both portfolios summed in the Stocks row; the header sums the rows
        assertEquals(s.toString(), Arrays.asList("Stocks", "ETFs"), s.stream().filter(t -> t.equals("Stocks") || t.equals("ETFs")).collect(Collectors.toList()));
        assertTrue(s.containsAll(Arrays.asList(nf(2000), nf(stocks), nf(800), nf(etfs), nf(2800), nf(stocks + etfs))));
    }

    // ---- rules the jobs rest on

    @Test
    public void gainRulesOfLongAndShortPositions() {
        // The average buy is (10 × 5 + 2) / 10 = 5.2, because fees raise it. The short average is
        // (10 × 8 − 2) / 10 = 7.8, because fees lower it. Gain percentages are measured against
        // the cost of the closed shares, for example 2.2 / (5.2 × 4) = 10.577%.
        Portfolio p = portfolio(pos("B", 10, 5, 2, 1), pos("S", 4, 6, 1, 2), pos("SS", 10, 8, 2, 3), pos("SB", 4, 7, 1, 4));
        p.updatePortfolioFromPositions(false);
        assertEquals(2.2, p.positions.get(1).gain, 1e-9);            // (6 - 5.2) * 4 - 1
        assertEquals(10.577, p.positions.get(1).gainPercentage, 1e-9);
        assertEquals(6, p.quantity, 0);
        assertEquals(5.2, p.Price, 1e-9);                            // a sale keeps the average
        assertEquals(2.2, p.positions.get(3).gain, 1e-9);            // short: -(7 - 7.8) * 4 - 1
        assertEquals(7.051, p.positions.get(3).gainPercentage, 1e-9);
        assertEquals(6, p.quantityShort, 0);
        assertEquals(7.8, p.priceShort, 1e-9);
        // converted: every amount is divided by the position's rate
        p = portfolio(pos("B", 10, 110, 11, 1), pos("S", 5, 132, 0, 2));
        for (PortfolioPosition x : p.positions) x.currencyConversionRate = 1.1;
        p.updatePortfolioFromPositions(true);
        assertEquals(101, p.Price, 1e-9);
        assertEquals((120 - 101) * 5, p.positions.get(1).gain, 1e-9);
        p.positions.get(0).currencyConversionRate = 0;               // no rate: taken as it is
        p.updatePortfolioFromPositions(true);
        // With rate 0 nothing is divided, so the price is (1100 + 11) / 10 = 111.1.
        assertEquals(111.1, p.Price, 1e-9);
        // selling everything leaves no price; a sale at price 0 books no gain
        p = portfolio(pos("B", 2, 10, 0, 1), pos("S", 2, 0, 0, 2));
        p.updatePortfolioFromPositions(false);
        assertEquals(0, p.positions.get(1).gain, 0);
        assertEquals(0, p.quantity, 0);
        assertEquals(0, p.Price, 0);
        // after a sale the rest keeps its average: 5 left at 5 plus 5 bought at 8 average 6.5
        p = portfolio(pos("B", 10, 5, 0, 1), pos("S", 5, 6, 0, 2), pos("B", 5, 8, 0, 3));
        p.updatePortfolioFromPositions(false);
        assertEquals(6.5, p.Price, 1e-9);
        // fees raise a buy's average price and lower a sell's
        PortfolioPosition buy = pos("B", 10, 110, 5, 0), sell = pos("S", 10, 110, 5, 0);
        buy.currencyConversionRate = sell.currencyConversionRate = 1.1;
        // Unconverted, the buy averages (1100 + 5) / 10. Converted, the price becomes 110 / 1.1 =
        // 100, with the fees spread per share and pushed up for the buy, down for the sell.
        assertEquals(110.5, buy.getAveragePrice(false), 1e-9);
        assertEquals(100 + 5 / 1.1 / 10, buy.getAveragePrice(true), 1e-9);
        assertEquals(100 - 5 / 1.1 / 10, sell.getAveragePrice(true), 1e-9);
        // quantity held on a day: the positions up to that day, long and short apart
        p = portfolio(pos("B", 10, 1, 0, 1), pos("S", 3, 1, 0, 5), pos("SS", 4, 1, 0, 2));
        assertEquals(10, p.getQtyOnDay(daysFromEpoch(3)));
        assertEquals(7, p.getQtyOnDay(daysFromEpoch(5)));
        assertEquals(4, p.getQtyShortOnDay(daysFromEpoch(5)));
    }

    @Test
    public void dividendRulesConvertOnlyDividends() {
        // Days 40, 41 and 45 fall in one calendar month, and day 100 falls in a month with no
        // gains. Day 200 shares a year with them, while the buy on day 400 is in the next year and
        // books no gain anyway.
        PortfolioPosition div = pos("D", 0, 0, 0, 40);
        div.dividendGain = 11;
        div.currencyConversionRate = 1.1;
        PortfolioPosition sell = pos("S", 1, 1, 0, 41);
        sell.gain = 5;
        sell.currencyConversionRate = 1.1;
        Portfolio p = portfolio(div, sell, pos("B", 1, 1, 0, 400));
        Date month = daysFromEpoch(45);
        assertEquals(15, p.getGainOnMonth(month), 1e-9);             // 5 as stored + 11 / 1.1
        assertEquals(15, p.getGainOnYear(daysFromEpoch(200)), 1e-9);
        assertNull(p.getGainOnMonth(daysFromEpoch(100)));            // nothing that month
        div.currencyConversionRate = 0;                               // no rate: taken as it is
        assertEquals(16, p.getGainOnMonth(month), 1e-9);
        assertTrue(p.hasDividends());
        // A portfolio holding only a dividend counts as having gains, while a lone buy does not.
        assertTrue(portfolio(div).hasGains());
        assertFalse(portfolio(pos("B", 1, 1, 0, 1)).hasGains());

        // Stock.calcGains buckets the gains of visible portfolios per month and year
        Stock stock = new Stock("X");
        p.IsVisible = true;
        stock.portfolios.set(0, p);
        Stock months = new Stock("M"), years = new Stock("Y");
        // The rate of div is still 0 at this point, so both buckets hold 5 + 11 = 16.
        Stock.calcGains(new ArrayList<>(Arrays.asList(stock)), 0, months, years);
        assertEquals(1, months.historicalQuotes.size());
        assertEquals(16, months.historicalQuotes.first().value, 1e-9);
        assertEquals(16, years.historicalQuotes.first().value, 1e-9);
        p.IsVisible = false;
        Stock.calcGains(new ArrayList<>(Arrays.asList(stock)), 0, months, years);
        // After the portfolio is hidden, the second call leaves months empty, so calcGains does
        // not keep buckets from its previous call.
        assertTrue(months.historicalQuotes.isEmpty());
    }

    @Test
    public void conversionRulesFromSettingsToValues() {
        PortfolioCurrencyInfo info = new PortfolioCurrencyInfo("EUR", "\u20ac", "USD", "$");
        assertTrue(info.conversionIsRequired());
        assertEquals("EUR/USD", info.getStockNameForConversion());
        // The conversion ticker joins both codes with the "=X" suffix.
        assertEquals("EURUSD=X", info.getStockTickerForConversion());
        assertEquals(110.0, info.GetValueInMainCurrency(110.0), 0);  // no rate yet
        info.currencyConversionRate = 1.1;
        assertEquals(100.0, info.GetValueInMainCurrency(110.0), 1e-9);
        // unset ("-" or empty) sides fall back to the other one: nothing to convert
        info = new PortfolioCurrencyInfo("-", null, "USD", "$");
        assertEquals("USD", info.mainCurrency);
        assertEquals("$", info.mainCurrencySymbol);
        assertFalse(info.conversionIsRequired());
        // Codes are compared ignoring case, so "eur" against "EUR" needs no conversion.
        assertFalse(new PortfolioCurrencyInfo("eur", "\u20ac", "EUR", "\u20ac").conversionIsRequired());

        // settings hold "CODE SYMBOL"; portfolios 1-6 have a currency of their own
        MyStocksApplication app = (MyStocksApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_main_currency", "EUR \u20ac")
                .putString("pref_currency_portfolio2", "USD $").putString("pref_currency_portfolio3", "GBP").commit();
        app.updatePortfolioCurrencyInfo(); // as after a change in the settings
        // Index 1 reads pref_currency_portfolio2 ("USD $"). Index 2 reads portfolio 3, whose
        // setting is only "GBP" and has no symbol.
        info = PreferenceUtils.getPortfolioCurrencyInfo(app, 1);
        assertEquals("EURUSD=X", info.getStockTickerForConversion());
        assertEquals("\u20ac", info.mainCurrencySymbol);
        assertNull(PreferenceUtils.getPortfolioCurrencyInfo(app, 2).mainCurrency); // no symbol: unreadable
        // Index 7 lies beyond the six portfolio settings, so it has no conversion ticker.
        assertNull(PreferenceUtils.getPortfolioCurrencyInfo(app, 7).getStockTickerForConversion());
        // a downloaded quote of the ticker becomes the portfolio's rate
        Stock eurusd = new Stock("eurusd=x");
        eurusd.dailyQuote = new QuoteDaily();
        eurusd.dailyQuote.value = 1.25;
        // The lowercase ticker "eurusd=x" still matches portfolio 2's conversion. Portfolio 1
        // needs no conversion, so its rate stays null.
        app.updateCurrencyConversionRate(new ArrayList<>(Arrays.asList(eurusd)));
        assertEquals(1.25, app.getPortfolioCurrencyInfo(1).currencyConversionRate, 0);
        assertNull(app.getPortfolioCurrencyInfo(0).currencyConversionRate);
    }

    @Test
    public void annualizedGainMovesAndPositionOrder() {
        long now = System.currentTimeMillis();
        Stock stock = new Stock("X");
        stock.dailyQuote = new QuoteDaily();
        stock.dailyQuote.value = 121.0;
        // The first buy is fully sold a year later. Only the buy of 10 at 100, two years ago, is
        // left open.
        Portfolio p = portfolio(pos("B", 5, 50, 0, 0), pos("S", 5, 60, 0, 1), pos("B", 10, 100, 0, 2));
        p.positions.get(0).operationDate = new Date(now - (long) (5 * 365.25 * DAY));
        p.positions.get(1).operationDate = new Date(now - (long) (4 * 365.25 * DAY));
        p.positions.get(2).operationDate = new Date(now - (long) (2 * 365.25 * DAY));
        p.updatePortfolioFromPositions(false);
        stock.portfolios.set(0, p);
        // 100 -> 121 in two years, counted from the buy after the holding was closed
        assertEquals(10.0, Stock.calcAnnualizedGains(stock, 0, new PortfolioCurrencyInfo()), 1e-9);
        p.quantity = 0;
        // With nothing held there is no annualized gain.
        assertNull(Stock.calcAnnualizedGains(stock, 0, null));
        // the absolute part of a percentage change: 110 after +10% is 10
        assertEquals(10, Stock.calculateDiff(110, 10), 1e-9);
        // a move needs an empty target portfolio
        stock.portfolios.set(1, portfolio(pos("B", 1, 1, 0, 1)));
        assertFalse(stock.portfolios.move(0, 1));
        assertTrue(stock.portfolios.move(0, 2));
        assertNull(stock.getPortfolio(0));
        assertSame(p, stock.getPortfolio(2));
        // positions are kept in date order; one without a date is refused
        assertEquals(-1, p.positions.add(new PortfolioPosition()));
        assertEquals(0, p.positions.add(pos("B", 1, 1, 0, 0)));
        assertTrue(p.positions.first().operationDate.before(p.positions.get(1).operationDate));
    }

    // ---- helpers

    private static Date daysFromEpoch(int days) {
        // Noon UTC of the given day after the epoch, so that time zones up to twelve hours from
        // UTC still see the same calendar day.
        return new Date(days * DAY + 12 * 3600 * 1000L);
    }

    /**
     * The type codes used here are B (buy), S (sell), SS (short sell), SB and D (dividend), and
     * the fields are set as a saved position would hold them.
     */
    private static PortfolioPosition pos(String type, double qty, double price, double fees, int day) {
        PortfolioPosition p = new PortfolioPosition();
        p.type = type;
        p.quantity = qty;
        p.price = price;
        p.fees = fees;
        p.operationDate = daysFromEpoch(day);
        return p;
    }

    private static Portfolio portfolio(PortfolioPosition... positions) {
        Portfolio p = new Portfolio();
        // positions.add keeps date order, so indexes such as positions.get(1) refer to date order,
        // not to the order of the arguments.
        for (PortfolioPosition x : positions) p.positions.add(x);
        return p;
    }

    private static double quote(String symbol) {
        // The price the server serves for the symbol from its fmp source at its current time,
        // which is the figure the app downloads.
        return quoteserver.QuoteServer.market().find(symbol, "fmp").quote(quoteserver.QuoteServer.now()).price;
    }

    private static String nf(double v) {
        // Uses the default locale's grouping with at most two decimals, so 1363.636 becomes
        // "1,363.64" in an English locale, matching the app's display.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(v);
    }

    private static void settle() {
        // Ten rounds of a 100 ms sleep followed by Host.idle, so background tasks can finish and
        // their results reach the main looper.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            Host.idle();
        }
    }

    private static List<String> screen(Activity a) {
        View root = a.getWindow().getDecorView();
        // 720 × 1280 px is the 360 × 640 dp screen from the @Config qualifiers at xhdpi's 2×
        // density. Laying out the screen makes its texts visible to Host.visibleText.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return Host.visibleText(root);
    }

    /** A list on screen, laid out so that its rows exist. */
    private static RecyclerView list(Activity a, int id) {
        screen(a);
        RecyclerView list = a.findViewById(id);
        // The list gets its own 1000 px layout so the RecyclerView creates child views for its
        // rows. getChildCount only counts rows that were laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 720, list.getTop() + 1000);
        return list;
    }

    private static List<String> listText(Activity a) {
        return Host.visibleText(list(a, R.id.list_portfolio_stocks));
    }

    private static View row(Activity a, String text) {
        return row(a, R.id.list_portfolio_stocks, text);
    }

    private static View row(Activity a, int listId, String text) {
        RecyclerView list = list(a, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row whose visible text contains the text. The failure message
            // lists the whole list's text.
            if (Host.visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + Host.visibleText(list));
    }

    /** Starts the screen the activity asked for, lets the user work in it, and hands its result back as Android does. */
    private static void forResult(ActivityController<Activity> from, Consumer<ActivityController<Activity>> user) {
        // Follows Android's order: the caller pauses and stops, the started screen runs, finishes
        // and pauses, the result is delivered, and only then does the caller restart and resume
        // before the started screen is destroyed.
        ShadowActivity.IntentForResult started = shadowOf(from.get()).getNextStartedActivityForResult();
        from.pause().stop();
        ActivityController<Activity> to = Host.start(started.intent);
        user.accept(to);
        // The user's steps must end the screen. Otherwise there would be no result to hand back.
        assertTrue(to.get().isFinishing());
        to.pause();
        shadowOf(from.get()).receiveResult(started.intent, shadowOf(to.get()).getResultCode(), shadowOf(to.get()).getResultIntent());
        from.restart().resume();
        to.stop().destroy();
        Host.idle();
    }

    private static void menu(Activity a, int id) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Rebuilding the options menu and idling makes the toolbar show the current page's items
        // before one of them is triggered.
        a.invalidateOptionsMenu();
        Host.idle();
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        Host.idle();
    }

    private static void drawer(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    private ActivityMainStocks launchOnPortfolio() {
        main = Host.launch();
        ActivityMainStocks a = (ActivityMainStocks) main.get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.idle();
        return a;
    }

    private static void selectPortfolio(Activity a, int index) {
        ((AppCompatSpinner) a.findViewById(R.id.toolbar_spinner)).setSelection(index);
        Host.idle();
    }

    /** Portfolio menu "Edit": ActivityEditPortfolio, tick (or untick) the stocks, OK, back to the list. */
    private void showInPortfolio(ActivityMainStocks a, String... names) {
        menu(a, R.id.menu_portfolioedit);
        forResult(main, edit -> {
            for (String name : names) row(edit.get(), R.id.list_edit_portfolio, name).performClick();
            edit.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        });
    }

    /** The open stock's menu "Add position": the dialog with its fields filled as a user would. */
    private static AlertDialog position(Activity a, int typeId, String qty, String price, long daysAgo) {
        menu(a, R.id.menu_portfolioposition_add);
        // The menu item opens the position dialog, and the latest dialog is that one.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(typeId)).performClick();
        ((EditText) d.findViewById(R.id.porfoliopositiondata_shares)).setText(qty);
        ((EditText) d.findViewById(R.id.porfoliopositiondata_price)).setText(price);
        ((EditText) d.findViewById(R.id.porfoliopositiondata_date)).setText(
                android.text.format.DateFormat.getMediumDateFormat(a).format(new Date(System.currentTimeMillis() - daysAgo * DAY)));
        return d;
    }

    private static void ok(AlertDialog d) {
        // OK must be enabled first, so that a disabled button fails the test instead of being
        // clicked with no effect.
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** AAPL shown in portfolio 1 and opened, with a buy of 10 at 150 thirty days ago. */
    private ActivityMainStocks openAaplWithBuy() {
        ActivityMainStocks a = launchOnPortfolio();
        showInPortfolio(a, "Apple Inc.");
        row(a, "Apple Inc.").performClick();
        Host.idle();
        ok(position(a, R.id.porfoliopositiondata_rbBuy, "10", "150", 30));
        return a;
    }
}
