/*
 * Runs the app's settings screen on the framework PreferenceActivity. On screens below
 * extra-large, onPostCreate appends every preference XML into one list. Extra-large screens
 * instead show headers from onBuildHeaders, each opening one of the nested PreferenceFragment
 * classes that isValidFragment admits. Both paths route summaries through one shared static
 * listener and wire buttons to static helpers for backup, restore, sharing, help and mail, with
 * static fields (premium flag, restored-data flag, theme, BTP visibility, pending ZIP path) shared
 * between activity and fragments and reset in onCreate. onCreate snapshots sync frequency, sync
 * times and theme so closeActivity can compare them, reschedule alarms and return
 * isPremium/restoredData to the caller; permission grants come back through
 * onRequestPermissionsResult, picked or shared files through onActivityResult codes 120 and 110.
 */
package it.lanrira;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.PreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;

public class ActivitySettings extends PreferenceActivity {
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Every branch returns true, so the framework always stores the new value; the listener
        // only rewrites the summary. It is invoked by the framework on user edits and directly by
        // bindPreferenceSummaryToValue with the value already stored, so the summary is correct
        // both at startup and after each change.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null here. It is only used by the list and fallback branches; the
            // checkbox and switch branches receive a Boolean and ignore it.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among entryValues, for example
                // the empty default "" used when nothing is stored yet, and the summary is then
                // cleared to null instead of showing a raw value. With entryValues {"a","b"} and
                // entries {"First","Second"}, value "b" gives index 1 and the summary "Second".
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference
                        .setSummary(
                                index >= 0
                                        ? listPreference.getEntries()[index]
                                        : null);

            } else if (preference instanceof MultiSelectListPreference) {
                // for multiselect preferences, same as for list preferences,
                // but for each selected item
                HashSet<String> values = (HashSet<String>) value;

                // Starting at null means an empty selection, or one whose values all lack an
                // entry, leaves the summary blank; the first matched label is taken without a
                // leading separator.
                String description = null;

                // The value is iterated as a HashSet, so labels appear in hash order, not in the
                // order of the entries list.
                MultiSelectListPreference multiPreference = (MultiSelectListPreference) preference;

                for (String s : values) {
                    // Values with no matching entry get index -1, become a null label and are
                    // skipped silently.
                    int index = multiPreference.findIndexOfValue(s);
                    String d = (String) (index >= 0 ? multiPreference.getEntries()[index] : null);

                    // With selected values {"x","y"} mapping to labels "X" and "Y", the loop
                    // yields "X,Y" (or "Y,X"): labels joined by a bare comma with no space.
                    if (d != null) {
                        if (description == null) {
                            description = d;
                        } else {
                            description += "," + d;
                        }
                    }
                }

                // A null description removes any summary text rather than showing an empty list
                // marker.
                multiPreference.setSummary(description);
            } else if ((preference instanceof CheckBoxPreference)) {
                // Clears whatever summary the XML declared, whatever the checked state is, so
                // checkbox rows show just their title.
                preference.setSummary(null);
            } else if ((preference instanceof SwitchPreference)) {
                // switch preferences keep their current summary
            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                String title = null;

                // Any failure while resolving the title, such as an unparseable URI or getRingtone
                // returning null for an unknown sound, is caught and leaves the summary blank
                // instead of crashing the screen.
                try {
                    // An empty string is how a silent choice is stored, so only non-empty values
                    // are looked up; the empty case falls through with title still null.
                    if ((value.toString() != null) && !value.toString().isEmpty()) {
                        // Empty values correspond to 'silent' (no ringtone).
                        Uri ringtone = Uri.parse(value.toString());
                        // Ringtone resolution goes through RingtoneManager because the stored
                        // value is a URI string, not a display name.
                        Ringtone rt = RingtoneManager.getRingtone(
                                preference.getContext(), ringtone);
                        // The title is read in the preference's own context so it comes back
                        // localised for the current configuration.
                        title = rt.getTitle(preference.getContext());
                    }
                } catch (Exception e) {
                    title = null;
                }

                // A null title clears the summary, covering both the silent choice and lookup
                // failures.
                preference.setSummary(title);
            } else {

                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Accepting the change is required for the framework to persist it; returning false
            // here would discard every edit.
            return true;
        }
    };
    // ------------------------------------------------------------------------------------
    // TASKER PLUGING
    // ------------------------------------------------------------------------------------
    public static final String PREF_ANDROID_TASKER_SYNCDATA_ENABLED = "pref_sync_tasker_enabled";
    // ------------------------------------------------------------------------------------
    // ANDROIDWEAR PREFERENCES
    // ------------------------------------------------------------------------------------
    public static final String PREF_ANDROID_WEAR_SYNCDATA_ENABLED = "pref_sync_androidWear_enabled";
    // ------------------------------------------------------------------------------------
    // HEADER PREFERENCE CATEGORIES
    // ------------------------------------------------------------------------------------
    public static final String PREF_ALERT_RINGTONE = "pref_alert_ringtone";
    /**
     * Keys into the default SharedPreferences. Each must equal an android:key in the preference
     * XML files, because findPreference looks rows up by these strings and a mismatch returns
     * null, which bindPreferenceSummaryToValue would dereference.
     */
    public static final String PREF_ANDROID_WEAR_SHOW_PERC_CHANGE = "pref_showDiffPerc_androidWear";
    public static final String PREF_ANDROID_WEAR_SHOW_STOCK_FULLNAME = "pref_showStockFullName_androidWear";
    /**
     * Bound to the shared summary listener in the general section in both layouts.
     */
    public static final String PREF_CHECK_UPDATE = "pref_check_update";
    /**
     * Colour key for the portfolio overview tab; it lives in the separately appended portfolios
     * colour XML, not in the main tab colour XML.
     */
    public static final String PREF_COLOR_TAB_PORTFOLIO_OVERVIEW = "pref_color_tab_portfolio_overview";
    public static final String PREF_COLOR_TAB_STOCKS = "pref_color_tab_stocks";
    public static final String PREF_COLOR_TAB_MARKETS = "pref_color_tab_markets";
    public static final String PREF_COLOR_TAB_FUNDS = "pref_color_tab_funds";
    public static final String PREF_COLOR_TAB_ETFS = "pref_color_tab_etfs";
    public static final String PREF_COLOR_TAB_CURRENCIES = "pref_color_tab_currencies";
    public static final String PREF_COLOR_TAB_FUTURES = "pref_color_tab_futures";
    /**
     * Removed from the screen in both layouts when the BTP tab is hidden, but still bound first,
     * so the key must exist in the XML.
     */
    public static final String PREF_COLOR_TAB_BTPS = "pref_color_tab_btps";
    /**
     * Stored as a string holding an integer; onCreate parses it with default "0", and the theme
     * change listener parses new values the same way.
     */
    public static final String PREF_THEME = "pref_theme";
    public static final String PREF_THEME_QUOTE_POSITIVE_COLOR = "pref_color_quote_positive";
    public static final String PREF_THEME_QUOTE_NEGATIVE_COLOR = "pref_color_quote_negative";
    /**
     * Stored as a string holding an integer and parsed with Integer.parseInt in onCreate and
     * closeActivity, default "-1"; a non-numeric value there would throw.
     */
    public static final String PREF_SYNC_FREQUENCY = "pref_sync_frequency";
    public static final String PREF_SYNC_DATA_TO_SYNC = "pref_sync_dataToSync";
    /**
     * Start and end times are kept as strings; onCreate and closeActivity read them with defaults
     * "09:00" and "17:30" and compare them with equals.
     */
    public static final String PREF_SYNC_DATA_STARTTIME = "pref_sync_startTime";
    public static final String PREF_SYNC_DATA_ENDTIME = "pref_sync_endTime";
    /**
     * Main currency plus the eight per-portfolio currency keys that follow are bound together;
     * closeActivity asks the application to reload currency information each time the screen
     * closes.
     */
    public static final String PREF_MAIN_CURRENCY = "pref_main_currency";
    public static final String PREF_WRITE_DEVELOPER = "pref_write_developer";
    public static final String PREF_HELP = "pref_help";
    public static final String PREF_SUPPORT = "pref_support";
    public static final String PREF_LICENSES = "pref_licenses";
    public static final String PREF_INFO = "pref_info";
    /**
     * Each per-portfolio family (currency, label, fixed commission, percentage commission) uses
     * eight keys suffixed 1 to 8, and both layouts bind all eight of each family.
     */
    public static final String PREF_CURRENCY_PORTFOLIO1 = "pref_currency_portfolio1";
    public static final String PREF_CURRENCY_PORTFOLIO2 = "pref_currency_portfolio2";
    public static final String PREF_CURRENCY_PORTFOLIO3 = "pref_currency_portfolio3";
    public static final String PREF_CURRENCY_PORTFOLIO4 = "pref_currency_portfolio4";
    public static final String PREF_CURRENCY_PORTFOLIO5 = "pref_currency_portfolio5";
    public static final String PREF_CURRENCY_PORTFOLIO6 = "pref_currency_portfolio6";
    public static final String PREF_CURRENCY_PORTFOLIO7 = "pref_currency_portfolio7";
    public static final String PREF_CURRENCY_PORTFOLIO8 = "pref_currency_portfolio8";
    public static final String PREF_LABEL_PORTFOLIO1 = "pref_label_portfolio1";
    public static final String PREF_LABEL_PORTFOLIO2 = "pref_label_portfolio2";
    public static final String PREF_LABEL_PORTFOLIO3 = "pref_label_portfolio3";
    public static final String PREF_LABEL_PORTFOLIO4 = "pref_label_portfolio4";
    public static final String PREF_LABEL_PORTFOLIO5 = "pref_label_portfolio5";
    public static final String PREF_LABEL_PORTFOLIO6 = "pref_label_portfolio6";
    public static final String PREF_LABEL_PORTFOLIO7 = "pref_label_portfolio7";
    public static final String PREF_LABEL_PORTFOLIO8 = "pref_label_portfolio8";
    public static final String PREF_COMMISSION_PORTFOLIO1 = "pref_commission_portfolio1";
    public static final String PREF_COMMISSION_PORTFOLIO2 = "pref_commission_portfolio2";
    public static final String PREF_COMMISSION_PORTFOLIO3 = "pref_commission_portfolio3";
    public static final String PREF_COMMISSION_PORTFOLIO4 = "pref_commission_portfolio4";
    public static final String PREF_COMMISSION_PORTFOLIO5 = "pref_commission_portfolio5";
    public static final String PREF_COMMISSION_PORTFOLIO6 = "pref_commission_portfolio6";
    public static final String PREF_COMMISSION_PORTFOLIO7 = "pref_commission_portfolio7";
    public static final String PREF_COMMISSION_PORTFOLIO8 = "pref_commission_portfolio8";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO1 = "pref_commission_percentage_portfolio1";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO2 = "pref_commission_percentage_portfolio2";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO3 = "pref_commission_percentage_portfolio3";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO4 = "pref_commission_percentage_portfolio4";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO5 = "pref_commission_percentage_portfolio5";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO6 = "pref_commission_percentage_portfolio6";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO7 = "pref_commission_percentage_portfolio7";
    public static final String PREF_COMMISSION_PERCENTAGE_PORTFOLIO8 = "pref_commission_percentage_portfolio8";
    public static final String PREF_THEME_CHART_COLORS = "pref_chart_colors";
    public static final String PREF_START_PAGE = "pref_start_page";
    /**
     * The three security keys are bound in the same order in the simple screen and in
     * SecurityPreferenceFragment.
     */
    public static final String PREF_SECURITY_PASSWORD = "pref_sec_password";
    public static final String PREF_SECURITY_LOCK_PASSWORD = "pref_sec_lock_password";
    public static final String PREF_SECURITY_LOCK_FINGERPRINT = "pref_sec_lock_fingerprint";
    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list. When false, settings are shown
     * as a master/detail two-pane view on tablets. When true, a single pane is
     * shown on tablets.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = false;
    // request code for manage permissions
    private static final int CHECK_PERMISSION_REQUEST_BACKUP = 51;
    /**
     * Request codes for permission prompts; the code passed to checkPermissionWriteExtStorage is
     * what onRequestPermissionsResult switches on to rerun the matching action. They are distinct
     * from the activity-result codes 110 and 120.
     */
    private static final int CHECK_PERMISSION_REQUEST_RESTORE = 52;
    private static final int CHECK_PERMISSION_REQUEST_DELETE = 53;
    private static final int CHECK_PERMISSION_REQUEST_SHARE = 54;
    private static final int CHECK_PERMISSION_REQUEST_BACKUP_GOOGLEDRIVE = 61;
    private static final int CHECK_PERMISSION_REQUEST_RESTORE_GOOGLEDRIVE = 62;
    /**
     * Static so TabColorPreferenceFragment, a static nested class, can read it; filled in onCreate
     * from ActivityMainStocks.
     */
    private static boolean mIsBTPTabVisible;
    /**
     * Path of the ZIP handed to the share chooser. It is set only after the chooser launch
     * attempt, read and cleared by the delayed delete in onActivityResult code 110, and reset in
     * onCreate.
     */
    private static String mBackupZipFile = null;
    /**
     * Created only when showUpgradeButton is true; onDestroy disposes it and sets it back to null,
     * and upgrade returns early while it is null.
     */
    private static Billing mBilling;
    /**
     * Three states: null means unknown (no extra passed and no purchase seen), so closeActivity
     * adds isPremium to the result only when it is non-null and writeDeveloper prints "null" for
     * it.
     */
    private static Boolean mIsPremium = null;
    /**
     * Static so the static restore listener can set it; onCreate resets it, and closeActivity both
     * returns it and uses it to invalidate cached global data.
     */
    private static boolean mRestoredData = false;
    /**
     * Theme number active when the screen opened; both theme listeners update it after a
     * successful switch so choosing the same theme again does not recreate the activity a second
     * time.
     */
    private static int mOldTheme;
    /**
     * Only a successful purchase changes the flag, and only to true; a false result leaves the
     * earlier value, including null.
     */
    static Billing.OnPurchaseFinishedListener mPurchaseFinishedListener = new Billing.OnPurchaseFinishedListener() {
        public void onPurchaseFinished(boolean isPremium) {
            Log.i("ActivitySettings", "OnPurchaseFinishedListener");
            if (isPremium) {
                Log.i("ActivitySettings", "Purchase is premium upgrade. Congratulating user.");
                mIsPremium = true;
            }
        }
    };
    /**
     * Backup start and finish are only logged here; the finish listener logs the message only for
     * failures that supply one.
     */
    private static BackupRestoreSD.OnBackupStartedListener mOnBackupStartedListener = new BackupRestoreSD.OnBackupStartedListener() {
        public void onBackupStarted() {
            Log.i("ActivitySettigs", "backup started");
        }
    };
    private static BackupRestoreSD.OnBackupFinishedListener mOnBackupFinishedListener = new BackupRestoreSD.OnBackupFinishedListener() {
        public void onBackupFinished(boolean result, String message) {
            Log.i("ActivitySettigs", "backup finished. Result=" + result);
            // A successful backup's message is not logged, nor a failure with no message.
            if ((message != null) && !result) {
                Log.i("ActivitySettigs", "backup message=" + message);
            }
        }
    };
    /**
     * Restore start is only logged.
     */
    private static BackupRestoreSD.OnRestoreStartedListener mOnRestoreStartedListener = new BackupRestoreSD.OnRestoreStartedListener() {
        public void onRestoreStarted() {
            Log.i("ActivitySettigs", "restore started");
        }
    };
    /**
     * Only a successful restore marks data as restored; a failure leaves mRestoredData as it was,
     * so an earlier success in the same session still counts.
     */
    private static BackupRestoreSD.OnRestoreFinishedListener mOnRestoreFinishedListener = new BackupRestoreSD.OnRestoreFinishedListener() {
        public void onRestoreFinished(boolean result, String message) {
            Log.i("ActivitySettigs", "restore finished. Result=" + result);
            if (result) mRestoredData = true;
        }
    };
    /**
     * Snapshots taken in onCreate and compared in closeActivity to decide whether the sync alarm
     * must be rescheduled.
     */
    private String mOldStartSyncTime;
    private String mOldStopSyncTime;
    /**
     * While false, setupSimplePreferencesScreen disables and removes the upgrade row and onCreate
     * skips creating the billing object.
     */
    private Boolean showUpgradeButton = false;
    /**
     * -1 matches the "-1" default used when parsing the stored frequency, so a key that was never
     * set reads as -1 in both places.
     */
    private int mOldSyncFreq = -1;
    /**
     * -1 marks that the caller passed no themeColor; any other value is applied to the status bar
     * in onCreate and to the toolbar in setThemeAfterOnCreate.
     */
    private int mThemeColor = -1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * delayed runnables posted here run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Null context does nothing. The context is cast to Activity for the permission check, so
     * callers must pass an activity. When permission is missing the request is fired and the
     * method returns; onRequestPermissionsResult calls backup again with the same code once
     * granted. Exceptions are logged, not rethrown.
     */
    private static void backup(Context c) {
        if (c == null) {
            return;
        }

        try {
            // Android M Permission check
            if (!checkPermissionWriteExtStorage((Activity) c, CHECK_PERMISSION_REQUEST_BACKUP)) {
                return;
            }

            // Backup is an inner class of BackupRestoreSD, so it needs an outer instance built on
            // this context; the two static listeners only log.
            new BackupRestoreSD(c).new Backup(mOnBackupStartedListener, mOnBackupFinishedListener).backup();
        } catch (Exception e) {
            Log.e("ActivitySettigs", "backup: " + e.toString());
        }
    }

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

        // Set the listener to watch for value changes.
        preference
                .setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // The preference must be non-null, so every key passed via findPreference must be in the
        // XML just added. Each branch reads the stored value with the getter matching the
        // preference type, so the listener receives the same kind of object for the initial call
        // as on a user edit: a string set, a Boolean or a String.
        if (preference instanceof MultiSelectListPreference) {

            // Trigger the listener immediately with the preference's
            // current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getStringSet(
                            preference.getKey(), new HashSet<String>())
            );

        } else if ((preference instanceof CheckBoxPreference) || (preference instanceof SwitchPreference)) {

            // A missing key reads as true; the value is not used by the listener anyway, which
            // clears checkbox summaries and leaves switch summaries untouched.
            Boolean value = PreferenceManager.getDefaultSharedPreferences(
                    preference.getContext()).getBoolean(preference.getKey(),
                    true);

            // Trigger the listener immediately with the preference's
            // current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    value
            );

        } else {

            // Trigger the listener immediately with the preference's
            // current value.
            String defaultValue = "";
            // With the "" default, an unset list preference gets index -1 and a blank summary, an
            // unset ringtone counts as silent, and any other type shows an empty summary.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getString(
                            preference.getKey(),
                            defaultValue)
            );

        }
    }

    /**
     * Returns true without asking below API 23 and from API 33 on, and also for a null context.
     * Inside that range, a missing grant makes it fire an asynchronous request and return false;
     * the caller must stop and let onRequestPermissionsResult rerun the action with the same
     * request code.
     */
    @SuppressLint("NewApi")
    private static boolean checkPermissionWriteExtStorage(Activity context, int requestCode) {
        boolean result = true;

        // WRITE_EXTERNAL_STORAGE is granted at runtime only from API 23, and from API 33 the
        // platform no longer grants it, so the check is limited to that window.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {

            if ((context != null) && (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                result = false;

                Log.d("ActivitySettings", "checkPermissionWriteExtStorage=False [" + requestCode + "]");

                // requestPermissions is called on the activity, so the answer is delivered to the
                // activity's onRequestPermissionsResult even when a fragment started the action.
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }

        return result;
    }

    /**
     * With ALWAYS_SIMPLE_PREFS false the result depends only on screen size: single list unless
     * the screen is extra-large.
     */
    private static boolean isSimplePreferences(Context context) {
        return ALWAYS_SIMPLE_PREFS || !isXLargeTablet(context);
    }

    private static boolean isXLargeTablet(Context context) {
        // Masks the size bits of screenLayout. XLARGE (4) is the largest size value, so >= matches
        // only extra-large; a large screen (3) gives false and uses the single-list screen.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Single exit path used by back, the home menu item and the toolbar navigation icon, so the
     * result bundle is always set before finish.
     */
    private void closeActivity() {
        // check if the portfolio currencies are changed: in this case, the stored data saved into
        // memory are wrong!
        // we force now the portfolio data to automatically reload
        MyStocksApplication app = (MyStocksApplication) getApplicationContext();
        // Called on every close, changed or not, so portfolio data held in memory is rebuilt with
        // the currencies now stored.
        if (app != null) app.updatePortfolioCurrencyInfo();

        // Only after a successful restore in this session are the receiver's cached global objects
        // dropped so restored data is reloaded.
        if (mRestoredData) {
            AlarmUpdateQuotesReceiver.invalidateGlobalObjects();
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivitySettings.this);
        // Integer.parseInt throws on a non-numeric stored value, and this method has no catch, so
        // the stored frequency must stay an integer string.
        int syncFreq = Integer.parseInt(prefs.getString(PREF_SYNC_FREQUENCY, "-1"));
        String newStartSyncTime = prefs.getString(PREF_SYNC_DATA_STARTTIME, "09:00");
        String newStopSyncTime = prefs.getString(PREF_SYNC_DATA_ENDTIME, "17:30");

        // if the sync frequency is changed, we need to update the alarm
        if ((mOldSyncFreq != syncFreq) || (!newStartSyncTime.equals(mOldStartSyncTime)) || (!newStopSyncTime.equals(mOldStopSyncTime))) {
            // Any difference in frequency or in either time reschedules. Example: frequency 15
            // before and after, start time "09:00" changed to "08:30", end unchanged, so
            // updateAlarm runs once.
            AlarmScheduler.updateAlarm(ActivitySettings.this);
        }

        // Runs only on the change from an unset or negative frequency to a positive one. Example:
        // -1 to 30 triggers checkDataSaver; 15 to 30 or 30 to -1 does not.
        if ((mOldSyncFreq < 0) && (syncFreq > 0)) {
            AlarmScheduler.checkDataSaver(ActivitySettings.this);
        }

        // the ActivityMainStocks must be updated, and return to the app
        // we send to it this data:
        // - if the data was restored, a true flag argument
        // - if the user upgraded to premium, a true flag argument
        Intent returnIntent = new Intent();
        // The caller reads these extras: isPremium is present only when known, restoredData is
        // always present.
        Bundle args = new Bundle();
        if (mIsPremium != null) {
            args.putBoolean("isPremium", mIsPremium);
        }
        args.putBoolean("restoredData", mRestoredData);
        returnIntent.putExtras(args);
        // RESULT_OK is sent on every close, so the caller must look at the extras rather than the
        // result code to see what changed.
        setResult(RESULT_OK, returnIntent);

        // app terminated, return
        finish();
    }

    /**
     * Same contract as backup: null context is ignored, a missing permission triggers a request
     * with the delete code, and errors are logged.
     */
    private static void deleteBackup(Context context) {
        if (context == null) {
            return;
        }

        try {
            // Android M Permission check
            if (!checkPermissionWriteExtStorage((Activity) context, CHECK_PERMISSION_REQUEST_DELETE)) {
                return;
            }

            // Manage is an inner class of BackupRestoreSD and needs its outer instance.
            new BackupRestoreSD(context).new Manage().deleteBackup();
        } catch (Exception e) {
            Log.e("ActivitySettigs", "deleteBackup: " + e.toString());
        }
    }

    /**
     * Failures are only logged, which leaves mBilling null so upgrade returns without acting.
     */
    private static void initVending(Activity context) {
        try {
            mBilling = new Billing(context, null, mPurchaseFinishedListener);
        } catch (Exception e) {
            Log.e("ActivitySettigs", e.toString());
        }
    }

    /**
     * Same contract as backup, with the restore code; the static restore listener marks
     * mRestoredData on success.
     */
    private static void restore(Context c) {
        if (c == null) {
            return;
        }

        try {
            // Android M Permission check
            if (!checkPermissionWriteExtStorage((Activity) c, CHECK_PERMISSION_REQUEST_RESTORE)) {
                return;
            }

            new BackupRestoreSD(c).new Restore(mOnRestoreStartedListener, mOnRestoreFinishedListener).restore();
        } catch (Exception e) {
            Log.e("ActivitySettigs", "restore: " + e.toString());
        }
    }

    /**
     * Opens the system picker for ZIP documents. The choice comes back to the activity's
     * onActivityResult under code 120, even when a fragment called this, because
     * startActivityForResult runs on the activity.
     */
    private static void restoreZIP(Activity context) {
        if (context == null) {
            return;
        }

        //  Intent felizes , se crea un Intent de tipo "action_get_content"
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //  Cambiamos el tipo al tipo de datos que queremos abrir , en nuestro caso zip.
        //  Recordá que existen mime type para todo tipo de datos.
        intent.setType("application/zip");
        // CATEGORY_OPENABLE limits results to URIs that ContentResolver.openInputStream can read,
        // which onActivityResult relies on when copying a content URI.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // and start the activity with a requestcode for the intent
        try {
            // 120 must stay in step with the branch in onActivityResult; a missing picker is only
            // logged.
            context.startActivityForResult(intent, 120);
        } catch (Exception e) {
            Log.e("ActivitySettigs", "restore: " + e.toString());
        }
    }

    /**
     * From API 26 Preference.getParent exists and names the group that really holds the row, so
     * rows nested inside categories are removed too. Earlier versions only remove from the given
     * root, which affects direct children only. Null preference is ignored and errors are logged.
     */
    private static void safeRemovePreference(final PreferenceScreen root,
                                             final Preference preference) {
        if (preference == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= 26) {
                preference.getParent().removePreference(preference);
            } else {
                if (root != null) root.removePreference(preference);
            }
        } catch (Exception e) {
            Log.e("safeRemovePreference", e.toString());
        }
    }

    /**
     * Same as the screen overload but falls back to the given category on API levels below 26.
     */
    private static void safeRemovePreference(final PreferenceCategory category,
                                             final Preference preference) {
        if (preference == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= 26) {
                preference.getParent().removePreference(preference);
            } else {
                if (category != null) category.removePreference(preference);
            }
        } catch (Exception e) {
            Log.e("safeRemovePreference", e.toString());
        }
    }

    /**
     * Inserts the settings toolbar above the preference list. It climbs three parents from the
     * list view and expects a LinearLayout there; any cast or null failure is swallowed, leaving
     * the screen without a toolbar. It must run after super.onPostCreate so the list view exists.
     */
    private void setThemeAfterOnCreate() {
        try {
            // The three-level climb depends on the framework's preference layout; a different
            // hierarchy throws ClassCastException or NullPointerException, both caught below.
            ViewGroup root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            final AppBarLayout mActionBar;
            if (root != null) {
                // create ActionBar
                mActionBar = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar_settings, root, false);
                // insert ActionBar item in activity layout
                if (mActionBar != null) root.addView(mActionBar, 0);

            } else {
                mActionBar = null;
            }

            // The toolbar is taken as the first child of the inflated AppBarLayout, so the layout
            // must keep it at index 0.
            MaterialToolbar toolbar = (MaterialToolbar) mActionBar.getChildAt(0);

            if (toolbar != null) {
                // -1 means no caller colour, so the toolbar keeps its layout background.
                if (mThemeColor != -1) toolbar.setBackgroundColor(mThemeColor);

                // Navigation goes through closeActivity so the result is set exactly as for the
                // back button.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the simplified settings UI if the device configuration if the
     * device configuration dictates that a simplified, single-pane UI should be
     * shown.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // In two-pane mode this returns at once and the header fragments build the UI. Otherwise
        // each addPreferencesFromResource call appends to the same root screen, so the call order
        // is the on-screen section order, and each bind needs its key in the XML added just before
        // it.
        if (!isSimplePreferences(this)) {
            return;
        }

        // add 'general' preferences
        addPreferencesFromResource(R.xml.pref_general);

        // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
        // their values. When their values change, their summaries are updated
        // to reflect the new value, per the Android Design guidelines.
        bindPreferenceSummaryToValue(findPreference(PREF_CHECK_UPDATE));

        // findPreference returns null if "pref_upgrade" is absent from the general XML, and the
        // next line would then throw.
        Preference upgradeButton = findPreference("pref_upgrade");
        upgradeButton.setEnabled(showUpgradeButton);
        // While showUpgradeButton is false the row is disabled and then removed from the "general"
        // category; any failure there is ignored.
        if (showUpgradeButton) {
            upgradeButton
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            return true;
                        }
                    });
        } else {
            try {
                PreferenceCategory general = (PreferenceCategory) findPreference("general");
                safeRemovePreference(general, upgradeButton);
            } catch (Exception e) {
            }
        }

        // Shows the app version after the XML summary. String.valueOf turns a null summary into
        // "null". Example: summary "Version" and version "2.1" give "Version 2.1", plus " Premium"
        // when mIsPremium is true. The row is disabled, so it is display only.
        Preference infoButton = findPreference(PREF_INFO);
        // get application version
        String appVersion = AndroidUtils.getAppVersion(this);
        String summary = String.valueOf(infoButton.getSummary());
        summary += " " + appVersion;

        if ((mIsPremium != null) && mIsPremium) {
            summary += " Premium";
        }
        infoButton.setSummary(summary);
        infoButton.setEnabled(false);

        // enable write developer button
        final Preference writeDeveloperButton = findPreference(PREF_WRITE_DEVELOPER);
        if (writeDeveloperButton != null) {
            writeDeveloperButton.setEnabled(true);

            // Captured as final for the anonymous listener and cast back to PreferenceActivity
            // when clicked; the same pattern repeats for the help, support and licenses rows.
            final Context act = this;

            writeDeveloperButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    writeDeveloper((PreferenceActivity) act);

                    return true;
                }
            });
        }

        // enable help button
        final Preference helpButton = findPreference(PREF_HELP);
        if (helpButton != null) {
            helpButton.setEnabled(true);

            final Context act = this;

            helpButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showHelp((PreferenceActivity) act);

                    return true;
                }
            });
        }

        // enable support button
        final Preference supportButton = findPreference(PREF_SUPPORT);
        if (supportButton != null) {
            supportButton.setEnabled(true);

            final Context act = this;

            supportButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showSupport((PreferenceActivity) act);

                    return true;
                }
            });
        }

        // enable licenses button
        final Preference licensesButton = findPreference(PREF_LICENSES);
        if (licensesButton != null) {
            licensesButton.setEnabled(true);

            final Context act = this;

            licensesButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showLicenses((PreferenceActivity) act);

                    return true;
                }
            });
        }

        // -----------------------------------------------------------------------
        // add theme preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_theme);

        // All four theme rows get the shared summary listener first; the theme row's listener is
        // then replaced below.
        bindPreferenceSummaryToValue(findPreference(PREF_THEME));
        bindPreferenceSummaryToValue(findPreference(PREF_THEME_QUOTE_POSITIVE_COLOR));
        bindPreferenceSummaryToValue(findPreference(PREF_THEME_QUOTE_NEGATIVE_COLOR));
        bindPreferenceSummaryToValue(findPreference(PREF_THEME_CHART_COLORS));

        // enable theme button
        final Preference themeButton = findPreference(PREF_THEME);
        if (themeButton != null) {
            themeButton.setEnabled(true);

            final Context act = this;

            // A Preference holds a single change listener, so this replaces the summary listener
            // bound to PREF_THEME above; after a switch the summary comes back because recreate
            // rebuilds the screen.
            themeButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    if (obj instanceof String) {
                        // Theme entry values must be integer strings; the parse sits outside the
                        // try below.
                        int newTheme = Integer.parseInt(obj.toString());

                        try {
                            // change theme only if the selection is different
                            if (newTheme != mOldTheme) {
                                // if setTheme is true, recreate the activity
                                // to force the ActivityMainStocks to load the new theme
                                if (PreferenceUtils.setThemeFromPreferences((PreferenceActivity) act, newTheme)) {
                                    ((PreferenceActivity) act).recreate();
                                    // mOldTheme changes only when PreferenceUtils reports the
                                    // theme was applied, so a rejected switch can be retried.
                                    mOldTheme = newTheme;
                                }
                            }
                        } catch (Exception e) {
                            // Returning false rejects the new value, so a failed switch is not
                            // stored.
                            return false;
                        }

                        return true;
                    }
                    // Non-String values are accepted unchanged.
                    return true;
                }
            });
        }

        // -----------------------------------------------------------------------
        // add security preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_security);

        // Bound in the same order as SecurityPreferenceFragment does it.
        bindPreferenceSummaryToValue(findPreference(PREF_SECURITY_LOCK_PASSWORD));
        bindPreferenceSummaryToValue(findPreference(PREF_SECURITY_PASSWORD));
        bindPreferenceSummaryToValue(findPreference(PREF_SECURITY_LOCK_FINGERPRINT));

        // enable o disable the fingerprint lock
        // check if the device has a fingerprint sensor; if hasn't disable this button
        findPreference(PREF_SECURITY_LOCK_FINGERPRINT).setEnabled(AndroidUtils.IsBiometricAuthenticationSupported(this));

        // -----------------------------------------------------------------------
        // add startpage preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_start_page);
        // Start page section, bound through the shared listener.
        bindPreferenceSummaryToValue(findPreference(PREF_START_PAGE));

        // -----------------------------------------------------------------------
        // add alert preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_alert);

        // The ringtone row gets its summary from RingtoneManager via the shared listener.
        bindPreferenceSummaryToValue(findPreference(PREF_ALERT_RINGTONE));

        // -----------------------------------------------------------------------
        // add data sync preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_data_sync);

        // Changes to these four keys are acted on in closeActivity, which compares them with the
        // onCreate snapshot.
        bindPreferenceSummaryToValue(findPreference(PREF_SYNC_FREQUENCY));
        bindPreferenceSummaryToValue(findPreference(PREF_SYNC_DATA_TO_SYNC));
        bindPreferenceSummaryToValue(findPreference(PREF_SYNC_DATA_STARTTIME));
        bindPreferenceSummaryToValue(findPreference(PREF_SYNC_DATA_ENDTIME));

        // -----------------------------------------------------------------------
        // add android wear preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_android_wear);

        bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_WEAR_SYNCDATA_ENABLED));
        bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_WEAR_SHOW_PERC_CHANGE));
        bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_WEAR_SHOW_STOCK_FULLNAME));


        // -----------------------------------------------------------------------
        // add Tasker preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_tasker);

        bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_TASKER_SYNCDATA_ENABLED));

        // -----------------------------------------------------------------------
        // add backup/restore preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_backup_restore);

        // ad onClick function to button 'backup'
        final Preference backupButton = findPreference("pref_backup");
        // Backup, restore, restore-from-ZIP, delete and share rows below mirror
        // BackupRestorePreferenceFragment, but pass the activity captured here instead of
        // getActivity().
        backupButton.setEnabled(true);

        // One captured activity serves all five backup-section listeners.
        final Context act = this;

        backupButton
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // The static helper handles the permission prompt and, once granted, is
                        // called again from onRequestPermissionsResult.
                        backup((PreferenceActivity) act);
                        return true;
                    }
                });

        // ad onClick function to button 'restore'
        Preference restoreButton = findPreference("pref_restore");
        restoreButton.setEnabled(true);
        restoreButton
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        restore((PreferenceActivity) act);
                        return true;
                    }
                });

        // ad onClick function to button 'restore ZIP'
        Preference restoreZipButton = findPreference("pref_restore_zip");
        restoreZipButton.setEnabled(true);

        restoreZipButton
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Result comes back through onActivityResult code 120.
                        restoreZIP((PreferenceActivity) act);
                        return true;
                    }
                });


        // ad onClick function to button 'delete'
        Preference deleteButton = findPreference("pref_backup_delete");
        deleteButton.setEnabled(true);
        deleteButton
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        deleteBackup((PreferenceActivity) act);

                        return true;
                    }
                });

        // ad onClick function to button 'backup email'
        Preference sendEmailButton = findPreference("pref_backup_email");
        sendEmailButton.setEnabled(true);
        sendEmailButton
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // false allows shareBackups to run one backup first when no ZIP can be
                        // built yet.
                        shareBackups((PreferenceActivity) act, false);
                        return true;
                    }
                });

        // -----------------------------------------------------------------------
        // add portfolio currencies
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_portfolio_currencies);

        // bind currencies signals
        bindPreferenceSummaryToValue(findPreference(PREF_MAIN_CURRENCY));
        // All eight portfolio currencies share one listener, so their list entries give the
        // summary text.
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO1));
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO2));
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO3));
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO4));
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO5));
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO6));
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO7));
        bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO8));

        // -----------------------------------------------------------------------
        // add portfolio labels preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_portfolio_labels);

        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO1));
        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO2));
        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO3));
        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO4));
        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO5));
        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO6));
        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO7));
        bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO8));

        // -----------------------------------------------------------------------
        // add portfolio commissions preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_portfolio_commissions);

        // Commission values show as their raw strings unless their XML declares list preferences.
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO1));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO2));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO3));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO4));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO5));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO6));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO7));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO8));

        // -----------------------------------------------------------------------
        // add portfolio commissions percentage preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_portfolio_commissions_perc);

        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO1));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO2));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO3));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO4));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO5));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO6));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO7));
        bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO8));

        // -----------------------------------------------------------------------
        // add tab colors preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_color_tab);

        // Tab colour rows; the BTP row is bound here before the visibility check below may remove
        // it.
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_STOCKS));
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_MARKETS));
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_FUNDS));
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_ETFS));
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_CURRENCIES));
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_FUTURES));
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_BTPS));

        // -----------------------------------------------------------------------
        // add tab colors portfolios preferences
        // -----------------------------------------------------------------------
        addPreferencesFromResource(R.xml.pref_color_tab_portfolios);

        // The overview colour row comes from the separately appended portfolios colour XML.
        bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_PORTFOLIO_OVERVIEW));

        // hide the BTP portfolio preference if this portfolio is hidden
        if (!mIsBTPTabVisible) {
            // Removal goes through safeRemovePreference so on API 26 and up the row is found
            // inside its category.
            Preference p = findPreference(PREF_COLOR_TAB_BTPS);
            PreferenceScreen pScreen = getPreferenceScreen();
            safeRemovePreference(pScreen, p);
        }
    }

    /**
     * Flow: permission check, then network check, then ZIP the existing backups. If no ZIP results
     * and no backup was tried yet, a backup runs and on success calls back with attemptedBackup
     * true, so each share makes at most one backup attempt. The ZIP is then offered to a share
     * chooser through a FileProvider URI, and its path is kept for deletion when the share
     * returns.
     */
    private static void shareBackups(Activity context, boolean attemptedBackup) {
        if (context == null) {
            return;
        }

        try {
            // Android M Permission check
            if (!checkPermissionWriteExtStorage(context, CHECK_PERMISSION_REQUEST_SHARE)) {
                return;
            }

            // check if network is available
            if (!ConnectivityUtils.isNetworkAvailable(context)) {
                return;
            }

            // ZIP Backups
            String fileName = new BackupRestoreSD(context).new Manage().ZipBackups();
            // The callback only recurses on success; a failed backup ends the share without
            // feedback.
            if ((fileName == null) && !attemptedBackup) {
                new BackupRestoreSD(context).new Backup(null, new BackupRestoreSD.OnBackupFinishedListener() {
                    @Override
                    public void onBackupFinished(boolean result, String message) {
                        if (result) shareBackups(context, true);
                    }
                }).backup();
                return;
            }

            // A second null after a backup attempt stops here, which prevents an endless
            // backup-and-retry loop.
            if ((fileName == null) && attemptedBackup) {
                // zip fallito
                return;
            }

            // -----------------------------------------------------------------------------------------------
            // get backup file
            // -----------------------------------------------------------------------------------------------
            File file = new File(fileName);
            // A path whose file has disappeared ends the share silently.
            if (!file.exists()) {
                return;
            }

            String subject = "Backups MyStocks " + AndroidUtils.getAppVersion(context);

            // -----------------------------------------------------------------------------------------------
            // allow user to choice the email client to use
            // -----------------------------------------------------------------------------------------------
            final Context actContext = context.getApplication().getApplicationContext();
            String packageName = actContext.getApplicationContext().getPackageName();
            Uri data = FileProvider.getUriForFile(actContext, packageName + ".provider", file);

            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            // The MIME type and extras travel with the URI; EXTRA_STREAM carries the file.
            email.setType("file/zip");
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            email.putExtra(android.content.Intent.EXTRA_TEXT, subject);
            email.putExtra(Intent.EXTRA_STREAM, data);
            try {
                // Code 110 makes onActivityResult delete the ZIP afterwards; the chooser is
                // launched via startActivityForResult so that callback happens.
                context.startActivityForResult(Intent.createChooser(email, "Share"), 110);
            } catch (ActivityNotFoundException e) {
                // A missing target or a permission refusal shows a short toast; the path is still
                // recorded below, so the file is deleted on a later 110 result.
                Toast.makeText(context,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Toast.makeText(context,
                        "Sorry, application does not have permissions to send to this destination.",
                        Toast.LENGTH_SHORT).show();
            }

            // Recorded after the launch attempt; onActivityResult reads it inside a delayed
            // runnable, so it is set in time.
            mBackupZipFile = fileName;
        } catch (Exception e) {
            Log.e("ActivitySettigs", "emailBackups: " + e.toString());
        }
    }

    private static void showHelp(Context context) {
        if (context == null) {
            return;
        }

        // Opens the help screen as a plain activity with no result; the licenses and support
        // helpers below follow the same pattern.
        Intent helpAct = new Intent(context, ActivityHelp.class);
        context.startActivity(helpAct);
    }

    private static void showLicenses(Context context) {
        if (context == null) {
            return;
        }

        Intent licensesAct = new Intent(context, ActivityLicenses.class);
        context.startActivity(licensesAct);
    }

    private static void showSupport(Context context) {
        if (context == null) {
            return;
        }

        Intent supportAct = new Intent(context, ActivitySupport.class);
        context.startActivity(supportAct);
    }

    private static void upgrade(Activity context) {
        try {
            // With no billing object, whether never created or already disposed, the purchase flow
            // is not started.
            if (mBilling == null) {
                return;
            }

            // Exceptions from the billing flow are logged and not shown to the user.
            mBilling.initBillingAndStartPurchase(context);
        } catch (Exception e) {
            Log.e("ActivitySettigs", "upgrade: " + e.toString());
        }
    }

    /**
     * Prepares a support mail through the system chooser, prefilled with app and device details.
     * It returns silently with no network, and toasts when no mail app exists or sending is
     * refused.
     */
    private static void writeDeveloper(Context context) {
        if (context == null) {
            return;
        }

        try {
            // check if network is available
            if (!ConnectivityUtils.isNetworkAvailable(context)) {
                return;
            }

            String deviceName = AndroidUtils.getDeviceName();
            // ANDROID_ID is read from the secure settings store and added to the body to identify
            // the device.
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String appVersion = AndroidUtils.getAppVersion(context);
            String subject = "MyStocks " + appVersion;
            // Lines end with CRLF. Example body: "<subject>", "Build:<code>", "Premium:true",
            // "Android:<release>", a blank line, "Device:<name>", "Id:<android id>", then a blank
            // line.
            String text = subject + "\r\n";
            int appVersionCode = AndroidUtils.getAppVersionCode(context);
            text += "Build:" + appVersionCode + "\r\n";
            // Writes the text "null" when the premium state is unknown.
            text += "Premium:" + ((mIsPremium != null) ? mIsPremium : "null") + "\r\n";
            text += "Android:" + Build.VERSION.RELEASE + "\r\n";
            text += "\r\nDevice:" + deviceName + "\r\n";
            text += "Id:" + deviceId + "\r\n\r\n";

            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{"support@company.example"});
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            email.putExtra(android.content.Intent.EXTRA_TEXT, text);

            try {
                // startActivity, not ForResult, because nothing is cleaned up after mailing.
                context.startActivity(Intent.createChooser(email, "Send Email"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Toast.makeText(context,
                        "Sorry, application does not have permissions to send to this destination.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("ActivitySettigs", "writeDeveloper: " + e.toString());
        }
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public boolean isValidFragment(String fragmentName) {
        // Every nested PreferenceFragment of this activity is listed, and a header naming any
        // other class falls through to the framework's default, which can reject it. A new
        // settings fragment must be added here or its header will not open.
        return StartPagePreferenceFragment.class.getName().equals(fragmentName)
                || AlertPreferenceFragment.class.getName().equals(fragmentName)
                || SecurityPreferenceFragment.class.getName().equals(fragmentName)
                || BackupRestorePreferenceFragment.class.getName().equals(fragmentName)
                || DataSyncPreferenceFragment.class.getName().equals(fragmentName)
                || AndroidWearPreferenceFragment.class.getName().equals(fragmentName)
                || TaskerPreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || TabColorPreferenceFragment.class.getName().equals(fragmentName)
                || ThemePreferenceFragment.class.getName().equals(fragmentName)
                || PortfolioLabelsPreferenceFragment.class.getName().equals(fragmentName)
                || PortfolioCommissionsPreferenceFragment.class.getName().equals(fragmentName)
                || PortfolioCommissionsPercentagePreferenceFragment.class.getName().equals(fragmentName)
                || PortfolioCurrenciesPreferenceFragment.class.getName().equals(fragmentName)
                || super.isValidFragment(fragmentName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ActivitySettings", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Code 110 follows a share. The ZIP is deleted 2000 ms later whatever the result code,
        // giving the receiving app time to finish reading it; the path is cleared before delete so
        // a later result does not repeat it.
        if (requestCode == 110) {
            // code for sharing data: after sharing, delete the backup ZIP file
            if (mBackupZipFile != null)
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            File f = new File(mBackupZipFile);
                            mBackupZipFile = null;
                            f.delete();
                        } catch (Exception e) {
                            return;
                        }
                    }

                }, 2000);
        } else if (requestCode == 120) {
            //  Aqui procesamos la respuesta
            //  Para ver si se ha escojido algo o no
            if (resultCode == RESULT_OK) {
                //El URI contiene la ruta del archivo seleccionado
                Uri uri = data.getData();
                // Code 120 follows the ZIP picker; a cancelled pick (result not OK) does nothing.
                Log.d("", "URI = " + uri);

                String src = null;
                // Content URIs are copied to a fixed file in the cache directory, overwriting any
                // earlier copy, because restoreZIP takes a file path. try-with-resources closes
                // both streams, and src stays null if the copy fails.
                if (uri != null && "content".equals(uri.getScheme())) {
                    try {
                        final InputStream input = getContentResolver().openInputStream(uri);
                        File cacheDir = getCacheDir();
                        File destFile = new File(cacheDir, "MyStocksBackup.zip");
                        try (final InputStream in = input; final OutputStream output = new FileOutputStream(destFile)) {
                            // 4 KB buffer; read returns -1 at end of stream, and only the bytes
                            // actually read are written each pass.
                            byte[] buffer = new byte[4 * 1024];
                            int read;
                            while ((read = input.read(buffer)) != -1)
                                output.write(buffer, 0, read);
                            output.flush();
                            src = destFile.getPath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other schemes, such as file URIs, already carry a file system path.
                    src = uri.getPath();
                }
                Log.d("", "Chosen path = " + src);

                BackupRestoreSD.Restore restore =
                        new BackupRestoreSD(this).
                                new Restore(mOnRestoreStartedListener, mOnRestoreFinishedListener);
                // Uses the same static restore listeners as restore from storage, so a successful
                // ZIP restore also sets mRestoredData.
                restore.restoreZIP(src);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeActivity so the caller gets the result bundle and alarms are
        // updated.
        closeActivity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // Headers are loaded only in two-pane mode; in simple mode the list stays empty and
        // setupSimplePreferencesScreen fills the screen.
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All of onCreate is wrapped in one try; an exception ends setup early, leaving the sync
        // snapshot at its field defaults.
        try {
            // force theme
            PreferenceUtils.setThemeFromPreferences(this);

            // The theme is set before super.onCreate so it applies to the window the framework
            // creates.
            super.onCreate(savedInstanceState);

            // read the extras passed by the caller
            Intent returnIntent = getIntent();
            // The caller may pass isPremium and themeColor; keys that are absent leave the current
            // values.
            Bundle args = returnIntent.getExtras();
            if ((args != null)) {
                if (args.containsKey("isPremium")) {
                    mIsPremium = args.getBoolean("isPremium");
                }
                if (args.containsKey("themeColor")) {
                    mThemeColor = args.getInt("themeColor",-1);
                }
            }

            if (mThemeColor != -1) {
                try {
                    // Errors setting the status bar colour are swallowed so the screen still
                    // opens.
                    getWindow().setStatusBarColor(mThemeColor);
                } catch (Exception e) {
                }
            }

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // -----------------------------------------------------------------
            // get old sync settings: frequency and time
            // -----------------------------------------------------------------
            mOldSyncFreq = Integer.parseInt(prefs.getString(PREF_SYNC_FREQUENCY, "-1"));
            // Snapshot used by closeActivity; defaults match the ones there so an unset preference
            // does not look changed.
            mOldStartSyncTime = prefs.getString(PREF_SYNC_DATA_STARTTIME, "09:00");
            mOldStopSyncTime = prefs.getString(PREF_SYNC_DATA_ENDTIME, "17:30");

            // -----------------------------------------------------------------
            // get old theme to use when the theme are changed
            // -----------------------------------------------------------------
            mOldTheme = Integer.parseInt(prefs.getString(PREF_THEME, "0"));

            // -----------------------------------------------------------------
            // is the BTP tab visible?
            // -----------------------------------------------------------------
            mIsBTPTabVisible = ActivityMainStocks.isBTPTabVisible();

            // These static fields would otherwise carry values from an earlier instance of the
            // screen.
            mRestoredData = false;
            mBackupZipFile = null;

            // Billing is only created when the upgrade row is shown.
            if (showUpgradeButton) {
                initVending(this);
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        // dispose billing
        if (mBilling != null) {
            // Disposed here and nulled so a later upgrade call finds no billing and returns.
            mBilling.dispose();
            mBilling = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onIsMultiPane() {
        // Two panes only on extra-large screens; while ALWAYS_SIMPLE_PREFS is false this equals
        // isXLargeTablet.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the home item is handled; every other item returns false without calling super.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The toolbar is inserted before the preferences are added, so it sits above the list.
        super.onPostCreate(savedInstanceState);
        setThemeAfterOnCreate();
        setupSimplePreferencesScreen();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions,
                                           int[] permissionResult) {
        // the result array is empty when the permission request was cancelled
        boolean canUseExternalStorage = (permissionResult.length > 0)
                && (permissionResult[0] == PackageManager.PERMISSION_GRANTED);

        // A denied or cancelled request reruns nothing; the user has to press the row again.
        Log.d("ActivitySettings", "onRequestPermissionsResult=" + canUseExternalStorage + " [" + requestCode + "]");

        // Check which request we're responding to
        switch (requestCode) {
            // Each case reruns the action that asked for permission; the check inside now passes,
            // so it proceeds.
            case CHECK_PERMISSION_REQUEST_BACKUP:
                if (canUseExternalStorage) backup(this);
                break;
            case CHECK_PERMISSION_REQUEST_RESTORE:
                if (canUseExternalStorage) restore(this);
                break;
            case CHECK_PERMISSION_REQUEST_DELETE:
                if (canUseExternalStorage) deleteBackup(this);
                break;
            case CHECK_PERMISSION_REQUEST_SHARE:
                // Retried as a first attempt, so a backup may still run before sharing.
                if (canUseExternalStorage) shareBackups(this, false);
                break;
        }

    }

    /**
     * Header fragment for the start page, loading the tablet variant of its XML and binding
     * through the same static listener as the simple screen.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class StartPagePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_start_page_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_START_PAGE));
        }
    }

    /**
     * Header fragment for alert settings; the ringtone summary is resolved as in the simple
     * screen.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AlertPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_alert_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_ALERT_RINGTONE));
        }
    }

    /**
     * Header fragment for security settings; like the simple screen, it disables the fingerprint
     * row on devices without biometric support.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SecurityPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_security_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_SECURITY_LOCK_PASSWORD));
            bindPreferenceSummaryToValue(findPreference(PREF_SECURITY_PASSWORD));
            bindPreferenceSummaryToValue(findPreference(PREF_SECURITY_LOCK_FINGERPRINT));

            // enable o disable the fingerprint lock
            // check if the device has a fingerprint sensor; if hasn't disable this button
            findPreference(PREF_SECURITY_LOCK_FINGERPRINT).setEnabled(AndroidUtils.IsBiometricAuthenticationSupported(getActivity()));
        }
    }

    /**
     * Header fragment for backup and restore. Clicks pass getActivity() at click time to the same
     * static helpers, and permission and activity results are delivered to the host
     * ActivitySettings, which reruns or completes the action.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class BackupRestorePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_backup_restore_tablet);

            // ad onClick function to button 'backup'
            final Preference backupButton = findPreference("pref_backup");
            backupButton.setEnabled(true);
            backupButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The host activity is passed, which the helper casts to Activity for the
                    // permission check.
                    backup(getActivity());
                    return true;
                }
            });

            // ad onClick function to button 'restore'
            Preference restoreButton = findPreference("pref_restore");
            restoreButton.setEnabled(true);
            restoreButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    restore(getActivity());
                    return true;
                }
            });

            // ad onClick function to button 'restore ZIP'
            Preference restoreZipButton = findPreference("pref_restore_zip");
            restoreZipButton.setEnabled(true);

            restoreZipButton
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            // The picker result goes to the activity's onActivityResult, not to
                            // this fragment.
                            restoreZIP(getActivity());
                            return true;
                        }
                    });

            // ad onClick function to button 'delete'
            Preference deleteButton = findPreference("pref_backup_delete");
            deleteButton.setEnabled(true);
            deleteButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    deleteBackup(getActivity());
                    return true;
                }
            });

            // ad onClick function to button 'backup email'
            Preference sendEmailButton = findPreference("pref_backup_email");
            sendEmailButton.setEnabled(true);
            sendEmailButton
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            // false lets shareBackups make one backup attempt before sharing.
                            shareBackups(getActivity(), false);
                            return true;
                        }
                    });
        }
    }

    /**
     * Header fragment for data sync. Rescheduling after changes still happens in the activity's
     * closeActivity, which compares against its onCreate snapshot.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DataSyncPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_data_sync_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_SYNC_FREQUENCY));
            bindPreferenceSummaryToValue(findPreference(PREF_SYNC_DATA_TO_SYNC));
            bindPreferenceSummaryToValue(findPreference(PREF_SYNC_DATA_STARTTIME));
            bindPreferenceSummaryToValue(findPreference(PREF_SYNC_DATA_ENDTIME));
        }
    }

    /**
     * Header fragment for watch sync settings; all three keys are bound through the shared
     * listener.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AndroidWearPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_android_wear_tablet);

            bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_WEAR_SYNCDATA_ENABLED));
            bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_WEAR_SHOW_PERC_CHANGE));
            bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_WEAR_SHOW_STOCK_FULLNAME));

        }
    }

    /**
     * Header fragment for the external automation sync switch.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class TaskerPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tasker_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_ANDROID_TASKER_SYNCDATA_ENABLED));
        }
    }

    /**
     * Header fragment for general settings: version info, support mail, help, support and
     * licenses, with the same helpers as the simple screen.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_CHECK_UPDATE));

            Preference infoButton = findPreference(PREF_INFO);
            // get application version
            String appVersion = AndroidUtils.getAppVersion(getActivity());
            // Same summary building as the simple screen: XML summary, space, version, then "
            // Premium" when the flag is true.
            String summary = String.valueOf(infoButton.getSummary());
            summary += " " + appVersion;

            if ((mIsPremium != null) && mIsPremium) {
                summary += " Premium";
            }
            infoButton.setSummary(summary);
            infoButton.setEnabled(false);

            Preference upgradeButton = findPreference("pref_upgrade");
            PreferenceScreen pScreen = getPreferenceScreen();
            // Here the upgrade row is removed whatever showUpgradeButton says.
            safeRemovePreference(pScreen, upgradeButton);

            // enable write developer button
            final Preference writeDeveloperButton = findPreference(PREF_WRITE_DEVELOPER);
            if (writeDeveloperButton != null) {
                writeDeveloperButton.setEnabled(true);

                writeDeveloperButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // getActivity() supplies the context at click time; the static helper
                        // ignores null.
                        writeDeveloper(getActivity());

                        return true;
                    }
                });
            }

            // enable help button
            final Preference helpButton = findPreference(PREF_HELP);
            if (helpButton != null) {
                helpButton.setEnabled(true);

                helpButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showHelp(getActivity());

                        return true;
                    }
                });
            }

            // enable support button
            final Preference supportButton = findPreference(PREF_SUPPORT);
            if (supportButton != null) {
                supportButton.setEnabled(true);

                supportButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSupport(getActivity());

                        return true;
                    }
                });
            }

            // enable licenses button
            final Preference licensesButton = findPreference(PREF_LICENSES);
            if (licensesButton != null) {
                licensesButton.setEnabled(true);

                licensesButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showLicenses(getActivity());

                        return true;
                    }
                });
            }
        }
    }

    /**
     * This fragment shows tab preferences only.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class TabColorPreferenceFragment extends PreferenceFragment {
        /**
         * Two XML files are appended in turn: tab colours, then portfolio colours. The BTP row is
         * removed afterwards when the static visibility flag says that tab is hidden.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_color_tab_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_STOCKS));
            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_MARKETS));
            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_FUNDS));
            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_ETFS));
            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_CURRENCIES));
            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_FUTURES));
            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_BTPS));

            // -----------------------------------------------------------------------
            // add tab colors portfolios preferences
            // -----------------------------------------------------------------------
            addPreferencesFromResource(R.xml.pref_color_tab_portfolios);

            bindPreferenceSummaryToValue(findPreference(PREF_COLOR_TAB_PORTFOLIO_OVERVIEW));

            // hide the BTP portfolio preference if this portfolio is hidden
            if (!mIsBTPTabVisible) {
                Preference p = findPreference(PREF_COLOR_TAB_BTPS);
                PreferenceScreen pScreen = getPreferenceScreen();
                // Removed via the screen root; on API 26 and up safeRemovePreference uses the
                // row's own parent instead.
                safeRemovePreference(pScreen, p);
            }
        }
    }

    /**
     * This fragment shows theme preferences only.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ThemePreferenceFragment extends PreferenceFragment {
        /**
         * Header fragment for theme settings; its theme row listener replaces the summary
         * listener, as in the simple screen.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_theme_tablet);
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            bindPreferenceSummaryToValue(findPreference(PREF_THEME));
            bindPreferenceSummaryToValue(findPreference(PREF_THEME_QUOTE_POSITIVE_COLOR));
            bindPreferenceSummaryToValue(findPreference(PREF_THEME_QUOTE_NEGATIVE_COLOR));
            bindPreferenceSummaryToValue(findPreference(PREF_THEME_CHART_COLORS));

            // enable theme button
            final Preference themeButton = findPreference(PREF_THEME);
            if (themeButton != null) {
                themeButton.setEnabled(true);

                themeButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object obj) {
                        if (obj instanceof String) {
                            int newTheme = Integer.parseInt(obj.toString());

                            try {
                                // change theme only if the selection is different
                                if (newTheme != mOldTheme) {
                                    // if setTheme is true, recreate the activity
                                    // to force the ActivityMainStocks to load the new theme
                                    Activity activity = getActivity();
                                    // The host is cast to PreferenceActivity for PreferenceUtils;
                                    // recreate rebuilds it, and mOldTheme, static and shared with
                                    // the simple screen, records the new theme.
                                    if (PreferenceUtils.setThemeFromPreferences((PreferenceActivity) activity, newTheme)) {
                                        activity.recreate();
                                        mOldTheme = newTheme;
                                    }
                                }
                            } catch (Exception e) {
                                // Returning false keeps the old value stored when the switch
                                // fails.
                                return false;
                            }

                            return true;
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Header fragment for the eight portfolio labels, each showing its stored text as summary.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PortfolioLabelsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_portfolio_labels_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO1));
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO2));
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO3));
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO4));
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO5));
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO6));
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO7));
            bindPreferenceSummaryToValue(findPreference(PREF_LABEL_PORTFOLIO8));
        }
    }

    /**
     * Header fragment for the eight fixed commission values.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PortfolioCommissionsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_portfolio_commissions_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO1));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO2));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO3));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO4));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO5));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO6));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO7));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PORTFOLIO8));
        }
    }

    /**
     * Header fragment for the eight percentage commission values.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PortfolioCommissionsPercentagePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_portfolio_commissions_perc_tablet);
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO1));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO2));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO3));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO4));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO5));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO6));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO7));
            bindPreferenceSummaryToValue(findPreference(PREF_COMMISSION_PERCENTAGE_PORTFOLIO8));
        }
    }

    /**
     * Header fragment for the main and eight portfolio currencies; closeActivity makes the
     * application reload currency data when the screen closes.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PortfolioCurrenciesPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_portfolio_currencies_tablet);
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            bindPreferenceSummaryToValue(findPreference(PREF_MAIN_CURRENCY));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO1));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO2));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO3));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO4));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO5));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO6));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO7));
            bindPreferenceSummaryToValue(findPreference(PREF_CURRENCY_PORTFOLIO8));
        }
    }
}
