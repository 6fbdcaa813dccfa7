/*
 * Shows a help screen with an Up button and two links. Tapping the video title opens VIDURL, and
 * tapping the website line opens a language-dependent page under WEBSITEURL; both use an
 * ACTION_VIEW intent.
 */
package it.lanrira;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Locale;

//****************************************************************************
//****************************************************************************

public class ActivityHelp extends BaseActivitySkinnable {
  private static String VIDURL = "http://youtu.be/VIDEO_ID";
  private static String WEBSITEURL = "https://www.stockapp.example/";

  //****************************************************************************
  //****************************************************************************

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Any exception thrown during setup is caught and ignored.
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_help);
      MaterialToolbar toolbar = (MaterialToolbar) findViewById (R.id.toolbar);
      setSupportActionBar(toolbar);
      super.setThemeColorFromPreferences();

      //*** Display back navigation button in action bar
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
      }

      TextView viewVideo  = (TextView) findViewById (R.id.help_watchvid_title);
      TextView viewWebSite= (TextView) findViewById (R.id.help_visit_website);
      // The device language is read once, when the screen is created, and is final so the click
      // listener can use it.
      final String mLang = Locale.getDefault().getLanguage();

      // Each listener is attached only when its view exists in the layout.
      if (viewVideo != null) {
        viewVideo.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                             String url = VIDURL;
                                             Intent i = new Intent(Intent.ACTION_VIEW);
                                             i.setData(Uri.parse(url));
                                             startActivity(i);
                                          }
                                        });
      }

      if (viewWebSite != null) {
        viewWebSite.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                             // A device language of "it" opens WEBSITEURL plus
                                             // "Italian/main.htm"; any other language opens
                                             // WEBSITEURL plus "English/main.htm".
                                             String url = WEBSITEURL + 
                                                          (mLang.contentEquals("it") ? "Italian/main.htm" : "English/main.htm");

                                             Intent i = new Intent(Intent.ACTION_VIEW);
                                             i.setData(Uri.parse(url));
                                             startActivity(i);
                                          }
                                        });
      }

    }
    catch (Exception ex) { }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the Up button is handled here; other items go to the superclass.
    switch (item.getItemId()) {
    case android.R.id.home:
            // Close this activity
            closeActivity();
            return true;
    default:
      return super.onOptionsItemSelected (item);
    }
  }

}
