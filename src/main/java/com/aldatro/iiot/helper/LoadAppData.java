/*
 * Copies the persisted settings into the static fields of AppData, where the rest of the app reads
 * them. loadAll runs one loader per settings group, and each loader overwrites its fields, so
 * calling it again after a setting is saved refreshes AppData. Text values come from
 * MySharedPrefs, where a missing key gives null unless a default is passed, and the organization
 * fields come from the DBHelper row.
 */
package com.aldatro.iiot.helper;

import android.content.Context;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.constants.Constants;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.OrganizationModel;

/**
 * Fills AppData from the stored settings and the organization row. Settings no screen writes keep
 * the defaults billing needs: terminal "1", the first price group, every price group shown, tables
 * shown.
 */
public class LoadAppData {

    /**
     * Kept so loadOrganization can open a DBHelper when it runs.
     */
    private Context context;
    /**
     * Created once in the constructor and shared by every loader.
     */
    private MySharedPrefs sharedPrefs;

    public LoadAppData(Context context) {
        this.context = context;
        sharedPrefs = new MySharedPrefs(context);
    }

    /**
     * Each loader writes a separate set of AppData fields, so the order of these calls does not
     * change the result.
     */
    public void loadAll() {
        loadLicence();
        loadOrganization();
        loadPOSOptions();
        loadBillSettings();
        loadPrinterSettings();
        loadScaleSettings();
        loadBarcodeSettings();
    }

    private void loadLicence() {
        // A key that was never written leaves its field null, because the one-argument getString
        // defaults to null. The key "activationDate" fills the field activatedDate.
        AppData.licenceNumber = sharedPrefs.getString("licenceNumber");
        AppData.productSerial = sharedPrefs.getString("productSerial");
        AppData.expiryDate = sharedPrefs.getString("expiryDate");
        AppData.activatedDate = sharedPrefs.getString("activationDate");
        AppData.userEmail = sharedPrefs.getString("userEmail");
        AppData.licencedDevice = sharedPrefs.getString("licencedDevice");
        AppData.licenceType = sharedPrefs.getString("licenceType");
    }

    private void loadOrganization() {
        // When no organization row comes back, the three fields keep whatever value they held
        // before, such as a value from an earlier loadAll; they are not cleared.
        OrganizationModel organization = new DBHelper(context).getOrganizationDetails();
        if (organization != null) {
            AppData.organizationName = organization.getOrganizationName();
            AppData.branchCode = organization.getBranchCode();
            AppData.timeZone = organization.getTimeZone();
        }
    }

    private void loadPOSOptions() {
        AppData.terminalID = "1";
        // Takes the first entry of Constants.priceGroup, so the array must not be empty or this
        // throws ArrayIndexOutOfBoundsException.
        AppData.defaultBillType = Constants.priceGroup[0];
        AppData.isNonAcVisible = true;
        AppData.isAcVisible = true;
        AppData.isTakeawayVisible = true;
        AppData.isDeliveryVisible = true;
        AppData.isSpecialVisible = true;
        AppData.showTables = true;
    }

