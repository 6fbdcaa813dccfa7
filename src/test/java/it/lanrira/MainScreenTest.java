/*
 * One Robolectric test checks that a first run against the local QuoteServer shows the seeded
 * stock list. It then triggers each drawer item in turn and checks that the fragment in
 * content_frame is the class at the same index, and that the markets page lists the three seeded
 * indices.
 */
package it.lanrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void firstRunShowsSeededListsAndEachDrawerItemOpensItsPage() {
        quoteserver.QuoteServer.start();
        Activity activity = Host.launch().get();
        List<String> stocks = Host.visibleText(activity.getWindow().getDecorView());
        assertTrue(stocks.toString(), stocks.contains("GOOGL") && stocks.contains("AAPL"));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // items and pages are parallel arrays, so entry i of one must match entry i of the other.
        // The loop ends on the stocks page.
        int[] items = {R.id.nav_markets, R.id.nav_funds, R.id.nav_currencies, R.id.nav_etfs, R.id.nav_futures,
                R.id.nav_portfolio_overview, R.id.nav_stocks};
        Class<?>[] pages = {FragmentMarkets.class, FragmentFunds.class, FragmentCurrencies.class, FragmentETFs.class,
                FragmentFutures.class, FragmentPortfoliosOverview.class, FragmentStocks.class};
        for (int i = 0; i < items.length; i++) {
            MenuItem item = nav.getMenu().findItem(items[i]);
            assertTrue(item.isVisible());
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Idling lets the fragment transaction commit before content_frame is looked up.
            // Without it, the lookup would still find the previous page.
            Host.idle();
            Fragment page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(pages[i], page.getClass());
            if (items[i] == R.id.nav_markets) {
                List<String> markets = Host.visibleText(activity.getWindow().getDecorView());
                assertTrue(markets.toString(), markets.contains("^DJI") && markets.contains("^GSPC") && markets.contains("^IXIC"));
            }
        }
    }
}
