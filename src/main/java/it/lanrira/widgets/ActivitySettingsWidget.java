package it.lanrira.widgets;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import it.lanrira.AlarmScheduler;
import it.lanrira.R;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.HashSet;
import java.util.List;

/**
 * A {@link PreferenceActivity} that presents the widget settings as a single
 * list.
 * <p>
 */
public class ActivitySettingsWidget extends PreferenceActivity {

    /**
     * Keys used with findPreference, so they must match the keys in the preference XML.
     */
    public static final String PREF_THEME_WIDGET = "pref_theme_widget";
    public static final String PREF_THEME_WIDGET_FONTSIZE = "pref_theme_widget_fontsize";

    /**
     * Stays invalid unless the launching intent carries a widget id; in that case onCreate
     * cancels.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * A negative value means sync was unset or off. It is compared in closeActivity to detect sync
     * being switched on.
     */
    private int mOldSyncFreq = -1;
    public final static String INTENT_WIDGET_CONFIG_CHANGED = "it.lanrira.mystocks.WIDGET_CONFIG_CHANGED";

    /**
     * When launched with this action, no snapshot is taken. The old frequency stays -1 and the old
     * times stay null, so closing treats the settings as changed.
     */
    public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";

    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list. When false, settings are shown
     * as a master/detail two-pane view on tablets. When true, a single pane is
     * shown on tablets.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = true;
    private String mOldStopSyncTime;
    private String mOldStartSyncTime;

    @Override
    public void onCreate(Bundle bundle) {
        // The theme must be applied before super.onCreate builds the window.
        PreferenceUtils.setThemeFromPreferences(this);
        super.onCreate(bundle);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // A cancelled result tells the widget host that configuration did not complete.
            // finish() does not end this method, so return to skip the code below.
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }

        // Snapshots the current sync settings so that closeActivity can tell whether they changed.
        if (!intent.getAction().equals(ACTION_WIDGET_CONFIGURE)) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            mOldSyncFreq = Integer.parseInt(sharedPrefs.getString("pref_sync_frequency", "-1"));
            mOldStartSyncTime = sharedPrefs.getString("pref_sync_startTime", "09:00");
            mOldStopSyncTime = sharedPrefs.getString("pref_sync_endTime", "17:30");

            // If sync is already on, the screen closes at once and returns RESULT_OK with the
            // widget id.
            if (mOldSyncFreq > 0) {
                closeActivity();
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar goes in before the preferences are added. Both steps need the content view
        // that super.onPostCreate sets up.
        setThemeAfterOnCreate();
        setupSimplePreferencesScreen();
    }

