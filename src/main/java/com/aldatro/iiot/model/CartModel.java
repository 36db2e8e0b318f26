/*
 * Holds one billed line of a sale: product identity, tax rates, quantity and the prices derived
 * from them. Product details either come from a ProductModel or are passed in directly. basePrice
 * is the price before discount and before tax; taxablePrice is basePrice after the discount. The
 * unit, total and original prices add tax on top through MathUtils, using the IGST rate alone when
 * isIGST is set and CGST plus SGST otherwise. setUnitPrice works the other way, turning a
 * tax-inclusive amount back into base and taxable prices.
 */
package com.aldatro.iiot.model;

import com.aldatro.iiot.utils.MathUtils;

import java.io.Serializable;

public class CartModel implements Serializable {
    private String productCode;
    private String productName;
    private String hsnCode;
    private String eanCode;


    private String kitchenDepartment;
    private boolean isPrintKOT;


    public boolean isWeighable;
    private String productCategory;

    /**
     * Price before discount and before tax is added; taxablePrice is derived from it and
     * discountPercentage, and getSavedAmount compares the two.
     */
    private float basePrice;
    private float taxablePrice;
    private float discountPercentage;
    private float quantity;

    private float cgstPercentage;
    private float sgstPercentage;
    private float igstPercentage;

    /**
     * Chooses the tax rate every price method uses: igstPercentage alone when true, cgstPercentage
     * + sgstPercentage when false.
     */
    private boolean isIGST;

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getKitchenDepartment() {
        return kitchenDepartment;
    }

    public boolean isPrintKOT() {
        return isPrintKOT;
    }

    /**
     * Copies identity, tax rates and kitchen flags from the product, so later changes to that
     * ProductModel do not reach this line; taxablePrice is computed once here from basePrice and
     * discountPercentage.
     */
    public CartModel(ProductModel model, float basePrice, float discountPercentage, float quantity, boolean isIGST ) {
        this.productCode = model.getProductCode();
        this.productName = model.getProductName();
        this.hsnCode = model.getHsnCode();
        this.eanCode = model.getEanCode();
        this.productCategory = model.getProductCategory();

        this.cgstPercentage = model.getCgst();
        this.sgstPercentage = model.getSgst();
        this.igstPercentage = model.getIgst();

        this.kitchenDepartment = model.getKitchenDepartment();
        this.isPrintKOT = model.getPrintKOT();

        this.basePrice = basePrice;
        this.discountPercentage = discountPercentage;
        this.isWeighable = model.getIsWeighable();

        this.quantity = quantity;
        this.isIGST = isIGST;
        this.taxablePrice = MathUtils.removePercentage(basePrice, discountPercentage);
    }

    /**
     * Builds a line without a ProductModel; eanCode and kitchenDepartment stay null and
     * isWeighable and isPrintKOT stay false.
     */
    public CartModel(String productCode, String productName, String hsn, String category, float cgstPercentage, float sgstPercentage, float igstPercentage, float basePrice, float mrp, float discountPercentage, float quantity, boolean isIGST) {
        this.productCode = productCode;
        this.productName = productName;
        this.hsnCode = hsn;
        this.productCategory = category;
        this.cgstPercentage = cgstPercentage;
        this.sgstPercentage = sgstPercentage;
        this.igstPercentage = igstPercentage;
        this.discountPercentage = discountPercentage;
        this.quantity = quantity;
        this.isIGST = isIGST;
        this.basePrice = basePrice;
        this.taxablePrice = MathUtils.removePercentage(basePrice, discountPercentage);
    }

    /**
     * Changes only basePrice; taxablePrice, and with it the unit and total prices, keeps its old
     * value until setTaxablePrice or setUnitPrice runs.
     */
    public void setBasePrice(float basePrice) {
        this.basePrice = basePrice;
    }

    /**
     * Changes only the stored percentage; taxablePrice is not recalculated from it.
     */
    public void setDiscountPercentage(float discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setTaxablePrice(float taxablePrice) {
        this.taxablePrice = taxablePrice;
    }

    public float getBasePrice() {
        return basePrice;
    }

    public String getHsnCode() {
        return hsnCode;
    }

    public String getEanCode() {
        return eanCode;
    }

    public float getCgstPercentage() {
        return cgstPercentage;
    }

    public float getQuantity() {
        return quantity;
    }

    public float getDiscountPercentage() {
        return discountPercentage;
    }

    public boolean isWeighable() {
        return isWeighable;
    }

    public float getSgstPercentage() {
        return sgstPercentage;
    }

    public float getIgstPercentage() {
        return igstPercentage;
    }

    public boolean isIGST() { return isIGST; }

    public float getTaxablePrice() {
        return taxablePrice;
    }

    /**
     * Applies the tax-exclusive conversion to the tax-inclusive unit price, using the same rate
     * choice as getUnitPrice.
     */
    public float getTaxExclusivePrice() {
        if (isIGST) {
            return MathUtils.getTaxExclusivePrice(getUnitPrice(), igstPercentage);
        } else {
            return MathUtils.getTaxExclusivePrice(getUnitPrice(), sgstPercentage+ cgstPercentage);
        }
     }

    /**
     * Tax-inclusive price of one unit after discount; for example with CGST 9, SGST 9 and isIGST
     * false, MathUtils receives taxablePrice and a rate of 18.
     */
    public float getUnitPrice() {
        if (isIGST) {
            return MathUtils.getTaxInclusivePrice(taxablePrice, igstPercentage);
        } else {
            return MathUtils.getTaxInclusivePrice(taxablePrice, cgstPercentage + sgstPercentage);
        }
    }

    /**
     * Sets the line from a tax-inclusive unit price: the discount is cleared, basePrice becomes
     * the amount with tax taken out, and taxablePrice equals basePrice, so getSavedAmount returns
     * 0 afterwards.
     */
    public void setUnitPrice(float amountToFix) {
        if (isIGST) {
            discountPercentage = 0;
            basePrice = MathUtils.getTaxExclusivePrice(amountToFix , igstPercentage);
            taxablePrice = basePrice;
        } else {
            discountPercentage = 0;
            basePrice = MathUtils.getTaxExclusivePrice(amountToFix , cgstPercentage+sgstPercentage);
            taxablePrice = basePrice;
        }
    }

    /**
     * Unit price times quantity; quantity is a float, so a unit price of 50 and a quantity of 0.5
     * give 25.
     */
    public float getTotalPrice() {
        return getUnitPrice() * quantity;
    }
    /**
     * Tax-inclusive price before discount, built from basePrice rather than taxablePrice.
     */
    public float getOriginalPrice() {
        if (isIGST) {
            return MathUtils.getTaxInclusivePrice(basePrice, igstPercentage);
        } else {
            return MathUtils.getTaxInclusivePrice(basePrice, cgstPercentage + sgstPercentage);
        }
    }
    /**
     * Discount saved across the whole quantity, measured before tax: basePrice 100, taxablePrice
     * 90 and quantity 3 give 30.
     */
    public float getSavedAmount() {
        return  (getBasePrice() - getTaxablePrice()) * getQuantity();
    }
}
