/*
 * Bridges a game script layer and a third-party account, payment and share SDK reached through
 * RastarSDKProxy. The game calls the public sdk* methods, which log and then post the matching SDK
 * call to the Activity's UI thread. The host Activity forwards its lifecycle, result, intent and
 * permission callbacks through the facade methods. Results come back through the single
 * RastarCallback built in init, which switches on the result code and turns outcomes into script
 * call strings sent with AndroidNDKHelper.SendMessage. isSwitchAccount links sdkSwitchAccount to
 * that callback, so a logout raised during a switch is not reported to the script; the flag is
 * cleared after each callback.
 */
package com.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import org.json.JSONException;
import org.json.JSONObject;

public class RastarOversea {

    /**
     * Gates logUtils; when false, no debug line is written for any call or callback.
     */
    private boolean LOG_ENABLED = true;
    private String TAG = "RastarOversea";
    private String APP_ID = "YOUR_APP_ID";

    private boolean isInit = false;
    /**
     * Raised by sdkSwitchAccount and cleared at the end of every callback result, whatever its
     * code. onLogout reads it to hold back the logout message while a switch is under way.
     */
    private boolean isSwitchAccount = false;

    /**
     * Single shared instance; it keeps the Activity passed on the first getInstance call.
     */
    private static RastarOversea instance;
    private Activity mContext;
    /**
     * Static so that the share call and the re-init on code 1002 reuse the same callback object;
     * each run of init replaces it.
     */
    private static RastarCallback rastarCallback;

    /**
     * Construction registers with the SDK straight away through init, so the first getInstance
     * call also starts SDK initialisation.
     */
    private RastarOversea(Activity context) {
        mContext = context;
        init();
    }

    /**
     * Only the first call creates the object. Later calls return it and ignore their context
     * argument, so the Activity stored first is the one every SDK call and Toast uses.
     */
    public static RastarOversea getInstance(Activity context) {
        if (instance == null) {
            instance = new RastarOversea(context);
        }
        return instance;
    }

