/*
 * Keeps one callback per request code in a synchronized map and forwards matching activity results
 * to it.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class RSCallbackManagerImpl implements RSCallbackManager {

    static final RSCallbackManagerImpl INSTANCE = new RSCallbackManagerImpl();

    private static final int REQUEST_CODE_BASE = 0x5200;

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public synchronized void registerCallbackImpl(int requestCode, Callback callback) {
        // A second registration for the same code replaces the first; entries are never removed
        // here.
        callbacks.put(requestCode, callback);
    }

    /**
     * False when no callback is registered for the request code.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            // The callback runs outside the lock, so other threads can register while it works.
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public enum RequestCodeOffset {
        RequestPermission,
        SettingPermission;

        public int toRequestCode() {
            // Codes start at REQUEST_CODE_BASE and follow the order of the constants:
            // RequestPermission is 0x5200 and SettingPermission is 0x5201, so reordering the
            // constants changes the codes.
            return REQUEST_CODE_BASE + ordinal();
        }
    }

    public interface Callback {

        boolean onActivityResult(int resultCode, Intent data);
    }
}
