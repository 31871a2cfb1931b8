/*
 * Lazily loads the SDK settings file from assets on the first lookup and serves keys from it,
 * falling back to the given default.
 */
package com.solrotra.sdk.oversea.na.core;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK settings shipped in assets/rastar_sdk.properties, read once the SDK core has a context.
 */
public class RSProperties {

    private static final String FILE_NAME = "rastar_sdk.properties";

    private static final RSProperties instance = new RSProperties();

    private Properties properties;

    public static RSProperties getInstance() {
        return instance;
    }

    public synchronized String getString(String key, String defValue) {
        // Before init the core has no context, so the default is returned and nothing is cached; a
        // later call loads the file.
        if (properties == null) {
            Context context = RastarSdkCore.getInstance().getAppContext();
            if (context == null) {
                return defValue;
            }
            properties = new Properties();
            try (InputStream in = context.getAssets().open(FILE_NAME)) {
                properties.load(in);
            } catch (IOException e) {
                // On a read failure properties stays empty, so every later lookup returns its
                // default and the file is not read again.
                LogUtils.e("Read " + FILE_NAME + " failed: " + e.getMessage());
            }
        }
        return properties.getProperty(key, defValue);
    }
}
