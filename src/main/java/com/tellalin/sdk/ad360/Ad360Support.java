package com.tellalin.sdk.ad360;

import android.os.Build;

/**
 * Whether this device can show 360 ads.
 */
public class Ad360Support {

    /**
     * 360 ads are drawn with OpenGL ES 3.0 and steered by the rotation-vector sensor, which the
     * platform offers from Android 4.3 (API 18) on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
