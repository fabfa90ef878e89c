/*
 * Stand-in for the Crashlytics Answers custom event (see Answers): just the event's name.
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
