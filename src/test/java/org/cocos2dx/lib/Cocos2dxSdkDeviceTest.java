/*
 * Calls AppActivity's device handlers the way the native side does, through
 * AndroidNDKHelper.receiveNativeMessage with a handler name and JSON params, and checks the String
 * replies. Every test starts the activity before calling a handler, because the bridge invokes
 * whatever receiver was last passed to SetNDKReciever. Sensor events and OBB files are created by
 * the test itself, so the replies can be compared with known inputs.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;

import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxSdkDeviceTest {

    /**
     * Replies are Strings, so flags and numbers come back as text such as "1" or "1.5".
     */
    private static String call(String handler, String json) throws Exception {
        return AndroidNDKHelper.receiveNativeMessage(handler, new JSONObject(json));
    }

    private static ActivityController<AppActivity> start() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void appInfoComesFromManifestAndPlatform() throws Exception {
        start();
        assertEquals("1.0.0", call("getApkVersionName", "{}"));
        assertEquals("1", call("getApkVersionCode", "{}"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), call("getAndroidVersion", "{}"));
    }

    private final Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);

    /**
     * Only listeners registered at this moment receive the event, so the reply shows whether the
     * activity was listening; z is always 0.
     */
    private String turn(float x, float y, String get) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{x, y, 0}).build());
        return call(get, "{}");
    }

    @Test
    public void gyroscopeReportsEventsOnlyWhileStartedAndResumed() throws Exception {
        // The gyroscope is added before the activity starts, so it exists whenever the activity
        // looks it up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(gyro);
        ActivityController<AppActivity> c = start();
        assertEquals("true", call("isSensorAvailable", "{}"));
        // This handler is what starts the gyroscope listening, as the readings below show.
        call("startAccelerometer", "{}");
        assertEquals("1.5", turn(1.5f, -2f, "getAccelX"));
        c.pause();
        // While paused, the activity misses the (3, 3) event and X stays 1.5.
        assertEquals("1.5", turn(3f, 3f, "getAccelX"));
        c.resume();
        // Resuming listens again, so X takes the new 4.0.
        assertEquals("4.0", turn(4f, 5f, "getAccelX"));
        call("stopAccelerometer", "{}");
        c.pause().resume();
        // After stopAccelerometer, a pause and resume do not start listening again: (7, 8) is
        // missed and Y stays 5.0 from the (4, 5) event.
        assertEquals("5.0", turn(7f, 8f, "getAccelY"));
    }

    @Test
    public void permissionDefinedAndSettingsScreen() throws Exception {
        AppActivity a = start().get();
        // The test expects READ_PHONE_STATE to be declared in the manifest, giving "1", and CAMERA
        // not to be, giving "0".
        assertEquals("1", call("checkPermissionDefined", "{\"permission\":\"android.permission.READ_PHONE_STATE\"}"));
        assertEquals("0", call("checkPermissionDefined", "{\"permission\":\"android.permission.CAMERA\"}"));
        call("openPermissionSetting", "{}");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:org.cocos2dx.lua", i.getDataString());
    }

    @Test
    public void obbFileFoundBySizeAndUnzipped() throws Exception {
        ShadowEnvironment.addExternalDir("sd");
        AppActivity a = start().get();
        // The name follows main.<fileVersion>.<package>.obb, so the fileVersion 3 sent below
        // matches it.
        File obb = new File(a.getObbDir(), "main.3.org.cocos2dx.lua.obb");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(obb))) {
            // A directory entry with no data comes first, so the unzip must create directories as
            // well as files.
            z.putNextEntry(new ZipEntry("res/"));
            z.putNextEntry(new ZipEntry("res/a/b.txt"));
            z.write("obb".getBytes());
        }
        String args = "\"fileVersion\":3,\"fileSize\":" + obb.length();
        assertEquals("1", call("isObbFileExist", "{\"isMain\":true," + args + "}"));
        // isMain false looks for a patch file, which does not exist, and a size one byte off fails
        // as well, so the size must match exactly.
        assertEquals("0", call("isObbFileExist", "{\"isMain\":false," + args + "}"));
        assertEquals("0", call("isObbFileExist", "{\"isMain\":true,\"fileVersion\":3,\"fileSize\":" + (obb.length() + 1) + "}"));
        File out = new File(a.getFilesDir(), "unz");
        call("unzipObbFile", "{\"path\":\"" + out + "\",\"isMain\":true," + args + "}");
        assertEquals("obb", new String(Files.readAllBytes(new File(out, "res/a/b.txt").toPath())));
        assertTrue(new File(out, "res").isDirectory());
    }
}
