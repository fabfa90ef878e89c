package com.evlador.sms.autoreplysms.models;

import android.content.Context;

import com.evlador.sms.autoreplysms.AppController;
import com.evlador.sms.autoreplysms.utils.SharedStorage;

/**
 * The app's stored settings and flags, kept in SharedStorage; an unset key fetches as null or
 * false.
 */
public class ServiceModel {

    private static ServiceModel instance;
    private final Context context;
    private final SharedStorage storage;

    private ServiceModel(Context context) {
        this.context = context;
        storage = new SharedStorage("ServiceModel", context);
    }

    /**
     * A new application (a new process) gets a new storage rather than a dead one's.
     */
    public static synchronized ServiceModel getInstance() {
        Context context = AppController.getAppContext();
        if (instance == null || instance.context != context) {
            instance = new ServiceModel(context);
        }
        return instance;
    }

    public void store(String key, String value) {
        storage.store(key, value);
    }

    public void store(String key, boolean value) {
        storage.store(key, value);
    }

    public String fetch(String key) {
        return storage.fetch(key);
    }

    public boolean fetchBoolean(String key) {
        return storage.fetchBoolean(key);
    }
}
