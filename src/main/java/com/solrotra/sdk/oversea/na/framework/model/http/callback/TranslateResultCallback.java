/*
 * Callback for translation: onSuccessFilter maps the whole body onto TranslateData with Gson, and
 * any mapping error goes to onFailure instead.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

public abstract class TranslateResultCallback {

	public abstract void onSuccess(TranslateData response);

	public abstract void onFailure(Throwable t);

	public void onSuccessFilter(final int statusCode, String content) {
		try {
			Gson gson = new Gson();
			// Gson returns null for an empty body, so onSuccess can receive null.
			TranslateData translate = gson.fromJson(content, TranslateData.class);
			onSuccess(translate);
		} catch(Exception e) {
			e.printStackTrace();
			onFailure(e);
		}

	}

	public void onFailureFilter(Throwable t) {
		onFailure(t);
	}

}
