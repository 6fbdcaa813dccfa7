// Stand-in for the outside quote servers (financialmodelingprep.com, Yahoo Finance, RapidAPI, FT, Borsa Italiana).
package quoteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import quoteserver.Market.Day;
import quoteserver.Market.Instrument;
import quoteserver.Market.Quote;

/**
 * An HTTPS server on 127.0.0.1:443 that answers the requests the app's quote, history, search,
 * news and opinion clients send, computing each answer from the instruments of the data file
 * (system property quoteserver.data) and the request. The host names reach it through the
 * jdk.net.hosts.file setting; its certificate (quoteserver.keystore) is in the trust store.
 * System property quoteserver.now (an ISO instant) fixes its clock.
 */
public final class QuoteServer {

    /**
     * Serves made-up market data over HTTPS to the app's clients. start() loads the Market once,
     * builds the TLS context from the keystore and binds port 443 on the address that the FMP host
     * name resolves to, retrying once a second up to 300 times while another process holds the
     * port. It then starts the dispatcher from a daemon thread, so the dispatcher is a daemon too.
     * handle() strips any port from the Host header, decodes the query and passes both to route()
     * with now(), which quoteserver.now can fix. route() picks an answer by host and path, each
     * one computed from the Market's quotes and days. A RuntimeException becomes a plain-text 500
     * and an unknown route an HTML 404.
     */
    private static Market market;
    private static HttpsServer server;

    private QuoteServer() {
    }

    /** Starts the server once per JVM; later calls (also from other class loaders) only load the data. */
    public static synchronized Market start() {
        try {
            if (market == null)
                market = Market.load(Paths.get(System.getProperty("quoteserver.data", "stubs/quote-server/instruments.json")));
            if (server != null || System.getProperty("quoteserver.running") != null)
                return market;
            String pass = System.getProperty("quoteserver.keystore.password", "changeit");
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(System.getProperty("quoteserver.keystore", "target/quote-server/keystore.p12"))) {
                ks.load(in, pass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create();
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "quote-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", QuoteServer::handle);
            // another process (its own certificate, its own data) may hold the port: wait for it
            for (int tries = 0; ; tries++) {
                try {
                    // the address the hosts file gives the served hosts (127.0.0.1 unless a run picks another)
                    s.bind(new InetSocketAddress(InetAddress.getByName("financialmodelingprep.com"), 443), 50);
                    break;
                } catch (BindException e) {
                    if (tries == 300)
                        throw e;
                    if (tries == 0)
                        System.err.println("quote server stand-in: port 443 is busy, waiting for it");
                    Thread.sleep(1000);
                }
            }
            // the dispatcher thread takes the daemon flag of the thread that starts it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.setProperty("quoteserver.running", "true");
            return market;
        } catch (Exception e) {
            throw new IllegalStateException("quote server stand-in did not start", e);
        }
    }

    /** The instruments the server answers from (loads the data file if needed). */
    public static synchronized Market market() {
        if (market == null)
            start();
        return market;
    }

    public static Instant now() {
        String fixed = System.getProperty("quoteserver.now");
        return fixed != null ? Instant.parse(fixed) : Clock.systemUTC().instant();
    }

