/*
 * Gives the user two actions: rating the app in the store and sharing a link to it. The rate
 * button first tries the market: scheme, which a store app handles, and falls back to the web
 * listing when no app takes that scheme. The share button sends the same web URL as plain text
 * through a chooser. The toolbar's up arrow closes the screen.
 */
package it.lanrira;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * "Support" from the settings: rate the app on Google Play or share it.
 */
public class ActivitySupport extends BaseActivitySkinnable {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.setThemeColorFromPreferences();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Built from the package name, so the link always points to this app's own listing.
        final String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

        findViewById(R.id.support_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Throws ActivityNotFoundException when no installed app handles market:
                    // links.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // The web URL opens in whatever app handles http links, usually a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                }
            }
        });

        findViewById(R.id.support_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, storeUrl);
                // createChooser shows the app picker every time, with the title taken from
                // string_support_share.
                startActivity(Intent.createChooser(share, getString(R.string.string_support_share)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
