/*
 * Exposes device, store-package and account SDK operations to the native game side by registering
 * itself as the AndroidNDKHelper receiver. Each public operation takes a JSONObject of parameters.
 * Those that answer return a String: "1"/"0" or "true"/"false" flags, numbers as decimal text, or
 * SDK values. Account, payment, role reporting and sharing go to RastarOversea; rotation readings
 * come from DeviceSensor; OBB checks and unpacking go to ObbHelper; push tokens and topics go to
 * MyFirebase. The hosting Activity must forward onPause and onResume so the sensor is paused and
 * resumed with it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.easyndk.classes.AndroidNDKHelper;
import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.solrotra.sdk.oversea.na.core.RSFileProvider;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.sdk.MyFirebase;
import com.sdk.RastarOversea;
import com.util.DeviceSensor;
import com.util.ObbHelper;
import com.util.PermissionUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxSdk {
    private final Activity mContext;
    private   DeviceSensor mDeviceRotation;
    private RastarOversea mRastarSDK;
    private boolean hadGVoiceInit = false;

    public Cocos2dxSdk(final Activity context) {
        this.mContext = context;
        // initData runs before registration, so every field is set before the helper can deliver
        // any call to this object.
        initData();
        AndroidNDKHelper.SetNDKReciever(this);
    }

    /**
     * Creates the rotation sensor wrapper, obtains the SDK object for this Activity, and turns on
     * Firebase messaging and analytics.
     */
    private void initData(){
        mDeviceRotation = new DeviceSensor(mContext);
        mRastarSDK = RastarOversea.getInstance(mContext);
        MyFirebase.enableFCM();
        MyFirebase.initAnalytics(mContext);
    }

    public void onPause()
    {
         mDeviceRotation.onPause();
    }

    public void onResume(){
         mDeviceRotation.onResume();
    }

    public void onDestroy(){
    }

    public void oneKeyShare(int type,String desc){
    }

    public void notifyLoginGame(JSONObject param){
        try {
            String roleId = param.getString("roleId");
            int serverId = param.getInt("serverId");
            String account = param.getString("account");
            int accountType = param.getInt("accountType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openPermissionSetting(JSONObject param){
        PermissionUtil.openOpermissionSetting(mContext);
    }

    //检测obb文件是否存在
    public String isObbFileExist(JSONObject param){
        try {
            // A missing or mistyped key ends in a JSONException and the same "0" as a missing
            // file, so the caller cannot tell the two apart.
            boolean isMain = param.getBoolean("isMain");
            int fileVersion = param.getInt("fileVersion");
            long fileSize = param.getLong("fileSize");
            boolean result = ObbHelper.isObbFileExist(mContext, isMain, fileVersion, fileSize);
            return  result ? "1" : "0";
        } catch (JSONException e) {

        }

        return "0";
    }

    /**
     * 解压obb文件
     * @param param
     */
    public void unzipObbFile(JSONObject param){
        try {
            // All four keys are required; if any one is missing, ObbHelper is never called and the
            // exception is only printed.
            String path = param.getString("path");
            boolean isMain = param.getBoolean("isMain");
            int fileVersion = param.getInt("fileVersion");
            long fileSize = param.getLong("fileSize");
            ObbHelper.unzipObbFile(mContext, path, isMain, fileVersion, fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取apk version name
    public String getApkVersionName(JSONObject params) {
        PackageManager manager = this.mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure both version methods return an empty string rather than null.
            return "";
        }
    }

    //获取apk version code
    public String getApkVersionCode(JSONObject params) {
        PackageManager manager = this.mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // The integer version code is turned into text by concatenation, so a code of 42 comes
            // back as "42".
            return info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    //陀螺仪可用
    public String isSensorAvailable(JSONObject params) {
        // This one answers "true"/"false", unlike the "1"/"0" flags of the other checks.
        boolean isOn = mDeviceRotation.isSensorAvailable();
        if (isOn) {
            return "true";
        } else {
            return  "false";
        }
    }

    // 启动陀螺仪
    public void startAccelerometer(JSONObject params) {
        // Enabling and disabling only toggle DeviceSensor; the readings come from getAccelX and
        // getAccelY.
        mDeviceRotation.setSensorEnabled(true);
    }

    //停用陀螺仪
    public void stopAccelerometer(JSONObject params) {
        mDeviceRotation.setSensorEnabled(false);
    }

    //获取x
    public String getAccelX(JSONObject params) {
        // The rotation value is converted to text by string concatenation; the caller parses it
        // back.
        return mDeviceRotation.getRotationX() + "";
    }

    //获取y
    public  String getAccelY(JSONObject params) {
        return mDeviceRotation.getRotationY() + "";
    }

    //判断是否申请某个权限
    public  String checkPermissionDefined(JSONObject params){
        try {
            // Answers "1" only when PermissionUtil reports the named permission as defined; a
            // missing key answers "0".
            String permission = params.getString("permission");
            boolean res = PermissionUtil.checkPermissionDefined(mContext, permission);

            return res ? "1" : "0";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }
    //SDK登录
    public void sdkLogin(JSONObject params){
        mRastarSDK.sdkLogin();
    }
    //SDK退出游戏MessageBox
    public void sdkExitGame(JSONObject params){
        mRastarSDK.sdkExitGame();
    }
    //SDK退出登录
    public void sdkLogout(JSONObject params){
        mRastarSDK.sdkLogout();
    }
    //绑定
    public void sdkBindAccount(JSONObject params){
        mRastarSDK.sdkBindAccount();
    }
    //通过手机号绑定
    public void sdkBindAccountByPhone(JSONObject params){
        mRastarSDK.sdkBindAccountByPhone();
    }
    //切换账号
    public void sdkSwitchAccount(JSONObject params){
        mRastarSDK.sdkSwitchAccount();
    }
    //去充值
    public void sdkCallRecharge(JSONObject params){
        try {
            // itemName fills the goods name, the goods description and the order name alike,
            // amount becomes the money, and the currency is fixed to "USD". Any missing key throws
            // before sdkCallRecharge, so no payment starts.
            PayInfo payInfo = new PayInfo();
            payInfo.setGoodsName(params.getString("itemName"));
            payInfo.setGoodsDesc(params.getString("itemName"));
            payInfo.setMoney(params.getString("amount"));
            payInfo.setOrderId(params.getString("orderNo"));
            payInfo.setOrderName(params.getString("itemName"));
            payInfo.setOrderExt(params.getString("ext"));
            payInfo.setRoleId(params.getString("roleId"));
            payInfo.setRoleName(params.getString("name"));
            payInfo.setRoleLevel(params.getString("level"));
            payInfo.setServerId(params.getString("svrId"));
            payInfo.setServerName(params.getString("svrName"));
            payInfo.setCurrency("USD");
            mRastarSDK.sdkCallRecharge(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //上报角色信息RoleInfo_Create
    public void sdkReportCreateRole(JSONObject params){
        try {
            // The three role reports share this mapping (yuanbao to balance, unionName to party
            // name, both times set to -1L), so a key change must be made in all three. A missing
            // key skips the report.
            RoleInfo info = new RoleInfo();
            info.setRoleName(params.getString("name"));
            info.setRoleId(params.getString("roleId"));
            info.setRoleLevel(params.getString("level"));
            info.setServerName(params.getString("svrName"));
            info.setServerId(params.getString("svrId"));
            info.setBalance(params.getString("yuanbao"));
            info.setVip(params.getString("vip"));
            info.setPartyName(params.getString("unionName"));
            info.setExtra(params.getString("ext"));
            info.setTimeCreate(-1L);
            info.setTimeLevelUp(-1L);
            mRastarSDK.sdkReportCreateRole(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //上报角色信息RoleInfo_loginServer
    public void sdkReportLoginServer(JSONObject params){
        try {
            // Same field mapping as the create-role report; only the SDK call differs.
            RoleInfo info = new RoleInfo();
            info.setRoleName(params.getString("name"));
            info.setRoleId(params.getString("roleId"));
            info.setRoleLevel(params.getString("level"));
            info.setServerName(params.getString("svrName"));
            info.setServerId(params.getString("svrId"));
            info.setBalance(params.getString("yuanbao"));
            info.setVip(params.getString("vip"));
            info.setPartyName(params.getString("unionName"));
            info.setExtra(params.getString("ext"));
            info.setTimeCreate(-1L);
            info.setTimeLevelUp(-1L);
            mRastarSDK.sdkReportLoginServer(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //上报角色信息RoleInfo_levelUp
    public void sdkReportLevelUp(JSONObject params){
        try {
            // Same field mapping as the create-role report, sent as a level-up.
            RoleInfo info = new RoleInfo();
            info.setRoleName(params.getString("name"));
            info.setRoleId(params.getString("roleId"));
            info.setRoleLevel(params.getString("level"));
            info.setServerName(params.getString("svrName"));
            info.setServerId(params.getString("svrId"));
            info.setBalance(params.getString("yuanbao"));
            info.setVip(params.getString("vip"));
            info.setPartyName(params.getString("unionName"));
            info.setExtra(params.getString("ext"));
            info.setTimeCreate(-1L);
            info.setTimeLevelUp(-1L);
            mRastarSDK.sdkReportLevelUp(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //完成新手引导
    public void sdkReportTutorialComplete(JSONObject params){
        mRastarSDK.sdkReportTutorialComplete();
    }
    //上报事件
    public void sdkReportWithAction(JSONObject params){
        try {
            // A missing "action" key skips the report.
            String action = params.getString("action");
            mRastarSDK.sdkReportWithAction(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //进入客服页面
    public void sdkCustomerService(JSONObject params){
        mRastarSDK.sdkCustomerService();
    }
    //获取rastarchID
    public String getRastarcchID(JSONObject params){
        return mRastarSDK.getRastarcchID();
    }
    //获取rastar appId
    public String getRastarAppId(JSONObject params){
        return  mRastarSDK.getRastarAppId();
    }
    //获取rastar deviceId
    public String getSDKDeviceId(JSONObject params){
        return  mRastarSDK.getSDKDeviceId();
    }

    //get fcm token
    public String getFCMToken(JSONObject params){
        return  MyFirebase.getFCMToken();
    }

    //topic subscribe
    public void subscribeTopic(JSONObject params) {
        try {
            String topic = params.getString("topic");
            MyFirebase.subscribeTopic(topic);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //facebook分享
    public String shareToFacebook(JSONObject params) {
        try {
            // Each of the three keys is optional: isNull is true both for an absent key and for a
            // JSON null, and either case leaves the value null for the SDK.
            String shareTag = null;
            if (!params.isNull("shareTag")) {
                shareTag = params.getString("shareTag");
            }
            String shareText = null;
            if (!params.isNull("shareText")) {
                shareText = params.getString("shareText");
            }
            Uri pictureUri = null;
            if (!params.isNull("imgPath")) {
                String imgPath = params.getString("imgPath");
                File newFile = new File(imgPath);
                // The picture path is turned into a content Uri whose authority is the package
                // name plus ".fileprovider", so it must match the file provider the app declares.
                pictureUri = RSFileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider", newFile);
            }

            mRastarSDK.shareToFacebook(shareTag, shareText, pictureUri);

            return "1";
        } catch (JSONException e) {
            e.printStackTrace();
            // "1" is returned on this path too, so the answer does not show whether the share was
            // actually handed to the SDK.
            return "1";
        }
    }

    //android version
    public String getAndroidVersion(JSONObject params) {
        // The platform API level as text, for example "30".
        return Build.VERSION.SDK_INT + "";
    }

    //gvoice 初始化
    public void initGVoiceAndroid(JSONObject params) {
        // The flag is set before init runs, so init happens at most once per instance, even if the
        // first attempt throws.
        if (!hadGVoiceInit) {
            hadGVoiceInit = true;
            GCloudVoiceEngine.getInstance().init(mContext.getApplicationContext(), mContext);
        }
    }

}
