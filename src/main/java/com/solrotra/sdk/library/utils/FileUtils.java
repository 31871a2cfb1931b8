/*
 * File helpers that read a whole file into text, recreate a file as empty, and write text into it.
 * Each reports failure by returning null or false instead of throwing.
 */
package com.solrotra.sdk.library.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class FileUtils {

    /**
     * A directory at the path gives false, since only regular files count.
     */
    public static boolean isFileExists(String filePath) {
        return new File(filePath).isFile();
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String readFile2String(String filePath, String charsetName) {
        try {
            // An unknown charset name throws an IOException subclass here, so it also yields null.
            return new String(Files.readAllBytes(new File(filePath).toPath()), charsetName);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes the old file and creates an empty one, with its parent folders.
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        // Parent folders are made only when missing; a bare file name has no parent and skips this
        // step.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeFileFromString(String filePath, String content, boolean append, String charsetName) {
        try (OutputStream out = new FileOutputStream(filePath, append)) {
            out.write(content.getBytes(charsetName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