    private static final class Reply {
        final int status;
        final String type, body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json;charset=utf-8", Json.write(o));
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html;charset=utf-8", body);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            r = route(host, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), now());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", "error: " + e);
        }
        byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String tail(String path, String prefix) {
        return path.substring(prefix.length());
    }

    /**
     * No apikey parameter or RapidAPI key header is checked. The real FMP and RapidAPI services
     * refuse requests without a key, while this stub answers them.
     */
    static Reply route(String host, String path, Map<String, String> q, Instant now) {
        Market m = market();
        switch (host) {
            case "financialmodelingprep.com":
                if (path.startsWith("/api/v3/quote/"))
                    return json(200, fmpQuotes(m, tail(path, "/api/v3/quote/"), false, now));
                if (path.startsWith("/api/v3/fx/"))
                    return json(200, fmpQuotes(m, tail(path, "/api/v3/fx/"), true, now));
                if (path.startsWith("/api/v4/batch-pre-post-market/"))
                    return json(200, prePost(m, tail(path, "/api/v4/batch-pre-post-market/"), now));
                if (path.startsWith("/api/v3/historical-price-full/"))
                    return json(200, fmpHistory(m.find(tail(path, "/api/v3/historical-price-full/"), "fmp"), q, now));
                if (path.startsWith("/api/v3/historical-chart/5min/"))
                    return json(200, fmpIntraday(m.find(tail(path, "/api/v3/historical-chart/5min/"), "fmp"), q, now));
                if (path.equals("/api/v3/search"))
                    return json(200, fmpSearch(m, q));
                if (path.equals("/api/v3/stock_news"))
                    return json(200, fmpNews(m, q));
                break;
            case "query1.finance.yahoo.com":
            case "query2.finance.yahoo.com":
                if (path.startsWith("/v8/finance/chart/"))
                    return yahooChart(m.find(tail(path, "/v8/finance/chart/"), "yahoo"), q, now);
                if (path.startsWith("/v7/finance/download/"))
                    return yahooCsv(m.find(tail(path, "/v7/finance/download/"), "yahoo"), q, now);
                if (path.equals("/v1/finance/search"))
                    return json(200, yahooSearch(m, q.getOrDefault("q", "")));
                break;
            case "feeds.finance.yahoo.com":
            case "finance.yahoo.com":
                if (path.equals("/rss/2.0/headline") || path.equals("/rss/headline"))
                    return new Reply(200, "application/rss+xml;charset=utf-8", rss(m, q.getOrDefault("s", "")));
                break;
            case "mboum-finance.p.rapidapi.com":
                if (path.equals("/qu/quote/recommendation-trend"))
                    return trends(m.find(q.get("symbol"), "yahoo"), false);
                break;
            case "apidojo-yahoo-finance-v1.p.rapidapi.com":
                if (path.equals("/stock/get-recommendation-trend"))
                    return trends(m.find(q.get("symbol"), "yahoo"), true);
                break;
            case "markets.ft.com":
                if (path.equals("/data/funds/tearsheet/summary"))
                    return ftTearsheet(m, q.getOrDefault("s", ""), now);
                if (path.equals("/data/search"))
                    return ftSearch(m, q.getOrDefault("query", ""));
                break;
            case "www.borsaitaliana.it":
                if (path.startsWith("/borsa/obbligazioni/mot/btp/scheda/") && path.endsWith(".html"))
                    return borsaScheda(m, path.substring(path.lastIndexOf('/') + 1, path.length() - 5), now);
                if (path.matches("/borsa/obbligazioni/mot/[a-z-]+/lista\\.html"))
                    return borsaList(m, path.split("/")[4], q);
                break;
            default:
                break;
        }
        return html(404, "<html><body><h1>Not Found</h1></body></html>");
    }

    // ---- numbers and dates ----

    private static double round(double v, int dec) {
        double p = Math.pow(10, dec);
        return Math.round(v * p) / p;
    }

    private static String fmt(String pattern, Locale loc, double v) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(loc)).format(v);
    }

    private static double yearHigh(Instrument in, Quote q, Instant now, boolean high) {
        double v = high ? q.day.high(q.barCount) : q.day.low(q.barCount);
        for (Day d : in.closedDays(q.day.date.minusYears(1), q.day.date.minusDays(1), now))
            v = high ? Math.max(v, d.high(d.bars.length)) : Math.min(v, d.low(d.bars.length));
        return v;
    }

    private static long avgVolume(Instrument in, Quote q, Instant now) {
        List<Day> days = in.closedDays(q.day.date.minusDays(70), q.day.date.minusDays(1), now);
        long sum = 0;
        for (Day d : days)
            sum += d.volume(d.bars.length);
        return days.isEmpty() ? 0 : sum / days.size();
    }

    // ---- financialmodelingprep.com ----

    /** E1/E2: the rows of the symbols it knows; unknown symbols are left out. */
    private static List<Object> fmpQuotes(Market m, String symbols, boolean fx, Instant now) {
        List<Object> out = new ArrayList<>();
        for (String s : symbols.split(",")) {
            Instrument in = m.find(s, "fmp");
            Quote q = in == null ? null : in.quote(now);
            if (q == null)
                continue;
            boolean forex = "currency".equals(in.kind);
            String sym = forex ? s.toUpperCase(Locale.ROOT).replace("=X", "") : in.symbol;
            Map<String, Object> row = Json.map(fx ? "ticker" : "symbol", fx ? in.name : sym, "name", in.name,
                    "price", q.price, "changesPercentage", round(q.changePercent(), 5), "change", round(q.change(), 6),
                    "dayLow", q.day.low(q.barCount), "dayHigh", q.day.high(q.barCount),
                    "yearHigh", yearHigh(in, q, now, true), "yearLow", yearHigh(in, q, now, false));
            double shares = in.number("shares", 0), eps = in.number("eps", 0), dividend = in.number("dividend", 0);
            row.put("marketCap", shares > 0 ? Long.valueOf(Math.round(shares * q.price)) : null);
            row.put("exchange", in.exchange.fmp);
            row.put("volume", q.day.volume(q.barCount));
            row.put("avgVolume", avgVolume(in, q, now));
            row.put("open", q.day.open);
            row.put("previousClose", q.previousClose);
            row.put("eps", eps != 0 ? eps : null);
            row.put("pe", eps != 0 ? round(q.price / eps, 2) : null);
            row.put("earningsAnnouncement", in.text("earnings"));
            if (dividend > 0) {
                row.put("trailingAnnualDividendRate", dividend);
                row.put("trailingAnnualDividendYield", round(dividend / q.price, 6));
                row.put("dividendDate", in.text("dividendDate"));
            }
            row.put("sharesOutstanding", shares > 0 ? Long.valueOf((long) shares) : null);
            row.put("timestamp", q.time.getEpochSecond());
            out.add(row);
        }
        return out;
    }

    /** E3: stocks only, outside the session an ask a little off the last price (epoch ms). */
    private static List<Object> prePost(Market m, String symbols, Instant now) {
        List<Object> out = new ArrayList<>();
        for (String s : symbols.split(",")) {
            Instrument in = m.find(s, "fmp");
            Quote q = in == null || !"stock".equals(in.kind) ? null : in.quote(now);
            if (q == null)
                continue;
            boolean session = !q.closed && q.day.date.equals(now.atZone(in.exchange.zone).toLocalDate());
            double ask = session ? q.price
                    : in.round(q.price * (1 + 0.004 * Math.sin(now.getEpochSecond() / 3600.0)));
            out.add(Json.map("symbol", in.symbol, "ask", ask, "bid", in.round(ask * 0.999), "asize", 100, "bsize", 100,
                    "timestamp", (session ? q.time : now).toEpochMilli()));
        }
        return out;
    }

    private static Map<String, Object> dailyRow(Instrument in, Day d, String dateKey) {
        // adjClose is always the raw close here, whereas the real service adjusts it for splits
        // and dividends.
        return Json.map(dateKey, d.date.toString(), "open", d.open, "high", d.high(d.bars.length), "low", d.low(d.bars.length),
                "close", d.close(), "adjClose", d.close(), "volume", d.volume(d.bars.length));
    }

    /** E4: the closed days (optionally from/to), newest first; {} for an unknown symbol. */
    private static Object fmpHistory(Instrument in, Map<String, String> q, Instant now) {
        if (in == null)
            return Json.map();
        LocalDate today = now.atZone(in.exchange.zone).toLocalDate();
        LocalDate from = q.containsKey("from") ? LocalDate.parse(q.get("from")) : today.minusYears(5);
        LocalDate to = q.containsKey("to") ? LocalDate.parse(q.get("to")) : today;
        List<Object> rows = new ArrayList<>();
        for (Day d : in.closedDays(from, to, now))
            rows.add(0, dailyRow(in, d, "date"));
        return Json.map("symbol", in.symbol, "historical", rows);
    }

    /** E5: 5-minute bars from the "from" date to now, in exchange time, oldest first. */
    private static List<Object> fmpIntraday(Instrument in, Map<String, String> q, Instant now) {
        List<Object> rows = new ArrayList<>();
        if (in == null)
            return rows;
        LocalDate from = q.containsKey("from") ? LocalDate.parse(q.get("from")) : now.atZone(in.exchange.zone).toLocalDate();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (Object[] bar : bars(in, from.atStartOfDay(in.exchange.zone).toInstant(), now, now)) {
            Day d = (Day) bar[0];
            int k = (Integer) bar[1];
            rows.add(Json.map("date", f.format(in.exchange.barTime(d.date, k).atZone(in.exchange.zone)),
                    "open", d.barOpen(k), "low", Math.min(d.barOpen(k), d.bars[k]), "high", Math.max(d.barOpen(k), d.bars[k]),
                    "close", d.bars[k], "volume", d.volumes[k]));
        }
        return rows;
    }

    /** {day, bar index} of every bar begun between a and b (and by now). */
    private static List<Object[]> bars(Instrument in, Instant a, Instant b, Instant now) {
        List<Object[]> out = new ArrayList<>();
        if (b.isAfter(now))
            b = now;
        for (LocalDate d = a.atZone(in.exchange.zone).toLocalDate(); !d.isAfter(b.atZone(in.exchange.zone).toLocalDate()); d = d.plusDays(1)) {
            Day day = in.day(d);
            for (int k = 0; day != null && k < day.bars.length; k++) {
                Instant t = in.exchange.barTime(d, k);
                if (!t.isBefore(a) && !t.isAfter(b))
                    out.add(new Object[] {day, k});
            }
        }
        return out;
    }

    private static boolean matches(Instrument in, String text) {
        String t = text.toLowerCase(Locale.ROOT).trim();
        return !t.isEmpty() && (in.symbol.toLowerCase(Locale.ROOT).contains(t) || in.name.toLowerCase(Locale.ROOT).contains(t)
                || (in.text("isin") != null && in.text("isin").toLowerCase(Locale.ROOT).contains(t)));
    }

    /** E6: stocks and ETFs whose symbol or name holds the text. */
    private static List<Object> fmpSearch(Market m, Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 50;
        for (Instrument in : m.instruments) {
            if (out.size() < limit && in.servedBy("fmp") && ("stock".equals(in.kind) || "etf".equals(in.kind))
                    && matches(in, q.getOrDefault("query", "")))
                out.add(Json.map("symbol", in.symbol, "name", in.name, "currency", in.currency,
                        "stockExchange", in.exchange.fmp, "exchangeShortName", in.exchange.fmp));
        }
        return out;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> items) {
        List<Map<String, Object>> l = new ArrayList<>(items);
        l.sort(Comparator.comparing((Map<String, Object> x) -> x.get("date").toString()).reversed());
        return l;
    }

    private static Instant itemTime(Map<String, Object> item) {
        return LocalDateTime.parse(item.get("date").toString().replace(' ', 'T')).toInstant(ZoneOffset.UTC);
    }

    /** E7: the news of the symbols asked, newest first. */
    private static List<Object> fmpNews(Market m, Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MMM d,yyyy", Locale.US).withZone(ZoneOffset.UTC);
        for (String s : q.getOrDefault("tickers", "").split(",")) {
            Instrument in = m.find(s, "fmp");
            if (in == null)
                continue;
            // image is always null here, whereas the real news feed gives a picture link for each
            // item.
            for (Map<String, Object> n : newest(in.list("news")))
                out.add(Json.map("symbol", in.symbol, "publishedDate", f.format(itemTime(n)), "title", n.get("title"),
                        "image", null, "site", n.get("site"), "text", n.get("text"), "url", n.get("url")));
        }
        return out;
    }

    // ---- Yahoo Finance ----

    private static Reply yahooNotFound() {
        return json(404, Json.map("chart", Json.map("result", null,
                "error", Json.map("code", "Not Found", "description", "No data found, symbol may be delisted"))));
    }

    /** E8/E9: meta of the quote now and the bars (5m or 1d) between period1 and period2, or of today. */
    private static Reply yahooChart(Instrument in, Map<String, String> q, Instant now) {
        Quote quote = in == null ? null : in.quote(now);
        if (quote == null)
            return yahooNotFound();
        Instant a = q.containsKey("period1") ? Instant.ofEpochSecond(Long.parseLong(q.get("period1"))) : in.exchange.openTime(quote.day.date);
        Instant b = q.containsKey("period2") ? Instant.ofEpochSecond(Long.parseLong(q.get("period2"))) : now;
        boolean daily = "1d".equals(q.get("interval"));
        List<Object> ts = new ArrayList<>(), open = new ArrayList<>(), close = new ArrayList<>(), high = new ArrayList<>(),
                low = new ArrayList<>(), volume = new ArrayList<>();
        if (daily) {
            for (Day d : in.closedDays(a.atZone(in.exchange.zone).toLocalDate(), b.atZone(in.exchange.zone).toLocalDate(), now)) {
                ts.add(in.exchange.openTime(d.date).getEpochSecond());
                open.add(d.open);
                close.add(d.close());
                high.add(d.high(d.bars.length));
                low.add(d.low(d.bars.length));
                volume.add(d.volume(d.bars.length));
            }
        } else {
            for (Object[] bar : bars(in, a, b, now)) {
                Day d = (Day) bar[0];
                int k = (Integer) bar[1];
                ts.add(in.exchange.barTime(d.date, k).getEpochSecond());
                open.add(d.barOpen(k));
                close.add(d.bars[k]);
                high.add(Math.max(d.barOpen(k), d.bars[k]));
                low.add(Math.min(d.barOpen(k), d.bars[k]));
                volume.add(d.volumes[k]);
            }
        }
        // timezone is only "DST" or "STD" here, whereas real Yahoo chart meta gives a zone
        // abbreviation such as EST or EDT.
        Map<String, Object> meta = Json.map("currency", in.currency, "symbol", in.symbol, "exchangeName", in.exchange.yahoo,
                "instrumentType", in.kind.toUpperCase(Locale.ROOT), "regularMarketTime", quote.time.getEpochSecond(),
                "gmtoffset", in.exchange.gmtOffset(now), "timezone", in.exchange.zone.getRules().isDaylightSavings(now) ? "DST" : "STD",
                "exchangeTimezoneName", in.exchange.zone.getId(), "regularMarketPrice", quote.price,
                "chartPreviousClose", quote.previousClose, "previousClose", quote.previousClose,
                "dataGranularity", daily ? "1d" : "5m");
        Map<String, Object> result = Json.map("meta", meta, "timestamp", ts, "indicators", Json.map("quote",
                List.of(Json.map("open", open, "close", close, "high", high, "low", low, "volume", volume))));
        return json(200, Json.map("chart", Json.map("result", List.of(result), "error", null)));
    }

    /** E10: CSV of the closed days whose dates fall between period1 and period2. */
    private static Reply yahooCsv(Instrument in, Map<String, String> q, Instant now) {
        if (in == null)
            return new Reply(404, "text/plain", "404 Not Found: No data found, symbol may be delisted");
        ZoneId z = in.exchange.zone;
        LocalDate a = Instant.ofEpochSecond(Long.parseLong(q.getOrDefault("period1", "0"))).atZone(z).toLocalDate();
        LocalDate b = Instant.ofEpochSecond(Long.parseLong(q.getOrDefault("period2", "" + now.getEpochSecond()))).atZone(z).toLocalDate();
        // The Adj Close column repeats the close, whereas Yahoo adjusts it for splits and
        // dividends.
        StringBuilder sb = new StringBuilder("Date,Open,High,Low,Close,Adj Close,Volume\n");
        for (Day d : in.closedDays(a, b, now))
            sb.append(d.date).append(',').append(d.open).append(',').append(d.high(d.bars.length)).append(',')
                    .append(d.low(d.bars.length)).append(',').append(d.close()).append(',').append(d.close()).append(',')
                    .append(d.volume(d.bars.length)).append('\n');
        return new Reply(200, "text/csv", sb.toString());
    }

    private static final Map<String, String> YAHOO_TYPES = Map.of("stock", "EQUITY", "index", "INDEX", "fund", "MUTUALFUND",
            "currency", "CURRENCY", "etf", "ETF", "future", "FUTURE");

    /** E11: what Yahoo lists for the text, of every kind. */
    private static Object yahooSearch(Market m, String text) {
        List<Object> quotes = new ArrayList<>();
        for (Instrument in : m.instruments) {
            if (quotes.size() < 10 && in.servedBy("yahoo") && matches(in, text))
                quotes.add(Json.map("exchange", in.exchange.yahoo, "shortname", in.name, "quoteType", YAHOO_TYPES.get(in.kind),
                        "symbol", in.symbol, "index", "quotes", "typeDisp", in.kind, "longname", in.name, "exchDisp", in.exchange.fmp,
                        "isYahooFinance", true));
        }
        return Json.map("explains", List.of(), "count", quotes.size(), "quotes", quotes, "news", List.of());
    }

    private static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** E12: RSS of the symbol's headlines; Yahoo's "not found" item when it has none. */
    private static String rss(Market m, String symbol) {
        Instrument in = m.find(symbol, "yahoo");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        sb.append("<title>Yahoo! Finance: ").append(esc(symbol)).append(" News</title><link>https://finance.yahoo.com/</link>");
        List<Map<String, Object>> items = in == null ? List.of() : newest(in.list("rss"));
        if (items.isEmpty())
            sb.append("<item><title>Yahoo! Finance: RSS feed not found</title><link>https://finance.yahoo.com/</link></item>");
        for (Map<String, Object> it : items)
            sb.append("<item><title>").append(esc(it.get("title"))).append("</title><link>").append(esc(it.get("link")))
                    .append("</link><description>").append(esc(it.get("description"))).append("</description><pubDate>")
                    .append(f.format(itemTime(it))).append("</pubDate></item>");
        return sb.append("</channel></rss>\n").toString();
    }

    // ---- RapidAPI ----

    /** E13 (mboum) / E14 (apidojo, wrapped in quoteSummary): the symbol's recommendation trend. */
    private static Reply trends(Instrument in, boolean quoteSummary) {
        if (in == null)
            return json(404, Json.map("message", "symbol not found"));
        List<Object> trend = new ArrayList<>();
        for (Map<String, Object> t : in.list("trends"))
            trend.add(Json.map("period", t.get("period"), "strongBuy", ((Number) t.get("strongBuy")).intValue(),
                    "buy", ((Number) t.get("buy")).intValue(), "hold", ((Number) t.get("hold")).intValue(),
                    "sell", ((Number) t.get("sell")).intValue(), "strongSell", ((Number) t.get("strongSell")).intValue()));
        Map<String, Object> rt = Json.map("recommendationTrend", Json.map("trend", trend, "maxAge", 86400));
        return json(200, quoteSummary ? Json.map("quoteSummary", Json.map("result", List.of(rt), "error", null)) : rt);
    }

    // ---- Financial Times ----

    /** E15: the fund's tearsheet; its quote bar has no whitespace, as the parser walks child nodes. */
    private static Reply ftTearsheet(Market m, String s, Instant now) {
        Instrument in = null;
        for (Instrument x : m.instruments) {
            if (x.servedBy("ft") && (x.symbol.equalsIgnoreCase(s) || x.symbol.split(":")[0].equalsIgnoreCase(s)))
                in = x;
        }
        Quote q = in == null ? null : in.quote(now);
        if (q == null)
            return html(200, "<!DOCTYPE html>\n<html><head><title>Search - FT.com</title></head>\n<body>\n"
                    + "<div class=\"mod-ui-search\"><p>No results for " + esc(s) + "</p></div>\n</body></html>");
        Day yearAgo = in.dayAtOrBefore(q.day.date.minusYears(1));
        double year = yearAgo == null ? 0 : (q.price / yearAgo.close() - 1) * 100;
        String sign = q.change() > 0 ? "+" : "";
        String bar = "<ul class=\"mod-tearsheet-overview__quote__bar\">"
                + "<li><span class=\"mod-ui-data-list__label\">Price (" + in.currency + ")</span><span class=\"mod-ui-data-list__value\">"
                + fmt("#,##0.00", Locale.US, q.price) + "</span></li>"
                + "<li><span class=\"mod-ui-data-list__label\">Today's Change</span><span class=\"mod-ui-data-list__value\">"
                + "<span class=\"mod-format--" + (q.change() < 0 ? "neg" : "pos") + "\"><i class=\"mod-icon\"></i>" + sign
                + fmt("#,##0.00", Locale.US, q.change()) + " / " + sign + fmt("0.00", Locale.US, q.changePercent()) + "%</span></span></li>"
                + "<li><span class=\"mod-ui-data-list__label\">1 Year change</span><span class=\"mod-ui-data-list__value\">"
                + "<span class=\"mod-format--" + (year < 0 ? "neg" : "pos") + "\"><i class=\"mod-icon\"></i>" + (year > 0 ? "+" : "")
                + fmt("0.00", Locale.US, year) + "%</span></span></li></ul>";
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MMM dd yyyy", Locale.US).withZone(in.exchange.zone);
        return html(200, "<!DOCTYPE html>\n<html>\n<head><title>" + esc(in.name) + ", " + esc(in.symbol) + " summary - FT.com</title></head>\n"
                + "<body>\n<div class=\"mod-tearsheet-overview\">\n<h1 class=\"mod-tearsheet-overview__header__name\">" + esc(in.name)
                + "</h1>\n<div class=\"mod-tearsheet-overview__quote\">" + bar + "\n<div class=\"mod-disclaimer\">Data delayed at least 15 minutes, as of "
                + f.format(q.time) + ".</div></div>\n</div>\n</body>\n</html>");
    }

    /** E16: funds whose name or symbol holds the text, as (name, symbol) cell pairs. */
    private static Reply ftSearch(Market m, String text) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Search - FT.com</title></head><body>\n"
                + "<table class=\"mod-ui-table\"><thead><tr><th>Name</th><th>Symbol</th><th>Exchange</th></tr></thead><tbody>\n");
        for (Instrument in : m.instruments) {
            if (in.servedBy("ft") && matches(in, text))
                sb.append("<tr><td class=\"mod-ui-table__cell--text\"><a href=\"/data/funds/tearsheet/summary?s=").append(esc(in.symbol))
                        .append("\">").append(esc(in.name)).append("</a></td><td class=\"mod-ui-table__cell--text\">").append(esc(in.symbol))
                        .append("</td><td>Fund</td></tr>\n");
        }
        return html(200, sb.append("</tbody></table>\n</body></html>").toString());
    }

    // ---- Borsa Italiana ----

    private static String it(double v, int dec) {
        return fmt(dec == 0 ? "#,##0" : "#,##0." + "0".repeat(dec), Locale.ITALY, v);
    }

    /** E17: the bond's page, its t-text elements in the order the parser reads them; 404 when unknown. */
    private static Reply borsaScheda(Market m, String isin, Instant now) {
        Instrument in = m.find(isin, "borsa");
        Quote q = in == null ? null : in.quote(now);
        if (q == null)
            return html(404, "<html><body><h1>Pagina non trovata</h1></body></html>");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yy HH.mm.ss").withZone(in.exchange.zone);
        String[] cells = {"Ultimo Prezzo", it(q.price, 2), (q.change() > 0 ? "+" : "") + it(q.changePercent(), 2) + "%", "Var %",
                "Ultimo Contratto: " + f.format(q.time), "Fase di Mercato: " + (q.closed ? "Chiusura" : "Negoziazione continua"),
                "Prezzo ufficiale", it(q.closed ? q.price : q.previousClose, 2), "Apertura", it(q.day.open, 2),
                "Volume totale", it(q.day.volume(q.barCount), 0), "Min Oggi", it(q.day.low(q.barCount), 2),
                "Max Oggi", it(q.day.high(q.barCount), 2), "Min Anno", it(yearHigh(in, q, now, false), 2),
                "Max Anno", it(yearHigh(in, q, now, true), 2),
                "Rendimento effettivo a scadenza netto", it(in.number("yield", 0), 2), "Codice Isin", in.text("isin")};
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html lang=\"it\"><head><title>" + esc(in.name) + " - Borsa Italiana</title></head>\n<body>\n"
                + "<h1 class=\"-flola-bold\">" + esc(in.name) + "</h1>\n<table class=\"m-table -clear-m\">\n");
        for (int k = 0; k < cells.length; k += 2)
            sb.append("<tr><td><span class=\"t-text\">").append(esc(cells[k])).append("</span></td><td><span class=\"t-text\">")
                    .append(esc(cells[k + 1])).append("</span></td></tr>\n");
        return html(200, sb.append("</table>\n</body></html>").toString());
    }

    /** E18: one page (20 rows) of a bond list ("btp", "bot", "obbligazioni-euro", "euro-obbligazioni"). */
    private static Reply borsaList(Market m, String list, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        List<Instrument> rows = new ArrayList<>();
        for (Instrument in : m.instruments) {
            if (in.servedBy("borsa") && list.equals(in.text("list")))
                rows.add(in);
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html lang=\"it\"><head><title>Borsa Italiana</title></head><body>\n"
                + "<table class=\"m-table -firstlevel\">\n<tr><th>Nome</th><th>Ultimo</th></tr>\n<tr><th>Isin</th><th>Var %</th></tr>\n");
        for (int k = (page - 1) * 20; k < Math.min(rows.size(), page * 20); k++) {
            Instrument in = rows.get(k);
            sb.append("<tr><td><span class=\"t-text\">\n<a href=\"/borsa/obbligazioni/mot/btp/scheda/").append(in.text("isin"))
                    .append(".html?lang=it\">").append(in.text("isin")).append("</a></span><span class=\"t-text\">")
                    .append(esc(in.name)).append("</span></td><td>").append(in.symbol).append("</td></tr>\n");
        }
        return html(200, sb.append("</table>\n</body></html>").toString());
    }
}
