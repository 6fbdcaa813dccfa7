package it.lanrira;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quoteserver.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edits the lists from the app's start: search and add, remove, reorder, save, sort. */
@RunWith(RobolectricTestRunner.class)
public class EditListsTest {

    @Before
    public void server() {
        QuoteServer.start();
    }

    @Test
    public void removeAndReorderMarketsAreSavedAndKept() throws Exception {
        ActivityController<Activity> app = Host.launch();
        ActivityMainStocks main = (ActivityMainStocks) app.get();
        openDrawerItem(main, R.id.nav_markets);
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        ActivityController<Activity> editor = open(app);
        Activity edit = editor.get();
        assertEquals(ActivityEditMarkets.class, edit.getClass());
        RecyclerView list = edit.findViewById(android.R.id.list);
        assertEquals(List.of("^DJI", "^GSPC", "^IXIC"), tickers(list));

        // drag ^IXIC by its grip one row up
        View grip = list.getChildAt(2).findViewById(R.id.stockeditRow_tickerGrip);
        float[] at = centre(list, grip);
        float rise = 1.5f * list.getChildAt(0).getHeight();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int step = 1; step <= 3; step++)
            touch(list, down, MotionEvent.ACTION_MOVE, at[0], at[1] - rise * step / 3);
        touch(list, down, MotionEvent.ACTION_UP, at[0], at[1] - rise);
        assertEquals(List.of("^DJI", "^IXIC", "^GSPC"), tickers(list));

