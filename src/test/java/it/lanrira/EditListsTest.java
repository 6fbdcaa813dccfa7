/*
 * Robolectric tests that drive the app's stock, market, fund and BTP list pages as a user would,
 * through taps, drags, swipes, searches and menus, then check the tickers the pages show and what
 * is kept after a new launch. Each test launches the app through Host, with QuoteServer started
 * beforehand as the source of the quotes the assertions compare against. When a click starts an
 * activity for a result, open builds it over the caller and back later returns its result, so open
 * must come after such a click and back only after the started activity finishes. touch and settle
 * feed gestures to a view and run frames after each one, while shownTickers and tickers read the
 * rows' ticker texts in order.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import quoteserver.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edits the lists from the app's start: search and add, remove, reorder, save, sort. */
@RunWith(RobolectricTestRunner.class)
public class EditListsTest {

    /**
     * Runs before each test, so every launch and every expected price or change read from
     * QuoteServer's market uses a server that has been started.
     */
    @Before
    public void server() {
        QuoteServer.start();
    }

    /** The BTP tab's visibility is worked out once per process, as at a phone's process start. */
    @After
    public void processEnds() {
        // Clearing the static after each test lets the next test's launch work the BTP tab's
        // visibility out again, so a test run with the it-rIT qualifier does not share its value
        // with the others.
        ReflectionHelpers.setStaticField(ActivityMainStocks.class, "_isBTPTabVisible", null);
    }

    @Test
    public void removeAndReorderMarketsAreSavedAndKept() throws Exception {
        ActivityController<Activity> app = Host.launch();
        ActivityMainStocks main = (ActivityMainStocks) app.get();
        openDrawerItem(main, R.id.nav_markets);
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        // The edit menu item starts the editor for a result, and open builds that editor over the
        // markets page.
        ActivityController<Activity> editor = open(app);
        Activity edit = editor.get();
        assertEquals(ActivityEditMarkets.class, edit.getClass());
        RecyclerView list = edit.findViewById(android.R.id.list);
        assertEquals(List.of("^DJI", "^GSPC", "^IXIC"), tickers(list));

        // drag ^IXIC by its grip one row up
        View grip = list.getChildAt(2).findViewById(R.id.stockeditRow_tickerGrip);
        // Events sent to the list use the list's own coordinates, so the grip's centre is taken
        // relative to the list and not to the window.
        float[] at = centre(list, grip);
        // A rise of one and a half rows moves the grip from the centre of the third row past the
        // middle of the second. With 100 px rows it goes from y 250 to y 100, passing 150.
        float rise = 1.5f * list.getChildAt(0).getHeight();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Three moves, each followed by settle, reach the full rise in steps of a third, so the
        // drag runs across several frames.
        for (int step = 1; step <= 3; step++)
            touch(list, down, MotionEvent.ACTION_MOVE, at[0], at[1] - rise * step / 3);
        touch(list, down, MotionEvent.ACTION_UP, at[0], at[1] - rise);
        assertEquals(List.of("^DJI", "^IXIC", "^GSPC"), tickers(list));

        // swipe ^DJI away, then undo
        float[] row = centre(list, list.getChildAt(0));
        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, row[0], row[1]);
        // With a 500 px wide list the four moves go 100, 200, 300 and 400 px to the right, then
        // the finger lifts at 400 px.
        for (int step = 1; step <= 4; step++)
            touch(list, down, MotionEvent.ACTION_MOVE, row[0] + step * list.getWidth() / 5f, row[1]);
        touch(list, down, MotionEvent.ACTION_UP, row[0] + 4 * list.getWidth() / 5f, row[1]);
        assertEquals(List.of("^IXIC", "^GSPC"), tickers(list));
        // The snackbar's action undoes the swipe, and settle lets the row be put back before the
        // rows are read.
        edit.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(list);
        assertEquals(List.of("^DJI", "^IXIC", "^GSPC"), tickers(list));

