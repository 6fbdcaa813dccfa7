package it.lanrira;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quoteserver.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Edits the lists from the app's start: search and add, remove, reorder, save, hand edit, sort. */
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
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity edit = Host.start(request.intent).get();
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
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Host.pass(Duration.ofSeconds(1));
        System.out.println("DBG " + Host.visibleText(main.getWindow().getDecorView()));
        System.out.println("DBG rc=" + shadowOf(edit).getResultCode() + " data=" + shadowOf(edit).getResultIntent() + " code=" + request.requestCode);
        java.lang.reflect.Field f = ActivityMainStocks.class.getDeclaredField("mMarkets"); f.setAccessible(true);
        for (Stock st : (ArrayList<Stock>) f.get(main)) System.out.println("DBG m " + st.ticker);
        assertEquals(List.of("^DJI", "^IXIC"), shownTickers(main));

        // the app starts again and reads the saved list
        app.pause().stop().destroy();
        ActivityMainStocks again = (ActivityMainStocks) Host.launch().get();
        openDrawerItem(again, R.id.nav_markets);
        assertEquals(List.of("^DJI", "^IXIC"), shownTickers(again));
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