        // swipe ^DJI away, then undo
        float[] row = centre(list, list.getChildAt(0));
        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, row[0], row[1]);
        for (int step = 1; step <= 4; step++)
            touch(list, down, MotionEvent.ACTION_MOVE, row[0] + step * list.getWidth() / 5f, row[1]);
        touch(list, down, MotionEvent.ACTION_UP, row[0] + 4 * list.getWidth() / 5f, row[1]);
        assertEquals(List.of("^IXIC", "^GSPC"), tickers(list));
        edit.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(list);
        assertEquals(List.of("^DJI", "^IXIC", "^GSPC"), tickers(list));

        // check ^GSPC and delete the checked rows
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_delete);
        settle(list);
        assertEquals(List.of("^DJI", "^IXIC"), tickers(list));

        shadowOf(edit).clickMenuItem(R.id.menu_ok);
        back(app, editor);
        assertEquals(List.of("^DJI", "^IXIC"), shownTickers(main));

        // the app starts again and reads the saved list
        app.pause().stop().destroy();
        ActivityMainStocks again = (ActivityMainStocks) Host.launch().get();
        openDrawerItem(again, R.id.nav_markets);
        assertEquals(List.of("^DJI", "^IXIC"), shownTickers(again));
    }

    @Test
    public void searchAddsThePickedStock() throws Exception {
        ActivityController<Activity> app = Host.launch();
        shadowOf(app.get()).clickMenuItem(R.id.menu_edit);
        ActivityController<Activity> editor = open(app);
        Activity edit = editor.get();
        RecyclerView list = edit.findViewById(android.R.id.list);
        assertEquals(List.of("GOOGL", "AAPL"), tickers(list));

        search(edit, "nothingsuch");
        assertEquals("No results", ShadowToast.getTextOfLatestToast());

        search(edit, "SPDR");
        ActivityController<Activity> results = open(editor);
        RecyclerView found = results.get().findViewById(R.id.newstock_list);
        assertEquals(1, found.getAdapter().getItemCount());
        View row = found.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("SPDR S&P 500 ETF Trust", ((TextView) row.findViewById(R.id.stocksearchrow_name)).getText().toString());
        row.performClick();
        back(editor, results);
        assertEquals(List.of("GOOGL", "AAPL", "SPY"), tickers(list));

        shadowOf(edit).clickMenuItem(R.id.menu_ok);
        back(app, editor);
        Host.pass(Duration.ofSeconds(2));
        settle(app.get().getWindow().getDecorView());
        assertEquals(List.of("GOOGL", "AAPL", "SPY"), shownTickers(app.get()));
        // the new row gets its quote from the update the page runs for it
        List<String> shown = Host.visibleText(app.get().getWindow().getDecorView());
        double price = QuoteServer.market().find("SPY", "fmp").quote(QuoteServer.now()).price;
        assertEquals(price, Double.parseDouble(shown.get(shown.indexOf("SPY") + 3).replace(",", "")), 0.005);
    }

    @Test
    public void sortMenuOrdersTheRows() throws Exception {
        ActivityController<Activity> app = Host.launch();
        Activity main = app.get();
        assertEquals(List.of("GOOGL", "AAPL"), shownTickers(main));
        // each pick of the same sort flips its order: Alphabet, Apple, then Apple, Alphabet
        shadowOf(main).clickMenuItem(R.id.menu_sort_name);
        settle(main.getWindow().getDecorView());
        assertEquals(List.of("GOOGL", "AAPL"), shownTickers(main));
        shadowOf(main).clickMenuItem(R.id.menu_sort_name);
        settle(main.getWindow().getDecorView());
        assertEquals(List.of("AAPL", "GOOGL"), shownTickers(main));
        shadowOf(main).clickMenuItem(R.id.menu_sort_none);
        settle(main.getWindow().getDecorView());
        assertEquals(List.of("GOOGL", "AAPL"), shownTickers(main));
    }

    /** Types the text in the toolbar's search and submits it, then lets the search finish. */
    private static void search(Activity edit, String text) throws Exception {
        MaterialToolbar toolbar = edit.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
        // the "Searching..." dialog stays until the search ends
        Dialog searching = ShadowDialog.getLatestDialog();
        for (int wait = 0; wait < 100 && searching.isShowing(); wait++)
            Host.pass(Duration.ofMillis(100));
        Host.pass(Duration.ofMillis(100));
    }

    /** The system runs the activity that the shown one started for a result, over it. */
    private static ActivityController<Activity> open(ActivityController<Activity> from) {
        ShadowActivity.IntentForResult request = shadowOf(from.get()).getNextStartedActivityForResult();
        assertNotNull(request);
        from.pause();
        ActivityController<Activity> to = Host.start(request.intent);
        from.stop();
        return to;
    }

    /** The started activity has finished: its result goes back and the one below shows again. */
    private static void back(ActivityController<Activity> from, ActivityController<Activity> to) throws Exception {
        assertTrue(to.get().isFinishing());
        to.pause();
        from.restart();
        shadowOf(from.get()).receiveResult(to.getIntent(), shadowOf(to.get()).getResultCode(), shadowOf(to.get()).getResultIntent());
        from.resume();
        to.stop().destroy();
        Host.pass(Duration.ofSeconds(1));
        settle(from.get().getWindow().getDecorView());
    }

    private static float[] centre(View parent, View v) {
        int[] p = new int[2], c = new int[2];
        parent.getLocationInWindow(p);
        v.getLocationInWindow(c);
        return new float[] {c[0] - p[0] + v.getWidth() / 2f, c[1] - p[1] + v.getHeight() / 2f};
    }

    private static void touch(View target, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        if (action == MotionEvent.ACTION_MOVE && y < 0)
            return;
        settle(target);
    }

    /** Lets frames, layouts and animations run and draws the list, as a phone does each frame. */
    private static void settle(View view) {
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static void openDrawerItem(Activity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    /** Starts the activity the app asked for with startActivityForResult, as the system does. */
    private static Activity startForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        return Host.start(started.intent).get();
    }

    /** The tickers the list page shows, in order. */
    private static List<String> shownTickers(Activity main) {
        List<String> out = new ArrayList<>();
        collectTickers(main.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectTickers(View view, List<String> out) {
        if (!view.isShown())
            return;
        if (view.getId() == R.id.mainRow_tickerName)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTickers(((ViewGroup) view).getChildAt(i), out);
    }

    private static List<String> tickers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.stockeditRow_EditTickerName)).getText().toString());
        return out;
    }
}
