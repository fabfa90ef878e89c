package com.tellalin.sdk.models;

/**
 * Virtual currency earned by the user and the network that paid it, for reporting.
 */
public class VirtualCurrencyDetail {

    private final double virtualCurrency;
    private final String networkId;

    public VirtualCurrencyDetail(double virtualCurrency, String networkId) {
        this.virtualCurrency = virtualCurrency;
        this.networkId = networkId;
    }

    public double getVirtualCurrency() {
        return virtualCurrency;
    }

    public String getNetworkId() {
        return networkId;
    }
}
