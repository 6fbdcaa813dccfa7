/*
 * Loads headline entries for a ticker from Yahoo Finance RSS feeds into a FeedCollection. loadFeed
 * builds a feed URL for the default locale and fetches it through fetchFeedEntries, which opens
 * the connection with openFeedStream and hands the stream to RssParser.parse; when the regional
 * feed gives no real entries it falls back to a generic feed. Entries whose title mentions both
 * Yahoo! and RSS are dropped before the rest are added.
 */
package androidx.legacy;

import it.lanrira.FeedCollection;
import it.lanrira.FeedEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class YahooFeedLoader
{
    public YahooFeedLoader()
    {
    }

    /**
     * The caller owns the returned stream and must close it; the connection is not disconnected
     * here. Connect or HTTP failures surface as IOException from connect or getInputStream.
     */
    public final InputStream openFeedStream(String urlRss)
            throws IOException
    {
        URL url = new URL(urlRss);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        try
        {
            String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4";
            urlConnection.setRequestProperty("User-agent", userAgent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        urlConnection.setReadTimeout(10000); // milliseconds
        urlConnection.setConnectTimeout(15000); // milliseconds
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);

        // Starts the query
        urlConnection.connect();

        return urlConnection.getInputStream();
    }

    /**
     * Returns the parsed entries, or null when opening or parsing fails with IOException or
     * XmlPullParserException; an opened stream is closed in the finally block, with close errors
     * ignored.
     */
    public final ArrayList fetchFeedEntries(String rssUrl)
    {
        InputStream stream = null;
        ArrayList entries = null;
        RssParser parser = new RssParser();
        try
        {
            stream = this.openFeedStream(rssUrl);
            entries = parser.parse(stream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch(IOException e){}
            }
        }
        return entries;
    }

    public boolean loadFeed(FeedCollection feed)
    {
        if(feed == null)
            return false;
        String yahooTicker = feed.yahooTicker;
        if(yahooTicker == null || yahooTicker.isEmpty())
            return false;
        try
        {
            String urlRss = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=" + URLEncoder.encode(yahooTicker, "utf-8");
            Locale loc = Locale.getDefault();
            String sRegion = loc.getCountry();
            // Example: default locale it_IT gives region IT and lang it-IT; any lang other than
            // us-us, ignoring case, sets useWorldWide so the regional result is checked before
            // use.
            String sLang = loc.toString().replace('_', '-');
            urlRss += "&region=" + sRegion + "&lang=" + sLang;
            boolean useWorldWide = !sLang.equalsIgnoreCase("us-us");

            ArrayList entries = this.fetchFeedEntries(urlRss);
            if(useWorldWide)
            {
                // A regional feed holding just one entry whose title names both Yahoo! and RSS is
                // treated as empty, which triggers the fallback below.
                if(entries != null && entries.size() == 1)
                {
                    FeedEntry entry = (FeedEntry) entries.get(0);
                    if(entry != null)
                    {
                        if(entry.title.contains("Yahoo!") && entry.title.contains("RSS"))
                            entries.remove(0);
                    }
                }
                // fall back to the generic feed only when the regional one has no entries
                useWorldWide = entries == null || entries.size() == 0;
            }
            if(useWorldWide)
            {
                urlRss = "https://finance.yahoo.com/rss/headline?s=" + URLEncoder.encode(yahooTicker, "utf-8");
                entries = this.fetchFeedEntries(urlRss);
            }
            // True only means a non-empty list came back; entries filtered by title may leave the
            // feed unchanged.
            if(entries == null || entries.size() <= 0)
                return false;
            for(Object entryObj : entries)
            {
                FeedEntry entry = (FeedEntry)entryObj;
                if(entry.title.contains("Yahoo!") && entry.title.contains("RSS"))
                    continue;
                feed.add(entry);
            }
            return true;
        }
        catch(IOException e)
        {
            // UnsupportedEncodingException from URLEncoder is an IOException and ends here; IO
            // failures inside fetchFeedEntries have already become a null list.
            e.printStackTrace();
            return false;
        }
    }
}
