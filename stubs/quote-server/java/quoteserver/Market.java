// Stand-in for the outside quote servers: the instruments of the data file and their prices.
package quoteserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;

/**
 * The data file holds exchanges (time zone, session, the names Yahoo and FMP give them) and
 * instruments. Each instrument's daily prices are made from a few numbers of the file by a fixed
 * formula (a seeded random walk with a wave), one day per weekday from "from" on; each day is
 * split into 5-minute bars over its exchange's session, from the day's open to its close.
 * Currency pairs that the file lacks are computed from the pairs against USD that it has.
 */
public final class Market {

    /**
     * Loads the exchanges and then the instruments of a JSON data file, and makes each
     * instrument's trading days only when they are asked for. Instrument.day fills the days list
     * in date order from the start date, and each day is kept once made. The order matters because
     * make carries the level field from one day to the next and seeds each day's random numbers
     * with the seed times 1000003 plus the day's index, so a day depends on every day before it.
     * quote, closedDays and dayAtOrBefore all read through day. When find has no match for fmp or
     * yahoo, pair builds a Pair whose day divides two currencies' USD values bar by bar on every
     * call, keeping nothing.
     */
    public static final class Exchange {
        public String key, yahoo, fmp;
        public ZoneId zone;
        public LocalTime open, close;

        public int bars() {
            return (int) (java.time.Duration.between(open, close).toMinutes() / 5);
        }

        public Instant barTime(LocalDate d, int k) {
            return d.atTime(open).atZone(zone).toInstant().plusSeconds(300L * k);
        }

        public Instant openTime(LocalDate d) {
            return barTime(d, 0);
        }

        public Instant closeTime(LocalDate d) {
            return d.atTime(close).atZone(zone).toInstant();
        }

        public int gmtOffset(Instant t) {
            return zone.getRules().getOffset(t).getTotalSeconds();
        }
    }

    /** One trading day: the open, then the close of each 5-minute bar and its volume. */
    public static final class Day {
        public LocalDate date;
        public double open;
        public double[] bars;
        public long[] volumes;

        public double close() {
            return bars[bars.length - 1];
        }

        /** The bar's open is the close of the bar before it. */
        public double barOpen(int k) {
            return k == 0 ? open : bars[k - 1];
        }

        public double high(int count) {
            double h = open;
            for (int k = 0; k < count; k++)
                h = Math.max(h, bars[k]);
            return h;
        }

        public double low(int count) {
            double l = open;
            for (int k = 0; k < count; k++)
                l = Math.min(l, bars[k]);
            return l;
        }

        public long volume(int count) {
            long v = 0;
            for (int k = 0; k < count; k++)
                v += volumes[k];
            return v;
        }
    }

    /** What a quote service shows at a given time. */
    public static final class Quote {
        public Day day;
        public int barCount;
        public double price, previousClose;
        public Instant time;
        public boolean closed;

        public double change() {
            return price - previousClose;
        }

        public double changePercent() {
            return previousClose == 0 ? 0 : change() / previousClose * 100;
        }
    }

    public static class Instrument {
        public String symbol, name, kind, currency;
        public Exchange exchange;
        public Map<String, Object> data;
        int decimals;
        LocalDate from;
        private final List<Day> days = new ArrayList<>();
        private double level;

        public boolean servedBy(String source) {
            Object s = data.get("sources");
            return s instanceof List && ((List<?>) s).contains(source);
        }

        public String text(String key) {
            Object v = data.get(key);
            return v == null ? null : v.toString();
        }

        public double number(String key, double dflt) {
            Object v = data.get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : dflt;
        }

        @SuppressWarnings("unchecked")
        public List<Map<String, Object>> list(String key) {
            Object v = data.get(key);
            return v instanceof List ? (List<Map<String, Object>>) v : Collections.emptyList();
        }

        double round(double v) {
            return Math.round(v * Math.pow(10, decimals)) / Math.pow(10, decimals);
        }

