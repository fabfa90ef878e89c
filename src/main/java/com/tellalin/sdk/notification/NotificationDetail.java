/*
 * Immutable pairing of a notification id and a track id with one event value, set in the
 * constructor and only read afterwards.
 */
package com.tellalin.sdk.notification;

/**
 * A notification and the event that happened to it, for reporting.
 */
public class NotificationDetail {

    private final String notificationId;
    private final String trackId;
    private final TellalinNotificationEvents event;

    /**
     * Both ids are adjacent Strings, so swapping them still compiles; none of the three values is
     * checked for null.
     */
    public NotificationDetail(String notificationId, String trackId, TellalinNotificationEvents event) {
        this.notificationId = notificationId;
        this.trackId = trackId;
        this.event = event;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getTrackId() {
        return trackId;
    }

    public TellalinNotificationEvents getEvent() {
        return event;
    }
}
