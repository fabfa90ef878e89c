package com.tellalin.sdk.enums;

/**
 * Out-stream video placement type sent to the ad server. NONE (0) lets the SDK derive the type
 * from the ad activity's orientation.
 */
public enum OutStreamVideoType {
    NONE(0);

    private final int value;

    OutStreamVideoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
