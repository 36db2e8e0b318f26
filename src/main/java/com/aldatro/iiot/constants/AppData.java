/*
 * Holds settings and session values as public static fields that any class reads and writes
 * directly, with no synchronization and no saving of its own. Values last only as long as the
 * process, so anything that must survive a restart has to be loaded back in. Strings start empty
 * rather than null, so callers can compare or concatenate before loading; booleans start false and
 * timeZone at 0.
 */
package com.aldatro.iiot.constants;

import java.util.ArrayList;

/**
 * Session state shared by every screen. LoadAppData fills the settings from the preferences at
 * login; the values here only let a screen open before that has happened.
 */
public class AppData {

    // Licence
    public static String licenceNumber = "";
    public static String productSerial = "";
    public static String expiryDate = "";
    public static String activatedDate = "";
    public static String userEmail = "";
    public static String licencedDevice = "";
    public static String licenceType = "";
    /**
     * False until set, like every boolean flag here.
     */
    public static boolean isExtendLicence;

    // Organization and terminal
    public static String organizationName = "";
    public static String branchCode = "";
    public static String terminalID = "";
    public static int timeZone;

    // Logged in employee
    public static String employeeCode = "";
    public static String employeeName = "";
    public static String employeeDesignation = "";
    public static String employeeDepartment = "";
    public static String employeeRightsGroup = "";

    // Current bill
    public static String customerCode = "";
    public static String customerName = "";
    public static String floorName = "";
    public static String tableName = "";
    /**
     * Same text as Constants.priceGroup[0] and the group ProductGridAdapter falls back to.
     */
    public static String defaultBillType = "DineIn (Non-AC)";

    // POS options
    public static boolean cashReception;
    public static boolean printKOT;
    public static boolean printInvoice;
    public static boolean printToken;
    public static boolean showTables;
    /**
     * One visibility flag per price group, in the order of Constants.priceGroup.
     */
    public static boolean isNonAcVisible;
    public static boolean isAcVisible;
    public static boolean isTakeawayVisible;
    public static boolean isDeliveryVisible;
    public static boolean isSpecialVisible;

    // Bill settings
    public static String billPrefix = "";
    /**
     * Width as text; PrinterCommands has separator lines for 3 inch (48 columns) and 2 inch (32).
     */
    public static String defaultPrinterWidth = "3 Inch";
    public static String headerText1 = "";
    public static String headerText2 = "";
    public static String footerText1 = "";
    public static String footerText2 = "";
    /**
     * Feed values are kept as text, with a separate pair for KOT slips below.
     */
    public static String beforeFeed = "";
    public static String afterFeed = "";
    public static String beforeFeedKot = "";
    public static String afterFeedKot = "";
    public static boolean isPrintHeader1;
    public static boolean isPrintHeader2;
    public static boolean isPrintFooter1;
    public static boolean isPrintFooter2;
    public static boolean isPrintLogo;
    public static boolean isPrintOrganization;
    public static boolean isPrintCustomerDetails;
    public static boolean isPrintAmountWords;
    public static boolean isPrintQRCode;
    public static boolean isPrintGSTSummary;
    public static boolean isPrintBillType;
    public static boolean isPrintTaxColumn;

    // Printer
    public static String defaultPrinterConnection = "Bluetooth";
    public static String bluetoothPrinter = "";
    public static String wifiPrinter = "";
    public static String wifiPrinterPort = "";
    public static String usbPrinter = "";

    // Weighing scale
    public static String defaultScaleConnection = "Internal Port";
    public static String internalPort = "";
    public static String bluetoothScale = "";
    public static String wifiScale = "";
    public static String wifiScalePort = "";
    public static String usbScale = "";
    public static String vcpScale = "";

    // Barcode labels
    public static String shopName = "";
    public static String customPRNPath = "";
    public static String defaultLabelDesign = "";
    public static boolean isCustomDesign;

    // Dashboard chart labels
    public static ArrayList<String> weekDays = new ArrayList<>();
    public static ArrayList<String> monthDays = new ArrayList<>();
}
