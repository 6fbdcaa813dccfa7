/*
 * Maps an exchange's ticker suffix to that exchange's TimeZone. A static table of suffixes and
 * IANA zone IDs is built once when the class loads. getStockTimeZone looks up the text after the
 * last dot, upper-cased, and falls back to New York when there is no match.
 */
package it.lanrira.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ExchangeTimeZone
{
    private static final String DEFAULT_ZONE = "America/New_York";
    /**
     * Keys are upper-case suffixes without the dot; the map is filled only in the static block
     * below.
     */
    private static final Map<String, String> ZONES = new HashMap<>();

    static {
        // Each row is {suffix, zone ID}, and several suffixes share one zone. Because put is used,
        // a repeated suffix would keep only the zone of its last row.
        String[][] zones = {
                {"TO", "America/Toronto"}, {"V", "America/Toronto"}, {"MI", "Europe/Rome"},
                {"PA", "Europe/Paris"}, {"BE", "Europe/Berlin"}, {"DE", "Europe/Berlin"},
                {"F", "Europe/Berlin"}, {"SG", "Europe/Berlin"}, {"DU", "Europe/Berlin"},
                {"HM", "Europe/Berlin"}, {"MU", "Europe/Berlin"}, {"BR", "Europe/Brussels"},
                {"MC", "Europe/Madrid"}, {"IR", "Europe/Dublin"}, {"LS", "Europe/Lisbon"},
                {"AS", "Europe/Amsterdam"}, {"OL", "Europe/Oslo"}, {"ST", "Europe/Stockholm"},
                {"CO", "Europe/Copenhagen"}, {"HE", "Europe/Helsinki"}, {"VI", "Europe/Vienna"},
                {"VX", "Europe/Zurich"}, {"SW", "Europe/Zurich"}, {"L", "Europe/London"},
                {"IL", "Europe/London"}, {"TA", "Asia/Jerusalem"}, {"KS", "Asia/Seoul"},
                {"KQ", "Asia/Seoul"}, {"HK", "Asia/Hong_Kong"}, {"SS", "Asia/Shanghai"},
                {"SZ", "Asia/Shanghai"}, {"TW", "Asia/Taipei"}, {"TWO", "Asia/Taipei"},
                {"SI", "Asia/Singapore"}, {"AX", "Australia/Sydney"}, {"NZ", "Pacific/Auckland"},
                {"NS", "Asia/Kolkata"}, {"BO", "Asia/Kolkata"}, {"SA", "America/Sao_Paulo"},
                {"ME", "Europe/Moscow"}, {"JK", "Asia/Jakarta"}, {"KL", "Asia/Kuala_Lumpur"},
                {"BA", "America/Argentina/Buenos_Aires"}, {"JO", "Africa/Johannesburg"},
                {"T", "Asia/Tokyo"}, {"MX", "America/Mexico_City"}, {"AT", "Europe/Athens"},
                {"IS", "Europe/Istanbul"}, {"WA", "Europe/Warsaw"}, {"PR", "Europe/Prague"},
                {"BD", "Europe/Budapest"}
        };
        for (String[] zone : zones)
            ZONES.put(zone[0], zone[1]);
    }

    /**
     * Time zone of the exchange named by the Yahoo ticker suffix ("ENI.MI" gives Europe/Rome).
     * Tickers without a known suffix (US stocks, indexes, currencies, futures) use New York time.
     */
    public static TimeZone getStockTimeZone(String yahooTicker)
    {
        String zone = null;
        // lastIndexOf uses only the final part, so "A.B.MI" looks up MI. A ticker ending in a dot
        // gives an empty suffix, which finds no entry.
        if (yahooTicker != null && yahooTicker.lastIndexOf('.') >= 0)
            zone = ZONES.get(yahooTicker.substring(yahooTicker.lastIndexOf('.') + 1).toUpperCase());
        // The default covers both a ticker with no dot, such as "AAPL", and an unknown suffix,
        // such as "X.ZZ".
        return TimeZone.getTimeZone(zone != null ? zone : DEFAULT_ZONE);
    }
}
