/*
 * Fetches analyst recommendation counts for a ticker over HTTP and copies them into an
 * AnalystOpinions object. loadOpinions is the entry point. It calls fetchRecommendationTrend to
 * get the raw JSON text, then hands that text to parseTrend, which writes the counts into the
 * caller's object in place. Fetch and parse failures are caught and printed rather than thrown, so
 * callers see null or false instead of an exception. The HTTP request blocks the calling thread.
 */
package androidx.legacy;

import it.lanrira.AnalystOpinions;
import it.lanrira.utils.AndroidUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationFetcher {

    /**
     * Esegue la chiamata HTTP a RapidAPI.
     * Ritorna l'intera risposta JSON con "recommendationTrend",
     * oppure null in caso di errore.
     */
    public final String fetchRecommendationTrend(String symbol) {
        String result = null;
        try {
            // Percent-encodes the ticker so reserved characters survive in the query string; for
            // example "^GSPC" becomes "%5EGSPC".
            String encodedSymbol = URLEncoder.encode(symbol, "utf-8");
            String urlString = "https://mboum-finance.p.rapidapi.com/qu/quote/recommendation-trend?symbol=" + encodedSymbol;
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("x-rapidapi-key", "YOUR_RAPIDAPI_KEY");
            // The host header repeats the host name used in the URL.
            urlConnection.setRequestProperty("x-rapidapi-host", "mboum-finance.p.rapidapi.com");
            try {
                // getInputStream throws an IOException for HTTP error statuses, which reaches the
                // outer catch and leaves result null.
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                result = AndroidUtils.readStream(inputStream);
            } finally {
                // Disconnects whether or not reading succeeded, before any exception reaches the
                // outer catch.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Every failure, from encoding through connecting to reading, is printed and
            // swallowed, and the method returns null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Interroga RapidAPI e popola l’oggetto AnalystOpinions.
     *
     * @param symbol    ticker di riferimento
     * @param opinions  oggetto da popolare con i dati ricevuti
     * @return true se è stata ricevuta una risposta non vuota
     */
    public boolean loadOpinions(String symbol, AnalystOpinions opinions) {
        // A null or empty ticker returns false without making any network request.
        if (symbol == null || symbol.length() == 0) {
            return false;
        }

        String strTrendData = fetchRecommendationTrend(symbol);
        // Returns true whenever the fetched text is non-empty; the boolean that parseTrend returns
        // is not consulted here.
        if (strTrendData != null && !strTrendData.isEmpty()) {
            parseTrend(strTrendData, opinions);
            return true;
        }

        return false;
    }

    /**
     * Fa il parsing del JSON contenente recommendationTrend e
     * valorizza i conteggi nei 4 intervalli possibili.
     */
    public final boolean parseTrend(String json, AnalystOpinions opinions) {
        // Stays false unless every trend entry is read without an exception.
        boolean ok = false;
        try {
            JSONObject root = new JSONObject(json);
            // A missing recommendationTrend or trend key makes getJSONObject or getJSONArray throw
            // JSONException, which is caught below and gives false.
            JSONObject rt = root.getJSONObject("recommendationTrend");
            JSONArray trends = rt.getJSONArray("trend");

            // An empty trend array returns false before any field of opinions is touched.
            if (trends.length() == 0) {
                return false;
            }

            for (int i = 0; i < trends.length(); i++) {
                JSONObject trendObj = trends.getJSONObject(i);
                String period = trendObj.getString("period");
                // The period and all five counts must be present. A missing key throws, and
                // entries processed before it stay written into opinions.
                int strongBuy = trendObj.getInt("strongBuy");
                int buy = trendObj.getInt("buy");
                int hold = trendObj.getInt("hold");
                int sell = trendObj.getInt("sell");
                int strongSell = trendObj.getInt("strongSell");

                AnalystOpinions.RecommendationTrend rtTrend = null;
                // Maps the period label to one of four month slots; for example, an entry with
                // period "-1m" and buy 7 sets opinions.lastMonth.buy to 7. Any other label leaves
                // rtTrend null, so the entry is ignored. A repeated label overwrites the earlier
                // values.
                switch (period) {
                    case "0m":
                        rtTrend = opinions.currentMonth;
                        break;
                    case "-1m":
                        rtTrend = opinions.lastMonth;
                        break;
                    case "-2m":
                        rtTrend = opinions.twoMonthsAgo;
                        break;
                    case "-3m":
                        rtTrend = opinions.threeMonthsAgo;
                        break;
                }

                // Se abbiamo trovato uno dei 4 periodi, popoliamo i dati
                if (rtTrend != null) {
                    rtTrend.strongBuy = strongBuy;
                    rtTrend.buy = buy;
                    rtTrend.hold = hold;
                    rtTrend.sell = sell;
                    rtTrend.strongSell = strongSell;
                }
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }
}