        // check ^GSPC and delete the checked rows
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_delete);
        settle(list);
        assertEquals(List.of("^DJI", "^IXIC"), tickers(list));

        // menu_ok ends the editor with its result, and back hands that result to the main page.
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
    public void handEditChangesTheRowAndIsKept() throws Exception {
        ActivityController<Activity> app = Host.launch();
        ActivityMainStocks main = (ActivityMainStocks) app.get();
        RecyclerView rows = main.findViewById(android.R.id.list);
        // The row index is found from the shown order of tickers, so the click lands on AAPL's row
        // whatever its place.
        rows.findViewHolderForAdapterPosition(shownTickers(main).indexOf("AAPL")).itemView.performClick();
        Host.idle();
        // a long press on the stock page's summary circle opens the stock's data
        main.findViewById(R.id.summary_circle).performLongClick();
        // The 200 ms lets the long press's dialog appear, and the dialog is then taken as the
        // latest one shown.
        Host.pass(Duration.ofMillis(200));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Apple Inc.", ((EditText) dialog.findViewById(R.id.stockdata_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.stockdata_name)).setText("Apple Computer");
        ((EditText) dialog.findViewById(R.id.stockdata_ticker)).setText("APC:FRA");
        ((EditText) dialog.findViewById(R.id.stockdata_price)).setText("123.45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(Duration.ofSeconds(1));
        // Back leaves the stock page. The edited stock keeps AAPL's place in the list, now shown
        // as APC.
        main.onBackPressed();
        settle(main.getWindow().getDecorView());
        assertEquals(List.of("GOOGL", "APC"), shownTickers(main));
        List<String> shown = Host.visibleText(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Apple Computer"));

        // the list file holds the changed stock
        Stock kept = AlarmUpdateQuotesReceiver.loadMyStockList(main, ActivityMainStocks.FILENAMESTOCKS, false).get(1);
        assertEquals(List.of("Apple Computer", "APC", "FRA", 123.45), List.of(kept.name, kept.ticker, kept.exch, kept.dailyQuote.value));
    }

    @Test
    public void searchAddsThePickedStock() throws Exception {
        ActivityController<Activity> app = Host.launch();
        shadowOf(app.get()).clickMenuItem(R.id.menu_edit);
        ActivityController<Activity> editor = open(app);
        Activity edit = editor.get();
        RecyclerView list = edit.findViewById(android.R.id.list);
        assertEquals(List.of("GOOGL", "AAPL"), tickers(list));

        // A search with no match shows a toast and starts no results activity.
        search(edit, "nothingsuch");
        assertEquals("No results", ShadowToast.getTextOfLatestToast());

        search(edit, "SPDR");
        // The results activity is started for a result by the editor, not by the main page, so it
        // opens over the editor.
        ActivityController<Activity> results = open(editor);
        RecyclerView found = results.get().findViewById(R.id.newstock_list);
        assertEquals(1, found.getAdapter().getItemCount());
        View row = found.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("SPDR S&P 500 ETF Trust", ((TextView) row.findViewById(R.id.stocksearchrow_name)).getText().toString());
        row.performClick();
        // Picking a result ends the results activity, and its result adds SPY after the editor's
        // existing rows.
        back(editor, results);
        assertEquals(List.of("GOOGL", "AAPL", "SPY"), tickers(list));

        shadowOf(edit).clickMenuItem(R.id.menu_ok);
        back(app, editor);
        // Two seconds let the update the page starts for the new row run, since Host.pass runs
        // each started service a quarter second after its start.
        Host.pass(Duration.ofSeconds(2));
        settle(app.get().getWindow().getDecorView());
        assertEquals(List.of("GOOGL", "AAPL", "SPY"), shownTickers(app.get()));
        // the new row gets its quote from the update the page runs for it
        List<String> shown = Host.visibleText(app.get().getWindow().getDecorView());
        double price = QuoteServer.market().find("SPY", "fmp").quote(QuoteServer.now()).price;
        // The price is the third text after the ticker. Thousands separators are removed, so
        // "1,234.56" reads as 1234.56. The 0.005 tolerance covers rounding to two decimals.
        assertEquals(price, Double.parseDouble(shown.get(shown.indexOf("SPY") + 3).replace(",", "")), 0.005);
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void fundAndBtpSearchesAddThePickedOnes() throws Exception {
        ActivityController<Activity> app = Host.launch();
        NavigationView nav = app.get().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_btps).isVisible());
        // The fund's ticker carries its currency after the colon, while the BTP's ticker is its
        // code alone.
        assertEquals(List.of("GB00B4PQW151:GBP"), searchAndPick(app, R.id.nav_funds, "lifestrategy", "Vanguard LifeStrategy 80% Equity Fund A Acc"));
        assertEquals(List.of("IT0005508590"), searchAndPick(app, R.id.nav_btps, "ot31", "Btp Tf 4% Ot31 Eur"));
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
        // by the day's % change that the start's update brought, up, then down
        Host.pass(Duration.ofSeconds(1));
        // The expected order is the two tickers sorted by QuoteServer's percent change, lowest
        // first.
        List<String> byGain = Stream.of("GOOGL", "AAPL").sorted(Comparator.comparingDouble(
                s -> QuoteServer.market().find(s, "fmp").quote(QuoteServer.now()).changePercent())).collect(Collectors.toList());
        shadowOf(main).clickMenuItem(R.id.menu_sort_gain);
        settle(main.getWindow().getDecorView());
        assertEquals(byGain, shownTickers(main));
        shadowOf(main).clickMenuItem(R.id.menu_sort_gain);
        settle(main.getWindow().getDecorView());
        assertEquals(List.of(byGain.get(1), byGain.get(0)), shownTickers(main));
        // menu_sort_none brings back the list's saved order, GOOGL then AAPL.
        shadowOf(main).clickMenuItem(R.id.menu_sort_none);
        settle(main.getWindow().getDecorView());
        assertEquals(List.of("GOOGL", "AAPL"), shownTickers(main));
    }

    /** Opens the page's editor, searches the text, picks its one result and saves: the page's tickers. */
    private static List<String> searchAndPick(ActivityController<Activity> app, int page, String text, String name) throws Exception {
        openDrawerItem(app.get(), page);
        shadowOf(app.get()).clickMenuItem(R.id.menu_edit);
        ActivityController<Activity> editor = open(app);
        search(editor.get(), text);
        ActivityController<Activity> results = open(editor);
        RecyclerView found = results.get().findViewById(R.id.newstock_list);
        assertEquals(1, found.getAdapter().getItemCount());
        View row = found.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.stocksearchrow_name)).getText().toString());
        row.performClick();
        back(editor, results);
        shadowOf(editor.get()).clickMenuItem(R.id.menu_ok);
        back(app, editor);
        return shownTickers(app.get());
    }

    /** Types the text in the toolbar's search and submits it, then lets the search finish. */
    private static void search(Activity edit, String text) throws Exception {
        MaterialToolbar toolbar = edit.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        // The search view is the item's action view, so the item is expanded before the query is
        // set. setQuery with true also submits it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
        // the "Searching..." dialog stays until the search, run on a worker thread, ends
        Dialog searching = ShadowDialog.getLatestDialog();
        // The wait is at most 200 rounds, each sleeping 50 ms of real time for the worker thread
        // and passing 100 ms of looper time.
        for (int wait = 0; wait < 200 && searching.isShowing(); wait++) {
            Thread.sleep(50);
            Host.pass(Duration.ofMillis(100));
        }
        // One more step runs what is posted after the dialog closes, such as the toast or the
        // start of the results activity.
        Host.pass(Duration.ofMillis(100));
    }

    /** The system runs the activity that the shown one started for a result, over it. */
    private static ActivityController<Activity> open(ActivityController<Activity> from) {
        ShadowActivity.IntentForResult request = shadowOf(from.get()).getNextStartedActivityForResult();
        // A null request means the click started nothing for a result.
        assertNotNull(request);
        // Pausing the caller, building the new activity, then stopping the caller follows a
        // phone's order, where the caller pauses before the new one shows and stops after it.
        from.pause();
        ActivityController<Activity> to = Host.start(request.intent);
        from.stop();
        return to;
    }

    /** The started activity has finished: its result goes back and the one below shows again. */
    private static void back(ActivityController<Activity> from, ActivityController<Activity> to) throws Exception {
        // Back runs only once the started activity has finished.
        assertTrue(to.get().isFinishing());
        to.pause();
        // The result reaches the caller after restart and before resume, the point at which a
        // phone delivers onActivityResult.
        from.restart();
        shadowOf(from.get()).receiveResult(to.getIntent(), shadowOf(to.get()).getResultCode(), shadowOf(to.get()).getResultIntent());
        from.resume();
        to.stop().destroy();
        // After the caller resumes, time is passed and frames are run so that the work its result
        // starts is done.
        Host.pass(Duration.ofSeconds(1));
        settle(from.get().getWindow().getDecorView());
    }

    private static float[] centre(View parent, View v) {
        int[] p = new int[2], c = new int[2];
        parent.getLocationInWindow(p);
        v.getLocationInWindow(c);
        // Parent at y 100 and a 40x60 view at (10, 300), both in window terms, give (30, 230).
        return new float[] {c[0] - p[0] + v.getWidth() / 2f, c[1] - p[1] + v.getHeight() / 2f};
    }

    private static void touch(View target, long downTime, int action, float x, float y) {
        // Every event of one gesture shares the down time so that together they form one gesture.
        // The event time is the current uptime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        // Only a move above the list's top skips settle. Downs, ups and every other move are
        // followed by frames.
        if (action == MotionEvent.ACTION_MOVE && y < 0)
            return;
        settle(target);
    }

    /** Lets frames, layouts and animations run and draws the list, as a phone does each frame. */
    private static void settle(View view) {
        // Twenty frames of 20 ms pass 400 ms of looper time, with a draw after each.
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static void openDrawerItem(Activity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection as a tap would, and Host.idle runs
        // what that posts and any services it starts.
        nav.getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    /** The tickers the list page shows, in order. */
    private static List<String> shownTickers(Activity main) {
        List<String> out = new ArrayList<>();
        collectTickers(main.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectTickers(View view, List<String> out) {
        // A hidden view and all its children are skipped, so tickers on pages that are not shown
        // are not counted.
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