        /** The trading day on date d, or null (weekend, before the data starts). */
        public synchronized Day day(LocalDate d) {
            // Only Saturdays and Sundays are skipped. A public holiday on a weekday, when a real
            // exchange is shut, still gets a full session of made-up bars here.
            if (from == null || d.isBefore(from) || d.getDayOfWeek() == DayOfWeek.SATURDAY
                    || d.getDayOfWeek() == DayOfWeek.SUNDAY)
                return null;
            LocalDate next = days.isEmpty() ? from : days.get(days.size() - 1).date.plusDays(1);
            while (!next.isAfter(d)) {
                if (next.getDayOfWeek() != DayOfWeek.SATURDAY && next.getDayOfWeek() != DayOfWeek.SUNDAY)
                    days.add(make(days.size(), next, days.isEmpty() ? null : days.get(days.size() - 1)));
                next = next.plusDays(1);
            }
            for (int k = days.size() - 1; k >= 0; k--) {
                if (days.get(k).date.equals(d))
                    return days.get(k);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        Day make(int i, LocalDate date, Day prev) {
            Map<String, Object> p = (Map<String, Object>) data.get("daily");
            double start = ((Number) p.get("start")).doubleValue();
            double vol = ((Number) p.get("vol")).doubleValue();
            double drift = ((Number) p.get("drift")).doubleValue();
            double wave = ((Number) p.get("wave")).doubleValue();
            double period = ((Number) p.get("period")).doubleValue();
            double volume = p.get("volume") == null ? 0 : ((Number) p.get("volume")).doubleValue();
            SplittableRandom r = new SplittableRandom(((Number) p.get("seed")).longValue() * 1000003L + i);
            level = (i == 0 ? start : level) * (1 + drift + vol * (2 * r.nextDouble() - 1));
            Day d = new Day();
            d.date = date;
            double close = round(level * (1 + wave * Math.sin(2 * Math.PI * i / period)));
            d.open = prev == null ? round(start) : round(prev.close() * (1 + 0.3 * vol * (2 * r.nextDouble() - 1)));
            double swing = close * vol * 0.5 * (2 * r.nextDouble() - 1);
            long total = Math.round(volume * (1 + 0.4 * (2 * r.nextDouble() - 1)));
            int n = exchange.bars();
            d.bars = new double[n];
            d.volumes = new long[n];
            for (int k = 0; k < n; k++) {
                double f = (k + 1) / (double) n;
                d.bars[k] = k == n - 1 ? close : round(d.open + (close - d.open) * f + swing * Math.sin(3 * Math.PI * f));
                d.volumes[k] = k == n - 1 ? total - (total / n) * (n - 1) : total / n;
            }
            return d;
        }

        /** The latest trading day at or before date d. */
        public Day dayAtOrBefore(LocalDate d) {
            for (int k = 0; k < 7; k++) {
                Day day = day(d.minusDays(k));
                if (day != null)
                    return day;
            }
            return null;
        }

        /** Days whose session has ended by now, from a to b (exchange dates, both included). */
        public List<Day> closedDays(LocalDate a, LocalDate b, Instant now) {
            List<Day> out = new ArrayList<>();
            if (from != null && a.isBefore(from))
                a = from;
            for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) {
                Day day = day(d);
                if (day != null && !exchange.closeTime(d).isAfter(now))
                    out.add(day);
            }
            return out;
        }

        /** The quote at time now: the last bar begun on the last session begun; null before the data. */
        public Quote quote(Instant now) {
            LocalDate today = now.atZone(exchange.zone).toLocalDate();
            Day day = dayAtOrBefore(today);
            if (day != null && exchange.openTime(day.date).isAfter(now))
                day = dayAtOrBefore(day.date.minusDays(1));
            if (day == null)
                return null;
            Quote q = new Quote();
            q.day = day;
            int n = day.bars.length;
            q.closed = !exchange.closeTime(day.date).isAfter(now);
            q.barCount = q.closed ? n
                    : (int) Math.min(n, (now.getEpochSecond() - exchange.openTime(day.date).getEpochSecond()) / 300 + 1);
            q.price = day.bars[q.barCount - 1];
            q.time = q.closed ? exchange.closeTime(day.date) : now;
            Day prev = dayAtOrBefore(day.date.minusDays(1));
            q.previousClose = prev != null ? prev.close() : day.open;
            return q;
        }
    }

    /** A currency pair the data file lacks: the ratio of two currencies' values in USD. */
    static final class Pair extends Instrument {
        Instrument num, den;
        boolean numInverse, denInverse;

        @Override
        public Day day(LocalDate d) {
            Day a = num == null ? null : num.day(d);
            Day b = den == null ? null : den.day(d);
            if ((num != null && a == null) || (den != null && b == null) || d.getDayOfWeek() == DayOfWeek.SATURDAY
                    || d.getDayOfWeek() == DayOfWeek.SUNDAY)
                return null;
            Day out = new Day();
            out.date = d;
            int n = exchange.bars();
            out.bars = new double[n];
            out.volumes = new long[n];
            out.open = ratio(a == null ? 1 : a.open, b == null ? 1 : b.open);
            for (int k = 0; k < n; k++)
                out.bars[k] = ratio(a == null ? 1 : a.bars[k], b == null ? 1 : b.bars[k]);
            return out;
        }

