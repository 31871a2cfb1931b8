/*
 * Checks and requests runtime permissions, then sorts the system's answer into granted and denied
 * lists for one stored listener. requestPermissions must come first to set the listener, and the
 * activity must then forward its onRequestPermissionsResult here.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for permissions and hands the answer of the last request to its listener.
 */
public class PermissionRequester {

    private PermissionResultListener listener;

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array gives true, and shouldShowRationale gives false for it.
     */
    public boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the system would explain any of the permissions.
     */
    public boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionResultListener listener) {
        // Only one listener is kept: a new request replaces it, and it is not cleared after a
        // result.
        this.listener = listener;
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read at the same index as permissions, so both arrays must have the same
        // length.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (listener == null) {
            return;
        }
        // One denial sends only the denied list and drops the granted ones. An empty answer, as
        // from an interrupted request, counts as all granted with an empty list.
        if (denied.isEmpty()) {
            listener.onPermissionsGranted(requestCode, granted);
        } else {
            listener.onPermissionsDenied(requestCode, denied);
        }
    }

    public interface PermissionResultListener {

        void onPermissionsGranted(int requestCode, List<String> permissions);

        void onPermissionsDenied(int requestCode, List<String> permissions);
    }
}
