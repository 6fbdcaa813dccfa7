/*
 * Downloads a stock's recommendation-trend JSON over HTTPS and copies its monthly analyst counts
 * into an AnalystOpinions object. fetchAndParseTrend is the entry point: it rejects an empty
 * symbol, calls fetchRecommendationJson, which returns null on any failure, then calls
 * parseRecommendationTrend, which writes into the caller's opinions object in place. No state is
 * kept between calls; the only shared data is the opinions object passed in.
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

/**
 * Fetches and parses analyst recommendation trend data
 */
public class YahooRecommendationFetcher {

    public final String fetchRecommendationJson(String symbol) {
        String json = null;


        try {
            // The symbol is percent-encoded so characters such as spaces or ampersands cannot
            // break the query string; a null symbol throws here and ends in the catch below.
            String path = "https://apidojo-yahoo-finance-v1.p.rapidapi.com/stock/get-recommendation-trend?symbol=" + URLEncoder.encode(symbol, "utf-8");

            URL url = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("x-rapidapi-key", "YOUR_RAPIDAPI_KEY");
            urlConnection.setRequestProperty("x-rapidapi-host", "apidojo-yahoo-finance-v1.p.rapidapi.com");
            // The finally block disconnects even when reading fails, and the exception still
            // reaches the outer catch.
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                json = AndroidUtils.readStream(in);
            } finally {
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            // Any failure, network or encoding, is only logged; the method then returns null.
            e.printStackTrace();
        }
        return json;
    }

    public boolean fetchAndParseTrend(String symbol,AnalystOpinions opinions){

        if(symbol == null || symbol.length() == 0){
            return false;
        }
        String json =fetchRecommendationJson(symbol);
        if(json==null|| json.isEmpty()){
            return false;
        }
        // The result of parsing does not affect the returned value
        parseRecommendationTrend(json,opinions);
        return true;
    }



    public final boolean parseRecommendationTrend(String json,AnalystOpinions opinions) {

        try {
            JSONObject root = new JSONObject(json);
            JSONArray results =
                    root.getJSONObject("quoteSummary").getJSONArray("result");

            if (results.length() == 0) {
                return false;
            }

            // Only the first result is read; any further results are ignored.
            JSONObject result = results.getJSONObject(0);
            JSONArray trends =
                    result.getJSONObject("recommendationTrend").getJSONArray("trend");

            if (trends.length() == 0) {
                return false;
            }

            for (int i = 0; i < trends.length(); i++) {

                JSONObject t = trends.getJSONObject(i);
                String period = t.getString("period");

                int strongBuy = t.getInt("strongBuy");
                int buy = t.getInt("buy");
                int hold = t.getInt("hold");
                int sell = t.getInt("sell");
                int strongSell = t.getInt("strongSell");

                AnalystOpinions.RecommendationTrend trend = null;

                // Maps the period label to one of four month slots, e.g. "-1m" with strongBuy 5
                // sets opinions.lastMonth.strongBuy to 5; any other label leaves trend null.
                switch (period) {
                    case "0m":
                        trend = opinions.currentMonth;
                        break;
                    case "-1m":
                        trend = opinions.lastMonth;
                        break;
                    case "-2m":
                        trend = opinions.twoMonthsAgo;
                        break;
                    case "-3m":
                        trend = opinions.threeMonthsAgo;
                        break;
                }

                // Entries with unknown periods are skipped, and so is any slot that is null in
                // opinions.
                if (trend != null) {
                    trend.strongBuy = strongBuy;
                    trend.buy = buy;
                    trend.hold = hold;
                    trend.sell = sell;
                    trend.strongSell = strongSell;
                }
            }

            return true;

        } catch (Exception e) {
            // A missing key or non-integer count throws JSONException and lands here, but slots
            // filled by earlier loop passes keep their new values.
            e.printStackTrace();
            return false;
        }
    }
}
