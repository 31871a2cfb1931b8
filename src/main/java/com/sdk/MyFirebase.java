/*
 * Static helpers around Firebase Analytics and Firebase Cloud Messaging, with all state held in
 * static fields. initAnalytics stores the analytics instance that both logging methods read, so it
 * has to run before either of them. enableFCM requests the messaging registration token at most
 * once per process. When that request succeeds, the listener hands the token to setFCMToken, which
 * stores it for getFCMToken and subscribes to the fixed topic. Until then getFCMToken returns the
 * empty string.
 */
package com.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebase {

    private static final String TAG = "FCM";

    /**
     * Holds the last token given to setFCMToken and starts as the empty string, so early callers
     * of getFCMToken get "" rather than null.
     */
    private static String FCMToken = "";
    /**
     * Guard for enableFCM. It is set before the request and never cleared, so every later call
     * does nothing, even when the first fetch failed.
     */
    private static boolean isRunning = false;

    /**
     * Topic that setFCMToken subscribes to each time a token is stored.
     */
    private static final String TOPIC_KEY = "tw_zh";

    /**
     * Firebase分析工具类
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * If getInstance throws IllegalStateException, the trace is printed and mFirebaseAnalytics
     * keeps its earlier value, which is null on a first call.
     */
    public static void initAnalytics(Activity actContext) {
        try{
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(actContext);
        }catch(IllegalStateException exp){
            exp.printStackTrace();
        }
    }


    /**
     * Sends a single string parameter under key. Like logAnalyticsEvent, it needs an earlier
     * successful initAnalytics, since mFirebaseAnalytics is dereferenced directly.
     */
    public static void logAnalyticsEventKV(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public static void logAnalyticsEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }


    /**
     * 启用FCM
     */
    public static void enableFCM(){
        if (isRunning) return;
        isRunning = true;

        try {
            // Get token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure only a warning is logged; the stored token stays as it
                            // was and no topic subscription is made.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            setFCMToken(token);

                            // Log
                            Log.w(TAG, "Fetching FCM registration token succ " + token);
                        }
                    });
        } catch (IllegalStateException exp) {
            exp.printStackTrace();
        }
    }


    /**
     * 设置FCM token
     */
    public static void setFCMToken(String token){
        // Reached from the token listener but also callable directly. Each call subscribes to
        // TOPIC_KEY again, whether or not the token changed.
        FCMToken = token;

        // 订阅topic
        subscribeTopic(TOPIC_KEY);
    }


    /**
     * 获取FCM token
     */
    public static String getFCMToken(){
        return FCMToken;
    }


    /**
     * 订阅topic
     */
    public static void subscribeTopic(String key){
        // The subscription completes asynchronously, and only a failure is reported, as a warning
        // log with the task's exception.
        FirebaseMessaging.getInstance().subscribeToTopic(key)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "subscribeToTopic failed", task.getException());
                        }
                    }
                });
    }
}
