/*
 * Robolectric tests for RSPermissionManager's request flow. Permissions are added as necessary or
 * optional wrappers and requested with or without a statement dialog. The system's answer is faked
 * through the activity, and the manager's dialogs are clicked. Each outcome is the list of
 * RastarResult code and data given to the callback: 1005 where the flow ends with what it needs,
 * 1006 where it gives up on a denial. The manager is the shared singleton, while the activity and
 * results list are rebuilt for each test.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.solrotra.sdk.oversea.na.api.RastarResult;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RSPermissionManagerTest {

    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    private final RSPermissionManager manager = RSPermissionManager.getInstance();
    private final List<RastarResult> results = new ArrayList<>();

    /** "!perm" is a necessary permission, "?perm" an optional one. */
    private void request(boolean withDialog, String... necessaryThenOptional) {
        for (String p : necessaryThenOptional) {
            // The first character marks necessity and is cut off to get the name, so "!" plus
            // RECORD_AUDIO becomes a necessary RECORD_AUDIO wrapper.
            manager.addPermissionWrapper(new RSPermissionWrapper(p.substring(1), p.charAt(0) == '!'), true);
        }
        manager.requestPermissions(activity, withDialog, results::add);
        // Lets the dialog or system request posted by the manager appear before the test looks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.PermissionsRequest last() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The system's answer to the last request, as the granted state stands, through the Activity. */
    private void answer(int requestCodeShift) {
        ShadowActivity.PermissionsRequest r = last();
        int[] grants = new int[r.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            // Grants come from the current granted state, so a test grants permissions before
            // calling answer to simulate the user allowing them.
            grants[i] = activity.checkSelfPermission(r.requestedPermissions[i]);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        // Dispatches through the activity's result path under the system's permission-request id,
        // so the activity receives it as a permission result. requestCodeShift lets a test send a
        // code the manager did not use.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                r.requestCode + requestCodeShift, Activity.RESULT_OK, data);
        idle();
    }

    private AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog can still be the latest one, so only a showing dialog is returned.
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks a button of the showing dialog and returns the dialog's message. */
    private String click(int which) {
        AlertDialog d = dialog();
        // The message is read before the click, which can dismiss the dialog.
        String message = shadowOf(d).getMessage().toString();
        d.getButton(which).performClick();
        idle();
        return message;
    }

    private String codes() {
        StringBuilder sb = new StringBuilder();
        // Each result becomes code, space, data and a semicolon, so two results read like "1005
        // null;1005 ;".
        for (RastarResult r : results) sb.append(r.code).append(' ').append(r.data).append(';');
        return sb.toString();
    }

    @Test
    public void statementDialogLeadsToRequestAndGrantGives1005() {
        // WRITE_EXTERNAL_STORAGE is already granted, so neither the dialog nor the request
        // includes it.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        request(true, "!" + WRITE_EXTERNAL_STORAGE, "!" + RECORD_AUDIO, "?" + READ_PHONE_STATE);
        // With the dialog option, nothing is requested until the statement dialog is accepted.
        assertNull(last());
        String message = click(BUTTON_POSITIVE);
        assertTrue(message.contains(RECORD_AUDIO) && message.contains(READ_PHONE_STATE));
        assertFalse(message.contains(WRITE_EXTERNAL_STORAGE));
        // Only ungranted permissions are requested, and READ_PHONE_STATE comes ahead of
        // RECORD_AUDIO although it was added after it.
        assertArrayEquals(new String[]{READ_PHONE_STATE, RECORD_AUDIO}, last().requestedPermissions);

        // A result whose request code is shifted by 7 is ignored: no dialog and no result.
        answer(7);
        assertNull(dialog());
        assertEquals("", codes());
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        answer(0);
        // Once both are granted, the result is 1005 with the requested names as a JSON array in
        // request order.
        assertEquals("1005 [\"" + READ_PHONE_STATE + "\",\"" + RECORD_AUDIO + "\"];", codes());

        request(true, "!" + RECORD_AUDIO);
        assertNull(dialog());
        // Requesting an already granted permission skips the dialog and gives 1005 with empty
        // data.
        assertTrue(codes().endsWith(";1005 ;"));
    }

    @Test
    public void deniedNecessaryWithRationaleAsksAgainOrGives1006() {
        request(false, "!" + RECORD_AUDIO, "?" + READ_PHONE_STATE);
        // A rationale set before the answer makes the denied necessary RECORD_AUDIO bring up a
        // dialog naming only it. The denied optional READ_PHONE_STATE is not asked again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        answer(0);
        String message = click(BUTTON_POSITIVE);
        assertTrue(message.contains(RECORD_AUDIO));
        assertFalse(message.contains(READ_PHONE_STATE));
        assertArrayEquals(new String[]{RECORD_AUDIO}, last().requestedPermissions);
        assertEquals("", codes());

        answer(0);
        // Declining the second prompt ends the flow with 1006 and null data.
        click(BUTTON_NEGATIVE);
        assertEquals("1006 null;", codes());
    }

    @Test
    public void settingDialogOpensSettingsAndReturnAsksAgain() {
        request(false, "!" + RECORD_AUDIO);
        // Without a rationale, a denied necessary permission brings up a dialog whose positive
        // button opens this app's settings page for a result.
        answer(0);
        ShadowActivity.PermissionsRequest first = last();
        click(BUTTON_POSITIVE);
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals(activity.getPackageName(), started.intent.getData().getSchemeSpecificPart());
        assertEquals("", codes());

        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // Coming back from settings, even cancelled, makes the manager request RECORD_AUDIO again.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(first, last());
        assertArrayEquals(new String[]{RECORD_AUDIO}, last().requestedPermissions);
        answer(0);
        assertEquals("1005 [\"" + RECORD_AUDIO + "\"];", codes());
    }

    @Test
    public void deniedOptionalPermissionsAreDroppedWith1005() {
        request(false, "?" + RECORD_AUDIO, "?" + READ_PHONE_STATE);
        answer(0);
        assertNull(dialog());
        // Both optional permissions denied: no dialog, and 1005 with null data.
        assertEquals("1005 null;", codes());

        ShadowActivity.PermissionsRequest first = last();
        request(false, "?" + RECORD_AUDIO, "?" + READ_PHONE_STATE);
        // A repeat makes no new system request and answers at once with empty data. Once
        // READ_PHONE_STATE shows a rationale, it alone is requested again.
        assertSame(first, last());
        assertEquals("1005 null;1005 ;", codes());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        request(false, "?" + RECORD_AUDIO, "?" + READ_PHONE_STATE);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, last().requestedPermissions);
    }

    @Test
    public void singlePermissionGrantedGives1005OptionalDeniedGives1006() {
        // false makes RECORD_AUDIO optional. Denied through the direct request, it gives 1006 with
        // the permission name as data.
        manager.requestSinglePermissionDirect(activity, new RSPermissionWrapper(RECORD_AUDIO, false), results::add);
        answer(0);
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        // A granted necessary permission gives 1005 with its name, and neither path shows a
        // dialog.
        manager.requestSinglePermissionDirect(activity, new RSPermissionWrapper(READ_PHONE_STATE, true), results::add);
        answer(0);
        assertNull(dialog());
        assertEquals("1006 " + RECORD_AUDIO + ";1005 " + READ_PHONE_STATE + ";", codes());
    }
}
