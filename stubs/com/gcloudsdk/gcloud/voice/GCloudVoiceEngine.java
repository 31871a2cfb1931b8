/*
 * Stand-in for the voice chat service's engine, which is not rebuilt: init is logged under TAG.
 */
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {

    public static final String TAG = "GCloudVoiceEngine";

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        Log.i(TAG, "init " + context.getPackageName() + " " + activity.getClass().getSimpleName());
        return 0;
    }
}
