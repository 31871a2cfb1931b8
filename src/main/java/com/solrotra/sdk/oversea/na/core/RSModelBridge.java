/*
 * Builds the permission dialogs the SDK shows with AlertDialog: a statement listing the
 * permissions, a rationale asking for them again, and a prompt to open settings. Each message
 * lists one permission name per line through listPermissions. The dialogs cannot be dismissed by
 * back or an outside touch, so a button press is the only way out, and the listener learns which
 * button was pressed from its which argument. Only the rationale and setting helpers check that
 * the activity is still alive.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;

import java.util.Collections;
import java.util.List;

/**
 * The SDK's dialogs around a permission request. Their buttons go to the listener given; a setting
 * dialog's positive button opens the app's details settings for a result with the request code.
 */
public class RSModelBridge {

    /**
     * Has a single OK button, and it shows even if the activity is finishing.
     */
    public void showPermissionStatementDialog(Activity activity, List<RSPermissionWrapper> wrappers, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Permissions")
                .setMessage("The game uses these permissions:\n" + listPermissions(wrappers))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Whether the dialog appeared is dropped here; the single-permission variant returns it.
     */
    public void showPermissionRationaleDialog(Activity activity, List<RSPermissionWrapper> wrappers, DialogInterface.OnClickListener listener) {
        showRationale(activity, wrappers, listener);
    }

    public void showPermissionSettingDialog(Activity activity, List<RSPermissionWrapper> wrappers, DialogInterface.OnClickListener listener, int requestCode) {
        showSetting(activity, wrappers, listener, requestCode);
    }

    /**
     * Returns whether the dialog was shown.
     */
    public boolean showSinglePermissionRationaleDialog(Activity activity, RSPermissionWrapper wrapper, DialogInterface.OnClickListener listener) {
        return showRationale(activity, Collections.singletonList(wrapper), listener);
    }

    /**
     * Returns whether the dialog was shown.
     */
    public boolean showSinglePermissionSettingDialog(Activity activity, RSPermissionWrapper wrapper, DialogInterface.OnClickListener listener, int requestCode) {
        return showSetting(activity, Collections.singletonList(wrapper), listener, requestCode);
    }

    /**
     * A finishing activity cannot host a new window, so nothing is shown and false is returned. OK
     * and cancel both reach the same listener.
     */
    private boolean showRationale(Activity activity, List<RSPermissionWrapper> wrappers, DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Permissions needed")
                .setMessage("The game cannot run without these permissions:\n" + listPermissions(wrappers))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
        return true;
    }

    private boolean showSetting(final Activity activity, List<RSPermissionWrapper> wrappers, final DialogInterface.OnClickListener listener, final int requestCode) {
        if (activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Permissions needed")
                .setMessage("Please allow these permissions in the settings:\n" + listPermissions(wrappers))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The settings screen is started before the listener runs, so the result for
                    // requestCode comes back to the activity later through onActivityResult.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
        return true;
    }

    /**
     * Builds one permission name per line, each followed by a newline. An empty list gives an
     * empty string, leaving only the heading in the message.
     */
    private static String listPermissions(List<RSPermissionWrapper> wrappers) {
        StringBuilder sb = new StringBuilder();
        for (RSPermissionWrapper wrapper : wrappers) {
            sb.append(wrapper.getPermission()).append('\n');
        }
        return sb.toString();
    }
}
