package com.evlador.sms.autoreplysms;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that runs without one of its own (SMSutils,
 * ServiceModel).
 */
public class AppController extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
