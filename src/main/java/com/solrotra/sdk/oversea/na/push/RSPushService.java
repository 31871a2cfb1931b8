/*
 * Bound service that shows local notifications after a delay. addEvent stores an RSPushEvent in
 * pendingEvents under its event id and posts a delayed main-looper message keyed by that id.
 * handleMessage later shows the notification and forgets the event. cancelEvent removes both a
 * shown notification and any pending message. onCreate finds a default channel in the app's meta
 * data, creates it on Android O and later, and reschedules any events already in pendingEvents.
 * Clients reach the instance through LocalBinder.getService.
 */
package com.solrotra.sdk.oversea.na.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.push.entity.RSPushEvent;

import java.util.HashMap;
import java.util.Map;

public class RSPushService extends Service implements Handler.Callback{

    /**
     * Manifest meta-data key for the default channel id; onCreate reads it, and showNotification
     * uses it as a fallback.
     */
    private static final String DEFAULT_CHANNEL_META_KEY = "com.google.firebase.messaging.default_notification_channel_id";

    private static final String DEFAULT_COLOR_META_KEY = "com.google.firebase.messaging.default_notification_color";

    private static final String DEFAULT_ICON_META_KEY = "com.google.firebase.messaging.default_notification_icon";

    private static final String SP_CACHE_NAME = "sp_client_push_cache";

    private static final String CACHE_DATA_KEY = "client_push_cache_data";

    private static final int MSG_WHAT_SHOW = 1;

    /**
     * Created with this service as its callback, so every message it delivers reaches
     * handleMessage on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private NotificationManager notificationManager;

    private LocalBinder binder = new LocalBinder();

    /**
     * Keyed by the decimal string of the event id; a second event with the same id replaces the
     * first and is scheduled again.
     */
    private final Map<String, RSPushEvent> pendingEvents = new HashMap<>(0);

    /**
     * Returns false for messages with no key or a different what code. If the app is in the
     * foreground and the event is not set to show then, the message is consumed but the event
     * stays in pendingEvents and shows only if scheduled again. Otherwise it is shown with an
     * empty tag and the event id as its notification id, and then removed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Object obj = msg.obj;
        if (obj == null) {
            return false;
        }
        if (msg.what == MSG_WHAT_SHOW){
            String eventKey = (String) obj;
            // Show the event if it is still pending
            if(pendingEvents.containsKey(eventKey)){
                RSPushEvent pushEvent = pendingEvents.get(eventKey);
                if (AppUtils.isAppForeground(this) && !pushEvent.isShowRunOnForeground()) {
                    return true;
                }
                showNotification(this, "", pushEvent.getChannelId(), pushEvent.getEventId(), pushEvent.getTitle(), pushEvent.getMsg());
                removeEvent(eventKey);
            }
            return true;
        }
        return false;
    }

    /**
     * Each bind returns the same LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Uses a channel named "Default" when the meta data is missing or empty. The channel is
     * created only if no channel with that id exists, since channels need API 26. restoreEvents
     * runs last, after notificationManager is set, so scheduled events can be shown.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        String channelIdStr = "";
        // Read the default notification channel from the application meta data
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta data is treated as an empty bundle, so the key checks below need no
            // null test.
            Bundle bundle = appInfo.metaData == null ? Bundle.EMPTY : appInfo.metaData;
            if (bundle.containsKey(DEFAULT_CHANNEL_META_KEY)) {
                channelIdStr = bundle.getString(DEFAULT_CHANNEL_META_KEY, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("Get application meta data white exception: " + e.getLocalizedMessage());
        }

        if (TextUtils.isEmpty(channelIdStr)) {
            channelIdStr = "Default";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = this.getSystemService(NotificationManager.class);
            if (notificationManager != null && notificationManager.getNotificationChannel(channelIdStr) == null) {
                NotificationChannel channel = new NotificationChannel(channelIdStr, channelIdStr, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
        else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        restoreEvents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Delay handling and expiry belong to RSPushEvent, whose getCurrentDelayTime and isOutOfDate
     * are used by scheduleEvent.
     */
    public void addEvent(int eventId, String channelId, String title, String msg, int delay, boolean showRunOnForeground) {
        RSPushEvent rsPushEvent = new RSPushEvent(eventId, channelId, title, msg, delay, showRunOnForeground);
        putEvent(rsPushEvent);
    }

