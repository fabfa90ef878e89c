package com.tellalin.sdk.utils;

import com.tellalin.sdk.AdManager;

/**
 * Checks input values and the SDK configuration.
 */
public class InputValidator {

    /** False for null or an empty string. */
    public static boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }

    /** True when the app has set both its application id and security key. */
    public static boolean isConfigValid() {
        AdManager manager = AdManager.getInstance();
        return isValid(manager.getApplicationId()) && isValid(manager.getSecurityKey());
    }
}
