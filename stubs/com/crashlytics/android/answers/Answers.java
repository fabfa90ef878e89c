/*
 * Stand-in for Crashlytics Answers, an analytics service that no registry here serves: it sends
 * nothing and only logs each custom event.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.eventName);
    }
}