    private void setThemeAfterOnCreate(){
        try {
            AppBarLayout appBar = null;
            // Climbs three parents from the list to the LinearLayout that holds it. Any other
            // hierarchy throws, and the catch below swallows it.
            ViewGroup viewGroupContainer = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

            if (viewGroupContainer != null) {
                appBar = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar_settings, viewGroupContainer, false);
                if (appBar != null) {
                    // Index 0 places the app bar above the list.
                    viewGroupContainer.addView(appBar, 0);
                }
            }

            // The toolbar is expected to be the first child of the toolbar_settings layout.
            MaterialToolbar toolbar = (MaterialToolbar)appBar.getChildAt(0);
            if (toolbar != null) {
                toolbar.setBackgroundColor(Color.parseColor("#FF5161BC"));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
            }
        } catch (Exception e) {
            // the toolbar is optional: ignore an unexpected view hierarchy
        }
    }

    /**
     * Shows the simplified settings UI if the device configuration if the
     * device configuration dictates that a simplified, single-pane UI should be
     * shown.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // While ALWAYS_SIMPLE_PREFS is true this never returns early.
        if (!isSimplePreferences(this)) {
            return;
        }

        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        // Add 'general' preferences.
        addPreferencesFromResource(R.xml.pref_general_widget);

        // The summary becomes the XML summary, a space, and the string from getAppVersion. A
        // resource must be added before findPreference can see its keys.
        Preference conut = findPreference("pref_info");
        String appName = AndroidUtils.getAppVersion(this);
        conut.setSummary(conut.getSummary() + " " + appName);


        // Add 'data sync' preferences.
        addPreferencesFromResource(R.xml.pref_data_sync);

        // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
        // their values.
        bindPreferenceSummaryToValue(findPreference("pref_sync_frequency"));
        bindPreferenceSummaryToValue(findPreference("pref_sync_dataToSync"));
        bindPreferenceSummaryToValue(findPreference("pref_sync_startTime"));
        bindPreferenceSummaryToValue(findPreference("pref_sync_endTime"));

        // Add 'widget theme' preferences.
        addPreferencesFromResource(R.xml.pref_theme_widget);

        // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
        // their values.
        bindPreferenceSummaryToValue(findPreference(PREF_THEME_WIDGET));
        bindPreferenceSummaryToValue(findPreference(PREF_THEME_WIDGET_FONTSIZE));
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity(){
        // These defaults match those in onCreate, so an unset preference compares the same both
        // times.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int syncFreq = Integer.parseInt(sharedPrefs.getString("pref_sync_frequency", "-1"));
        String startCheckTime = sharedPrefs.getString("pref_sync_startTime", "09:00");
        String endCheckTime = sharedPrefs.getString("pref_sync_endTime", "17:30");
        if ((mOldSyncFreq != syncFreq) || (!startCheckTime.equals(mOldStartSyncTime)) || ((!endCheckTime.equals(mOldStopSyncTime)))) {
            AlarmScheduler.updateAlarm(this);
        }
        // Runs only when sync goes from unset or off (negative) to a positive frequency.
        if ((mOldSyncFreq < 0) && (syncFreq > 0)) {
            AlarmScheduler.checkDataSaver(this);
        }

        // RESULT_OK carrying the widget id is what lets the host accept the configured widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        // Sent on every close, even with no changes, so listeners refresh the widget with this id.
        Intent intent = new Intent(INTENT_WIDGET_CONFIG_CHANGED);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Always false while ALWAYS_SIMPLE_PREFS is true.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // The masked size bits compare at or above XLARGE, so larger size classes also count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if we should always use the simplified UI or if the device doesn't
     * have an extra-large screen.
     */
    private static boolean isSimplePreferences(Context context) {
        return ALWAYS_SIMPLE_PREFS || !isXLargeTablet(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // Headers are loaded only in two-pane mode. The simple list is built in
        // setupSimplePreferencesScreen.
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers_widget, target);
        }
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        // Allows only the three fragments declared here, plus whatever the superclass accepts.
        return DataSyncPreferenceFragment.class.getName().equals(fragmentName)
                || ThemePreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || super.isValidFragment(fragmentName);
    }

    /**
     * This fragment shows data and sync preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DataSyncPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the tablet variant of the data sync XML, not the one used by the single list.
            addPreferencesFromResource(R.xml.pref_data_sync_tablet);

            bindPreferenceSummaryToValue(findPreference("pref_sync_frequency"));
            bindPreferenceSummaryToValue(findPreference("pref_sync_dataToSync"));
            bindPreferenceSummaryToValue(findPreference("pref_sync_startTime"));
            bindPreferenceSummaryToValue(findPreference("pref_sync_endTime"));
        }
    }

    /**
     * This fragment shows theme preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ThemePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_theme_widget);

            bindPreferenceSummaryToValue(findPreference(PREF_THEME_WIDGET));
            bindPreferenceSummaryToValue(findPreference(PREF_THEME_WIDGET_FONTSIZE));
        }
    }

    /**
     * General settings for the two-pane mode. It only appends the version to the pref_info summary
     * and binds no summaries.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general_widget);
            Preference conut = findPreference("pref_info");
            String appName = AndroidUtils.getAppVersion(getActivity());
            conut.setSummary(conut.getSummary() + " " + appName);
        }
    }

    /**
     * One listener is shared by all bound preferences. It always returns true, so every new value
     * is stored.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
            }else if (preference instanceof MultiSelectListPreference) {
                //the value of MultiSelectListPreference is a HashSet
                MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
                // Same joining as the list case, e.g. two matched labels "A" and "B" give "A,B".
                // With no matches the summary is null.
                String summary = null;
                for (String sValue : (HashSet<String>) value) {
                    String sCurr;
                    int prefIndex = multiSelectListPreference.findIndexOfValue(sValue);
                    sCurr = prefIndex >= 0 ? (String) multiSelectListPreference.getEntries()[prefIndex] : null;
                    if (sCurr != null) {
                        if (summary == null) {
                            summary = sCurr;
                        } else {
                            summary = summary + "," + sCurr;
                        }
                    }
                }
                preference.setSummary(summary);
            } else if (preference instanceof CheckBoxPreference) {
                // show check/uncheck
                preference.setSummary(null);
            } else if (preference instanceof SwitchPreference) {
                //dont change summary
            }else {
                // Checkboxes get their summary cleared, switches keep their XML summary, and any
                // other type shows the raw value.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Installs the listener, then fills the summary once from the stored value. Booleans read
        // true when unset, a set reads null, and strings read "".
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        if (preference instanceof MultiSelectListPreference) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getStringSet(preference.getKey(), null));
        } else if (preference instanceof CheckBoxPreference || preference instanceof SwitchPreference) {
            // show check/uncheck
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(), true));
        } else {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }

    }
}
