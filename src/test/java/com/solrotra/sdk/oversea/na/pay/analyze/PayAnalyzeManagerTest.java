/*
 * One long Robolectric test of PayAnalyzeManager, which keeps unconfirmed recharge orders, saves
 * them encoded in shared preferences and polls an order status endpoint. It drops orders once they
 * are paid or their retries run out. An OrderStatusServer started at the configured api_host
 * answers the polls. Private state is read by reflection on the orderBills and instance fields.
 * Each pass is driven by scheduling a check, idling the main looper 10 s, and waiting for a probe
 * request to the same endpoint.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpRequestManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.pay.OrderStatusServer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayAnalyzeManagerTest {

    @Test
    public void ordersAreStoredReloadedAndPolled() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Started at the api_host the SDK reads, so the status queries reach this server.
        OrderStatusServer server = OrderStatusServer.start(RSProperties.getInstance().getString("api_host", null));
        // The recharge adds order A and leads to a poll. A is unpaid, so it stays with retry count
        // 1.
        AndroidNDKHelper.receiveNativeMessage("sdkCallRecharge", new JSONObject("{itemName:gem,amount:'1',orderNo:A,"
                + "ext:'',roleId:r,name:n,level:'1',svrId:'1',svrName:s}"));
        assertTrue(settle());
        assertEquals(1, bills().get("A").getRetryCount());
        // The stored text is readable only after decodeSpecial: decoded, it holds A with
        // retryCount 1; raw, it contains no orderId.
        await(() -> SDKUtils.decodeSpecial(raw()).contains("{\"A\":{\"orderId\":\"A\",\"retryCount\":1}}"));
        assertFalse(raw().contains("orderId"));

        // Nulling the private static instance makes getInstance build a new manager, so loadAsync
        // shows that A and its count come back from storage.
        field("instance").set(null, null);
        PayAnalyzeManager.getInstance().loadAsync();
        await(() -> bills().containsKey("A"));
        assertEquals(1, bills().get("A").getRetryCount());

        server.markPaid("P", "4.99", "USD");
        // P is paid and is dropped on the next pass, with its purchase tracked as 4.99 USD.
        PayAnalyzeManager.getInstance().addOrder("P");
        for (int i = 2; i <= 6; i++) {
            assertTrue(pass());
            // After pass i, A's count is i. A is still held after pass 5 and gone after pass 6.
            assertEquals(i <= 5, bills().containsKey("A"));
        }
        assertFalse(bills().containsKey("P"));
        assertTrue(tracked("4.99 USD"));

        for (String id : new String[]{"X", "Y"}) {
            PayAnalyzeManager.getInstance().addOrder(id);
            server.markPaid(id, id, "USD");
            // X gets 121 increments and Y 120. X is dropped without being tracked, while Y is
            // still polled, found paid and tracked.
            for (int i = id.equals("X") ? 121 : 120; i > 0; i--) {
                PayAnalyzeManager.getInstance().increaseRetryCount(id);
            }
        }
        assertTrue(pass());
        assertTrue(bills().isEmpty());
        assertFalse(tracked("X USD"));
        assertTrue(tracked("Y USD"));

        server.stop();
        PayAnalyzeManager.getInstance().addOrder("F");
        // With the server stopped, the pass gets no answer, and F stays with retry count 1.
        assertFalse(pass());
        assertEquals(1, bills().get("F").getRetryCount());
    }

    /**
     * Schedules a status check and runs it through settle. Returns true only if the server
     * answered.
     */
    private static boolean pass() throws Exception {
        PayAnalyzeManager.getInstance().scheduleStatusCheck();
        return settle();
    }

    /** Runs the pass due in 10 s, waits for its requests; false if the server was unreachable. */
    public static boolean settle() throws Exception {
        // Advancing the main looper 10 s runs the scheduled pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // A probe to the same order-status endpoint. Success means the server was reachable.
        HttpRequestManager.getInstance().request(ApiUrl.API_QUERY_ORDER_STATUS, new HashMap<>(), new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(int statusCode, ResponseData response) {
                answered.set(true);
                done.countDown();
            }

            public void onFailure(Throwable t) {
                done.countDown();
            }
        });
        // Fails the test rather than hanging if no answer comes within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return answered.get();
    }

    private static boolean tracked(String purchase) {
        // A track log line ending in " 4.99 USD" marks a purchase with that amount and currency.
        return ShadowLog.getLogsForTag(RastarSdkTrack.TAG).stream().anyMatch(l -> l.msg.endsWith(" " + purchase));
    }

    private static String raw() {
        // Read directly from the shared preferences file the manager writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("rs_order_bill_data", 0).getString("rs_order_bill", "");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, OrderBill> bills() throws Exception {
        return (Map<String, OrderBill>) field("orderBills").get(PayAnalyzeManager.getInstance());
    }

    private static Field field(String name) throws Exception {
        Field f = PayAnalyzeManager.class.getDeclaredField(name);
        // setAccessible is needed to get and set private fields.
        f.setAccessible(true);
        return f;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks up to 200 times, 50 ms apart, about 10 s in all, then asserts once more so a
        // timeout fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
