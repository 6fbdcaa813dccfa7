/*
 * Tests backup and restore from the settings screen and through the Android backup agent, each
 * with the app launched fresh against the quote server. The settings tests open ActivitySettings
 * from the drawer header, click preferences by key, and answer the folder picker and confirm
 * dialogs. When the settings close, their result is handed back to the main screen. A stock
 * removed through the edit screen's result must come back after a restore. ZIPs arrive as results
 * of a content picker and are read through the content resolver when a test registers their bytes.
 * The agent test sends its entities through Robolectric's backup data builders and relies on the
 * shadow below for the file helper's native part.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: backup and restore from the settings, the shared ZIP and Android's cloud backup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.ShadowFileBackupHelperBase.class)
public class BackupTest {

    /**
     * The main screen, launched before each test; the settings and edit screens are started from
     * it for a result.
     */
    private ActivityController<Activity> main;

    @Before
    public void start() {
        quoteserver.QuoteServer.start();
        main = Host.launch();
    }

    @Test
    public void backupThenRestoreFromItsFolderBringsTheListBack() throws Exception {
        PreferenceActivity settings = openSettings();
        click(settings, "pref_backup");
        // A backup makes one subfolder under backupRoot() that holds the myQuotes file.
        File[] folders = backupRoot().listFiles(File::isDirectory);
        assertEquals(1, folders.length);
        assertTrue(new File(folders[0], "myQuotes").isFile());
        // Closing hands the settings' result back before the list is edited.
        closeSettings(settings);

        removeFromStocks("AAPL");
        assertFalse(stocksShown().contains("AAPL"));
        settings = openSettings();
        click(settings, "pref_restore");
        // The folder picker lists the single backup, and the confirm dialog then restores it.
        pickFirstAndConfirm();
        closeSettings(settings);
        assertTrue(stocksShown().contains("AAPL"));
    }

    @Test
    public void sharedZipOfTheBackupsRestoresTheList() throws Exception {
        PreferenceActivity settings = openSettings();
        // No backup yet: the share backs up first, then zips and shares.
        click(settings, "pref_backup_email");
        // The share is started for a result as a chooser whose EXTRA_INTENT holds the ACTION_SEND
        // intent.
        ShadowActivity.IntentForResult share = shadowOf(settings).getNextStartedActivityForResult();
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri zipUri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The ZIP is named for the package, written at the external storage root and shared
        // through the app's file provider.
        assertEquals("content://it.lanrira.provider/external_root/it.lanrira.zip", zipUri.toString());
        // The bytes are kept now because the file is deleted after the share returns; they come
        // back later as the picked ZIP.
        byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "it.lanrira.zip").toPath());
        // Back from the share, the ZIP is deleted two seconds later.
        shadowOf(settings).receiveResult(share.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "it.lanrira.zip").exists());

        // Deletes the only backup folder, so the later restore can come only from the ZIP.
        click(settings, "pref_backup_delete");
        pickFirst();
        assertEquals(0, backupRoot().listFiles(File::isDirectory).length);
        closeSettings(settings);

        removeFromStocks("AAPL");
        settings = openSettings();
        // This URI has no file behind it, so pickZip registers the saved bytes for it with the
        // content resolver.
        pickZip(settings, Uri.parse("content://com.android.externalstorage.documents/document/primary%3Ait.lanrira.zip"), sent);
        pickFirstAndConfirm();
        closeSettings(settings);
        assertTrue(stocksShown().contains("AAPL"));
    }

    @Test
    public void zipNotNamedForTheAppIsIgnored() throws Exception {
        // The entry path has the accepted layout, so only the ZIP's file name can cause the
        // rejection.
        File zip = zipOf(new File(Environment.getExternalStorageDirectory(), "other.zip"), "it.lanrira/2026-Dec-01 10-00-00/myQuotes");
        PreferenceActivity settings = openSettings();
        pickZip(settings, Uri.fromFile(zip), null);
        // No picker dialog opens and no backup folder is created.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(backupRoot().exists());
    }

    @Test
    public void zipEntriesOutsideTheBackupFolderAreSkipped() throws Exception {
        // "../escaped" resolved against the external storage directory would land in its parent,
        // which the check below looks at.
        File zip = zipOf(new File(Environment.getExternalStorageDirectory(), "MyStocks.zip"),
                "it.lanrira/2026-Dec-01 10-00-00/myQuotes", "../escaped");
        PreferenceActivity settings = openSettings();
        pickZip(settings, Uri.fromFile(zip), null);
        // The entry under it.lanrira/ is extracted into backupRoot().
        assertTrue(new File(backupRoot(), "2026-Dec-01 10-00-00/myQuotes").isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "escaped").exists());
        // The valid entry still leads on to the restore picker dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backupAgentCarriesTheListFilesAndSettingsOver() throws Exception {
        PreferenceActivity settings = openSettings();
        // Picks the second start page, so the preference file holds a non-default value to carry
        // over.
        click(settings, ActivitySettings.PREF_START_PAGE);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        closeSettings(settings);
        File quotes = new File(main.get().getFilesDir(), "myQuotes");
        // The default shared preferences file is named after the package with the "_preferences"
        // suffix.
        File prefs = main.get().getSharedPreferencesPath(main.get().getPackageName() + "_preferences");
        byte[] saved = Files.readAllBytes(quotes.toPath());
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // The shadow ignores the old and new state, so every present file is written.
        agent.onBackup(null, out, state());
        // Both files are deleted, so only the restore can bring them back.
        quotes.delete();
        prefs.delete();

        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
        // The entities written by the backup become the restore's input unchanged.
        for (BackupDataEntity entity : shadowOf(out).getEntities()) {
            in.addEntity(entity);
        }
        // 1 is passed as the app version code.
        agent.onRestore(in.build(), 1, state());
        assertArrayEquals(saved, Files.readAllBytes(quotes.toPath()));
        // The list preference is stored as a string, so its value appears as element text in the
        // preferences XML.
        assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("name=\"" + ActivitySettings.PREF_START_PAGE + "\">1<"));
    }

    // ---- driving the app as a user and the host would ----

    private static File backupRoot() {
        // Backups live in a folder named for the package at the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "it.lanrira");
    }

    private PreferenceActivity openSettings() {
        // The settings open from the button in the drawer header.
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.settings).performClick();
        Host.idle();
        // The settings screen is started for a result, so its intent comes from that queue and is
        // built with Host.start.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        return (PreferenceActivity) Host.start(started.intent).get();
    }

    /** Closes the settings as back does and hands their result to the main screen. */
    private void closeSettings(PreferenceActivity settings) {
        settings.onBackPressed();
        // The intent only names ActivitySettings as the sender; the code and data are the ones the
        // settings set on back.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), ActivitySettings.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // A short idle runs what the main screen posts after it takes the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.idle();
    }

    /** Clicks the preference's row in the settings list, as a tap does. */
    private static void click(PreferenceActivity settings, String key) {
        // Finds the row by identity with the Preference object; a key that is not listed clicks
        // nothing.
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // performItemClick counts header rows, so the adapter index is shifted by their
                // number.
                list.performItemClick(null, i + list.getHeaderViewsCount(), list.getAdapter().getItemId(i));
            }
        }
        Host.idle();
    }

    /** The picker returns the chosen ZIP; a content URI is read through the resolver. */
    private static void pickZip(PreferenceActivity settings, Uri uri, byte[] content) throws Exception {
        // A null content is for file URIs, which are opened directly.
        click(settings, "pref_restore_zip");
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        if (content != null) {
            shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        }
        // The picked URI returns as the result's data, as a document picker returns it.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Host.idle();
    }

    private static void pickFirst() {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first ListView found in the latest dialog's window.
        ListView list = findList(picker.getWindow().getDecorView());
        // Position and id 0 pick the first entry.
        list.performItemClick(null, 0, 0);
        Host.idle();
    }

    private static void pickFirstAndConfirm() {
        // After the pick, a confirm dialog is the latest dialog, and its positive button starts
        // the restore.
        pickFirst();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * Searches depth first in child order and returns the first ListView, or null if the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Returns the stocks list without the ticker, as the edit screen does after a delete and save. */
    @SuppressWarnings("unchecked")
    private void removeFromStocks(String ticker) throws Exception {
        // The menu click must be handled, or there is no edit screen intent to answer.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_edit));
        ShadowActivity.IntentForResult edit = shadowOf(main.get()).getNextStartedActivityForResult();
        // The edit screen gets the stocks as a serialized ArrayList under "bundleobj" and returns
        // them under the same key.
        ArrayList<Stock> stocks = (ArrayList<Stock>) edit.intent.getSerializableExtra("bundleobj");
        stocks.removeIf(s -> s.ticker.equals(ticker));
        Bundle b = new Bundle();
        b.putSerializable("bundleobj", stocks);
        shadowOf(main.get()).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtras(b));
        Host.idle();
        // The sleep gives the main screen's work on the returned list time to finish between the
        // two idles.
        Thread.sleep(300);
        Host.idle();
    }

    /** The tickers the stocks list's adapter holds. */
    private List<String> stocksShown() {
        RecyclerView list = main.get().findViewById(android.R.id.list);
        // Reads the adapter rather than the row views, so rows off screen count too.
        StockListAdapter adapter = (StockListAdapter) list.getAdapter();
        List<String> tickers = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            tickers.add(adapter.getItem(i).ticker);
        }
        return tickers;
    }

    private static File zipOf(File zip, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry's data is its own name's bytes in the platform charset.
                out.write(entry.getBytes());
            }
        }
        return zip;
    }

    private static ParcelFileDescriptor state() throws Exception {
        // A new temp file for each call; the shadow never reads or writes these descriptors.
        return ParcelFileDescriptor.open(File.createTempFile("state", null), ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /**
     * The host's native file part of FileBackupHelper (libandroid_runtime), which Robolectric
     * lacks: writes each existing file as one entity on backup, and an entity's data to its file on
     * restore.
     */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {

        /**
         * Files that are not present are skipped, and keys[i] names the entity for files[i]. The
         * old and new state are ignored, so each call writes every present file.
         */
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                                                    ParcelFileDescriptor newState, String[] files, String[] keys) throws Exception {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (file.isFile()) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    data.writeEntityHeader(keys[i], bytes.length);
                    data.writeEntityData(bytes, bytes.length);
                }
            }
        }

        @Implementation
        protected boolean writeFile(File f, BackupDataInputStream in) throws Exception {
            // Creates the parent folders, then copies in 4096-byte chunks until read returns 0 or
            // less, and always reports success.
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        }
    }
}
