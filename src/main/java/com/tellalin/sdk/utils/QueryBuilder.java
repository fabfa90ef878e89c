package com.tellalin.sdk.utils;

import com.tellalin.sdk.debugging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Appends query parameters to a request string.
 */
public class QueryBuilder {

    /**
     * Appends key as given (it carries its own "&" and "="), then the UTF-8 URL-encoded value.
     * An empty or null value leaves the key with no value.
     */
    public static void appendParam(StringBuilder builder, String key, String value) {
        builder.append(key);
        if (InputValidator.isValid(value)) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.printStackTrace("Could not encode value of " + key, e);
            }
        }
    }
}
