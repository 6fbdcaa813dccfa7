/*
 * Robolectric tests for the technical-analysis screen and for the indicator classes it uses.
 * indicatorsOnTheChart opens AAPL from the main activity and starts the screen from the stock
 * menu. It then uses select and pick to switch tabs, choose indicators and answer their period
 * dialogs, and reads the drawn series back with indicator. indicatorFormulas feeds the daily
 * prices from days() to each indicator through a point adapter and recomputes the expected values
 * by hand with mean and ema. Both tests depend on QuoteServer being started first, since days()
 * and the screen's charts take their prices from it.
 */
package it.lanrira;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.tabs.TabLayout;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.StockChartView;
import com.welrorel.stockchart.points.AbstractPoint;
import com.welrorel.stockchart.points.StockPoint;
import com.welrorel.stockchartpro.indicators.AbstractIndicator;
import com.welrorel.stockchartpro.indicators.AtrIndicator;
import com.welrorel.stockchartpro.indicators.BollingerBandsIndicator;
import com.welrorel.stockchartpro.indicators.EnvelopesIndicator;
import com.welrorel.stockchartpro.indicators.IndicatorData;
import com.welrorel.stockchartpro.indicators.MacdIndicator;
import com.welrorel.stockchartpro.indicators.RsiIndicator;
import com.welrorel.stockchartpro.indicators.SmaIndicator;
import com.welrorel.stockchartpro.indicators.StochasticIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import quoteserver.Market;
import quoteserver.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The technical-analysis screen from the app's start, and the indicators' formulas on the stand-in's prices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TechnicalAnalysisTest {

    @Before
    public void server() {
        // days() and the charts both take their prices from QuoteServer, so it must be started
        // before each test.
        QuoteServer.start();
    }

    /** Stock menu "Technical analysis" on AAPL: an SMA whose period the user changes, kept; a MACD longer than the month. */
    @Test
    public void indicatorsOnTheChart() throws Exception {
        ActivityMainStocks main = (ActivityMainStocks) Host.launch().get();
        ChartsTest.openStock(main, "AAPL");
        Activity ta = ChartsTest.startFromMenu(main, R.id.menu_charts_technicals);
        TabLayout tabs = ta.findViewById(R.id.tabs);
        // Tab 3 shows the chart in R.id.graphYearValues, which is where the SMA is read below.
        select(tabs, 3);
        // Spinner row 3 is the SMA. Its dialog offers 14 until a period is saved, and the 5 typed
        // here is stored as an int under "SMA".
        assertEquals("14", pick(ta, 3, "5"));
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(ta).getInt("SMA", 0));

        List<Market.Day> days = days();
        Series sma = indicator(ta, R.id.graphYearValues);
        // A 5-day SMA first exists on the fifth day, so N days give N − 4 points, and the index
        // offset of 4 lines the first point up with that day. For example, 10 days give 6 points.
        assertEquals(days.size() - 4, sma.getPointCount());
        double sum = 0;
        for (int i = days.size() - 5; i < days.size(); i++)
            sum += days.get(i).close();
        assertEquals(sum / 5, sma.getPointAt(sma.getPointCount() - 1).getLineValue(), 1e-9);
        assertEquals(4, sma.getIndexOffset());

        select(tabs, 2);
        // Row 1 on the month tab is MACD. It still offers 14 even though the SMA was saved at 5,
        // so each indicator keeps its own period.
        assertEquals("14", pick(ta, 1, "9"));
        // the month has fewer points than MACD's 26-day average needs
        Series macd = indicator(ta, R.id.graphMonthValues);
        // MACD's slow average needs 26 closes, and the month chart has fewer, so the series exists
        // but is empty.
        assertTrue(ChartsTest.price(ta, R.id.graphMonthValues).getPointCount() < 26);
        assertEquals(0, macd.getPointCount());
        // Choosing the SMA again offers the saved 5. A null period leaves the offered text in
        // place before OK is pressed.
        assertEquals("5", pick(ta, 3, null));
    }

    /** SMA, RSI (Wilder), MACD, Stochastic, Bollinger, Envelopes and ATR on AAPL's daily prices, checked by hand; a period longer than the data gives nothing. */
    @Test
    public void indicatorFormulas() {
        final List<Market.Day> days = days();
        // Each day becomes one StockPoint: its open, the high and low over all its bars, and its
        // close, in the same shape the indicators read.
        Series.IPointAdapter src = new Series.IPointAdapter() {
            @Override
            public AbstractPoint getPointAt(int i) {
                Market.Day d = days.get(i);
                return new StockPoint(d.open, d.high(d.bars.length), d.low(d.bars.length), d.close());
            }

            @Override
            public int getPointCount() {
                return days.size();
            }
        };
        int n = days.size();
        double[] c = new double[n];
        for (int i = 0; i < n; i++)
            c[i] = days.get(i).close();

        // A 20-day SMA over n closes has n − 19 values. The first is the mean of c[0..19], and the
        // last is the mean of the final 20.
        List<Double> sma = values(new SmaIndicator(), 20, src, SmaIndicator.ID_SMA);
        assertEquals(n - 19, sma.size());
        assertEquals(mean(c, 0, 20), sma.get(0), 1e-9);
        assertEquals(mean(c, n - 20, n), sma.get(sma.size() - 1), 1e-9);

        // Wilder: first averages are plain means of 14 changes, then (prev * 13 + x) / 14
        double gain = 0, loss = 0;
        // Dividing each change by 14 while summing gives the plain mean of the first 14 gains and
        // losses, which Wilder's RSI uses as its seed.
        for (int i = 1; i <= 14; i++) {
            gain += Math.max(c[i] - c[i - 1], 0) / 14;
            loss += Math.max(c[i - 1] - c[i], 0) / 14;
        }
        List<Double> rsi = values(new RsiIndicator(), 14, src, 300);
        // The first RSI needs 14 changes, which means 15 closes, so there are n − 14 values.
        assertEquals(n - 14, rsi.size());
        assertEquals(100 - 100 / (1 + gain / loss), rsi.get(0), 1e-9);
        // The second value smooths the seed with the change from c[14] to c[15], weighting the old
        // average 13 to 1.
        gain = (gain * 13 + Math.max(c[15] - c[14], 0)) / 14;
        loss = (loss * 13 + Math.max(c[14] - c[15], 0)) / 14;
        assertEquals(100 - 100 / (1 + gain / loss), rsi.get(1), 1e-9);

        // MACD: EMA12 - EMA26 (each seeded with its mean) from day 25; the signal is their EMA
        double[] fast = ema(c, 12), slow = ema(c, 26);
        // EMA26 is first defined at index 25, so the MACD line runs from there and has n − 25
        // values.
        double[] macd = new double[n - 25];
        for (int i = 25; i < n; i++)
            macd[i - 25] = fast[i] - slow[i];
        double[] signal = ema(macd, 9);
        IndicatorData m = data(new MacdIndicator(), 9, src);
        assertEquals(n - 25, m.get(MacdIndicator.ID_MACD).size());
        assertEquals(macd[0], m.get(MacdIndicator.ID_MACD).get(0), 1e-9);
        assertEquals(macd[macd.length - 1], m.get(MacdIndicator.ID_MACD).get(macd.length - 1), 1e-9);
        // The signal is an EMA9 seeded at its 9th MACD value, so it drops 8 values. Signal list
        // entry j matches signal[j + 8], which makes entry macd.length − 9 the last one.
        assertEquals(macd.length - 8, m.get(MacdIndicator.ID_MACD_SIGNAL).size());
        assertEquals(signal[macd.length - 1], m.get(MacdIndicator.ID_MACD_SIGNAL).get(macd.length - 9), 1e-9);

        // Stochastic %K over 14 days' highs and lows, %D its 3-value mean
        double[] k = new double[3];
        // Computes the last three %K values, each over the 14-day window ending on day i (t from i
        // − 13 to i). k[2] is the newest.
        for (int j = 0; j < 3; j++) {
            int i = n - 3 + j;
            double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
            for (int t = i - 13; t <= i; t++) {
                Market.Day d = days.get(t);
                lo = Math.min(lo, d.low(d.bars.length));
                hi = Math.max(hi, d.high(d.bars.length));
            }
            k[j] = 100 * (c[i] - lo) / (hi - lo);
        }
        IndicatorData s = data(new StochasticIndicator(), 14, src);
        List<Double> kv = s.get(StochasticIndicator.ID_STOCHASTIC_K), dv = s.get(StochasticIndicator.ID_STOCHASTIC_D);
        // %K starts on day 13, giving n − 13 values, and %D, as a 3-value mean of %K, drops 2
        // more.
        assertEquals(n - 13, kv.size());
        assertEquals(n - 15, dv.size());
        assertEquals(k[2], kv.get(kv.size() - 1), 1e-9);
        assertEquals(mean(k, 0, 3), dv.get(dv.size() - 1), 1e-9);

        // Bollinger: SMA20 -+ 2 population deviations; Envelopes: EMA14 -+ 1%; ATR: mean of the first 14 true ranges
        double ma = mean(c, n - 20, n), var = 0;
        // The variance divides by 20, not 19, which is the population deviation this Bollinger
        // band is expected to use.
        for (int i = n - 20; i < n; i++)
            var += (c[i] - ma) * (c[i] - ma) / 20;
        List<Double> upper = values(new BollingerBandsIndicator(), 20, src, BollingerBandsIndicator.ID_BB_UPPER);
        assertEquals(ma + 2 * Math.sqrt(var), upper.get(upper.size() - 1), 1e-9);
        List<Double> lower = values(new EnvelopesIndicator(), 14, src, EnvelopesIndicator.ID_ENVELOPES_LOWER);
        // The lower envelope is 1% under the EMA14, computed with the same seeding as the helper
        // ema.
        assertEquals(ema(c, 14)[n - 1] * 0.99, lower.get(lower.size() - 1), 1e-9);
        double tr = 0;
        // Day 0 has no previous close, so its true range is high minus low. Later days take the
        // largest of that and the two gaps to the previous close. The first ATR value is the mean
        // of the first 14 ranges.
        for (int i = 0; i < 14; i++) {
            Market.Day d = days.get(i);
            double h = d.high(d.bars.length), l = d.low(d.bars.length);
            tr += (i == 0 ? h - l : Math.max(h - l, Math.max(Math.abs(h - c[i - 1]), Math.abs(l - c[i - 1])))) / 14;
        }
        assertEquals(tr, values(new AtrIndicator(), 14, src, AtrIndicator.ID_ATR).get(0), 1e-9);

        // periods longer than the data
        assertEquals(0, values(new SmaIndicator(), n + 1, src, SmaIndicator.ID_SMA).size());
        // RSI with period n needs n + 1 closes, so n itself already gives nothing. MACD with
        // period n makes the signal series empty too.
        assertEquals(0, values(new RsiIndicator(), n, src, 300).size());
        assertEquals(0, values(new StochasticIndicator(), n + 1, src, StochasticIndicator.ID_STOCHASTIC_K).size());
        assertEquals(0, data(new MacdIndicator(), n, src).get(MacdIndicator.ID_MACD_SIGNAL).size());
    }

    private static List<Market.Day> days() {
        // AAPL's closed days from 2000-01-01 to yesterday, where yesterday is counted one day
        // before QuoteServer.now() in the exchange's own time zone.
        Instant now = QuoteServer.now();
        Market.Instrument aapl = QuoteServer.market().find("AAPL", "yahoo");
        return aapl.closedDays(LocalDate.of(2000, 1, 1), now.minusSeconds(86400).atZone(aapl.exchange.zone).toLocalDate(), now);
    }

    private static double mean(double[] v, int from, int to) {
        // Mean over [from, to). An empty range divides 0 by 0 and gives NaN.
        double s = 0;
        for (int i = from; i < to; i++)
            s += v[i];
        return s / (to - from);
    }

    /** EMA with k = 2/(n+1), seeded at n-1 with the mean of the first n values. */
    private static double[] ema(double[] v, int n) {
        // Entries before n − 1 stay 0, and n must not exceed v.length, or the seed write throws.
        // For example, with n = 12 the weight is 2/13, about 0.154, on each new value.
        double[] out = new double[v.length];
        out[n - 1] = mean(v, 0, n);
        for (int i = n; i < v.length; i++)
            out[i] = 2.0 / (n + 1) * v[i] + (1 - 2.0 / (n + 1)) * out[i - 1];
        return out;
    }

    private static IndicatorData data(AbstractIndicator indicator, int period, Series.IPointAdapter src) {
        // The period is set before recalc, and each call in the tests passes a new indicator, so
        // no state carries between checks.
        indicator.setPeriodsCount(period);
        return indicator.recalc(src);
    }

    private static List<Double> values(AbstractIndicator indicator, int period, Series.IPointAdapter src, int id) {
        return data(indicator, period, src).get(id);
    }

    /** Picks the indicator in the toolbar's spinner; answers its period dialog; returns the period it offered. */
    private static String pick(Activity ta, int index, String period) {
        // setSelection opens the period dialog once the looper idles. The first EditText found in
        // the latest dialog holds the period, and it is read before it is overwritten.
        AppCompatSpinner spinner = ta.findViewById(R.id.toolbar_spinner);
        spinner.setSelection(index);
        Host.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(d.getWindow().getDecorView());
        String offered = input.getText().toString();
        if (period != null)
            input.setText(period);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        return offered;
    }

    /** The first series of the chart that is neither the price nor the volume. */
    private static Series indicator(Activity ta, int frame) {
        // Returns the first series that is named neither "price" nor "volume", and throws if the
        // chart has none.
        StockChartView chart = ChartsTest.chart(ta, frame);
        for (Series s : chart.getSeries())
            if (!"price".equals(s.getName()) && !"volume".equals(s.getName()))
                return s;
        throw new AssertionError("no indicator series");
    }

    /** Selects the tab and lets the screen's 200 ms spinner lock run out. */
    private static void select(TabLayout tabs, int tab) {
        // Advancing 300 ms outlasts the 200 ms spinner lock, so the pick that follows is not
        // ignored.
        tabs.getTabAt(tab).select();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Host.idle();
    }

    /**
     * Returns the EditText that ChartsTest.find locates under the given view.
     */
    private static EditText find(View v) {
        return ChartsTest.find(v, EditText.class);
    }
}
