/*
 * Downloads news for a stock ticker from a remote JSON endpoint and turns it into FeedEntry items
 * added to a FeedCollection. loadNews takes the collection's yahooTicker and calls fetchNewsJson
 * for the raw body. It passes that body to parseNews and adds each parsed entry to the collection.
 * Network and parse errors are caught at each step and surface as a null body, a shorter list or a
 * false return.
 */
package androidx.legacy;

import it.lanrira.FeedCollection;
import it.lanrira.FeedEntry;
import it.lanrira.utils.AndroidUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockNewsFetcher {

    /**
     * Returns the first page of results for one URL-encoded ticker, or null on any exception; the
     * connection is disconnected in every case.
     */
    public final String fetchNewsJson (String ticker) {

        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            ticker = URLEncoder.encode(ticker, "utf-8");
            String urlString = "https://financialmodelingprep.com/api/v3/stock_news?tickers=" + ticker + "&page=0";
            String p = urlString + "&apikey=" + "YOUR_API_KEY";
            URL url = new URL(p);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            result = AndroidUtils.readStream(in);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns null only for null input, and an empty list when the text is not a JSON array.
     * Entries missing any of the four fields are skipped.
     */
    public final ArrayList<FeedEntry> parseNews (String json) {
        if (json == null) {return null;}
        // Month names are parsed in US English whatever the device locale.
        SimpleDateFormat publishedDateFormatter = new SimpleDateFormat("MMM d,yyyy", Locale.US);
        ArrayList<FeedEntry> innerFeeds = new ArrayList<FeedEntry>();

        JSONArray jsonArray;
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    String publishedDate = jsonObject.getString("publishedDate");
                    String title = jsonObject.getString("title");
                    String text = jsonObject.getString("text");
                    String sourceUrl = jsonObject.getString("url");
                    // Defaults to the current time when the date cannot be parsed, so no entry is
                    // dropped for its date alone.
                    Date published = new Date();
                    if (publishedDate != null) {
                        try {
                            published = publishedDateFormatter.parse(publishedDate);
                        }
                        catch (Exception ex) {}
                    }

                    FeedEntry feedEntry = new FeedEntry(title, sourceUrl, text, published);
                    innerFeeds.add(feedEntry);
                }
                catch (Exception ex_i) {continue;}
            }
        }
        catch (Exception ex) {}
        return innerFeeds;
    }

    /**
     * Appends the downloaded entries to feeds and returns true if at least one was parsed. A null
     * feeds, an empty yahooTicker, a failed download or an empty result gives false.
     */
    public boolean loadNews (FeedCollection feeds) {
        boolean success = false;
        if (feeds == null) {return false;}
        String ticker = feeds.yahooTicker;
        if (ticker == null || ticker.isEmpty()) {return false;}

        try {
            String json = fetchNewsJson(ticker);
            if (json == null || json.isEmpty()) {return false;}
            ArrayList<FeedEntry> downloadedFeeds = parseNews(json);
            if (downloadedFeeds != null && downloadedFeeds.size() > 0) {
                success = true;
                for (FeedEntry f : downloadedFeeds) {
                    feeds.add(f);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

}
