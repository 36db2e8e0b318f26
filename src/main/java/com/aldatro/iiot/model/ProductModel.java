/*
 * Serializable product-master record built in one constructor call from all its columns. These
 * cover identity and codes, unit and stock settings, one price and one discount for each of five
 * price groups, the SGST, CGST and IGST rates, an image and several flag strings. The isWeighable
 * and printKOT flags are stored as strings and turned into booleans by their getters, which treat
 * only "1" as true. getPrice picks the price for a price-group label, and CartModel copies codes,
 * tax rates and kitchen settings from this class when it builds a cart line.
 */
package com.aldatro.iiot.model;

import java.io.Serializable;

public class ProductModel implements Serializable {

    private String productMasterID;
    private String productCode;

    private String productName;
    private String eanCode;
    private String hsnCode;

    private String productCategory;
    private String uom;
    /**
     * Stored as a string flag; read it through getIsWeighable rather than comparing the text
     * directly.
     */
    private String isWeighable;
    private int expiryDays;
    private float alertQuantity;

    /**
     * Five parallel prices, one for each price group that getPrice recognises; the discount fields
     * below follow the same grouping, but getPrice does not read them.
     */
    private float nonAcPrice;
    private float acPrice;
    private float takeawayPrice;
    private float deliveryPrice;
    private float specialPrice;

    private float discountNonAc;
    private float discountAc;
    private float discountTakeaway;
    private float discountDelivery;
    private float discountSpecial;

    private float sgst;
    private float cgst;
    private float igst;

    /**
     * Raw image bytes; getProductImage hands out this same array, so a caller writing into it
     * changes this product.
     */
    private byte[] productImage;

    private String activeStatus;

    /**
     * String flag like isWeighable; getPrintKOT turns it into a boolean.
     */
    private String printKOT;
    private String kitchenDepartment;

    /**
     * Takes every column by position; many neighbouring parameters share the float type, so
     * swapping two prices, discounts or tax rates still compiles and must be checked against the
     * argument order.
     */
    public ProductModel(String productMasterID, String productCode, String productName,
                        String eanCode, String hsnCode,
                        String productCategory,
                        String uom, String isWeighable, int expiryDays, float alertQuantity,
                        float nonAcPrice, float acPrice, float takeawayPrice, float deliveryPrice, float specialPrice,
                        float discountNonAc, float discountAc, float discountTakeaway, float discountDelivery, float discountSpecial,
                        float sgst, float cgst, float igst,
                        byte[] productImage,
                        String activeStatus,
                        String printKOT, String kitchenDepartment) {
        this.productMasterID = productMasterID;
        this.productCode = productCode;
        this.productName = productName;
        this.eanCode = eanCode;
        this.hsnCode = hsnCode;
        this.productCategory = productCategory;
        this.uom = uom;
        this.isWeighable = isWeighable;
        this.expiryDays = expiryDays;
        this.alertQuantity = alertQuantity;
        this.nonAcPrice = nonAcPrice;
        this.acPrice = acPrice;
        this.takeawayPrice = takeawayPrice;
        this.deliveryPrice = deliveryPrice;
        this.specialPrice = specialPrice;
        this.discountNonAc = discountNonAc;
        this.discountAc = discountAc;
        this.discountTakeaway = discountTakeaway;
        this.discountDelivery = discountDelivery;
        this.discountSpecial = discountSpecial;
        this.sgst = sgst;
        this.cgst = cgst;
        this.igst = igst;
        this.productImage = productImage;
        this.activeStatus = activeStatus;
        this.printKOT = printKOT;
        this.kitchenDepartment = kitchenDepartment;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public String getEanCode() {
        return eanCode;
    }

    public String getHsnCode() {
        return hsnCode;
    }
    public float getAlertQuantity() {
        return alertQuantity;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public String getProductCode() {
        return productCode;
    }
    public String getProductMasterID() {
        return productMasterID;
    }

    public String getProductName() {
        return productName;
    }
    public String getUom() {
        return uom;
    }
    /**
     * True only for the string "1"; null, "0", "true" or any other text give false.
     */
    public boolean getIsWeighable() {
        return isWeighable != null && isWeighable.equalsIgnoreCase("1");
    }

    public float getNonAcPrice() {
        return nonAcPrice;
    }

    /**
     * Only the five prices have setters; codes, discounts, tax rates and flags are fixed once
     * constructed.
     */
    public void setNonAcPrice(float nonAcPrice) {
        this.nonAcPrice = nonAcPrice;
    }

    public void setAcPrice(float acPrice) {
        this.acPrice = acPrice;
    }

    public void setTakeawayPrice(float takeawayPrice) {
        this.takeawayPrice = takeawayPrice;
    }

    public void setDeliveryPrice(float deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public void setSpecialPrice(float specialPrice) {
        this.specialPrice = specialPrice;
    }

    public float getAcPrice() {
        return acPrice;
    }

    public float getTakeawayPrice() {
        return takeawayPrice;
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    /**
     * The price of the given price group; a group that matches none gives 0.
     */
    public float getPrice(String priceGroup) {
        // Labels must match exactly, including case and spacing: "Takeaway" returns takeawayPrice
        // but "takeaway" falls through. A null priceGroup throws NullPointerException, because a
        // switch on a String calls hashCode.
        switch (priceGroup) {
            case "DineIn (Non-AC)":
                return nonAcPrice;
            case "DineIn (AC)":
                return acPrice;
            case "Takeaway":
                return takeawayPrice;
            case "Delivery":
                return deliveryPrice;
            case "Special":
                return specialPrice;
        }
        return 0;
    }

    public float getSpecialPrice() {
        return specialPrice;
    }

    public float getDiscountNonAc() {
        return discountNonAc;
    }

    public float getDiscountAc() {
        return discountAc;
    }

    public float getDiscountTakeaway() {
        return discountTakeaway;
    }

    public float getDiscountDelivery() {
        return discountDelivery;
    }

    public float getDiscountSpecial() {
        return discountSpecial;
    }

    public float getCgst() {
        return cgst;
    }

    public float getIgst() {
        return igst;
    }

    public float getSgst() {
        return sgst;
    }

    public byte[] getProductImage() {
        return productImage;
    }

    public String getKitchenDepartment() {
        return kitchenDepartment;
    }


    /**
     * Same rule as getIsWeighable: only "1" means true, and null counts as false.
     */
    public boolean getPrintKOT() {
        return printKOT != null && printKOT.equalsIgnoreCase("1");
    }
}
