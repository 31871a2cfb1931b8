/*
 * Stand-in for the SDK's account, payment, share and reporting service, which is not rebuilt.
 * Results go to the callback given to init: a login makes a new token for an id kept on this
 * device, a payment is tracked and then answers unpaid (5002) unless a test's own call to
 * setPaymentsPaid(true) says paid, and share answers 3004 unless the Facebook app is installed.
 * Other calls are logged under TAG with what they were given.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionManager;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class RastarSDKProxy {

    public static final String TAG = "RastarSDKProxy";

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private static final RastarSDKProxy instance = new RastarSDKProxy();

    private Activity activity;
    private RastarCallback callback;
    private boolean paymentsPaid = false;

    public static RastarSDKProxy getInstance() {
        return instance;
    }

    public void init(Activity activity, RastarCallback callback) {
        this.activity = activity;
        this.callback = callback;
        RastarSdkCore.getInstance().init(activity);
        PayAnalyzeManager.getInstance().loadAsync();
        RastarResult.onResult(callback, 1001, "init success", "");
    }

    public void userLogin() {
        RastarResult.onResult(callback, 2001, "login success", accountData());
    }

    public void userLogout() {
        RastarResult.onResult(callback, 2010, "logout", "");
    }

    public void userSwitchAccount() {
        RastarResult.onResult(callback, 2010, "logout", "");
        RastarResult.onResult(callback, 2004, "switch account success", accountData());
    }

    public void openFlowWindow(RSFunctionViewType type) {
        log("openFlowWindow " + type);
        RastarResult.onResult(callback, 2007, "bind account success", type.name());
    }

    public void userPay(PayInfo payInfo) {
        PayAnalyzeManager.getInstance().addOrder(payInfo.getOrderId());
        PayAnalyzeManager.getInstance().scheduleStatusCheck();
        if (paymentsPaid) {
            RastarResult.onResult(callback, 5001, "pay success", payInfo.getOrderId());
        } else {
            RastarResult.onResult(callback, 5002, "pay fail: not paid", payInfo.getOrderId());
        }
    }

    /**
     * For tests only: whether later payments answer paid.
     */
    public void setPaymentsPaid(boolean paid) {
        paymentsPaid = paid;
    }

    public void showExitDialog() {
        RastarResult.onResult(callback, 1003, "exit game", "");
    }

    public void share(Activity activity, RSSharePhotoContent content, String platform, RastarCallback callback) {
        log("share " + platform + " tag=" + content.getTag() + " text=" + content.getText() + " photo=" + content.getPhotoUri());
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            RastarResult.onResult(callback, 3001, "share success", "");
        } catch (PackageManager.NameNotFoundException e) {
            RastarResult.onResult(callback, 3004, "facebook app not installed", "");
        }
    }

    public void showFloatBall() {
        log("showFloatBall");
    }

    public void hideFloatBall() {
        log("hideFloatBall");
    }

    public void openServiceCenter(Activity activity) {
        log("openServiceCenter " + activity.getClass().getSimpleName());
    }

    public void roleCreate(RoleInfo roleInfo) {
        log("roleCreate " + roleInfo);
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        log("roleEnterGame " + roleInfo);
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        log("roleUpgrade " + roleInfo);
    }

    public void eventTracking(String eventName, Map<String, String> params) {
        log("eventTracking " + eventName + " " + params);
    }

    public void onStart() {
        log("onStart");
    }

    public void onRestart() {
        log("onRestart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RSPermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public String getCCHID() {
        return RSProperties.getInstance().getString("cch_id", "");
    }

    public String getAppID() {
        return RSProperties.getInstance().getString("app_id", "");
    }

    public String getSDKDeviceId() {
        SPHelper sp = SPHelper.newInstance(activity, "rastar_sdk_device");
        String deviceId = sp.getString("device_id");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            sp.put("device_id", deviceId);
        }
        return deviceId;
    }

    private String accountData() {
        try {
            return new JSONObject()
                    .put("accessToken", UUID.randomUUID().toString().replace("-", ""))
                    .put("openId", getSDKDeviceId())
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private void log(String msg) {
        Log.i(TAG, msg);
    }
}
