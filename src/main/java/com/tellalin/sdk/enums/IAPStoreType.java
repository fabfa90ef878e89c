package com.tellalin.sdk.enums;

/**
 * Store an in-app purchase was made in, sent to the ad server as its value.
 */
public enum IAPStoreType {
    NONE(0);

    private final int value;

    IAPStoreType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