    private void loadBillSettings() {
        AppData.billPrefix = sharedPrefs.getString("billPrefix");
        // The "3 Inch" default keeps the width non-null when the key is absent. Invoice only
        // checks for "2 Inch" and KOTJunction only checks for "4 Inch", so any other value prints
        // on 48 columns.
        AppData.defaultPrinterWidth = sharedPrefs.getString("defaultPrinterWidth", "3 Inch");
        AppData.headerText1 = sharedPrefs.getString("headerText1");
        AppData.headerText2 = sharedPrefs.getString("headerText2");
        AppData.footerText1 = sharedPrefs.getString("footerText1");
        AppData.footerText2 = sharedPrefs.getString("footerText2");
        // Feed counts are stored as text and become numbers later through MathUtils.getInt when
        // Invoice builds a job.
        AppData.beforeFeed = sharedPrefs.getString("beforeFeed");
        AppData.afterFeed = sharedPrefs.getString("afterFeed");
        AppData.beforeFeedKot = sharedPrefs.getString("beforeFeedKot");
        AppData.afterFeedKot = sharedPrefs.getString("afterFeedKot");
        // Flags default to false, so a header, footer or extra section prints only after it has
        // been switched on.
        AppData.isPrintHeader1 = sharedPrefs.getBoolean("isPrintHeader1");
        AppData.isPrintHeader2 = sharedPrefs.getBoolean("isPrintHeader2");
        AppData.isPrintFooter1 = sharedPrefs.getBoolean("isPrintFooter1");
        AppData.isPrintFooter2 = sharedPrefs.getBoolean("isPrintFooter2");
        AppData.isPrintLogo = sharedPrefs.getBoolean("isPrintLogo");
        AppData.isPrintOrganization = sharedPrefs.getBoolean("isPrintOrganization");
        AppData.isPrintCustomerDetails = sharedPrefs.getBoolean("isPrintCustomerDetails");
        AppData.isPrintAmountWords = sharedPrefs.getBoolean("isPrintAmountWords");
        AppData.isPrintQRCode = sharedPrefs.getBoolean("isPrintQRCode");
        AppData.isPrintGSTSummary = sharedPrefs.getBoolean("isPrintGSTSummary");
        // This is the only bill flag that defaults to true, so the bill type prints until it is
        // turned off.
        AppData.isPrintBillType = sharedPrefs.getBoolean("isPrintBillType", true);
        AppData.isPrintTaxColumn = sharedPrefs.getBoolean("isPrintTaxColumn");
        // PrinterJunction.print reads printInvoice and printToken to decide which parts go into a
        // normal print. A reprint includes the invoice whatever printInvoice says.
        AppData.printInvoice = sharedPrefs.getBoolean("printInvoice");
        AppData.printToken = sharedPrefs.getBoolean("printToken");
        AppData.printKOT = sharedPrefs.getBoolean("printKOT");
        AppData.cashReception = sharedPrefs.getBoolean("cashReception");
    }

    private void loadPrinterSettings() {
        // PrinterJunction.getSavedDevice uses this value to choose which of the printer addresses
        // below to send to.
        AppData.defaultPrinterConnection = sharedPrefs.getString("defaultPrinterConnection", "Bluetooth");
        AppData.bluetoothPrinter = sharedPrefs.getString("bluetoothPrinter");
        AppData.wifiPrinter = sharedPrefs.getString("wifiPrinter");
        // The port is kept as text and converted with MathUtils.getInt when the Wi-Fi socket is
        // opened.
        AppData.wifiPrinterPort = sharedPrefs.getString("wifiPrinterPort");
        AppData.usbPrinter = sharedPrefs.getString("usbPrinter");
    }

    private void loadScaleSettings() {
        // In ScaleJunction.connect, any value that is not "Bluetooth", "Wi-Fi" or "VCP" falls
        // through to internalPort, the same as this default.
        AppData.defaultScaleConnection = sharedPrefs.getString("defaultScaleConnection", "Internal Port");
        AppData.internalPort = sharedPrefs.getString("internalPort");
        AppData.bluetoothScale = sharedPrefs.getString("bluetoothScale");
        AppData.wifiScale = sharedPrefs.getString("wifiScale");
        AppData.wifiScalePort = sharedPrefs.getString("wifiScalePort");
        AppData.usbScale = sharedPrefs.getString("usbScale");
        AppData.vcpScale = sharedPrefs.getString("vcpScale");
    }

    private void loadBarcodeSettings() {
        // Barcode settings default to "" rather than null. The key "defaultDesign" fills
        // defaultLabelDesign.
        AppData.customPRNPath = sharedPrefs.getString("customPRNPath", "");
        AppData.shopName = sharedPrefs.getString("shopName", "");
        AppData.defaultLabelDesign = sharedPrefs.getString("defaultDesign", "");
        AppData.isCustomDesign = sharedPrefs.getBoolean("isCustomDesign");
    }
}
