package it.lanrira;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.lanrira.utils.InternalMemoryFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
                "Apple services revenue hits a record",
                "Apple opens a new design centre in Milan",
                "Apple to hold its annual meeting in February"), titles(list));

        list.getChildAt(1).performClick();
        Host.idle();
        ViewPager pager = feeds.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        WebView web = findWebShowing(pager);
        assertEquals("https://news.example.com/apple-targets", shadowOf(web).getLastLoadedUrl());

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
        assertEquals(Arrays.asList("No news found"), titles(feeds.findViewById(R.id.list_feeds)));
    }

    @Test
    public void opinionsOfAaplShowTheTrendOfTheFourMonths() {
        checkOpinions();
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void opinionsOfAaplInItalyComeFromTheYahooApi() {
        checkOpinions();
    }

    private static void checkOpinions() {
        org.robolectric.android.controller.ActivityController<Activity> c = openFromStockMenu("AAPL", R.id.menu_analyst_opinion);
        Activity opinion = c.get();
        assertEquals(Arrays.asList("12", "24", "10", "1", "1"), counts(opinion));
        Stock stock = (Stock) opinion.getIntent().getSerializableExtra("bundleobj");
        AnalystOpinions cached = cache(opinion, stock);
        int[][] months = {{12, 24, 10, 1, 1}, {11, 23, 11, 2, 1}, {10, 22, 13, 2, 0}, {9, 21, 14, 3, 1}};
        AnalystOpinions.RecommendationTrend[] trends = {cached.currentMonth, cached.lastMonth, cached.twoMonthsAgo, cached.threeMonthsAgo};
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList(months[i][0], months[i][1], months[i][2], months[i][3], months[i][4]),
                    Arrays.asList(trends[i].strongBuy, trends[i].buy, trends[i].hold, trends[i].sell, trends[i].strongSell));
        }
    }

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

    private static WebView findWebShowing(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            WebView web = page.findViewById(R.id.webview);
            if (web != null && page.getLeft() - pager.getScrollX() == 0) {
                return web;
            }
        }
        return null;
    }

    private static List<String> titles(RecyclerView list) {
        String[] titles = new String[list.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.feedRow_title)).getText().toString();
        }
        return Arrays.asList(titles);
    }

    /** Opens the stock's info page from the main list, then picks the menu item as a user would. */
    private static org.robolectric.android.controller.ActivityController<Activity> openFromStockMenu(String ticker, int itemId) {
        Activity main = Host.launch().get();
        RecyclerView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleText(list.getChildAt(i)).contains(ticker)) {
                list.getChildAt(i).performClick();
            }
        }
        Host.idle();
        assertTrue(shadowOf(main).clickMenuItem(itemId));
        org.robolectric.android.controller.ActivityController<Activity> opened = Host.start(shadowOf(main).getNextStartedActivity());
        waitForTasks();
        return opened;
    }

    /** Lets the app's AsyncTasks (thread pool) finish and their results reach the main looper. */
    private static void waitForTasks() {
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
