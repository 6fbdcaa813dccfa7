/*
 * Copies a fixed list of app data files between the app's internal files directory and timestamped
 * folders under a backup root on external storage. The user picks a backup folder from a dialog to
 * restore it or delete it. The outer class finds and caches that root, checks that it is writable
 * and sorts folder names newest first. The inner classes Backup, Restore and Manage are
 * non-static, so they share the outer Context, package name and date format. Each single-file copy
 * holds ActivityMainStocks.sDataLock, and progress is reported through the start and finish
 * listeners.
 */
package it.lanrira;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.lanrira.utils.InternalMemoryFileUtils;
import it.lanrira.utils.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class BackupRestoreSD {

    /**
     * Called once, after the backup folder exists and before the first file is copied.
     */
    public interface OnBackupStartedListener {
        void onBackupStarted();
    }
    /**
     * Called from a finally block, so it also fires on early exits; the flag is true if at least
     * one file was copied, and the message is null unless an exception or a folder-creation
     * failure occurred.
     */
    public interface OnBackupFinishedListener {
        void onBackupFinished(boolean hasAnyBackupBeenDone, String errorMessage);
    }

    /**
     * Called after the internal files are cleared and just before the files are copied back.
     */
    public interface OnRestoreStartedListener {
        void onRestoreStarted();
    }
    /**
     * Called from a finally block, so it also fires when validation stops the restore early, with
     * false and a null message in that case.
     */
    public interface OnRestoreFinishedListener {
        void onRestoreFinished(boolean hasAnyDataBeenRestored, String errorMessage);
    }

    /**
     * The callers' Context, also used to show toasts and build dialogs; only
     * isExternalStorageWritable checks it for null.
     */
    private Context mContext;
    /**
     * Cached by getBackupRoot on first use and never reset afterwards.
     */
    private File mBackupRoot;
    private String mPackageName;
    /**
     * Names new backup folders and parses folder names in sortBackups, so a change to the pattern
     * makes existing folders unparsable. Because MMM is a locale-dependent month name, names
     * written under a different default locale may also fail to parse.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH-mm-ss", Locale.getDefault());

    /**
     * With a null context, mPackageName stays null.
     */
    public BackupRestoreSD(Context parent) {
        mContext = parent;

        if (mContext != null) {
            mPackageName = mContext.getPackageName();
        }
    }

    /**
     * Resolves the root lazily, once. When the external storage root is writable, it uses a folder
     * named after the package directly under that root; otherwise it uses backup/<package> under
     * the app's external files directory, since java.io.File collapses the doubled slash. The
     * directory is not created here, and the cached choice does not change if writability changes
     * later.
     */
    public File getBackupRoot() {
        if (mBackupRoot == null) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                File sdRootDir = Environment.getExternalStorageDirectory();
                mBackupRoot = new File(sdRootDir, mPackageName);
            } else {
                File sdRootDir = mContext.getExternalFilesDir(null);
                mBackupRoot = new File(sdRootDir, "backup//" + mPackageName);
            }
        }

        return mBackupRoot;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {

        // Starts true, so an exception during the check makes the method report writable.
        boolean state = true;
        try {
            File folder = getBackupRoot();
            // Climbs to the nearest existing ancestor, because the backup root may not exist yet;
            // whether that ancestor is writable decides whether the root can be made. If no
            // ancestor exists, getParentFile returns null, and the resulting exception is caught
            // with state still true.
            while (!folder.exists())
                folder = folder.getParentFile();
            state = folder.canWrite();
            if (!state) {
                if (mContext != null)
                    Toast.makeText(mContext, "SD not writable", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("BackupRestore", "isExternalStorageWritable:" + e.toString());
        }
        return state;
    }

    /**
     * Each call to backup() writes one new timestamped folder holding copies of whichever listed
     * files exist internally.
     */
    public class Backup {

        private OnBackupStartedListener mOnBackupStartedListener;
        private OnBackupFinishedListener mOnBackupFinishedListener;

        public Backup(OnBackupStartedListener onBackupStartedListener, OnBackupFinishedListener onBackupFinishedListener) {
            mOnBackupStartedListener = onBackupStartedListener;
            mOnBackupFinishedListener = onBackupFinishedListener;
        }

        /**
         * Returns without copying if storage is not writable or the folder cannot be made. Both
         * returns skip the final completed/not-completed toast, but the finally block still
         * notifies the finish listener.
         */
        public void backup() {
            boolean hasAnyBackupBeenDone = false;
            String errorMessage = null;
            try {

                if (isExternalStorageWritable()) {

                    // For example, a folder name has the form year-Mon-day hour-minute-second. Two
                    // runs within the same second share a folder, because an existing folder is
                    // accepted below. The trailing slashes are collapsed by File.
                    String backupFolderName = mDateFormat.format(new Date()) + "//";
                    File backupFolder = new File(getBackupRoot(), backupFolderName);
                    if (backupFolder.exists() || backupFolder.mkdirs()) {
                        if (mOnBackupStartedListener != null)
                            mOnBackupStartedListener.onBackupStarted();
                        // The non-short-circuit |= makes sure every file is tried even after one
                        // succeeds. The result is true if any single copy succeeded.
                        hasAnyBackupBeenDone |= backup(backupFolder, "myQuotes");
                        hasAnyBackupBeenDone |= backup(backupFolder, "myMarkets");
                        hasAnyBackupBeenDone |= backup(backupFolder, "myFunds");
                        hasAnyBackupBeenDone |= backup(backupFolder, "myCurrencies");
                        hasAnyBackupBeenDone |= backup(backupFolder, "myETFs");
                        hasAnyBackupBeenDone |= backup(backupFolder, "myBTPs");
                        hasAnyBackupBeenDone |= backup(backupFolder, "myFutures");
                        hasAnyBackupBeenDone |= backup(backupFolder, "myCurrencyInfo");
                        hasAnyBackupBeenDone |= backup(backupFolder, Alerts.FILENAMEALERTS_ON_STOCKS);
                        hasAnyBackupBeenDone |= backup(backupFolder, Alerts.FILENAMEALERTS_ON_MARKETS);
                        hasAnyBackupBeenDone |= backup(backupFolder, Alerts.FILENAMEALERTS_ON_FUNDS);
                        hasAnyBackupBeenDone |= backup(backupFolder, Alerts.FILENAMEALERTS_ON_CURRENCIES);
                        hasAnyBackupBeenDone |= backup(backupFolder, Alerts.FILENAMEALERTS_ON_ETFS);
                        hasAnyBackupBeenDone |= backup(backupFolder, Alerts.FILENAMEALERTS_ON_BTPS);
                        hasAnyBackupBeenDone |= backup(backupFolder, Alerts.FILENAMEALERTS_ON_FUTURES);
                    } else {
                        errorMessage = "Unable to create folder: " + backupFolder.toString();
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                errorMessage = e.toString();
                Log.e("BackupRestore", "backup: " + e.toString());
            } finally {
                if (mOnBackupFinishedListener != null)
                    mOnBackupFinishedListener.onBackupFinished(hasAnyBackupBeenDone, errorMessage);
            }
            // Reached only when the try block completes or throws, not after the early returns
            // above.
            if (hasAnyBackupBeenDone)
                Toast.makeText(mContext, "Backup completed", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mContext, "Backup NOT completed", Toast.LENGTH_LONG).show();
        }

        /**
         * Copies one internal file into the given folder under the same name. It returns false
         * without a message if the internal file does not exist. Any exception is shown as a toast
         * and turned into false, so one failing file does not stop the rest of the sequence.
         */
        @SuppressWarnings("resource")
        private boolean backup(File folder, String filename) {
            boolean finalResult = false;
            try {
                String sdbfolder = mContext.getFilesDir().getAbsolutePath();
                File sdbFile = new File(sdbfolder + File.separator + filename);
                File sdFile = new File(folder, filename);

                if (sdbFile.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    // Holds the shared data lock for the whole copy, so it does not overlap with
                    // other code synchronized on the same lock.
                    synchronized (ActivityMainStocks.sDataLock) {
                        try {
                            src = new FileInputStream(sdbFile).getChannel();
                            dst = new FileOutputStream(sdFile).getChannel();
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            // The nested finally closes dst even if closing src throws.
                            try {
                                if (src != null)
                                    src.close();
                            } finally {
                                if (dst != null)
                                    dst.close();
                            }
                        }
                    }
                    Toast.makeText(mContext, "Backup " + sdFile.toString(), Toast.LENGTH_SHORT).show();
                    finalResult = true;
                }
            } catch (Exception e) {
                finalResult = false;
                Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
            }
            return finalResult;
        }
    }

    /**
     * Sorts in place, newest first. The inner comparator orders parsed dates ascending and puts
     * names that fail to parse before any date; the reverse order flips this. For example, a name
     * that cannot be parsed and a valid timestamp name end up as the timestamp first and the
     * unparsable name last.
     */
    public void sortBackups(String[] backups) {
        Arrays.sort(backups, Collections.reverseOrder(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                Date obj1Date = null;
                Date obj2Date = null;
                try {
                    obj1Date = mDateFormat.parse(obj1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    obj2Date = mDateFormat.parse(obj2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (obj1Date == null && obj2Date == null)
                    return 0;
                else if (obj1Date == null)
                    return -1;
                else if (obj2Date == null)
                    return 1;
                else
                    return obj1Date.compareTo(obj2Date);
            }
        }));
    }

    /**
     * Entry points are restore(), restore(File) and restoreZIP. Each one opens the folder picker,
     * and the actual copy happens only after the user confirms a folder.
     */
    public class Restore {

        private OnRestoreStartedListener mOnRestoreStartedListener;
        private OnRestoreFinishedListener mOnRestoreFinishedListener;

        public Restore(OnRestoreStartedListener onRestoreStartedListener, OnRestoreFinishedListener onRestoreFinishedListener) {
            mOnRestoreStartedListener = onRestoreStartedListener;
            mOnRestoreFinishedListener = onRestoreFinishedListener;
        }

        /**
         * Accepts only paths that contain one of the two marker substrings. It unzips into the
         * parent of the backup root, then opens the picker on the root only if ZipUtils reports
         * success. Any exception is swallowed silently.
         */
        public void restoreZIP(String zipFile) {
            if (zipFile == null)
                return;
            try {
                if (!(zipFile.contains("it.lanrira") || zipFile.contains("MyStocks")))
                    return;
                // replace removes every occurrence of the prefix text, not only the leading one.
                if (zipFile.startsWith("/storage_root/"))
                    zipFile = zipFile.replace("/storage_root/", "");

                File file = getBackupRoot();
                String folder = file.getParentFile().getAbsolutePath() + "/";
                Log.d("restoreZIP", "folder: " + folder);
                if (ZipUtils.unzipFileAtPath(zipFile, folder))
                    restore(file);
            } catch (Exception e) {
            }
        }

        /**
         * Opens the picker on the cached backup root; exceptions are ignored.
         */
        public void restore() {
            try {
                File backupRoot = getBackupRoot();
                restore(backupRoot);
            } catch (Exception e) {
            }
        }

        /**
         * Does nothing for a null or missing folder, or one with no subdirectories. Only
         * subdirectories count as backups. The chosen name is later resolved against
         * getBackupRoot() in doRestore, not against this argument.
         */
        public void restore(File backupRoot) {
            if (backupRoot == null)
                return;
            try {
                if (!backupRoot.exists())
                    return;

                File[] backups = backupRoot.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });
                if (backups != null && backups.length > 0)
                    pickRestoreFolderAndStartRestore(backupRoot.getAbsolutePath(), backups);
            } catch (Exception e) {
                Log.e("BackupRestore", "restore: " + e.toString());
            }
        }

        /**
         * Turns each absolute folder path into a name relative to backupPath, sorts the names
         * newest first and shows them in a list dialog.
         */
        private void pickRestoreFolderAndStartRestore(String backupPath, final File[] backupFold) {

            // The trailing slash is added first so that stripping the prefix leaves names without
            // a leading slash; for example, <root>/ removed from <root>/X leaves X.
            if (backupPath.endsWith("/") == false)
                backupPath = backupPath + "/";

            int i = 0;
            final String[] items = new String[backupFold.length];
            for (File f : backupFold) {
                items[i++] = f.getAbsolutePath().replace(backupPath, "");
            }

            sortBackups(items);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
            builder.setTitle(mContext.getResources().getString(R.string.string_restore));

            ListView lv = new ListView(mContext);
            ArrayAdapter lvAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, items);
            lv.setAdapter(lvAdapter);
            builder.setView(lv);

            // The dialog is created before the click listener is set, so the listener can dismiss
            // it.
            final Dialog dialog = builder.create();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the name back from the adapter, which holds the items array in its
                    // sorted order.
                    final String selDir = (String) lvAdapter.getItem(position);
                    dialog.dismiss();

                    MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext);
                    alertDialog.setTitle(mContext.getResources().getString(R.string.string_restore));
                    alertDialog.setMessage(mContext.getResources().getString(R.string.string_restore_confirm));
                    // The restore runs only on OK; Cancel just closes the confirmation.
                    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doRestore(selDir);
                        }
                    });
                    alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            });

            dialog.show();
        }

        /**
         * Checks run in order: non-empty name, existing folder, at least one regular file inside,
         * writable storage. Each failure returns early, with the finish listener still called from
         * finally.
         */
        private void doRestore(String backupDir) {
            boolean hasAnyDataBeenRestored = false;
            String errorMessage = null;
            try {
                if (backupDir == null || backupDir.length() == 0) {
                    Toast.makeText(mContext, "Backup folder null", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    File backupFolder = new File(getBackupRoot(), backupDir);
                    if (!backupFolder.exists()) {
                        Toast.makeText(mContext, "Unable to locate backup folder: " + backupFolder.toString(), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        File[] backupFiles = backupFolder.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.isFile();
                            }
                        });
                        if (backupFiles == null || backupFiles.length == 0) {
                            Toast.makeText(mContext, "Empty backup folder: " + backupFolder.toString(), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if (!isExternalStorageWritable())
                                return;
                            // The cache and app files are cleared before anything is copied back.
                            // If every copy then fails, the internal files stay cleared.
                            InternalMemoryFileUtils.trimCache(mContext);
                            InternalMemoryFileUtils.clearAppFiles(mContext);
                            if (mOnRestoreStartedListener != null)
                                mOnRestoreStartedListener.onRestoreStarted();
                            // Plain assignment is enough here because the flag is still false; the
                            // following lines use |= so that every file is tried.
                            hasAnyDataBeenRestored = restore(backupDir, "myQuotes");
                            hasAnyDataBeenRestored |= restore(backupDir, "myMarkets");
                            hasAnyDataBeenRestored |= restore(backupDir, "myFunds");
                            hasAnyDataBeenRestored |= restore(backupDir, "myCurrencies");
                            hasAnyDataBeenRestored |= restore(backupDir, "myETFs");
                            hasAnyDataBeenRestored |= restore(backupDir, "myBTPs");
                            hasAnyDataBeenRestored |= restore(backupDir, "myFutures");
                            hasAnyDataBeenRestored |= restore(backupDir, "myCurrencyInfo");
                            hasAnyDataBeenRestored |= restore(backupDir, Alerts.FILENAMEALERTS_ON_STOCKS);
                            hasAnyDataBeenRestored |= restore(backupDir, Alerts.FILENAMEALERTS_ON_MARKETS);
                            hasAnyDataBeenRestored |= restore(backupDir, Alerts.FILENAMEALERTS_ON_FUNDS);
                            hasAnyDataBeenRestored |= restore(backupDir, Alerts.FILENAMEALERTS_ON_CURRENCIES);
                            hasAnyDataBeenRestored |= restore(backupDir, Alerts.FILENAMEALERTS_ON_ETFS);
                            hasAnyDataBeenRestored |= restore(backupDir, Alerts.FILENAMEALERTS_ON_BTPS);
                            hasAnyDataBeenRestored |= restore(backupDir, Alerts.FILENAMEALERTS_ON_FUTURES);
                        }
                    }
                }
            } catch (Exception e) {
                errorMessage = e.toString();
                Log.e("BackupRestore", "doRestore: " + e.toString());
            } finally {
                if (mOnRestoreFinishedListener != null)
                    mOnRestoreFinishedListener.onRestoreFinished(hasAnyDataBeenRestored, errorMessage);
            }

            if (hasAnyDataBeenRestored)
                Toast.makeText(mContext, "Restore completed", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mContext, "Restore NOT completed", Toast.LENGTH_LONG).show();
        }

        /**
         * Copies one file from <root>/<backupDir>/<filename> back to the internal files directory,
         * overwriting it. If the backup has no such file, the internal copy is deleted, so the
         * internal set matches the backup. Writability is checked again for each file.
         */
        @SuppressWarnings("resource")
        private boolean restore(String backupDir, String filename) {
            boolean finalResult = false;

            try {
                File backupRoot = getBackupRoot();
                if (isExternalStorageWritable()) {
                    String sdbfolder = mContext.getFilesDir().getAbsolutePath();
                    File sdbFile = new File(sdbfolder + File.separator + filename);

                    // For example, a folder name X becomes X// and resolves to
                    // <root>/X/<filename>, since File collapses the doubled slash.
                    if (backupDir.endsWith("//") == false)
                        backupDir = backupDir + "//";
                    File sdFile = new File(backupRoot, backupDir + filename);
                    if (sdFile.exists()) {
                        FileChannel src = null;
                        FileChannel dst = null;
                        synchronized (ActivityMainStocks.sDataLock) {
                            try {
                                src = new FileInputStream(sdFile).getChannel();
                                dst = new FileOutputStream(sdbFile).getChannel();
                                dst.transferFrom(src, 0, src.size());
                            } finally {
                                try {
                                    if (src != null)
                                        src.close();
                                } finally {
                                    if (dst != null)
                                        dst.close();
                                }
                            }
                        }
                        Toast.makeText(mContext, "Restore " + sdFile.toString(), Toast.LENGTH_SHORT).show();
                        finalResult = true;
                    } else {
                        sdbFile.delete();
                    }
                } else {
                    Log.e("BackupRestore", "SD not writable");
                    finalResult = false;
                }
            } catch (Exception e) {
                finalResult = false;
                Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
            }
            return finalResult;
        }
    }

    /**
     * Holds operations on the backup root as a whole: zipping it and deleting individual backup
     * folders.
     */
    public class Manage {

        /**
         * Returns the absolute path of a zip named <package>.zip, placed next to the backup root.
         * It returns null if the root is missing, zipping fails or an exception occurs. Any old
         * zip is deleted first so it is not reused.
         */
        public String ZipBackups() {
            String finalResult = null;
            try {
                String backupRootFolderName = mPackageName;
                File backupRoot = getBackupRoot();
                if (!backupRoot.exists())
                    return null;

                File backupFile = new File(backupRoot.getParentFile(), mPackageName + ".zip");
                if (backupFile.exists())
                    backupFile.delete();

                if (ZipUtils.zipFileAtPath(backupRoot.getAbsolutePath(), backupFile.getAbsolutePath()))
                    finalResult = backupFile.getAbsolutePath();
            } catch (Exception e) {
            }
            return finalResult;
        }

        /**
         * Requires writable storage. It lists the root's subdirectories and opens the delete
         * picker only if there is at least one.
         */
        public void deleteBackup() {
            try {
                if (isExternalStorageWritable()) {
                    String backupRootFolderName = mPackageName;
                    File backupRoot = getBackupRoot();
                    if (!backupRoot.exists())
                        return;

                    File[] backupFold = backupRoot.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isDirectory();
                        }
                    });
                    if (backupFold != null && backupFold.length > 0)
                        pickRestoreFolderAndStartDelete(backupRoot.getAbsolutePath(), backupFold);
                } else {
                    Log.e("BackupRestore", "SD not writable");
                }
            } catch (Exception e) {
                Log.e("BackupRestore", "deleteBackup: " + e.toString());
            }
        }

        /**
         * Builds the same relative, newest-first list as the restore picker. Tapping an item
         * deletes that folder at once, with no confirmation step.
         */
        private void pickRestoreFolderAndStartDelete(String backupPath, final File[] backupFold) {

            if (backupPath.endsWith("/") == false)
                backupPath = backupPath + "/";

            int i = 0;
            final String[] items = new String[backupFold.length];
            for (File f : backupFold) {
                items[i++] = f.getAbsolutePath().replace(backupPath, "");
            }

            sortBackups(items);

            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext);
            alertDialog.setTitle(mContext.getResources().getString(R.string.string_delete));

            ListView lv = new ListView(mContext);
            ArrayAdapter lvAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, items);
            lv.setAdapter(lvAdapter);

            alertDialog.setView(lv);

            final Dialog dialog = alertDialog.create();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final String selDir = (String) lvAdapter.getItem(position);
                    dialog.dismiss();
                    doDelete(selDir);
                }
            });

            dialog.show();
        }

        /**
         * Deletes only the folder's regular files and then the folder itself. File.delete fails on
         * a non-empty directory, so a folder that still has subfolders remains, and the ignored
         * return values give no sign of this.
         */
        private void doDelete(String backupDir) {
            try {
                if (backupDir == null || backupDir.length() == 0)
                    Toast.makeText(mContext, "Backup folder null", Toast.LENGTH_LONG).show();
                else {
                    File backupFolder = new File(getBackupRoot(), backupDir);
                    if (!backupFolder.exists())
                        Toast.makeText(mContext, "Unable to locate backup folder: " + backupFolder.toString(), Toast.LENGTH_LONG).show();
                    else {
                        File[] backupFiles = backupFolder.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.isFile();
                            }
                        });
                        if (backupFiles != null && backupFiles.length > 0) {
                            for (File file : backupFiles)
                                file.delete();
                        }
                        backupFolder.delete();
                    }
                }
            } catch (Exception e) {
                Log.e("BackupRestore", "doDelete: " + e.toString());
            }
        }
    }
}
