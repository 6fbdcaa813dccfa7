/*
 * Robolectric tests that reach the app's settings the way a user does, through the gear in the
 * navigation drawer header, and check what the settings change on the next start. openSettings
 * captures the intent that the gear starts for a result and builds ActivitySettings from it.
 * clickPreference and collectKeys then read that activity's preference list and screens, and
 * shownPasswordDialog and enterPassword drive the lock dialog, which is found by its "Password"
 * tag in BaseActivity.fm. Each step that posts work idles the main looper before it asserts,
 * because clicks, fragment commits and dialogs only take effect once queued messages run.
 */
package it.lanrira;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Started before every test, because every test launches the main activity, and the
        // launches below expect quote symbols such as "AAPL" and "^DJI" in its visible text.
        quoteserver.QuoteServer.start();
    }

    /** Drawer header gear → ActivitySettings; on a tablet each header opens its screen, and together they hold every key the code reads. */
    @Test
    @Config(qualifiers = "xlarge")
    public void settingsHeadersOpenEveryScreenWithItsKeys() throws Exception {
        PreferenceActivity settings = openSettings(Host.launch().get());
        ListView headers = settings.getListView();
        // The count pins the headers at 14, so a header that is added or removed must be reflected
        // here.
        assertEquals(14, headers.getCount());
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < headers.getCount(); i++) {
            // The click's fragment transaction is committed only when the main looper idles, so
            // getFragments().get(0) then reads the screen that was just opened.
            headers.performItemClick(headers.getAdapter().getView(i, null, headers), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
            // The header's fragment attribute and the class of the fragment that is shown must
            // name the same class.
            assertEquals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragment, screen.getClass().getName());
            collectKeys(screen.getPreferenceScreen(), keys);
        }
        // Every public field starting with PREF_ is read with get(null) and cast to String, so it
        // must be a static String key shown on some screen. An instance field would throw, and a
        // key on no screen fails with the key itself as the message.
        for (Field f : ActivitySettings.class.getFields()) {
            // the BTP tab colour is left out while the BTP tab is hidden, as the fragment does
            if (f.getName().startsWith("PREF_") && !f.getName().equals("PREF_COLOR_TAB_BTPS")) {
                assertTrue((String) f.get(null), keys.contains((String) f.get(null)));
            }
        }
        // These backup and restore keys are not PREF_ constants, so they are checked by their
        // literal values.
        assertTrue(keys.containsAll(Arrays.asList("pref_backup", "pref_restore", "pref_restore_zip", "pref_backup_delete", "pref_backup_email")));
    }

    /** Start page "Markets" chosen in the settings list: the next start opens on the markets. */
    @Test
    public void startPageMarketsOpensOnNextStart() {
        PreferenceActivity settings = openSettings(Host.launch().get());
        clickPreference(settings, ActivitySettings.PREF_START_PAGE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 of the dialog's list is Markets, and the preference stores the row index as the
        // string "1".
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", prefs().getString(ActivitySettings.PREF_START_PAGE, null));
        settings.onBackPressed();

        // The new launch reads the stored start page, which shows in three places: the static
        // selectedTab, the checked drawer item, and the markets list with "^DJI".
        Activity main = Host.launch().get();
        assertEquals(ActivityMainStocks.drawerTab.markets, ActivityMainStocks.selectedTab);
        assertEquals(R.id.nav_markets, ((NavigationView) main.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
        assertTrue(Host.visibleText(main.getWindow().getDecorView()).contains("^DJI"));
    }

    /** Password "1234" set: the start asks for it; "9999" asks again, "1234" lets in, cancel closes the app; the fingerprint lock prompts instead, or asks the password once biometrics are gone. */
    @Test
    public void passwordLockAsksAtStart() {
        // commit() writes synchronously, so the launch on the next line already sees the lock and
        // the password.
        prefs().edit().putBoolean(ActivitySettings.PREF_SECURITY_LOCK_PASSWORD, true)
                .putString(ActivitySettings.PREF_SECURITY_PASSWORD, "1234").commit();
        Activity main = Host.launch().get();
        // A wrong password dismisses the dialog and shows a fresh fragment (assertNotSame), while
        // the activity stays open.
        DialogFragment first = enterPassword("9999");
        DialogFragment second = shownPasswordDialog();
        assertNotSame(first, second);
        assertFalse(main.isFinishing());

        // The right password leaves no dialog showing, and the stock list with AAPL becomes
        // visible.
        enterPassword("1234");
        assertNull(shownPasswordDialog());
        assertFalse(main.isFinishing());
        assertTrue(Host.visibleText(main.getWindow().getDecorView()).contains("AAPL"));

        // On this launch the dialog's negative button finishes the main activity, which is how
        // cancel closes the app.
        main = Host.launch().get();
        ((androidx.appcompat.app.AlertDialog) shownPasswordDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // with the fingerprint lock, a device whose BiometricManager can authenticate shows androidx.biometric's prompt
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // The shadow is extracted from the framework BiometricManager, and setCanAuthenticate
        // decides whether the fingerprint path is taken on the next launch.
        biometrics.setCanAuthenticate(true);
        // The password preferences set above stay on, so this launch has both locks, and the
        // biometric prompt must replace the password dialog.
        prefs().edit().putBoolean(ActivitySettings.PREF_SECURITY_LOCK_FINGERPRINT, true).commit();
        main = Host.launch().get();
        assertNull(shownPasswordDialog());
        assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        // once the device can no longer authenticate biometrically, the start asks for the password
        biometrics.setCanAuthenticate(false);
        // The fingerprint preference is still set, so the password dialog here comes only from the
        // device no longer reporting that it can authenticate.
        main = Host.launch().get();
        assertNotNull(shownPasswordDialog());
        assertNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }

    /** Help on first start and from the settings, licenses and support from the settings: each shows its text. */
    @Test
    public void helpLicensesAndSupportShowTheirText() {
        Activity main = Host.launch().get();
        // getNextStartedActivity removes the intent from Robolectric's record, so the later calls
        // see only what the settings start.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), help.getComponent().getClassName());
        // shownText returns a list of view texts, so contains() here needs a view whose whole text
        // equals the title.
        assertTrue(shownText(help).contains(main.getString(R.string.help_watchvid_title)));

        PreferenceActivity settings = openSettings(main);
        clickPreference(settings, ActivitySettings.PREF_HELP);
        assertEquals(ActivityHelp.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        clickPreference(settings, ActivitySettings.PREF_LICENSES);
        // The lines are joined so that the license names can match as substrings of longer texts
        // instead of whole lines.
        String licenses = String.join("\n", shownText(shadowOf(settings).getNextStartedActivity()));
        assertTrue(licenses.contains("Financial Modeling Prep"));
        assertTrue(licenses.contains("Apache License 2.0"));

        clickPreference(settings, ActivitySettings.PREF_SUPPORT);
        assertTrue(shownText(shadowOf(settings).getNextStartedActivity()).contains(main.getString(R.string.string_support_rate)));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The header label must read the app name plus " 1.0" before the gear is clicked. The gear
     * must start settings for a result, or getNextStartedActivityForResult gives nothing and this
     * helper fails. setup() runs the new activity through create, start and resume.
     */
    private static PreferenceActivity openSettings(Activity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView name = nav.getHeaderView(0).findViewById(R.id.name);
        assertEquals(main.getString(R.string.string_app_name) + " 1.0", name.getText().toString());
        nav.getHeaderView(0).findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        Host.idle();
        return settings;
    }

    private static java.util.List<String> shownText(Intent intent) {
        return Host.visibleText(Host.start(intent).get().getWindow().getDecorView());
    }

    /**
     * Only Preference items are compared, and key.equals skips preferences that have no key. The
     * first match is clicked and its dialog or activity is let run; if no row has the key, the
     * test fails and names it.
     */
    private static void clickPreference(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /**
     * Walks the tree depth first, descending into categories and nested screens. Preferences
     * without a key are skipped, and a key that appears on two screens is kept once by the set.
     */
    private static void collectKeys(PreferenceGroup group, Set<String> keys) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p.getKey() != null) keys.add(p.getKey());
            if (p instanceof PreferenceGroup) collectKeys((PreferenceGroup) p, keys);
        }
    }

    /**
     * The clock is advanced 50 ms so that a delayed show can run. A fragment that is still in the
     * manager but whose dialog is gone or hidden counts as no dialog, and null is returned.
     */
    private static DialogFragment shownPasswordDialog() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        DialogFragment dialog = (DialogFragment) BaseActivity.fm.findFragmentByTag("Password");
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    /**
     * Needs a password dialog on screen, or the null from shownPasswordDialog throws. It returns
     * the fragment it answered, so the caller can compare it with the next one.
     */
    private static DialogFragment enterPassword(String password) {
        DialogFragment dialog = shownPasswordDialog();
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.sec_password)).setText(password);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
