package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. Also the README's run: with -Dhandler=NAME (and -Dparams=JSON) it prints that
 * handler's reply and what was sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startRegistersSdkAndAnswersHandlers() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("RastarOversea").stream()
                .anyMatch(log -> log.msg.startsWith("Do sdk init success.")));
        assertEquals("1.0.0", AndroidNDKHelper.receiveNativeMessage("getApkVersionName", new JSONObject()));

        String handler = System.getProperty("handler");
        if (handler != null) {
            String reply = AndroidNDKHelper.receiveNativeMessage(handler, new JSONObject(System.getProperty("params", "{}")));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("reply: " + reply);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG)) {
                System.out.println("sent to the game: " + item.msg);
            }
        }
    }
}
