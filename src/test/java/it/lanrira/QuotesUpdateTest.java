package it.lanrira;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuotesUpdateTest {

    @Test
    public void probe() throws Exception {
        quoteserver.QuoteServer.start();
        ShadowLog.stream = System.out;
        Activity activity = Host.launch().get();
        Thread.sleep(3000);
        Host.idle();
        System.out.println("TEXT " + Host.visibleText(activity.getWindow().getDecorView()));
    }
}
