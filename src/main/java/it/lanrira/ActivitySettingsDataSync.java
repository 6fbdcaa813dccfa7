/*
 * Hosts one preference fragment and reschedules the background updates when its values change.
 * onCreate stores the sync frequency and the start/end times before the fragment can edit them.
 * onBackPressed reads them again and compares them with that snapshot.
 */
package it.lanrira;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import it.lanrira.utils.PreferenceUtils;

/**
 * The data-sync settings alone (ActivitySettings' data-sync fragment), opened when an alert is
 * set while scheduled updates are off. Leaving it reschedules the updates as ActivitySettings does.
 */
public class ActivitySettingsDataSync extends PreferenceActivity {

    private SharedPreferences mPrefs;
    private int mOldSyncFreq;
    private String mOldSyncTimes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is built with it.
        PreferenceUtils.setThemeFromPreferences(this);
        super.onCreate(savedInstanceState);

        // -1 means no colour was passed in, so the status bar keeps the theme's colour.
        int themeColor = getIntent().getIntExtra("themeColor", -1);
        if (themeColor != -1)
            getWindow().setStatusBarColor(themeColor);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mOldSyncFreq = getSyncFrequency();
        mOldSyncTimes = getSyncTimes();

        // Only on a fresh start; after recreation the fragment manager restores the fragment, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new ActivitySettings.DataSyncPreferenceFragment()).commit();
    }

    private int getSyncFrequency() {
        // The frequency is stored as a string; the default "-1" means off, and a non-numeric value
        // throws NumberFormatException.
        return Integer.parseInt(mPrefs.getString(ActivitySettings.PREF_SYNC_FREQUENCY, "-1"));
    }

    private String getSyncTimes() {
        // Start and end are joined into one string, so a change to either one is caught by a
        // single equals.
        return mPrefs.getString(ActivitySettings.PREF_SYNC_DATA_STARTTIME, "09:00") + "-" + mPrefs.getString(ActivitySettings.PREF_SYNC_DATA_ENDTIME, "17:30");
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return ActivitySettings.DataSyncPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBackPressed() {
        int syncFreq = getSyncFrequency();
        if (mOldSyncFreq != syncFreq || !mOldSyncTimes.equals(getSyncTimes()))
            AlarmScheduler.updateAlarm(this);
        // Data Saver is checked only when sync goes from off (negative) to on (positive).
        if (mOldSyncFreq < 0 && syncFreq > 0)
            AlarmScheduler.checkDataSaver(this);
        super.onBackPressed();
    }
}
