/*
 * Robolectric tests that drive the Firebase-related game handlers through
 * AndroidNDKHelper.receiveNativeMessage, the same entry the native side uses. Results are checked
 * against the Firebase objects and their log output. Each test first builds and starts AppActivity
 * and drains the main looper, so start-up work such as storing the messaging token and subscribing
 * a default topic has already run.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Idling runs the tasks posted during setup. Without it, the token and default topic
        // checked below might not be in place yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String call(String handler, String json) throws Exception {
        // Passes the parsed JSON as params to the named handler and returns its string reply,
        // which can be null.
        return AndroidNDKHelper.receiveNativeMessage(handler, new JSONObject(json));
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each line logged under tag, in order.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void startStoresTokenAndSubscribesDefaultTopic() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertFalse(token.isEmpty());
        // The handler must reply with the same token the messaging instance holds, which shows it
        // was stored during activity start.
        assertEquals(token, call("getFCMToken", "{}"));
        // tw_zh is subscribed without any call from the game.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tw_zh"));
    }

    @Test
    public void subscribeTopicSubscribesGivenTopicOnly() throws Exception {
        // subscribeTopic replies null.
        assertNull(call("subscribeTopic", "{\"topic\":\"guild_7\"}"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("guild_7"));
        ShadowLog.clear();
        call("subscribeTopic", "{}");
        // Without a topic key nothing is subscribed, shown by no messaging log after the clear.
        assertTrue(logs(FirebaseMessaging.TAG).isEmpty());
    }

    @Test
    public void analyticsEventsAreLoggedWithTheirValue() {
        MyFirebase.logAnalyticsEventKV("level_up", "level", "12");
        MyFirebase.logAnalyticsEvent("tutorial_done");
        // The key-value event is logged as key=value after its name, and an event without
        // parameters logs only its name.
        assertEquals(List.of("logEvent level_up level=12", "logEvent tutorial_done"),
                logs(FirebaseAnalytics.TAG));
    }

    @Test
    public void initGVoiceTwiceInitsEngineOnce() throws Exception {
        call("initGVoiceAndroid", "{}");
        call("initGVoiceAndroid", "{}");
        // Two init calls leave a single engine init line naming the package and activity class, so
        // repeated calls must not init again.
        assertEquals(List.of("init org.cocos2dx.lua AppActivity"), logs(GCloudVoiceEngine.TAG));
    }
}
