/*
 * Tests smaller engine helpers: the battery relay, the sound recorder, recursive delete, SIM
 * provider detection and external storage files. Calls meant for the game are checked by counting
 * log lines, since AndroidNDKHelper and Cocos2dxHelper log them under their TAG, and the counts
 * add up within a test. Permissions are granted and then denied on the application's shadow to
 * show what each helper does without them.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.util.StorageUtils;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {

    /**
     * Counts exact matches only, so onBatteryChange(42) and onBatteryChange(10) are told apart.
     */
    private static long count(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    /**
     * A level of 0 sends no broadcast and only counts; otherwise the broadcast is sent and the
     * main looper idled so the receiver runs first. Returns how many times the game has been told
     * seen so far in this test.
     */
    private static long level(Activity a, int level, int seen) {
        if (level > 0) {
            a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count(AndroidNDKHelper.TAG, "FUNCLIB.onBatteryChange(" + seen + ")");
    }

    @Test
    public void batteryLevelSentAndResentOnSecondRegister() {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        BatteryReceiver.registerBattery();
        assertEquals(1, level(a, 42, 42));
        // A second register with no broadcast raises the count for 42 to 2, so registering again
        // resends the last level.
        BatteryReceiver.registerBattery();
        assertEquals(2, level(a, 0, 42));
        BatteryReceiver.unRegisterBattery();
        // Once unregistered, a level of 10 never reaches the game.
        assertEquals(0, level(a, 10, 10));
        BatteryReceiver.registerBattery();
        // After unregister and register the count for 42 stays 2, so this register resends
        // nothing, while a new level of 11 is passed on once.
        assertEquals(2, level(a, 0, 42));
        assertEquals(1, level(a, 11, 11));
    }

    @Test
    public void recorderNamesAmrFileAndPlaybackEndReachesHelper() {
        Cocos2dxSoundRecorder r = new Cocos2dxSoundRecorder(Robolectric.buildActivity(Activity.class).get());
        r.setRecFolderPath("/rec");
        r.startRecording("a1");
        MediaRecorder first = r.mRecorder;
        assertEquals("/rec/a1.amr", shadowOf(first).getOutputPath());
        r.startRecording("a2");
        // Starting a new recording releases the previous recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertEquals("/rec/a2.amr", shadowOf(r.mRecorder).getOutputPath());
        r.stopRecording();
        // Gives the player a 1000 ms file with no preparation delay, so idling for 2 s runs
        // playback to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/rec/a2.amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        r.startPlay("a2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, count(Cocos2dxHelper.TAG, "onMediaPlayStop"));
        r.startPlay("a2");
        r.stopPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Stopping before the end reports nothing, and the stopped playback never completes, so
        // the count stays 1.
        assertEquals(1, count(Cocos2dxHelper.TAG, "onMediaPlayStop"));
    }

    @Test
    public void deleteDirRemovesNestedTree() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d");
        new File(root, "a/b").mkdirs();
        new File(root, "a/b/f.txt").createNewFile();
        new File(root, "g.txt").createNewFile();
        // Returns true and removes the root itself, not just its contents.
        assertTrue(DeleteDirectory.deleteDir(root));
        assertFalse(root.exists());
    }

    @Test
    public void simProviderNeedsPhoneStatePermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
        // With the permission, the type is derived from the subscriber id; once it is denied, the
        // type falls back to other.
        assertEquals(TelecomType.liantong, new SIMCardInfo(app).getProvidersType());
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(TelecomType.other, new SIMCardInfo(app).getProvidersType());
    }

    @Test
    public void storageFileRoundTripsOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageUtils.writeExternalStorage(app, "s/x", "f.txt", "hello world");
        StorageUtils.writeExternalStorage(app, "s/x", "f.txt", "hi");
        assertTrue(StorageUtils.hasExternalStorageFile("s/x", "f.txt"));
        // The second write replaces the first, so the read gives "hi" rather than longer text.
        assertEquals("hi", StorageUtils.readExternalStorage(app, "s/x", "f.txt"));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission a read gives an empty string, and the write below, still without
        // it, leaves no file.
        assertEquals("", StorageUtils.readExternalStorage(app, "s/x", "f.txt"));
        StorageUtils.writeExternalStorage(app, "", "g.txt", "x");
        assertFalse(StorageUtils.hasExternalStorageFile("", "g.txt"));
    }
}
