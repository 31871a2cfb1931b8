/*
 * Reads and writes a whole text file under the external storage root or a named subdirectory of
 * it. Both path-building callers resolve the location through getExternalPath. The read and write
 * methods first check WRITE_EXTERNAL_STORAGE through checkPermission and do nothing when it is not
 * granted. hasExternalStorageFile checks only existence, with no permission check, and
 * isExternalStorageAvailable reports whether the storage state is mounted.
 */
package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageUtils {
    static int WRITE_EXTERNAL_STORAGE_CODE = 1397;

    private static boolean checkPermission(Context context) {
        int per = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (per == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    private static File getExternalPath(String sDirectory){
        File sdcardFile = null;

        // An empty directory name yields the storage root itself, while a name such as "save"
        // yields <root>/save; a null name would throw on length().
        if (sDirectory.length() > 0) {
            sdcardFile = new File(Environment.getExternalStorageDirectory() + File.separator + sDirectory);
        } else {
            sdcardFile = Environment.getExternalStorageDirectory();
        }

        return sdcardFile;
    }

    public static boolean isExternalStorageAvailable(){
        String sdStatus = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sdStatus);
    }
        
    public static boolean hasExternalStorageFile(String sDirectory, String sFileName){
        File sdcardFile = getExternalPath(sDirectory);
        File file = new File(sdcardFile,sFileName);
        
        return file.exists();
    }

    public static void writeExternalStorage(Context context, String sDirectory, String sFileName, String sValue) {
        if (!checkPermission(context)) {
            return;
        }

        File sdcardFile = getExternalPath(sDirectory);
        File file = new File(sdcardFile, sFileName);

        try {
            // The result of mkdirs is not checked; if the directory still does not exist,
            // FileOutputStream throws an IOException that the catch below prints.
            if (!sdcardFile.exists() || !sdcardFile.isDirectory()) {
                sdcardFile.mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            // FileOutputStream truncates an existing file, so it ends up holding only sValue,
            // encoded with the platform default charset that readExternalStorage also decodes
            // with.
            try (OutputStream fOut = new FileOutputStream(file)) {
                fOut.write(sValue.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readExternalStorage(Context context, String sDirectory, String sFileName) {
        if (!checkPermission(context)) {
            return "";
        }

        File sdcardFile = getExternalPath(sDirectory);
        File file = new File(sdcardFile, sFileName);

        String res = "";

        // A missing file, like a denied permission, gives the empty string, so callers cannot tell
        // these cases from an empty file.
        if (!file.exists()) {
            return res;
        }

        try (InputStream fIn = new FileInputStream(file)) {
            // The buffer is sized from available() and filled by one read call; an empty file
            // gives a zero-length buffer and an empty result.
            int length = fIn.available();

            byte[] buffer = new byte[length];

            fIn.read(buffer);
            res = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }
}
