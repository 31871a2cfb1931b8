/*
 * Checks that starting AppActivity initialises the SDK, as seen in its log line, and that the
 * native bridge answers a handler. The SDK settings asset is read for api_host so that
 * OrderStatusServer listens where the SDK sends its order status queries.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.pay.OrderStatusServer;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzeManagerTest;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Properties;

/**
 * The start. Also the README's run: with -Dhandler=NAME (and -Dparams=JSON) it starts the
 * order-status stand-in, calls that handler, runs the order status pass due 10 s later and prints
 * the reply, what was sent to the game and the SDK's and purchase tracking's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startRegistersSdkAndAnswersHandlers() throws Exception {
        // Without this property the test only checks start-up: no server starts and the printing
        // block is skipped.
        String handler = System.getProperty("handler");
        Properties settings = new Properties();
        settings.load(RuntimeEnvironment.getApplication().getAssets().open("rastar_sdk.properties"));
        // The server is started before the activity starts and the SDK initialises.
        OrderStatusServer server = handler == null ? null : OrderStatusServer.start(settings.getProperty("api_host"));
        Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the work that start-up posted to the main looper before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("RastarOversea").stream()
                .anyMatch(log -> log.msg.startsWith("Do sdk init success.")));
        assertEquals("1.0.0", AndroidNDKHelper.receiveNativeMessage("getApkVersionName", new JSONObject()));

        if (handler != null) {
            String reply = AndroidNDKHelper.receiveNativeMessage(handler, new JSONObject(System.getProperty("params", "{}")));
            PayAnalyzeManagerTest.settle();
            System.out.println("reply: " + reply);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG)) {
                System.out.println("sent to the game: " + item.msg);
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals(LogUtils.TAG) || item.tag.equals(RastarSdkTrack.TAG)) {
                    System.out.println(item.tag + ": " + item.msg);
                }
            }
            // server is non-null here, since it was started under the same handler check.
            server.stop();
        }
    }
}
