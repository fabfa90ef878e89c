/*
 * Wraps a private SharedPreferences file named "SharedStorage-" plus the identifier. Every write
 * is logged at verbose level and committed synchronously through one shared editor.
 */
package com.evlador.sms.autoreplysms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class SharedStorage {

    private String tag_ = "SharedStorage:";
    private String storageFile_ = "SharedStorage-";
    SharedPreferences cache;
    /**
     * Created once and reused, so pending puts from any store call are committed together by the
     * next commit.
     */
    private final SharedPreferences.Editor cacheEditor;

    public SharedStorage(String identifier_, Context context) {
        storageFile_ = storageFile_ + identifier_;
        tag_ = tag_ + identifier_;

        cache = context.getSharedPreferences(storageFile_, Context.MODE_PRIVATE);
        cacheEditor = cache.edit();
        cacheEditor.apply();
    }

    public Boolean store(String key, Boolean value) {
        cacheEditor.putBoolean(key, value);
        Log.v(tag_, "Storing key:" + key + " value: " + value);
        // commit blocks until written and returns whether the write succeeded.
        return cacheEditor.commit();
    }

    public Boolean store(String key, String value) {
        cacheEditor.putString(key, value);
        Log.v(tag_, "Storing key:" + key + " value: " + value);
        return cacheEditor.commit();
    }

    public Boolean store(String key, long value) {
        Log.v(tag_, "Storing key:" + key + " value: " + value);
        cacheEditor.putLong(key, value);
        return cacheEditor.commit();
    }

    /**
     * Returns null when the key is absent; fetchBoolean defaults to false.
     */
    public String fetch(String key) {
        return cache.getString(key, null);
    }

    public Boolean fetchBoolean(String key) {
        return cache.getBoolean(key, false);
    }

    /**
     * Returns -1 when absent, so a stored -1 cannot be told apart from a missing key.
     */
    public long fetchLong(String key) {
        return cache.getLong(key, -1);
    }

    public Map getAll() {
        return cache.getAll();
    }

    /**
     * Removes every key in this identifier's file only.
     */
    public boolean clear() {
        cacheEditor.clear();
        return cacheEditor.commit();
    }

}
