/*
 * Immutable share content of a tag, a text and a photo uri, built through the nested Builder;
 * fields left unset on the builder stay null.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

public class RSSharePhotoContent {

    private final String tag;
    private final String text;
    private final Uri photoUri;

    private RSSharePhotoContent(Builder builder) {
        this.tag = builder.tag;
        this.text = builder.text;
        this.photoUri = builder.photoUri;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder {
        private String tag;
        private String text;
        private Uri photoUri;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        /**
         * Each build copies the builder's current values into a new object, so the builder can be
         * changed and reused afterwards.
         */
        public RSSharePhotoContent build() {
            return new RSSharePhotoContent(this);
        }
    }
}