        private double ratio(double x, double y) {
            double v = (numInverse ? 1 / x : x) / (denInverse ? 1 / y : y);
            return Math.round(v * 1e6) / 1e6;
        }
    }

    public final Map<String, Exchange> exchanges = new HashMap<>();
    public final List<Instrument> instruments = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static Market load(Path file) throws java.io.IOException {
        Map<String, Object> root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        Market m = new Market();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("exchanges")).entrySet()) {
            Map<String, Object> x = (Map<String, Object>) e.getValue();
            Exchange ex = new Exchange();
            ex.key = e.getKey();
            ex.zone = ZoneId.of((String) x.get("tz"));
            ex.open = LocalTime.parse((String) x.get("open"));
            ex.close = LocalTime.parse((String) x.get("close"));
            ex.yahoo = (String) x.getOrDefault("yahoo", ex.key);
            ex.fmp = (String) x.getOrDefault("fmp", ex.key);
            m.exchanges.put(ex.key, ex);
        }
        for (Object o : (List<Object>) root.get("instruments")) {
            Map<String, Object> x = (Map<String, Object>) o;
            Instrument in = new Instrument();
            in.data = x;
            in.symbol = (String) x.get("symbol");
            in.name = (String) x.get("name");
            in.kind = (String) x.get("kind");
            in.currency = (String) x.get("currency");
            in.exchange = m.exchanges.get((String) x.get("exchange"));
            in.decimals = (int) in.number("decimals", 2);
            in.from = LocalDate.parse((String) ((Map<String, Object>) x.get("daily")).get("from"));
            m.instruments.add(in);
        }
        return m;
    }

    /** The instrument that a service (fmp, yahoo, ft, borsa) knows by this symbol, or null. */
    public Instrument find(String symbol, String source) {
        if (symbol == null)
            return null;
        for (Instrument in : instruments) {
            if (in.servedBy(source) && (symbol.equalsIgnoreCase(in.symbol) || symbol.equalsIgnoreCase(in.text("isin"))))
                return in;
        }
        if (source.equals("fmp") || source.equals("yahoo"))
            return pair(symbol.toUpperCase(Locale.ROOT), source);
        return null;
    }

    /** "EURGBP=X", "JPY=X" (a dollar price) and FMP's "EURGBP": from the pairs against USD. */
    private Instrument pair(String s, String source) {
        String base, quote;
        if (s.matches("[A-Z]{6}(=X)?")) {
            base = s.substring(0, 3);
            quote = s.substring(3, 6);
        } else if (s.matches("[A-Z]{3}=X")) {
            base = "USD";
            quote = s.substring(0, 3);
        } else {
            return null;
        }
        Pair p = new Pair();
        Instrument[] usdBase = usdValue(base, source), usdQuote = usdValue(quote, source);
        if (usdBase == null || usdQuote == null || base.equals(quote))
            return null;
        p.num = usdBase[0] != null ? usdBase[0] : usdBase[1];
        p.numInverse = usdBase[0] == null && usdBase[1] != null;
        p.den = usdQuote[0] != null ? usdQuote[0] : usdQuote[1];
        p.denInverse = usdQuote[0] == null && usdQuote[1] != null;
        Instrument model = p.num != null ? p.num : p.den;
        p.symbol = base + quote + "=X";
        p.name = base + "/" + quote;
        p.kind = "currency";
        p.currency = quote;
        p.exchange = model.exchange;
        p.data = model.data;
        p.decimals = 6;
        p.from = model.from;
        return p;
    }

    /** {XXXUSD=X, USDXXX=X}: one of them set; both null for USD itself; null when unknown. */
    private Instrument[] usdValue(String ccy, String source) {
        if (ccy.equals("USD"))
            return new Instrument[2];
        for (Instrument in : instruments) {
            if (in.servedBy(source) && in.symbol.equalsIgnoreCase(ccy + "USD=X"))
                return new Instrument[] {in, null};
            if (in.servedBy(source) && in.symbol.equalsIgnoreCase("USD" + ccy + "=X"))
                return new Instrument[] {null, in};
        }
        return null;
    }
}
