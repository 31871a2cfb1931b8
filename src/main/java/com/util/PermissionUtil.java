/*
 * Static permission helpers: one opens this app's page in system settings, one asks the package
 * manager whether the manifest requests a permission, and one checks that every permission in a
 * list is currently granted.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public final class PermissionUtil {

    /**
     * Opens this app's details screen in the system settings.
     */
    public static void openOpermissionSetting(Activity activity) {
        // The package URI names the app the settings screen shows, and activity.getPackageName()
        // makes it this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * True if the manifest declares the permission.
     */
    public static boolean checkPermissionDefined(Context context, String permission) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests nothing, which falls through
            // to false.
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package. If it fails, the trace is printed and false
            // is returned.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when every permission is granted.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted. An empty array skips the loop and gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
