/*
 * Declares public static string constants so other classes can refer to these values by name.
 */
package com.evlador.sms.autoreplysms.utils;

public class Constants {

    public static final String ADS_FREE = "ADS_FREE";
    public static final String REMINDER = "POP_UP_REMINDER";
    public static final String COUNTFORADS = "COUNTFORADS";
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
