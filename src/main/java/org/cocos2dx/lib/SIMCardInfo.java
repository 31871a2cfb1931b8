/*
 * Reads SIM details through the telephony service, which is obtained only when the phone-state
 * permission check passes at construction. Each getter falls back when that service is absent: the
 * phone number to an empty string, the carrier type to TelecomType.other.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.util.PermissionUtil;

//sim卡基本信息的获取
public class SIMCardInfo {

    private TelephonyManager telephonyManager;
    private String IMSI;

    public SIMCardInfo(Context context) {
        String[] permis = {Manifest.permission.READ_PHONE_STATE};
        // Without the permission the manager stays null, so every later call takes its fallback
        // path.
        if (PermissionUtil.checkPermissions(context, permis)) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public String getNativePhoneNumber() {
        if (telephonyManager != null) {
            return telephonyManager.getLine1Number();
        }
        return "";
    }

    public TelecomType getProvidersType() {
        // Stays other when the subscriber ID is null, matches no listed prefix, or reading it
        // throws; for example, an ID starting "46001" gives liantong.
        TelecomType type = TelecomType.other;
        if (telephonyManager != null) {
            try {
                // The IMSI field is overwritten on every call.
                IMSI = telephonyManager.getSubscriberId();
                if (IMSI != null) {
                    System.out.println(IMSI);
                    if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                        type = TelecomType.yidong;
                    } else if (IMSI.startsWith("46001")) {
                        type = TelecomType.liantong;
                    } else if (IMSI.startsWith("46003")) {
                        type = TelecomType.dianxin;
                    }
                }
            } catch (Exception e) {
                // The exception is swallowed, so the method still returns the type reached so far.
                e.printStackTrace();
            }
        }
        return type;
    }

}
