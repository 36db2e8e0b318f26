package com.aldatro.iiot.constants;

public class Constants {

    // Download address of the latest app, set from the update check response.
    public static String UPDATE_URL = "";

    // Price groups in the order of the product price columns.
    public static String[] priceGroup = {"DineIn (Non-AC)", "DineIn (AC)", "Takeaway", "Delivery", "Special"};
}
