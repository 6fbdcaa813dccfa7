package it.lanrira;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        quoteserver.QuoteServer.start();
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void probe() {
        Activity main = Host.launch().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        System.out.println("HEADER " + Host.visibleText(header));
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) System.out.println("STARTED " + next);
        header.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        System.out.println("SETTINGS " + intent);
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        Host.idle();
        ListView list = settings.getListView();
        System.out.println("LIST " + list.getCount() + " multi=" + settings.onIsMultiPane());
        System.out.println("TEXT " + Host.visibleText(settings.getWindow().getDecorView()));
    }
}
