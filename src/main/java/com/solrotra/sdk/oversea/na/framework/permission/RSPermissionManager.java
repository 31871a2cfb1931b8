/*
 * Drives runtime permission requests for registered RSPermissionWrapper entries held in one
 * process-wide instance. requestPermissions prunes the registry to what still needs asking,
 * optionally shows a statement dialog, then requestPermissionDirect asks the system for all
 * remaining permissions through PermissionRequester; on denial the registry is narrowed to the
 * denied necessary permissions and the flow loops through a rationale or settings dialog back into
 * another request. Outcomes reach the RastarCallback as code 1005 or 1006, and per-permission
 * outcomes are stored in shared preferences. The host must forward onRequestPermissionsResult, and
 * the return from settings arrives through RSCallbackManager.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSModelBridge;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class RSPermissionManager {

    /**
     * Preference file mapping each permission name to a boolean: true after a grant, false after a
     * denial or after requestPermissions has examined it.
     */
    private static final String HISTORY_PREF_NAME = "permission_request_history";
    /**
     * Only system results carrying REQUEST_CODE are handled; SETTING_REQUEST_CODE keys the
     * activity-result callback used on return from the settings screen.
     */
    private static final int REQUEST_CODE = RSCallbackManagerImpl.RequestCodeOffset.RequestPermission.toRequestCode();
    private static final int SETTING_REQUEST_CODE = RSCallbackManagerImpl.RequestCodeOffset.SettingPermission.toRequestCode();

    /**
     * Keyed by permission name, so each permission has at most one wrapper and iteration runs in
     * name order. The request flows remove entries as they go, and removed entries stay gone until
     * added again.
     */
    private final Map<String, RSPermissionWrapper> wrappers = new TreeMap<>();
    private final PermissionRequester requester = new PermissionRequester();

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static RSPermissionManager instance = null;

    /**
     * Set once the statement dialog is shown and cleared by its click handler; while true,
     * requestPermissions still prunes but returns early on the dialog path.
     */
    private boolean statementDialogShowing = false;

    private RSPermissionManager() {

    }

    public static RSPermissionManager getInstance() {
        if (instance == null) {
            synchronized (RSPermissionManager.class) {
                if (instance == null) {
                    instance = new RSPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null wrapper is ignored; an existing entry for the same permission is kept unless
     * replaceWrapperIfExist is true.
     */
    public void addPermissionWrapper(RSPermissionWrapper rsPermissionWrapper, boolean replaceWrapperIfExist) {
        if(rsPermissionWrapper != null) {
            if(replaceWrapperIfExist || !this.wrappers.containsKey(rsPermissionWrapper.getPermission())) {
                this.wrappers.put(rsPermissionWrapper.getPermission(), rsPermissionWrapper);
            }
        }
    }

    /**
     * Same keep-or-replace rule as addPermissionWrapper, applied per element; wrapperList itself
     * must not be null, since isEmpty is called on it.
     */
    public void addPermissionWrappers(List<RSPermissionWrapper> wrapperList, boolean replaceWrapperIfExist) {
        if(!wrapperList.isEmpty()) {
            for (RSPermissionWrapper wrapper : wrapperList) {
                if(!replaceWrapperIfExist && this.wrappers.containsKey(wrapper.getPermission())) {
                    continue;
                }

                this.wrappers.put(wrapper.getPermission(), wrapper);
            }
        }
    }

    public void clearCache() {
        this.wrappers.clear();
    }

    /**
     * Clears the registry and drops the singleton, so the next getInstance builds a fresh manager;
     * references already held keep the old object.
     */
    public void dispose() {
        clearCache();

        instance = null;
    }

    public boolean hasPermission(Context context, String permission) {
        return requester.hasPermission(context, permission);
    }

    /**
     * The activity must forward its permission results here; any other request code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(REQUEST_CODE != requestCode) {
            return;
        }

        requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks the system for every permission in the registry at once, without checking which are
     * already granted. The key list is copied first, so later changes to the registry do not alter
     * the JSON reported on success.
     */
    public void requestPermissionDirect(final Activity activity, final RastarCallback rastarCallback) {
        final List<String> permissionList = new ArrayList<>(this.wrappers.keySet());
        final SPHelper spHelper = SPHelper.newInstance(activity, HISTORY_PREF_NAME);

        this.requester.requestPermissions(
                activity,
                permissionList.toArray(new String[permissionList.size()]),
                REQUEST_CODE,
                new PermissionRequester.PermissionResultListener() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> permissions) {
                        if(null != rastarCallback) {
                            // The data lists the whole snapshot, not just the granted list: with
                            // keys android.permission.CAMERA and android.permission.RECORD_AUDIO
                            // it is
                            // ["android.permission.CAMERA","android.permission.RECORD_AUDIO"]; it
                            // is "" when the listener passes null. The callback fires before the
                            // history is written.
                            rastarCallback.onResult(new RastarResult(1005, permissions == null ? "" : new Gson().toJson(permissionList), "All permission granted"));
                        }

                        if(permissions != null) {
                            for(String permission : permissions) {
                                spHelper.put(permission, true);
                            }
                        }
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> permissions) {
                        // Denial escalation runs first, then each denied permission is recorded as
                        // false.
                        handleDeniedPermissions(activity, permissions, rastarCallback);

                        if(permissions != null) {
                            for(String permission : permissions) {
                                spHelper.put(permission, false);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Entry point for a full round; a null callback throws, since every outcome is reported
     * through it.
     */
    public void requestPermissions(final Activity activity, boolean shouldRequestWithCheckDialog, final RastarCallback rastarCallback) {
        if(null == rastarCallback) {
            throw new IllegalStateException("InitPermHandleCallback is null!");
        }

        // Iterates a sorted copy of the keys because the loop removes entries from wrappers;
        // removing while iterating the live key set would throw ConcurrentModificationException.
        final Set<String> permissionList = new TreeSet<>(this.wrappers.keySet());
        final SPHelper spHelper = SPHelper.newInstance(activity, HISTORY_PREF_NAME);

        for (String permission : permissionList) {
            boolean hasPermission = requester.hasPermissions(activity, new String[]{permission});
            // A missing necessary permission is always kept for the request and, because the write
            // below is skipped, its history entry is left as it was.
            if(!hasPermission && this.wrappers.get(permission).isNecessary()) {
                continue;
            }

            // 已授权的权限，或之前请求过且不再显示说明的非必要权限，不再申请
            if(hasPermission || !spHelper.getBoolean(permission, true) && !requester.shouldShowRationale(activity, new String[]{permission})) {
                // && binds tighter than ||. Trace for a missing optional permission: first round,
                // no history, so the default true keeps it and it is then marked false; next
                // round, history is false, so it is dropped unless shouldShowRationale returns
                // true.
                this.wrappers.remove(permission);
            }

            spHelper.put(permission, false);
        }

        // Nothing left to ask: reports 1005 with empty data and makes no system request.
        if(this.wrappers.isEmpty()) {
            rastarCallback.onResult(new RastarResult(1005, "", "All permissions granted"));
            return;
        }

        if(shouldRequestWithCheckDialog) {
            // A second call while the statement dialog is up returns without invoking this call's
            // callback.
            if(statementDialogShowing) {
                return;
            }

            // Without a model bridge no dialog can be shown, so the round ends as denied.
            RSModelBridge rsModelBridge = RastarSdkCore.getInstance().getModelBridge();
            if(null == rsModelBridge) {
                statementDialogShowing = false;
                RastarResult.onResult(rastarCallback, 1006, "Permission Denied", null);
                return;
            }

            // Lists the remaining wrappers; the click handler ignores which button was pressed, so
            // any click proceeds to the system request.
            rsModelBridge.showPermissionStatementDialog(
                    activity,
                    new ArrayList<>(this.wrappers.values()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            statementDialogShowing = false;
                            requestPermissionDirect(activity, rastarCallback);
                        }
                    });

            statementDialogShowing = true;
        } else {
            requestPermissionDirect(activity, rastarCallback);
        }
    }


    /**
     * Requests one permission without touching the registry or history: a grant reports 1005 with
     * the permission name as data, a denial continues in handleSinglePermission.
     */
    public void requestSinglePermissionDirect(final Activity activity, final RSPermissionWrapper wrapper, final RastarCallback rastarCallback) {
        this.requester.requestPermissions(
                activity,
                new String[]{wrapper.getPermission()},
                REQUEST_CODE,
                new PermissionRequester.PermissionResultListener() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> permissions) {
                        if(rastarCallback != null) {
                            rastarCallback.onResult(new RastarResult(1005, wrapper.getPermission(), "Permission granted"));
                        }
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> permissions) {
                        handleSinglePermission(activity, wrapper, rastarCallback);
                    }
                });
    }

    /**
     * Shows the rationale for one necessary permission. Positive re-requests it, negative reports
     * 1006, other buttons report nothing; a false return from the bridge also reports 1006.
     */
    private void showSingleRationaleDialog(final Activity activity, final RSPermissionWrapper wrapper, final RastarCallback callback) {
        RSModelBridge bridge = RastarSdkCore.getInstance().getModelBridge();
        if(bridge == null) {
            RastarResult.onResult(callback, 1006, "Permission Denied", wrapper.getPermission());
            return;
        }

        if(!bridge.showSinglePermissionRationaleDialog(activity, wrapper, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(DialogInterface.BUTTON_POSITIVE == which) {
                    requestSinglePermissionDirect(activity, wrapper, callback);
                } else if(DialogInterface.BUTTON_NEGATIVE == which) {
                    if(callback != null) {
                        callback.onResult(new RastarResult(1006, wrapper.getPermission(), "Necessary permission denied"));
                    }
                }
            }
        })) {
            RastarResult.onResult(callback, 1006, "Permission Denied", wrapper.getPermission());
        }
    }

    /**
     * An optional permission ends at 1006 at once. For a necessary one, the rationale dialog is
     * shown when shouldShowRationale returns true, otherwise the settings dialog.
     */
    private void handleSinglePermission(final Activity activity, final RSPermissionWrapper wrapper, final RastarCallback callback) {
        if(!wrapper.isNecessary()) {
            RastarResult.onResult(callback, 1006, "Permission Denied", wrapper.getPermission());
            return;
        }

        if(this.requester.shouldShowRationale(activity, new String[]{wrapper.getPermission()})) {
            showSingleRationaleDialog(activity, wrapper, callback);
        } else {
            showSingleSettingDialog(activity, wrapper, callback);
        }
    }

    private void showSingleSettingDialog(final Activity activity, final RSPermissionWrapper wrapper, final RastarCallback callback) {
        RSModelBridge bridge = RastarSdkCore.getInstance().getModelBridge();
        if(bridge == null) {
            RastarResult.onResult(callback, 1006, "Permission Denied", wrapper.getPermission());
            return;
        }

        // Registered before the dialog is shown so that returning from the settings screen under
        // SETTING_REQUEST_CODE re-requests the permission, whatever the result code.
        RSCallbackManager.getInstance().registerCallbackImpl(
                SETTING_REQUEST_CODE,
                new RSCallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {

                        requestSinglePermissionDirect(activity, wrapper, callback);

                        return true;
                    }
                });

        if(!bridge.showSinglePermissionSettingDialog(activity, wrapper, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the negative button reports here; a positive click reports nothing from
                // this listener.
                if(DialogInterface.BUTTON_NEGATIVE == which && callback != null) {
                    callback.onResult(new RastarResult(1006, wrapper.getPermission(), "Necessary permission denied"));
                }
            }
        }, SETTING_REQUEST_CODE)) {
            RastarResult.onResult(callback, 1006, "Permission Denied", wrapper.getPermission());
        }
    }

    /**
     * Called with the permissions the system reported as denied; null or empty is treated as all
     * granted.
     */
    private void handleDeniedPermissions(final Activity activity, List<String> permissions, final RastarCallback callback) {
        if(permissions == null || permissions.isEmpty()) {
            if(callback != null) {
                callback.onResult(new RastarResult(1005, "", "All permission granted"));
            }

            return;
        }

        // 只保留被拒绝的必要权限，接着尝试拉起必要权限申请流程
        Collection<RSPermissionWrapper> wrapperCollection = new TreeMap<>(this.wrappers).values();
        // Loops over a copy of the registry so entries can be removed from wrappers inside the
        // loop. Example: denied {CAMERA, LOCATION} with only CAMERA necessary leaves just CAMERA.
        for (RSPermissionWrapper wrapper : wrapperCollection) {
            if(!permissions.contains(wrapper.getPermission()) || !wrapper.isNecessary()) {
                this.wrappers.remove(wrapper.getPermission());
            }
        }

        if(!this.wrappers.isEmpty()) {

            // The rationale check covers every denied permission, including optional ones just
            // pruned from the registry.
            if (requester.shouldShowRationale(activity, permissions.toArray(new String[permissions.size()]))) {
                showRationaleDialog(activity, callback);
            } else {
                showSettingDialog(activity, callback);
            }

        } else if(callback != null) {
            // Reached when every denied permission was optional: the round reports 1005, here with
            // null data.
            callback.onResult(new RastarResult(1005, null, "All permission granted"));
        }
    }

    /**
     * Positive re-runs requestPermissionDirect on the pruned registry, so only the denied
     * necessary permissions are asked again; negative reports 1006; other buttons report nothing.
     */
    private void showRationaleDialog(final Activity activity, final RastarCallback callback) {
        RSModelBridge bridge = RastarSdkCore.getInstance().getModelBridge();
        if(bridge == null) {
            RastarResult.onResult(callback, 1006, "Permission Denied", null);
            return;
        }

        bridge.showPermissionRationaleDialog(
                activity,
                new ArrayList<>(this.wrappers.values()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(DialogInterface.BUTTON_POSITIVE == which) {
                            requestPermissionDirect(activity, callback);
                        } else if(DialogInterface.BUTTON_NEGATIVE == which) {
                            if(callback != null) {
                                callback.onResult(new RastarResult(1006, null, "Some necessary permission denied"));
                            }
                        }
                    }
                });
    }

    private void showSettingDialog(final Activity activity, final RastarCallback callback) {
        RSModelBridge bridge = RastarSdkCore.getInstance().getModelBridge();
        if(bridge == null) {
            RastarResult.onResult(callback, 1006, "Permission Denied", null);
            return;
        }

        // Same settings-return hook as the single case, but it re-requests the whole pruned
        // registry.
        RSCallbackManager.getInstance().registerCallbackImpl(
                SETTING_REQUEST_CODE,
                new RSCallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {

                        requestPermissionDirect(activity, callback);

                        return true;
                    }
                });

        bridge.showPermissionSettingDialog(activity, new ArrayList<>(this.wrappers.values()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in the single case, only the negative button reports from this listener.
                if(DialogInterface.BUTTON_NEGATIVE == which && callback != null) {
                    callback.onResult(new RastarResult(1006, null,"Some necessary permission denied"));
                }
            }
        }, SETTING_REQUEST_CODE);
    }

}
