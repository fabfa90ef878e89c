/*
 * Immutable record of one purchase: the constructor takes all eight values in a fixed order, and
 * each getter returns its field unchanged. Nothing is checked, so any argument, including null, is
 * kept as given.
 */
package com.tellalin.sdk.models;

import com.tellalin.sdk.enums.IAPStoreType;

/**
 * An in-app purchase made by the user, for reporting.
 */
public class InAppPurchaseDetail {

    private final String productId;
    /**
     * Price is a boxed Integer, so a null price is accepted; unboxing it to int would then throw.
     */
    private final Integer price;
    private final String currencyCode;
    private final String title;
    private final String description;
    private final IAPStoreType purchaseStore;
    private final String purchaseData;
    private final String purchaseSignature;

    /**
     * Seven of the eight parameters are Strings or an Integer in adjacent slots, so swapping title
     * and description, or data and signature, still compiles.
     */
    public InAppPurchaseDetail(String productId, Integer price, String currencyCode, String title,
                               String description, IAPStoreType purchaseStore, String purchaseData,
                               String purchaseSignature) {
        this.productId = productId;
        this.price = price;
        this.currencyCode = currencyCode;
        this.title = title;
        this.description = description;
        this.purchaseStore = purchaseStore;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
    }

    public String getProductId() {
        return productId;
    }

    public Integer getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public IAPStoreType getPurchaseStore() {
        return purchaseStore;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSignature() {
        return purchaseSignature;
    }
}
