/*
 * File helpers for an app's private storage: recursive deletion, clearing the files and cache
 * directories, and persisting Serializable objects with Java object streams. A name with no
 * directory part, such as "data.bin", is resolved inside the app's private files directory, while
 * anything with a parent component is used directly as a File path; isFullPath makes that choice
 * for deleteFile, deserialize, fileExist, renameFile and serialize. safeSerialize writes through
 * serialize to a temporary name and then renames it over the target. Errors are mostly caught and
 * turned into false, null or no action.
 */
package it.lanrira.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class InternalMemoryFileUtils {

    /**
     * Empties a directory depth-first but keeps the directory itself; each subdirectory is emptied
     * before its own delete, since File.delete fails on a non-empty directory. A non-directory
     * argument is left alone, and only failed file deletions are logged.
     */
    public static void DeleteDirContent(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++){
                File f = new File(fileOrDirectory, children[i]);
                if(f.isDirectory()){
                    DeleteDirContent(f);
                    f.delete();
                }
                else{
                    boolean bVal = f.delete();
                    if(!bVal)
                        Log.d("DeleteRecursive", "DELETE FAIL");
                }

            }
        }
    }

    /**
     * Removes every entry inside the app's files directory, using deleteDir for subdirectories,
     * while the files directory itself stays; individual delete failures are ignored.
     */
    public static void clearAppFiles(Context context){
        if(context==null)return;
        try {
            File filesDirectory = context.getFilesDir();
            if (filesDirectory != null) {
                File f = filesDirectory;

                if (f != null && f.isDirectory()) {
                    String[] children = f.list();
                    for (int i = 0; i < children.length; i++){
                        File f2 = new File(f, children[i]);
                        if (f2.isDirectory()) {
                            deleteDir(f2);
                        } else {
                            f2.delete();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a directory after all of its children, depth-first. It returns false at
     * the first child that cannot be deleted, leaving the remaining entries in place, and false on
     * null or on any exception.
     */
    public static boolean deleteDir(File dir) {
        if(dir==null)return false;
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            else {
                return dir.delete();
            }
            // The directory is now empty so delete it
            return dir.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A bare name goes to Context.deleteFile in the private files directory; a path is deleted
     * with File.delete.
     */
    public static boolean deleteFile(Context context,String file){
        if(context==null || file==null)return false;
        boolean deleted = false;
        try {
            Boolean isFullPath = isFullPath(file);
            if (!isFullPath) {
                deleted = context.deleteFile(file);
            } else {
                deleted = new File(file).delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Returns null when the file does not exist or when opening or reading it fails. The cast to T
     * is unchecked because of erasure, so a stored object of another type fails only where the
     * caller uses it as T.
     */
    public static <T extends Serializable> T deserialize(Context context, String file) {
        if(context==null)return null;
        File targetFile = null;
        Boolean isFullPath = isFullPath(file);
        if (!isFullPath) {
            targetFile = context.getFileStreamPath(file);
        } else {
            targetFile = new File(file);
        }

        if (!targetFile.exists()) {
            return null;
        }

        T persistedObject = null;

        FileInputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileInputStream(targetFile);
            ObjectInputStream objectOutputStream = new ObjectInputStream(fileOutputStream);
            persistedObject = (T) objectOutputStream.readObject();
            objectOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return persistedObject;
    }

    public static boolean fileExist(Context context,String file){
        if(context==null || file==null)return false;
        boolean exist = false;
        try {
            File targetFile = null;
            Boolean isFullPath = isFullPath(file);
            if (!isFullPath) {
                targetFile = context.getFileStreamPath(file);
            } else {
                targetFile = new File(file);
            }
            exist = targetFile.exists();
        }catch (Exception e){
        }
        return exist;
    }

    /**
     * Builds cacheDir + "/" + fileName as an absolute path; with a null context or name, or on an
     * error, the name is returned unchanged.
     */
    public static String getCacheFullPath(Context context,String fileName){
        String cachePath = fileName;
        if(context==null || fileName==null)return cachePath;
        try {
            File dirCache = context.getCacheDir();
            File cacheFile = new File(dirCache.getAbsolutePath() + "/" + fileName);
            cachePath = cacheFile.getAbsolutePath();
        }catch (Exception e){
        }
        return cachePath;
    }

    /**
     * True whenever the name has a parent component, so "a/b.dat" counts as a path even though it
     * is relative, and "b.dat" does not; a null name makes File throw, which is caught and gives
     * false.
     */
    private static Boolean isFullPath(String filename){
        Boolean isFullPath = false;
        try {
            File file = new File(filename);
            String parentDir = file.getParent();
            isFullPath = (parentDir != null);
        } catch (Exception e) {
        }
        return isFullPath;
    }

    private static boolean renameFile(Context context,String currentName,String newName){
        boolean renamed = false;
        try {
            File fileCurrent = !isFullPath(currentName) ?
                    context.getFileStreamPath(currentName) : new File(currentName);
            File fileNew = !isFullPath(newName) ?
                    context.getFileStreamPath(newName) : new File(newName);
            renamed = fileCurrent.renameTo(fileNew);
        }catch (Exception e){
            e.printStackTrace();
        }
        return renamed;
    }

    /**
     * Writing to file + "_tmp" first means a failed write leaves any earlier file under the target
     * name untouched. The returned value is the write's result; renameFile's outcome does not
     * change it.
     */
    public static <T extends Serializable> boolean safeSerialize(Context context, String file, T objectToPersist) {
        boolean success = false;
        if(context==null)return false;
        try {
            //Creo un file temporaneo..se questo ha successo allora lo rinomino e lo rendo pronto!

            String tmp_name="";
            tmp_name = file + "_tmp";
            success = serialize(context, tmp_name, objectToPersist);
            if(success){
                renameFile(context, tmp_name, file);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Creates or overwrites the target. reset and flush push the object into the file stream,
     * which the finally block closes; true is returned only when writeObject and flush both
     * completed.
     */
    public static <T extends Serializable> boolean serialize(Context context, String file, T objectToPersist) {
        if(context==null)return false;
        File targetFile = !isFullPath(file) ?
                context.getFileStreamPath(file) : new File(file);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFile);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(objectToPersist);
            objectOutputStream.reset();
            objectOutputStream.flush();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return false;
    }

    /**
     * deleteDir removes the cache directory's contents and then the directory itself; its result
     * is ignored.
     */
    public static void trimCache(Context context) {
        if(context==null)return;
        try {
            java.io.File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }
}
