package it.lanrira.utils;

import android.os.Build;

import dalvik.system.ZipPathValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Splits on "/" only. Split drops trailing empty strings, so "a/b/" gives "b".
     */
    public static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        return segments[segments.length - 1];
    }

    public static boolean unzipFileAtPath(String zipFilePath, String destDirectory) {
        try {
            FileInputStream fileInputStream = new FileInputStream(zipFilePath);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));

            ZipEntry entry;

            String real_path = "";
            String entry_name = "";
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            String destCanonicalPath = new File(destDirectory).getCanonicalPath();
            // The trailing separator makes the prefix check exact; without it, "/data/out" would
            // also accept "/data/outside/x".
            if (!destCanonicalPath.endsWith(File.separator)) {
                destCanonicalPath = destCanonicalPath + File.separator;
            }

            // From API 34 the default validator can reject entry names containing ".." or starting
            // with "/". Clearing it leaves such entries to the canonical-path check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ZipPathValidator.clearCallback();
            }

            while ((entry = zipInputStream.getNextEntry()) != null) {
                real_path = entry.getName();
                entry_name = real_path;
                File file_entry = new File(destDirectory, entry_name);
                // For a directory entry the directory itself is created; for a file entry, its
                // parent chain is created.
                File destinationParent = entry.isDirectory() ? file_entry : file_entry.getParentFile();
                String canonicalPath = file_entry.getCanonicalPath();
                boolean suggestion = canonicalPath.startsWith(destCanonicalPath);

                // Entries that resolve outside the destination are skipped without error.
                if(!suggestion){
                    continue;
                }

                if (!(destinationParent.isDirectory() || destinationParent.mkdirs())) {
                    throw new FileNotFoundException("Failed to ensure directory: " + destinationParent.getAbsolutePath());
                }

                if (entry.isDirectory())
                    continue;


                FileOutputStream fileOutputStream = null;

                try {
                    fileOutputStream = new FileOutputStream(file_entry);

                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                } catch (Exception e) {

                } finally {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                }

                zipInputStream.closeEntry();
            }

            zipInputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        final int BUFFER = 2048;
        File sourceFile = new File(sourcePath);
        try {
            FileOutputStream fileoutputStream = new FileOutputStream(toLocation);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileoutputStream));

            if (sourceFile.isDirectory()) {
                // Entry names start after the parent's path, so they keep the folder name with a
                // leading separator. For source "/sd/docs", the file "/sd/docs/a.txt" is stored as
                // "/docs/a.txt".
                zipSubFolder(zipOutputStream, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fileInputStream = new FileInputStream(sourcePath);
                BufferedInputStream origin = new BufferedInputStream(fileInputStream, BUFFER);

                // A single file is stored under its last path component only.
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                zipOutputStream.putNextEntry(entry);

                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
            }
            zipOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds only files, so empty directories produce no entry.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder,
                                     int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }
}
