/*
 * Launches the app and lets a second of looper time pass, then performs the drawer item named by
 * start.drawer if it is given. It prints each text Host.visibleText finds in the window, and draws
 * the decor view into a bitmap that is saved as a PNG at the path in start.png, by default
 * target/start.png.
 */
package it.lanrira;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would (Application, launcher intent) with the quote stand-in running,
 * prints the text on screen and writes target/start.png. Run: mvn -q test -Dtest=AppStart
 * Optional: -Dstart.drawer=nav_markets opens that drawer item after the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        quoteserver.QuoteServer.start();
        Activity activity = Host.launch().get();
        Host.pass(java.time.Duration.ofSeconds(1));
        String drawer = System.getProperty("start.drawer", "");
        if (!drawer.isEmpty()) {
            // getIdentifier returns 0 for an unknown name, so a misspelt item matches no menu
            // entry and nothing opens.
            int id = activity.getResources().getIdentifier(drawer, "id", activity.getPackageName());
            NavigationView nav = activity.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction(id, 0);
            Host.pass(java.time.Duration.ofSeconds(1));
        }
        View root = activity.getWindow().getDecorView();
        for (String text : Host.visibleText(root)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size: 360dp by 640dp at xhdpi is 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
