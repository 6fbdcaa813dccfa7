/*
 * Shows the DashClock settings screen, loaded from a preference XML resource, and keeps the
 * data-to-show preference's summary in step with its stored value through one shared static
 * listener. The theme is applied before the activity is created, preferences are added once
 * creation has finished, and pressing back simply finishes the activity.
 */
package it.lanrira.widgets;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import it.lanrira.R;
import it.lanrira.utils.PreferenceUtils;

import java.util.HashSet;

public class ActivitySettingsDashClock extends PreferenceActivity {
    public static final String PREF_DASHCLOCK_DATA_TO_SHOW = "pref_dashclock_dataToShow";

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so that the window is built with it.
        PreferenceUtils.setThemeFromPreferences(this);
        super.onCreate(bundle);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Preferences are added here, once the activity's own creation has run, and only after
        // that can they be found and bound.
        setupSimplePreferencesScreen();
    }

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.pref_dashclock);

        // bind dataToShow preference summary to its value
        bindPreferenceSummaryToValue(findPreference(PREF_DASHCLOCK_DATA_TO_SHOW));
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Returning false rejects every fragment name, since this screen adds its preferences
        // directly and hosts no fragments.
        return false;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity(){
        finish();
    }

    /**
     * Turns a new value into a summary: for a ListPreference, the entry label at the value's
     * index, or null when the value is not listed; for a MultiSelectListPreference, the labels of
     * known values joined by commas, so a set of two known values gives "LabelA,LabelB" in set
     * iteration order; otherwise the raw string. Returning true lets the change be stored.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
            }else if (preference instanceof MultiSelectListPreference) {
                //the value of MultiSelectListPreference is a HashSet
                MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
                String summary = null;
                for (String sValue : (HashSet<String>) value) {
                    String sCurr;
                    int prefIndex = multiSelectListPreference.findIndexOfValue(sValue);
                    sCurr = prefIndex >= 0 ? (String) multiSelectListPreference.getEntries()[prefIndex] : null;
                    if (sCurr != null){
                        if (summary==null){
                            summary = sCurr;
                        }else{
                            summary = summary + "," + sCurr;
                        }
                    }
                }
                preference.setSummary(summary);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Attaches the listener, then calls it once with the value already stored, so the summary is
     * filled before the user changes anything; string sets are read for multi-select preferences
     * and strings, defaulting to "", for the rest.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        if (preference instanceof MultiSelectListPreference) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getStringSet(preference.getKey(), null));
        }else{
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(),""));
        }
    }
}
