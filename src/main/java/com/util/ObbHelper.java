/*
 * Builds the path of an app expansion file, checks it, and unpacks it as a zip archive. Both
 * public methods go through getObbFile, so they always agree on which file in the context's obb
 * directory they mean. isObbFileExist compares the exact size, and unzipObbFile streams each entry
 * out under a target folder.
 */
package com.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The expansion files: <main|patch>.<version>.<package>.obb in the app's obb folder.
 */
public final class ObbHelper {

    private static final String TAG = "ObbHelper";

    private static File getObbFile(Context context, boolean isMain, int fileVersion) {
        // For example, isMain true, fileVersion 12 and package com.a give main.12.com.a.obb.
        String name = (isMain ? "main" : "patch") + "." + fileVersion + "." + context.getPackageName() + ".obb";
        return new File(context.getObbDir(), name);
    }

    public static boolean isObbFileExist(Context context, boolean isMain, int fileVersion, long fileSize) {
        File file = getObbFile(context, isMain, fileVersion);
        // A directory, or a file shorter or longer than fileSize, gives false.
        return file.isFile() && file.length() == fileSize;
    }

    /**
     * Unpacks every entry of the expansion file into path, folders included.
     */
    public static void unzipObbFile(Context context, String path, boolean isMain, int fileVersion, long fileSize) {
        File obb = getObbFile(context, isMain, fileVersion);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(obb))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are joined onto path as given, so an entry a/b.png lands in
                // path/a/b.png.
                File out = new File(path, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created first because a file entry can come before its
                // directory entry, or have none.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zip.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies one file.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // Any read or write error ends the whole unpack and is only logged. Files already
            // written stay in place, and the caller gets no return value or exception.
            Log.e(TAG, "unzip " + obb + " failed: " + e.getMessage());
        }
    }
}
