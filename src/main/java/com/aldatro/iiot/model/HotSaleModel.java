package com.aldatro.iiot.model;

/**
 * A name with a sale value and a second figure, which is a share in percent for top items and
 * top categories, and a bill count for bill types and users.
 */
public class HotSaleModel {
    private String productName;
    private float saleValue;
    private float salePercentage;

    public HotSaleModel(String productName, float saleValue, float salePercentage) {
        this.productName = productName;
        this.saleValue = saleValue;
        this.salePercentage = salePercentage;
    }

    public String getProductName() {
        return productName;
    }

    public float getSaleValue() {
        return saleValue;
    }

    public float getSalePercentage() {
        return salePercentage;
    }
}
