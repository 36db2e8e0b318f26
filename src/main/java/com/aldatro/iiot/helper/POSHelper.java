/*
 * Aggregates a list of CartModel items into the totals and tax figures of a sale. Each figure is
 * returned as a string from MathUtils.getDecimalString, except the quantity total, which stays a
 * float. Every method makes one pass over the list and keeps no state, so the methods can be
 * called in any order. The tax base of an item is its taxable price times its quantity. Each item
 * adds to the IGST sum or to both the CGST and SGST sums, depending on isIGST.
 */
package com.aldatro.iiot.helper;

import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.utils.MathUtils;

import java.util.ArrayList;

public class POSHelper {

    public static float getTotalQuantity(ArrayList<CartModel> cartModels) {
        float totalQuantity = 0;
        for (CartModel cartModel : cartModels) {
            totalQuantity += cartModel.getQuantity();
        }
        // The float sum goes to MathUtils.round with a precision argument of 3.
        return MathUtils.round(totalQuantity, 3);
    }

    public static String getSubTotal(ArrayList<CartModel> cartModels) {
        float subTotal = 0;
        for (CartModel cartModel : cartModels) {
            // getTotalPrice is added as it is, with no multiplication by quantity, unlike the tax
            // sums below.
            subTotal += cartModel.getTotalPrice();
        }
        return MathUtils.getDecimalString(subTotal);
    }

    public static String getGrandTotal(float value) {
        // Math.round picks the nearest whole number and rounds halves up, so 99.5 gives 100 and
        // 99.49 gives 99.
        return MathUtils.getDecimalString(Math.round(value));
    }

    public static String getGrandTotal(String value) {
        return getGrandTotal(MathUtils.getFloat(value));
    }

    public static String getRoundedOff(String grandTotal, String subTotal) {
        // Grand total minus sub total: "100" and "99.60" give about 0.4, and the result is
        // negative when the sub total was rounded down.
        return MathUtils.getDecimalString(MathUtils.getFloat(grandTotal) - MathUtils.getFloat(subTotal));
    }

    public static String getTaxableAmount(ArrayList<CartModel> cartModels) {
        float taxableAmount = 0f;
        for (CartModel cartModel : cartModels) {
            taxableAmount += cartModel.getTaxablePrice() * cartModel.getQuantity();
        }
        return MathUtils.getDecimalString(taxableAmount);
    }

    public static String getIGSTAmount(ArrayList<CartModel> cartModels) {
        float taxAmount = 0f;
        for (CartModel cartModel : cartModels) {
            if (cartModel.isIGST()) {
                taxAmount += MathUtils.getPercentageValue(cartModel.getTaxablePrice() * cartModel.getQuantity(), cartModel.getIgstPercentage());
            }
        }
        return MathUtils.getDecimalString(taxAmount);
    }

    public static String getCGSTAmount(ArrayList<CartModel> cartModels) {
        float taxAmount = 0f;
        for (CartModel cartModel : cartModels) {
            if (!cartModel.isIGST()) {
                taxAmount += MathUtils.getPercentageValue(cartModel.getTaxablePrice() * cartModel.getQuantity(), cartModel.getCgstPercentage());
            }
        }
        return MathUtils.getDecimalString(taxAmount);
    }

    public static String getSGSTAmount(ArrayList<CartModel> cartModels) {
        float taxAmount = 0f;
        for (CartModel cartModel : cartModels) {
            if (!cartModel.isIGST()) {
                taxAmount += MathUtils.getPercentageValue(cartModel.getTaxablePrice() * cartModel.getQuantity(), cartModel.getSgstPercentage());
            }
        }
        return MathUtils.getDecimalString(taxAmount);
    }
}
