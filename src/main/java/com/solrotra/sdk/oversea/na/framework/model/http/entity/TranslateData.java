/*
 * Nested holder for a translate reply: TranslateData wraps Data, which holds a list of Translation
 * entries.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import java.util.List;

/**
 * The shape of a translate response: data.translations[].translatedText and detectedSourceLanguage.
 */
public class TranslateData {

    /**
     * The class has no setters, so each getter here and in the nested classes returns null until
     * its field is filled.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Translation> translations;

        public List<Translation> getTranslations() {
            return translations;
        }
    }

    public static class Translation {
        private String translatedText;
        private String detectedSourceLanguage;

        public String getTranslatedText() {
            return translatedText;
        }

        public String getDetectedSourceLanguage() {
            return detectedSourceLanguage;
        }
    }
}
