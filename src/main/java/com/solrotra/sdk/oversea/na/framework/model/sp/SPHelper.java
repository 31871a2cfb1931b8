/*
 * Thin wrapper over one private SharedPreferences file, chosen by name, for storing booleans and
 * strings.
 */
package com.solrotra.sdk.oversea.na.framework.model.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

    private final SharedPreferences sp;

    public SPHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPHelper newInstance(Context context, String name) {
        return new SPHelper(context, name);
    }

    public void put(String key, boolean value) {
        // Each put commits its own edit with apply: readers see the value at once, while the disk
        // write happens in the background.
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }
}
