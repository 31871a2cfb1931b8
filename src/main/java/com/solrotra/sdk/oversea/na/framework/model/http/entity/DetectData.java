/*
 * Immutable result of a language detection: the language code, whether the detection is reliable,
 * and its confidence value.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

public class DetectData {

    private final String language;
    private final boolean isReliable;
    /**
     * Kept as given; the class puts no range on it.
     */
    private final float confidence;

    public DetectData(String language, boolean isReliable, float confidence) {
        this.language = language;
        this.isReliable = isReliable;
        this.confidence = confidence;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isReliable() {
        return isReliable;
    }

    public float getConfidence() {
        return confidence;
    }
}
