/*
 * Callback for the supported-language query: onSuccessFilter logs the raw response, pulls the
 * "data" field out as a string and hands it to onSuccess, leaving any further parsing of that
 * string to the implementer.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.library.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SupportLanguageCallback {

	public abstract void onSuccess(String response);

	public abstract void onFailure(Throwable t);

	/**
	 * Delivers the "data" field; a body that is not JSON or has no "data" goes to onFailure.
	 */
	public void onSuccessFilter(final int statusCode, String content) {
		LogUtils.d("api_response : on success filter response -> code:" + statusCode + ",result :" + content);
		try {
			JSONObject json = new JSONObject(content);
			String dataJSONStr = json.getString("data");
			LogUtils.d("api_response : on success filter response -> data:" + dataJSONStr);
			onSuccess(dataJSONStr);
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(e);
		}
	}

	/**
	 * Errors skip parsing entirely and are logged before reaching onFailure.
	 */
	public void onFailureFilter(Throwable t) {
		LogUtils.d("api_response : response failure exception --> " + t.toString());
		onFailure(t);
	}

}
