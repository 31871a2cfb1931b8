/*
 * Base callback for API calls: onSuccessFilter parses the response body as JSON and wraps it in a
 * ResponseData for onSuccess, while a body that cannot be parsed, or has no "code", goes to
 * onFailure; onFailureFilter passes errors straight through.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCallback{

	public abstract void onStart();

    public abstract void onSuccess(int statusCode, ResponseData response);

    public abstract void onFailure(Throwable t);

    public void onSuccessFilter(final int statusCode, String content) {
        try {
            JSONObject json = new JSONObject(content);

            // Strips the first bracketed tag only, e.g. "[E42]Bad token" becomes "Bad token".
            String msg = json.optString("msg", "").replaceFirst("(\\[.*?\\])", "");
            onSuccess(statusCode, new ResponseData(json.getInt("code"), msg, json.optString("data", null)));
        } catch (JSONException e) {
            onFailure(new Exception("Data Parse error: " + content));
        }
    }

    public void onFailureFilter(Throwable t) {
        onFailure(t);
    }
}
