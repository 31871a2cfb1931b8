/*
 * Describes a scheduled push message and works out, from its creation time and delay, how long
 * remains until it is due.
 */
package com.solrotra.sdk.oversea.na.push.entity;

public class RSPushEvent {

    private final int eventId;
    private final String channelId;
    private final String title;
    private final String msg;
    /**
     * Delay in seconds, counted from createTime.
     */
    private final int delay;
    private final boolean showRunOnForeground;
    /**
     * Wall-clock creation time in milliseconds.
     */
    private final long createTime;

    public RSPushEvent(int eventId, String channelId, String title, String msg, int delay, boolean showRunOnForeground) {
        this.eventId = eventId;
        this.channelId = channelId;
        this.title = title;
        this.msg = msg;
        this.delay = delay;
        this.showRunOnForeground = showRunOnForeground;
        this.createTime = System.currentTimeMillis();
    }

    public int getEventId() {
        return eventId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isShowRunOnForeground() {
        return showRunOnForeground;
    }

    /**
     * True once the time to show the event has passed.
     */
    public boolean isOutOfDate() {
        // The test is strictly below zero, so an event whose remaining time is exactly 0 is not
        // yet out of date.
        return getCurrentDelayTime() < 0;
    }

    /**
     * Milliseconds left until the event is due.
     */
    public long getCurrentDelayTime() {
        // The 1000L makes the product a long, so large delays do not overflow int. For example, an
        // event created at 1,000,000 with delay 60 gives 30,000 at 1,030,000 and -1,000 at
        // 1,061,000.
        return createTime + delay * 1000L - System.currentTimeMillis();
    }
}
