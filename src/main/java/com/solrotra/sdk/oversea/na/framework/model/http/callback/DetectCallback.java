/*
 * Callback for language detection: onSuccessFilter reads data.detections, an array of groups of
 * candidates, and reports the first candidate of the first non-empty group to onSuccess as a
 * DetectData. Any missing key or wrong type along that path is caught and routed to onFailure, and
 * onFailureFilter logs and forwards errors.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DetectCallback {

	public abstract void onSuccess(DetectData response);

	public abstract void onFailure(Throwable t);

	public void onSuccessFilter(final int statusCode, String content) {
		LogUtils.d("api_response : on success filter response -> code:" + statusCode + ",result :" + content);
		try {
			JSONObject json = new JSONObject(content);
			JSONObject dataJSONObj = json.getJSONObject("data");
			JSONArray detectionsJSONArr = dataJSONObj.getJSONArray("detections");
			// Stops at the first group that has a candidate; if detections is empty or every group
			// in it is empty, neither onSuccess nor onFailure is called.
			for(int i=0;i<detectionsJSONArr.length();i++){
				JSONArray detectJSONArr = detectionsJSONArr.getJSONArray(i);
				if(detectJSONArr.length()>0){
					JSONObject detectJSONObj = detectJSONArr.getJSONObject(0);
					String language = detectJSONObj.getString("language");
					boolean isReliable = detectJSONObj.getBoolean("isReliable");
					float confidence = (float) detectJSONObj.getDouble("confidence");
					LogUtils.d("api_response : new DetectData --> language:"+language+",isReliable :"+isReliable+",confidence: "+confidence);
					onSuccess(new DetectData(language,isReliable,confidence));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d("api_response : on success filter json parse exception -> " + e.toString());
			onFailure(e);
		}
	}

	public void onFailureFilter(Throwable t) {
		LogUtils.d("api_response : response failure exception --> " + t.toString());
		onFailure(t);
	}

}