    public void sdkLogin() {
        logUtils("sdkLogin");
        // runOnUiThread runs the SDK call at once when already on the UI thread and otherwise
        // queues it. The login outcome arrives later through the callback as code 2001, 2002 or
        // 2003; only success and failure reach the script.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().userLogin();
            }
        });
    }

    public void sdkExitGame() {
        logUtils("sdkExitGame");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().showExitDialog();
            }
        });
    }

    public void sdkSwitchAccount() {
        logUtils("sdkSwitchAccount");
        // Set before the request is posted, so that a logout code (2010) raised as part of the
        // switch finds the flag true and is not passed on to the script.
        isSwitchAccount = true;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().userSwitchAccount();
            }
        });
    }

    public void sdkLogout() {
        logUtils("sdkLogout");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().userLogout();
            }
        });
    }

    /**
     * Opens the SDK's floating window on its account page. sdkBindAccountByPhone below differs
     * only in the RSFunctionViewType it passes.
     */
    public void sdkBindAccount() {
        logUtils("sdkBindAccount");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeAccount);
            }
        });
    }

    /**
     * 绑定手机
     */
    public void sdkBindAccountByPhone() {
        logUtils("sdkBindAccountByPhone");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeBindPhone);
            }
        });
    }

    public void sdkCallRecharge(final PayInfo payInfo) {
        // The log line reads every PayInfo getter, so payInfo must be non-null. The outcome
        // returns as codes 5001 to 5007, of which only 5001, 5002 and 5003 reach the script.
        logUtils("sdkPay" + " goodsName " + payInfo.getGoodsName()
                + " goodsDesc " + payInfo.getGoodsDesc()
                + " money " + payInfo.getMoney()
                + " orderId " + payInfo.getOrderId()
                + " orderName " + payInfo.getOrderName()
                + " orderExt " + payInfo.getOrderExt()
                + " roleId " + payInfo.getRoleId()
                + " roleName " + payInfo.getRoleName()
                + " roleLevel " + payInfo.getRoleLevel()
                + " serverId " + payInfo.getServerId()
                + " serverName " + payInfo.getServerName()
                + " currency " + payInfo.getCurrency());
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().userPay(payInfo);
            }
        });
    }

    public void sdkShowFloatBall() {
        // Shown and hidden on request here; the callback also shows the ball after a successful
        // login or switch and hides it on logout.
        logUtils("sdkShowFloatBall");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().showFloatBall();
            }
        });
    }

    public void sdkHideFloatBall() {
        logUtils("sdkHideFloatBall");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().hideFloatBall();
            }
        });
    }

    public void sdkCustomerService() {
        logUtils("sdkCustomerService");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mContext here is the Activity stored by the first getInstance call.
                RastarSDKProxy.getInstance().openServiceCenter(mContext);
            }
        });
    }

    /**
     * 构建 RSSharePhotoContent 分享到FB
     *
     * @param tag      标签
     * @param text     相关文字
     * @param photoUri 分享图片的地址
     */
    public void shareToFacebook(String tag, String text, Uri photoUri) {

        // Unlike the sdk* methods, this calls the SDK directly on the caller's thread. A null
        // argument is left unset on the builder rather than passed through.
        RSSharePhotoContent.Builder builder = new RSSharePhotoContent.Builder();

        if (tag != null) builder.setTag(tag);
        if (text != null) builder.setText(text);
        if (photoUri != null) builder.setPhotoUri(photoUri);

        RSSharePhotoContent rsSharePhotoContent = builder.build();

        // Uses the shared callback, so the share outcome arrives as codes 3001 to 3004 in the same
        // switch as login and pay results.
        RastarSDKProxy.getInstance().share(mContext, rsSharePhotoContent, "FACEBOOK", rastarCallback);
    }

    public void sdkReportCreateRole(final RoleInfo roleInfo) {
        // roleInfo.toString() is concatenated before the post, so roleInfo must be non-null. The
        // same holds for the level-up and enter-server reports below.
        logUtils("roleCreate" + roleInfo.toString());
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().roleCreate(roleInfo);
            }
        });
    }

    public void sdkReportLoginServer(final RoleInfo roleInfo) {
        logUtils("roleEnterGame" + roleInfo.toString());
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().roleEnterGame(roleInfo);
            }
        });
    }

    public void sdkReportLevelUp(final RoleInfo roleInfo) {
        logUtils("roleUpgrade" + roleInfo.toString());
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().roleUpgrade(roleInfo);
            }
        });
    }

    /**
     * 新手教程结束的埋点上报
     */
    public void sdkReportTutorialComplete() {
        logUtils("sdkRprtTutorialComplete");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends the fixed event name "tutorial_complete" with no parameters;
                // sdkReportWithAction sends any caller-supplied name in the same way.
                RastarSDKProxy.getInstance().eventTracking("tutorial_complete", null);
            }
        });
    }

    public void sdkReportWithAction(final String progressName) {
        logUtils("sdkRprtWithAction" + progressName);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().eventTracking(progressName, null);
            }
        });
    }

    // Facade of sdk
    public void onStart() {
        // Each lifecycle method forwards to the SDK unchanged and has to be called from the
        // matching Activity callback.
        RastarSDKProxy.getInstance().onStart();
    }

    public void onRestart() {
        RastarSDKProxy.getInstance().onRestart();
    }

    public void onResume() {
        RastarSDKProxy.getInstance().onResume();
    }

    public void onPause() {
        RastarSDKProxy.getInstance().onPause();
    }

    public void onStop() {
        RastarSDKProxy.getInstance().onStop();
    }

    public void onDestroy() {
        RastarSDKProxy.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the raw request code, result code and intent before forwarding them.
        logUtils("onActivityResult ==> " + "requestCode -> " + requestCode + "\n" + "resultCode -> " + resultCode + "\n" + "data -> " + data);
        RastarSDKProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        RastarSDKProxy.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach the SDK only if the Activity forwards them here.
        RastarSDKProxy.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onLoginSuccess(RastarResult result) {
        try {
            // result.data is parsed as JSON, and its accessToken and openId fill the onLoginRes
            // call. If parsing fails or a key is missing, JSONException skips the message, but the
            // float ball is still shown below.
            JSONObject jsonObject = new JSONObject(result.data);
            AndroidNDKHelper.SendMessage(String.format("BASE_LOGIN.shareLoginObj():onLoginRes(true, \"%s\", \"%s\")", jsonObject.getString("accessToken"), jsonObject.getString("openId")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RastarSDKProxy.getInstance().showFloatBall();
    }

    private void onLoginFail(RastarResult result) {
        // A failure call passes four arguments: false, two empty strings and the escaped SDK
        // message.
        AndroidNDKHelper.SendMessage(String.format("BASE_LOGIN.shareLoginObj():onLoginRes(false, \"\", \"\", \"%s\")", quoted(result.msg)));
    }

    /** Escapes text for a double-quoted string in a script call. */
    private static String quoted(String text) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a"b\c becomes a\"b\\c. A null message becomes the text
        // null through String.valueOf.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
    }

    private void onSwitchAccountSuccess(RastarResult result) {
        try {
            JSONObject jsonObject = new JSONObject(result.data);
            // Same parsing as onLoginSuccess, reporting status 0 through onSwitchRes; the two
            // methods below report 1 for failure and 2 for cancel.
            AndroidNDKHelper.SendMessage(String.format("BASE_LOGIN.shareLoginObj():onSwitchRes(0, \"%s\", \"%s\")", jsonObject.getString("accessToken"), jsonObject.getString("openId")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RastarSDKProxy.getInstance().showFloatBall();
    }

    private void onSwitchAccountFail(RastarResult result) {
        AndroidNDKHelper.SendMessage(String.format("BASE_LOGIN.shareLoginObj():onSwitchRes(1, \"\", \"\", \"%s\")", quoted(result.msg)));
    }

    private void onSwitchAccountCancel(RastarResult result) {
        AndroidNDKHelper.SendMessage(String.format("BASE_LOGIN.shareLoginObj():onSwitchRes(2, \"\", \"\", \"%s\")", quoted(result.msg)));
    }

    private void onPaySuccess() {
        // Pay outcomes map to 0 for success, 1 for failure and 2 for cancel in onSDKPayRes.
        AndroidNDKHelper.SendMessage("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(0)");
    }

    private void onPayFail() {
        AndroidNDKHelper.SendMessage("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(1)");
    }

    private void onPayCancel() {
        AndroidNDKHelper.SendMessage("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(2)");
    }

    private void onLogout() {
        // A logout that comes during an account switch is not reported, but the float ball is
        // hidden in both cases.
        if (!isSwitchAccount) AndroidNDKHelper.SendMessage("BASE_LOGIN.shareLoginObj():onLogoutRes()");
        RastarSDKProxy.getInstance().hideFloatBall();
    }

    private void onExit() {
        // Sent when the callback gets code 1003.
        AndroidNDKHelper.SendMessage("REBOOT.exitGame()");
    }

    private void onFbShareSuccess() {
        AndroidNDKHelper.SendMessage("CHANNEL_RASTAROS.fbShareSuccess()");
    }

    private void onFbShareFailure(String code) {
        // Called with the whole result's toString text, not only its code.
        AndroidNDKHelper.SendMessage(String.format("CHANNEL_RASTAROS.fbShareFailure('%s')", code));
    }

    private void onFbShareCancel() {
        AndroidNDKHelper.SendMessage("CHANNEL_RASTAROS.fbShareCancel()");
    }

    private void onFbShareNeedInstall() {
        AndroidNDKHelper.SendMessage("CHANNEL_RASTAROS.fbShareNeedInstall()");
    }

    private void init() {
        // Built once per init and handed to the initial SDK init, to re-init on failure and to
        // share calls. A code not listed in the switch only clears the switch flag.
        rastarCallback = new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // The switch runs before the flag is cleared, so onLogout inside it still sees the
                // value set by sdkSwitchAccount.
                switch (result.code) {
                    case 1001:  // init success
                        isInit = true;
                        showToastUtils("Do sdk init success. ==> " + result.toString());
                        logUtils("Do sdk init success. ==> " + result.toString());
                        break;
                    case 1002:  // init fail
                        showToastUtils("Do sdk init fail. ==> " + result.toString());
                        logUtils("Do sdk init fail. ==> " + result.toString());
                        // Do init sdk again
                        RastarSDKProxy.getInstance().init(mContext, rastarCallback);
                        break;
                    case 1003: // exit game
                        logUtils("Do sdk exit game success. ==> " + result.toString());
                        showToastUtils("Do sdk exit game success. ==> " + result.toString());
                        onExit();
                        break;
                    case 2010: // logout
                        showToastUtils("Do sdk logout. ==> " + result.toString());
                        logUtils("Do sdk logout. ==> " + result.toString());
                        onLogout();
                        break;
                    case 2001: // login success
                        showToastUtils("Do sdk login success. ==> " + result.toString());
                        logUtils("Do sdk login success. ==> " + result.toString());
                        onLoginSuccess(result);
                        break;
                    case 2002: // login fail
                        showToastUtils("Do sdk login fail. ==> " + result.toString());
                        logUtils("Do sdk login fail. ==> " + result.toString());
                        onLoginFail(result);
                        break;
                    case 2003: // login cancel
                        showToastUtils("Do sdk login cancel. ==> " + result.toString());
                        logUtils("Do sdk login cancel. ==> " + result.toString());
                        break;
                    case 2004: // switch account success
                        showToastUtils("Do sdk switch account success. ==> " + result.toString());
                        logUtils("Do sdk switch account success. ==> " + result.toString());
                        onSwitchAccountSuccess(result);
                        break;
                    case 2005: // switch account fail
                        showToastUtils("Do sdk switch account fail. ==> " + result.toString());
                        logUtils("Do sdk switch account fail. ==> " + result.toString());
                        onSwitchAccountFail(result);
                        break;
                    case 2006: // switch account cancel
                        showToastUtils("Do sdk switch account cancel. ==> " + result.toString());
                        logUtils("Do sdk switch account cancel. ==> " + result.toString());
                        onSwitchAccountCancel(result);
                        break;
                    case 2007: // bind account success
                        logUtils("Do sdk bind account success. ==> " + result.toString());
                        showToastUtils("Do sdk bind account success. ==> " + result.toString());
                        break;
                    case 5001:  // pay success
                        showToastUtils("Do sdk pay success. ==> " + result.toString());
                        logUtils("Do sdk pay success. ==> " + result.toString());
                        onPaySuccess();
                        break;
                    case 5002:  // pay fail
                        showToastUtils("Do sdk pay fail. ==> " + result.toString());
                        logUtils("Do sdk pay fail. ==> " + result.toString());
                        onPayFail();
                        break;
                    case 5003:  // pay cancel
                        showToastUtils("Do sdk pay cancel. ==> " + result.toString());
                        logUtils("Do sdk pay cancel. ==> " + result.toString());
                        onPayCancel();
                        break;
                    case 5004:  // pay busy
                        showToastUtils("Do sdk pay busy. ==> " + result.toString());
                        logUtils("Do sdk pay busy. ==> " + result.toString());
                        break;
                    // Codes 5004 to 5007 are only logged, and the script gets no onSDKPayRes call
                    // for them.
                    case 5005:
                        showToastUtils("Do sdk pay failed. ==> " + result.toString());
                        logUtils("Do sdk pay failed. ==> " + result.toString());
                        break;
                    case 5006:
                        showToastUtils("Do sdk pay failed. ==> " + result.toString());
                        logUtils("Do sdk pay failed. ==> " + result.toString());
                        break;
                    case 5007:
                        showToastUtils("Do sdk pay failed. ==> " + result.toString());
                        logUtils("Do sdk pay failed. ==> " + result.toString());
                        break;

                    case 3001:  // share success
                        logUtils("share success. ==> " + result.toString());
                        showToastUtils("sharet success. ==> " + result.toString());
                        onFbShareSuccess();
                        break;
                    case 3002:  // share failed
                        logUtils("share failed. ==> " + result.toString());
                        showToastUtils("share failed. ==> " + result.toString());
                        onFbShareFailure(result.toString());
                        break;
                    case 3003:  // share canceled
                        logUtils("share canceled. ==> " + result.toString());
                        showToastUtils("share canceled. ==> " + result.toString());
                        onFbShareCancel();
                        break;
                    case 3004:  // facebook app needs to be installed
                        logUtils("Need to install facebook app to share this content. ==> " + result.toString());
                        showToastUtils("Need to install facebook app to share this content. ==> " + result.toString());
                        // Shows a short Toast on mContext; this is the only case that calls
                        // showMyToast.
                        showMyToast("Need to install facebook app.");
                        onFbShareNeedInstall();
                        break;
                }

                // 切换账号逻辑不管成功、失败、取消 isSwitchAccount都要重置为false
                isSwitchAccount = false;
            }
        };

        // Runs at construction time. The callback must be assigned before this call because the
        // SDK reports the init result through it.
        RastarSDKProxy.getInstance().init(mContext, rastarCallback);
    }

    /**
     * 日志
     */
    private void logUtils(String msg) {
        // Written at debug level under the instance TAG.
        if (LOG_ENABLED) Log.d(TAG, msg);
    }

    private void showToastUtils(String msg) {
    }

    /**
     * 弹窗测试
     */
    private void showMyToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /*
     * 叉叉号的cch ID
     * */
    public String getRastarcchID() {
        // Each of these getters queries the SDK on every call; this class keeps no copy of the
        // value.
        return RastarSDKProxy.getInstance().getCCHID();
    }

    /*
     * 叉叉号的app ID
     * */
    public String getRastarAppId() {
        return RastarSDKProxy.getInstance().getAppID();
    }

    /**
     * 叉叉号设备ID
     */
    public String getSDKDeviceId() {
        return RastarSDKProxy.getInstance().getSDKDeviceId();
    }
}
