/*
 * Exercises RSPushService through its LocalBinder: each test creates the service, schedules events
 * with addEvent, then moves the paused main looper's clock forward and reads what
 * NotificationManager posted under the event id. The clock only moves inside after(), and its
 * calls add up within a test. The handler and pendingEvents fields are read by reflection, so
 * renaming either of them in the service breaks these tests.
 */
package com.solrotra.sdk.oversea.na.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RSPushServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * create() runs onCreate before onBind, and the instance is taken back out of the LocalBinder
     * the way a bound client would get it.
     */
    private RSPushService bind() {
        RSPushService service = Robolectric.buildService(RSPushService.class).create().get();
        return ((RSPushService.LocalBinder) service.onBind(new Intent(app, RSPushService.class))).getService();
    }

    /**
     * Runs every delayed message that falls due within the given seconds, then returns null if
     * nothing is posted for that id under an empty tag; after(59, 1) followed by after(1, 1)
     * leaves the clock at 60 s.
     */
    private Notification after(int seconds, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification("", id);
    }

    @Test
    public void addedEventShowsAfterItsDelayOnTheManifestChannel() {
        // An empty channel falls back to the manifest's game_notice, and true lets the event show
        // whether or not the app is in front.
        bind().addEvent(1, "", "Energy", "Full again", 60, true);
        assertNull(after(59, 1));
        Notification n = after(1, 1);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("game_notice", n.getChannelId());
        // The icon and colour are looked up by resource name, so these checks hold for whatever
        // ids the build gives ic_notification and notification_color.
        assertEquals(app.getResources().getIdentifier("ic_notification", "drawable", app.getPackageName()),
                n.getSmallIcon().getResId());
        assertEquals(app.getColor(app.getResources().getIdentifier("notification_color", "color", app.getPackageName())),
                n.color);
    }

    @Test
    public void cancelledEventNeverShowsAndGivenChannelIsKept() {
        RSPushService service = bind();
        service.addEvent(2, "events", "Raid", "Starts", 10, true);
        service.addEvent(3, "events", "Gift", "Ready", 10, true);
        // Cancelling must drop the queued message for id 3 (what 1, with the id as a String) at
        // once, not just skip it when it falls due.
        service.cancelEvent(3);
        assertFalse(ReflectionHelpers.<Handler>getField(service, "handler").hasMessages(1, "3"));
        assertEquals("events", after(10, 2).getChannelId());
        // Another 60 s pass and event 3 is still absent, so the cancel held while event 2 on the
        // same channel showed.
        assertNull(after(60, 3));
    }

    @Test
    public void withoutManifestMetaDataDefaultsAreUsed() throws Exception {
        // With no meta-data the service must use the Default channel and the app's launcher icon.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        bind().addEvent(7, "", "T", "m", 1, true);
        Notification n = after(1, 7);
        assertEquals("Default", n.getChannelId());
        assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
    }

    @Test
    public void repeatedIdShowsOnlyAfterTheNewDelay() {
        RSPushService service = bind();
        service.addEvent(4, "", "Old", "a", 10, true);
        // The second call replaces the first, and its delay counts from now: at 20 s the old 10 s
        // event has not shown, and at 30 s the new title does.
        service.addEvent(4, "", "New", "b", 30, true);
        assertNull(after(20, 4));
        assertEquals("New", after(10, 4).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void backgroundOnlyEventStaysPendingWhileAppIsInFront() {
        RSPushService service = bind();
        // With false the event waits while the app is in front, which Robolectric's default
        // process state counts as, so id 5 stays in pendingEvents under a String key.
        service.addEvent(5, "", "Come back", "x", 5, false);
        assertNull(after(5, 5));
        Map<String, ?> pending = ReflectionHelpers.getField(service, "pendingEvents");
        assertTrue(pending.containsKey("5"));

        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        // A cached app process counts as background, so the next background-only event shows after
        // its 5 s delay.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
        service.addEvent(6, "", "Come back", "y", 5, false);
        assertEquals("y", after(5, 6).extras.getString(Notification.EXTRA_TEXT));
    }
}
