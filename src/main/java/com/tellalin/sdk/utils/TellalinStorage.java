package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK values kept across launches, in a private SharedPreferences file.
 */
public class TellalinStorage {

    private static final String PREFS_NAME = "tellalin_storage";
    private static final String KEY_OPT_USER_ID = "opt_user_id";
    private static final String KEY_AD_ID = "ad_id";
    private static final String KEY_LIMITED_TRACKING = "limited_tracking";

    private final SharedPreferences prefs;

    private TellalinStorage(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static TellalinStorage getStore(Context context) {
        return new TellalinStorage(context);
    }

    /** The app's own id for the user, "" until set. */
    public String getOptUserId() {
        return prefs.getString(KEY_OPT_USER_ID, "");
    }

    public void setOptUserId(String optUserId) {
        prefs.edit().putString(KEY_OPT_USER_ID, optUserId).apply();
    }

    /** The advertising id, "" until set. */
    public String getAdId() {
        return prefs.getString(KEY_AD_ID, "");
    }

    public boolean isLimitedTracking() {
        return prefs.getBoolean(KEY_LIMITED_TRACKING, false);
    }

    /** Stores the advertising id and its limit-ad-tracking flag, as read from Google Play services. */
    public void setAdvertisingInfo(String adId, boolean limitedTracking) {
        prefs.edit().putString(KEY_AD_ID, adId).putBoolean(KEY_LIMITED_TRACKING, limitedTracking).apply();
    }
}
