/*
 * Shows two licence texts, each read from a raw resource into its own TextView, below a toolbar
 * whose Up button closes the screen.
 */
package it.lanrira;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.MaterialToolbar;

import it.lanrira.utils.AndroidUtils;

//****************************************************************************
//****************************************************************************

public class ActivityLicenses extends BaseActivitySkinnable {

  //****************************************************************************
  //****************************************************************************
  private void setContent() {
    // Reads R.raw.license_fmp into licenses_fmp_content and R.raw.license_general into
    // licenses_mpachart_content.
    TextView bloombergContent = null;
    TextView mpaChartContent = null;
    Resources res = getResources();
    bloombergContent= (TextView)findViewById(R.id.licenses_fmp_content);
    mpaChartContent = (TextView)findViewById (R.id.licenses_mpachart_content);

    String bloombergTxt = AndroidUtils.readTextFileFromResources (res, R.raw.license_fmp);
    String mpaChartTxt  = AndroidUtils.readTextFileFromResources (res, R.raw.license_general);

    // The first text is set only when it was read, and the second only when its view is present.
    if (bloombergTxt != null)
      bloombergContent.setText(bloombergTxt);

    if (mpaChartContent != null)
      mpaChartContent.setText(mpaChartTxt);
  }

  //****************************************************************************
  //****************************************************************************

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_licenses);
    MaterialToolbar toolbar = (MaterialToolbar) findViewById (R.id.toolbar);
    setSupportActionBar(toolbar);
    super.setThemeColorFromPreferences();

    //*** Display back navigation button in action bar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    // Filled after setContentView, since setContent looks up views of this layout.
    setContent();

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