    /**
     * Cancels by id through the manager, then drops the pending entry and message. The interned
     * key matches the object scheduleEvent posted.
     */
    public void cancelEvent(int eventId) {
        if (notificationManager != null) {
            notificationManager.cancel(eventId);
        }
        removeEvent(String.valueOf(eventId).intern());
    }

    /**
     * Any earlier message for the same key is removed first, so rescheduling never leaves two. An
     * out-of-date event is removed instead of posted; otherwise the message fires after
     * getCurrentDelayTime milliseconds.
     */
    private void scheduleEvent(RSPushEvent pushEvent) {
        // Messages are matched by object identity, so the key string is interned.
        String key = String.valueOf(pushEvent.getEventId()).intern();
        if (handler.hasMessages(MSG_WHAT_SHOW, key)) {
            handler.removeMessages(MSG_WHAT_SHOW, key);
        }
        if (pushEvent.isOutOfDate()) {
            // Out of date, delete
            removeEvent(key);
            return;
        }
        Message msg = handler.obtainMessage(MSG_WHAT_SHOW, key);
        handler.sendMessageDelayed(msg, pushEvent.getCurrentDelayTime());
    }

    /**
     * Stores the event before scheduling it, so that if scheduleEvent finds the event out of date,
     * its removeEvent call finds the entry to delete.
     */
    private void putEvent(RSPushEvent rsPushEvent) {
        synchronized (pendingEvents) {
            pendingEvents.put(String.valueOf(rsPushEvent.getEventId()), rsPushEvent);
        }
        scheduleEvent(rsPushEvent);
    }

    /**
     * Handler.removeMessages matches the message object by identity, so callers must pass the
     * interned key for the message to be found; the map removal uses equals and works with any
     * equal string.
     */
    private void removeEvent(String eventKey) {
        if (handler.hasMessages(MSG_WHAT_SHOW, eventKey)) {
            handler.removeMessages(MSG_WHAT_SHOW, eventKey);
        }
        synchronized (pendingEvents) {
            pendingEvents.remove(eventKey);
        }
    }

    /**
     * Schedules from a copy, because scheduleEvent may call removeEvent for expired events, which
     * would otherwise change the map while it is being iterated.
     */
    private void restoreEvents() {
        Map<String, RSPushEvent> map = new HashMap<>(pendingEvents);
        for (Map.Entry<String, RSPushEvent> entry : map.entrySet()) {
            RSPushEvent pushEvent = entry.getValue();
            scheduleEvent(pushEvent);
        }
    }

    /**
     * Returns early when there is no manager. The icon, the color and, when channelId is empty,
     * the channel come from meta data; a zero icon falls back to the app icon and an empty channel
     * to "Default". A tap opens the app's launch activity through an immutable PendingIntent with
     * request code 0, so every notification shares and updates that one PendingIntent.
     */
    public void showNotification(Context context, String tag, String channelId, int id, String title, String msg) {
        if (notificationManager == null) {
            return;
        }
        String packageName = context.getPackageName();

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int iconId = 0;
        int colorId = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData == null ? Bundle.EMPTY : appInfo.metaData;
            if (bundle.containsKey(DEFAULT_ICON_META_KEY)) {
                iconId = bundle.getInt(DEFAULT_ICON_META_KEY, 0);
            }
            if (bundle.containsKey(DEFAULT_COLOR_META_KEY)) {
                colorId = bundle.getInt(DEFAULT_COLOR_META_KEY, 0);
            }
            if (TextUtils.isEmpty(channelId) && bundle.containsKey(DEFAULT_CHANNEL_META_KEY)) {
                channelId = bundle.getString(DEFAULT_CHANNEL_META_KEY, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("Get application meta data white exception: " + e.getLocalizedMessage());
        }

        if (iconId == 0) {
            iconId = context.getApplicationInfo().icon;
        }

        if (TextUtils.isEmpty(channelId)) {
            channelId = "Default";
        }

        // Creates the channel on demand, so a channel id supplied by the caller also works on API
        // 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        if (colorId != 0) {
            // The meta data holds a color resource id, which is resolved to a color value here.
            builder.setColor(context.getResources().getColor(colorId));
        }

        notificationManager.notify(tag, id, builder.build());
    }

    /**
     * Gives clients in the same process that bind to the service a direct reference to it.
     */
    class LocalBinder extends Binder {
        RSPushService getService() {
            return RSPushService.this;
        }
    }
}
