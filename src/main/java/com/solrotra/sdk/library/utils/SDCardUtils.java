/*
 * Checks whether external storage is mounted and gives the path of its root folder, for files
 * shared through the card.
 */
package com.solrotra.sdk.library.utils;

import android.os.Environment;

public final class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder on the card that the SDK's apps share, ending in "/".
     */
    public static String getShareDataPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
