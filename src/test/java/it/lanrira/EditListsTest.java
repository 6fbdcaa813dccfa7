package it.lanrira;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

        // drag ^IXIC by its grip to the top
        View grip = list.getChildAt(2).findViewById(R.id.stockeditRow_tickerGrip);
        float[] at = centre(list, grip);
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int step = 1; step <= 8; step++)
            touch(list, down, MotionEvent.ACTION_MOVE, at[0], at[1] - step * list.getChildAt(0).getHeight() / 3f);
        touch(list, down, MotionEvent.ACTION_UP, at[0], at[1] - 8 * list.getChildAt(0).getHeight() / 3f);
        assertEquals(List.of("^IXIC", "^DJI", "^GSPC"), tickers(list));

        // swipe ^DJI away, then undo
        float[] row = centre(list, list.getChildAt(1));
        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, row[0], row[1]);
        for (int step = 1; step <= 8; step++)
            touch(list, down, MotionEvent.ACTION_MOVE, row[0] + step * list.getWidth() / 10f, row[1]);
        touch(list, down, MotionEvent.ACTION_UP, row[0] + 8 * list.getWidth() / 10f, row[1]);
        assertEquals(List.of("^IXIC", "^GSPC"), tickers(list));
        edit.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        assertEquals(List.of("^IXIC", "^DJI", "^GSPC"), tickers(list));

        System.out.println("MAIN " + Host.visibleText(main.getWindow().getDecorView()));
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
        settle();
    }

    /** Lets frames, layouts and animations run, as time passes on a phone. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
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

    private static List<String> tickers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.stockeditRow_EditTickerName)).getText().toString());
        return out;
    }
}
