/*
 * Sends debug, warning and error messages to the Android log under the one tag TAG, so all SDK
 * output can be filtered together.
 */
package com.solrotra.sdk.library.utils;

import android.util.Log;

public final class LogUtils {

    public static final String TAG = "RastarSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
