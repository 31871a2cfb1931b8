/*
 * Process-wide SDK core holding the application context and the dialog bridge set up by init;
 * other classes reach them through getInstance.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class RastarSdkCore {

    private static volatile RastarSdkCore instance;

    private Context appContext;

    private RSModelBridge modelBridge;

    private RastarSdkCore() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static RastarSdkCore getInstance() {
        if (instance == null) {
            synchronized (RastarSdkCore.class) {
                if (instance == null) {
                    instance = new RastarSdkCore();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        // The application context is kept instead of the activity, so the core does not hold the
        // activity alive.
        appContext = activity.getApplicationContext();
        modelBridge = new RSModelBridge();
    }

    /**
     * null until init has run.
     */
    public Context getAppContext() {
        return appContext;
    }

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public RSModelBridge getModelBridge() {
        return modelBridge;
    }
}
