package com.tellalin.sdk;

import com.tellalin.sdk.enums.OutStreamVideoType;

/**
 * Per-request settings of a screen or placement. A width or height of 0 means the device screen
 * size.
 */
public class AdConfig {

    public String screenName;
    public int sWidth;
    public int sHeight;
    public boolean isRewarded;
    public int igaType;
    public OutStreamVideoType outStreamVideoType = OutStreamVideoType.NONE;
}
