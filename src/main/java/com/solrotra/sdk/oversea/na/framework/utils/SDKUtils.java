/*
 * Converts text to and from Base64 of its UTF-8 bytes without line breaks, so
 * decodeSpecial(encodeSpecial(s)) gives s back.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class SDKUtils {

    /**
     * Base64 of the UTF-8 text, so stored data holds no characters that a store would alter.
     */
    public static String encodeSpecial(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeSpecial(String data) {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException.
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
