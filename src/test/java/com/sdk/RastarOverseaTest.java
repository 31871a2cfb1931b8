/*
 * Robolectric tests for the game-facing SDK handlers: login, switch, logout, recharge, exit,
 * sharing, role reports, binding, customer service and id lookups. Each handler is invoked through
 * AndroidNDKHelper.receiveNativeMessage, then the main looper is drained. Results are read from
 * three log streams: lines sent back to the game under AndroidNDKHelper.TAG, calls that reached
 * the proxy under RastarSDKProxy.TAG, and the wrapper's own lines under RastarOversea. call clears
 * all logs first, so each check sees only the latest call.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RastarOverseaTest {

    /**
     * Role fields as the game sends them, in lenient JSON with single quotes. The report test
     * removes vip to show that a missing field stops the report.
     */
    private static final String ROLE = "{name:'Ann',roleId:'r7',level:'12',svrName:'S1',svrId:'3',"
            + "yuanbao:'500',vip:'2',unionName:'U',ext:'x'}";
    /**
     * Recharge parameters. The recharge test swaps orderNo o1 for o2 and later drops svrName.
     */
    private static final String PAY = "{itemName:'Gems',amount:'4.99',orderNo:'o1',ext:'e',"
            + "roleId:'r7',name:'Ann',level:'12',svrId:'3',svrName:'S1'}";

    private AppActivity activity;

    @Before
    public void start() {
        // The started activity is kept for its files directory, assets and package manager.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String call(String handler, String params) throws Exception {
        // Clearing before the call and idling after it leaves in the logs exactly what this one
        // call caused, including work posted to the main thread.
        ShadowLog.clear();
        String reply = AndroidNDKHelper.receiveNativeMessage(handler, new JSONObject(params));
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static List<String> sent() {
        // Lines the wrapper sent back into the game scripts.
        return logs(AndroidNDKHelper.TAG);
    }

    @Test
    public void loginSwitchAndLogoutReachTheGame() throws Exception {
        String deviceId = call("getSDKDeviceId", "{}");
        assertFalse(deviceId.isEmpty());
        // The device id is non-empty and stable across calls. It is expected later as the second
        // argument of the login and switch replies.
        assertEquals(deviceId, call("getSDKDeviceId", "{}"));

        call("sdkLogin", "{}");
        assertEquals(1, sent().size());
        // Login reply: true, a word-character account id in group 1, then the device id in quotes
        // in group 2.
        Matcher login = Pattern.compile("BASE_LOGIN\\.shareLoginObj\\(\\):onLoginRes\\(true, \"(\\w+)\", \"(.+)\"\\)")
                .matcher(sent().get(0));
        assertTrue(sent().get(0), login.matches());
        assertEquals(deviceId, login.group(2));
        // A successful login also shows the floating ball, and logout hides it again.
        assertTrue(logs(RastarSDKProxy.TAG).contains("showFloatBall"));

        call("sdkSwitchAccount", "{}");
        assertEquals(1, sent().size());
        Matcher sw = Pattern.compile("BASE_LOGIN\\.shareLoginObj\\(\\):onSwitchRes\\(0, \"(\\w+)\", \"(.+)\"\\)")
                .matcher(sent().get(0));
        assertTrue(sent().get(0), sw.matches());
        // Switching gives a different group 1 than login, so a new account id, but the same device
        // id.
        assertNotEquals(login.group(1), sw.group(1));
        assertEquals(deviceId, sw.group(2));

        call("sdkLogout", "{}");
        assertEquals(List.of("BASE_LOGIN.shareLoginObj():onLogoutRes()"), sent());
        assertTrue(logs(RastarSDKProxy.TAG).contains("hideFloatBall"));
    }

    @Test
    public void rechargeAnswersUnpaidOrPaidAndNeedsEveryField() throws Exception {
        try {
            call("sdkCallRecharge", PAY);
            // While payments are unpaid the game gets 1. The wrapper's first line lists every
            // mapped field, with itemName used as goods name, description and order name, and USD
            // as currency.
            assertEquals(List.of("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(1)"), sent());
            assertEquals("sdkPay goodsName Gems goodsDesc Gems money 4.99 orderId o1 orderName Gems orderExt e"
                    + " roleId r7 roleName Ann roleLevel 12 serverId 3 serverName S1 currency USD",
                    logs("RastarOversea").get(0));

            // setPaymentsPaid changes the proxy singleton, so finally resets it to keep later
            // tests seeing unpaid payments.
            RastarSDKProxy.getInstance().setPaymentsPaid(true);
            call("sdkCallRecharge", PAY.replace("o1", "o2"));
            // A paid payment answers 0; the order number changes to o2.
            assertEquals(List.of("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(0)"), sent());

            JSONObject missing = new JSONObject(PAY);
            missing.remove("svrName");
            call("sdkCallRecharge", missing.toString());
            assertTrue(sent().isEmpty());
            // Without svrName nothing is sent to the game or logged by the wrapper, so every field
            // is required.
            assertTrue(logs("RastarOversea").isEmpty());
        } finally {
            RastarSDKProxy.getInstance().setPaymentsPaid(false);
        }
    }

    @Test
    public void exitAndFacebookShareReachTheGame() throws Exception {
        call("sdkExitGame", "{}");
        assertEquals(List.of("REBOOT.exitGame()"), sent());

        File img = new File(activity.getFilesDir(), "shot.png");
        // A real file is needed so the share can build a content URI for it.
        assertTrue(img.createNewFile());
        String share = new JSONObject().put("shareTag", "t").put("shareText", "hi")
                .put("imgPath", img.getPath()).toString();
        // The handler replies 1 at once, and the outcome reaches the game as a separate line.
        assertEquals("1", call("shareToFacebook", share));
        // With no com.facebook.katana package installed, the game is told to install it. The proxy
        // still received the share, with the image as a fileprovider content URI.
        assertEquals(List.of("CHANNEL_RASTAROS.fbShareNeedInstall()"), sent());
        assertEquals(List.of("share FACEBOOK tag=t text=hi photo=content://org.cocos2dx.lua.fileprovider/files/shot.png"),
                logs(RastarSDKProxy.TAG));

        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Once the package is installed, the same share reports success.
        shadowOf(activity.getPackageManager()).installPackage(fb);
        call("shareToFacebook", share);
        assertEquals(List.of("CHANNEL_RASTAROS.fbShareSuccess()"), sent());

        // Empty params still reply 1 and share nulls, and report success because the package stays
        // installed.
        assertEquals("1", call("shareToFacebook", "{}"));
        assertEquals(List.of("share FACEBOOK tag=null text=null photo=null"), logs(RastarSDKProxy.TAG));
        assertEquals(List.of("CHANNEL_RASTAROS.fbShareSuccess()"), sent());
    }

    @Test
    public void reportsBindServiceAndIdsReachTheSdk() throws Exception {
        // The RoleInfo text the proxy logs for ROLE. svrName and svrId become serverName and
        // serverId, yuanbao becomes balance, unionName becomes partyName, ext becomes extra, and
        // both times default to -1.
        String role = "RoleInfo{roleName='Ann', roleId='r7', roleLevel='12', serverName='S1', serverId='3',"
                + " balance='500', vip='2', partyName='U', extra='x', timeCreate=-1, timeLevelUp=-1}";
        String[][] reports = {{"sdkReportCreateRole", "roleCreate "}, {"sdkReportLoginServer", "roleEnterGame "},
                {"sdkReportLevelUp", "roleUpgrade "}};
        // Each report type logs its own verb followed by the role. With vip removed, nothing
        // reaches the proxy.
        for (String[] r : reports) {
            call(r[0], ROLE);
            assertEquals(List.of(r[1] + role), logs(RastarSDKProxy.TAG));
            call(r[0], ROLE.replace("vip:'2',", ""));
            assertTrue(logs(RastarSDKProxy.TAG).isEmpty());
        }

        call("sdkReportTutorialComplete", "{}");
        // Tutorial completion is the event tutorial_complete. sdkReportWithAction uses the action
        // value as the event name, and both pass null data.
        assertEquals(List.of("eventTracking tutorial_complete null"), logs(RastarSDKProxy.TAG));
        call("sdkReportWithAction", "{action:'level_5'}");
        assertEquals(List.of("eventTracking level_5 null"), logs(RastarSDKProxy.TAG));

        call("sdkBindAccount", "{}");
        assertEquals(List.of("openFlowWindow RSFunctionTypeAccount"), logs(RastarSDKProxy.TAG));
        // Index 1 is used because the wrapper logs another line before the bind-success line.
        assertTrue(logs("RastarOversea").get(1).startsWith("Do sdk bind account success."));
        call("sdkBindAccountByPhone", "{}");
        assertEquals(List.of("openFlowWindow RSFunctionTypeBindPhone"), logs(RastarSDKProxy.TAG));
        // Neither bind call sends anything back to the game.
        assertTrue(sent().isEmpty());

        call("sdkCustomerService", "{}");
        // The service center opens with the activity, logged by its simple class name.
        assertEquals(List.of("openServiceCenter AppActivity"), logs(RastarSDKProxy.TAG));

        Properties props = new Properties();
        // Both ids must match cch_id and app_id in the bundled rastar_sdk.properties asset.
        try (InputStream in = activity.getAssets().open("rastar_sdk.properties")) {
            props.load(in);
        }
        assertEquals(props.getProperty("cch_id"), call("getRastarcchID", "{}"));
        assertEquals(props.getProperty("app_id"), call("getRastarAppId", "{}"));
    }
}
