/*
 * Entry point for routing activity results; getInstance returns the single RSCallbackManagerImpl,
 * where callbacks are registered.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

/**
 * Routes activity results to the callback registered for their request code.
 */
public interface RSCallbackManager {

    static RSCallbackManagerImpl getInstance() {
        return RSCallbackManagerImpl.INSTANCE;
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
