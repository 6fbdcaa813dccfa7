package it.lanrira;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Backup agent for the data on stock markets
 * It stores/retrieves files from the app internal files folder and the user preferences
 */
public class BackupAgent extends BackupAgentHelper {
    /*
     * A key to uniquely identify the set of backup data
     */
    static final String FILE_HELPER_KEY = "user_data";

    /*
     * Name of the SharedPreferences file to back up and restore
     */
    static final String PREFS = "it.lanrira_preferences";

    /*
    * A key to uniquely identify the set of backup preferences
    */
    static final String PREFS_BACKUP_KEY = "prefs";

    /* (non-Javadoc)
     * @see android.app.backup.BackupAgentHelper#onCreate()
     */
    @Override
    public void onCreate() {
        // Each entry must match the name a data file is saved under in internal storage. A file
        // not listed here is neither backed up nor restored.
        String FILES[] = { "myQuotes",
                "myMarkets",
                "myFunds",
                "myCurrencies",
                "myETFs",
                "myBTPs",
                "myFutures",
                "myCurrencyInfo",
                it.lanrira.Alerts.FILENAMEALERTS_ON_STOCKS,
                it.lanrira.Alerts.FILENAMEALERTS_ON_MARKETS,
                it.lanrira.Alerts.FILENAMEALERTS_ON_FUNDS,
                it.lanrira.Alerts.FILENAMEALERTS_ON_CURRENCIES,
                it.lanrira.Alerts.FILENAMEALERTS_ON_ETFS,
                it.lanrira.Alerts.FILENAMEALERTS_ON_BTPS,
                it.lanrira.Alerts.FILENAMEALERTS_ON_FUTURES };

        // A helper to back up files from internal storage of the app
        FileBackupHelper fileHelper = new FileBackupHelper(this, FILES);
        // The key labels this data set inside the backup. Changing it means data backed up under
        // the old key is not handed to this helper on restore.
        addHelper(FILE_HELPER_KEY, fileHelper);

        // A helper to back up the user preferences SharedPreferences file
        SharedPreferencesBackupHelper prefsHelper = new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, prefsHelper);
    }

    /* (non-Javadoc)
     * @see android.app.backup.BackupAgentHelper#onBackup(android.os.ParcelFileDescriptor, android.app.backup.BackupDataOutput, android.os.ParcelFileDescriptor)
     */
    @Override
    public void onBackup(ParcelFileDescriptor oldState,
                         BackupDataOutput data, ParcelFileDescriptor newState)
            throws IOException {
        // Hold the lock while the FileBackupHelper performs backup
        synchronized (ActivityMainStocks.sDataLock) {
            // Code that writes these files must synchronize on this same object, so that a
            // half-written file is never copied into the backup.
            super.onBackup(oldState, data, newState);
        }
    }

    /* (non-Javadoc)
     * @see android.app.backup.BackupAgentHelper#onRestore(android.app.backup.BackupDataInput, int, android.os.ParcelFileDescriptor)
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        // Hold the lock while the FileBackupHelper restores the file
        synchronized (ActivityMainStocks.sDataLock) {
            // Restore overwrites the files in place. Holding the lock stops code that synchronizes
            // on it from reading a partly restored file.
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
