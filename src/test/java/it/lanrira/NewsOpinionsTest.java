/*
 * Robolectric tests open a stock's news and analyst-opinion screens from the main list's menu,
 * with the local QuoteServer answering every request. openFromStockMenu clicks the stock's row,
 * picks the menu item, starts the activity that was launched and waits for its AsyncTasks. The
 * news checks read the feed adapter's items and then the article pager. The opinion checks read
 * the five count views and the cache file the screen writes. checkOpinions records which API host
 * is asked, through the default ResponseCache. The cache test rewrites that file with an older
 * timestamp to see whether the screen reuses it or fetches again.
 */
package it.lanrira;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.lanrira.utils.InternalMemoryFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the news of a stock and its analysts' opinions, opened from the stock's menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsOpinionsTest {

    @Before
    public void server() {
        quoteserver.QuoteServer.start();
    }

    @Test
    public void newsOfAaplListedNewestFirstOpenedAndShared() {
        Activity feeds = openFromStockMenu("AAPL", R.id.menu_news).get();
        RecyclerView list = feeds.findViewById(R.id.list_feeds);
        // RSS (with time) and FMP news (date only, so midnight) merged, newest first.
        assertEquals(Arrays.asList(
                "Apple & suppliers: what the new year holds",
                "Apple shares move as analysts lift targets",
                "Is Apple stock a buy before earnings?",
                "Apple opens a new design centre in Milan",
                "Apple services revenue hits a record",
                "Apple to hold its annual meeting in February"), titles(list));

        // The second row opens its article on page 2 of the pager, and that page's WebView loads
        // the article's link.
        list.getChildAt(1).performClick();
        Host.idle();
        ViewPager pager = feeds.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        WebView web = ((ActivityFeeds.AppSectionsPagerAdapter) pager.getAdapter()).getFragment(2).getView().findViewById(R.id.webview);
        assertEquals("https://news.example.com/apple-targets", shadowOf(web).getLastLoadedUrl());

        // Share wraps an ACTION_SEND intent in a chooser. The intent carries the article's URL as
        // text and its title as subject.
        assertTrue(shadowOf(feeds).clickMenuItem(R.id.menu_share));
        Intent chooser = shadowOf(feeds).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://news.example.com/apple-targets", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Apple shares move as analysts lift targets", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void stockWithoutNewsShowsTheNoNewsEntry() {
        Activity feeds = openFromStockMenu("GOOGL", R.id.menu_news).get();
        // When a stock has no news, the adapter holds a single placeholder item instead of staying
        // empty.
        assertEquals(Arrays.asList("No news found"), titles(feeds.findViewById(R.id.list_feeds)));
    }

    @Test
    public void opinionsOfAaplShowTheTrendOfTheFourMonths() {
        checkOpinions("mboum-finance.p.rapidapi.com");
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void opinionsOfAaplInItalyComeFromTheYahooApi() {
        // Confirms that the qualifiers really set the locale's country, since the country is what
        // selects the other API host.
        assertEquals("IT", Locale.getDefault().getCountry());
        checkOpinions("apidojo-yahoo-finance-v1.p.rapidapi.com");
    }

    @Test
    public void opinionsAreCachedForThreeDays() {
        Activity first = openFromStockMenu("AAPL", R.id.menu_analyst_opinion).get();
        Stock stock = (Stock) first.getIntent().getSerializableExtra("bundleobj");
        // The screen's own cache file is read back, changed and written again, so that reopening
        // the screen shows whether the file was reused.
        AnalystOpinions cached = cache(first, stock);
        cached.currentMonth.strongBuy = 99;
        // 86400000 ms is one day. Two days is inside the three-day limit, so the reopened screen
        // shows the edited 99.
        cached.lastUpdate = new Date(System.currentTimeMillis() - 2 * 86400000L);
        InternalMemoryFileUtils.serialize(first, InternalMemoryFileUtils.getCacheFullPath(first, stock.getSerializationFileNameForAnalistOpinion()), cached);
        assertEquals("99", counts(reopen(first)).get(0));

        // Four days is past the limit, so the screen fetches again and shows the served 12 instead
        // of 99.
        cached.lastUpdate = new Date(System.currentTimeMillis() - 4 * 86400000L);
        InternalMemoryFileUtils.serialize(first, InternalMemoryFileUtils.getCacheFullPath(first, stock.getSerializationFileNameForAnalistOpinion()), cached);
        assertEquals("12", counts(reopen(first)).get(0));
    }

    /**
     * Starts a new activity with the same intent, which reads the same cache file, and waits for
     * its tasks.
     */
    private static Activity reopen(Activity opinion) {
        Activity again = Host.start(opinion.getIntent()).get();
        waitForTasks();
        return again;
    }

    private static void checkOpinions(String host) {
        List<String> asked = new ArrayList<>();
        // HttpURLConnection asks the default ResponseCache before each request, so get records
        // every host. Returning null from get means there is no cached answer and the request
        // proceeds. Returning null from put stores nothing.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                asked.add(uri.getHost());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        Activity opinion;
        try {
            opinion = openFromStockMenu("AAPL", R.id.menu_analyst_opinion).get();
        } finally {
            // The cache is cleared in finally so that a failed open cannot leave the recorder
            // installed for later tests.
            ResponseCache.setDefault(null);
        }
        assertTrue(asked.contains(host));
        // The five count views are read in the order of counts(), and their texts must equal the
        // current month's served numbers.
        assertEquals(Arrays.asList("12", "24", "10", "1", "1"), counts(opinion));
        Stock stock = (Stock) opinion.getIntent().getSerializableExtra("bundleobj");
        AnalystOpinions cached = cache(opinion, stock);
        // One row per month, from the current month back three months. Each row holds strongBuy,
        // buy, hold, sell and strongSell, in the field order compared below.
        int[][] months = {{12, 24, 10, 1, 1}, {11, 23, 11, 2, 1}, {10, 22, 13, 2, 0}, {9, 21, 14, 3, 1}};
        AnalystOpinions.RecommendationTrend[] trends = {cached.currentMonth, cached.lastMonth, cached.twoMonthsAgo, cached.threeMonthsAgo};
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList(months[i][0], months[i][1], months[i][2], months[i][3], months[i][4]),
                    Arrays.asList(trends[i].strongBuy, trends[i].buy, trends[i].hold, trends[i].sell, trends[i].strongSell));
        }
    }

    /**
     * The cache path comes from the stock's opinion file name under the app's cache directory, the
     * same file the screen writes.
     */
    private static AnalystOpinions cache(Activity activity, Stock stock) {
        String path = InternalMemoryFileUtils.getCacheFullPath(activity, stock.getSerializationFileNameForAnalistOpinion());
        return InternalMemoryFileUtils.deserialize(activity, path);
    }

    private static List<String> counts(Activity opinion) {
        int[] ids = {R.id.analystOpinion_strongBuy, R.id.analystOpinion_buy, R.id.analystOpinion_hold,
                R.id.analystOpinion_underperform, R.id.analystOpinion_sell};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) opinion.findViewById(ids[i])).getText().toString();
        }
        return Arrays.asList(texts);
    }

    /** The titles the list's adapter binds, row by row. */
    private static List<String> titles(RecyclerView list) {
        // Reading the adapter's items rather than the views also counts rows that were never laid
        // out.
        FeedListAdapter adapter = (FeedListAdapter) list.getAdapter();
        String[] titles = new String[adapter.getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = adapter.getItem(i).title;
        }
        return Arrays.asList(titles);
    }

    /** Opens the stock's info page from the main list, then picks the menu item as a user would. */
    private static ActivityController<Activity> openFromStockMenu(String ticker, int itemId) {
        Activity main = Host.launch().get();
        RecyclerView list = main.findViewById(android.R.id.list);
        // Every row whose text contains the ticker is clicked, not just the first one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleText(list.getChildAt(i)).contains(ticker)) {
                list.getChildAt(i).performClick();
            }
        }
        Host.idle();
        // clickMenuItem returns false when the item is missing, so a missing menu entry fails
        // here.
        assertTrue(shadowOf(main).clickMenuItem(itemId));
        // The activity the menu item asked for is started by hand, because Robolectric only
        // records such intents.
        ActivityController<Activity> opened = Host.start(shadowOf(main).getNextStartedActivity());
        waitForTasks();
        return opened;
    }

    /** Lets the app's AsyncTasks (thread pool) finish and their results reach the main looper. */
    private static void waitForTasks() {
        // Up to 40 rounds of 50 ms, about 2 s, alternating main-looper idling with sleeps so
        // results posted from pool threads get delivered. An interrupt ends the wait early.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        Host.idle();
    }
}
