/*
 * Keeps the whole offline point-of-sale store in one local SQLite database. It holds master tables
 * for products, categories, tax groups, KOT printers, floor tables, employees, the organization,
 * customers and suppliers, plus Invoice and Invoice_Products for bills. Callers pass plain values
 * to the insert, update and delete methods and get back model objects, lists or open Cursors.
 * Products, tables, employees, customers and suppliers are hidden by setting Is_Deleted to '1'
 * rather than removed, and most readers filter on Is_Deleted='0'. A bill is written in two steps:
 * the Invoice row first, then its lines keyed by the returned Invoice_Table_Id; the dashboard and
 * report queries aggregate those two tables over date ranges.
 */
package com.aldatro.iiot.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.model.CategoryModel;
import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.model.EmployeeModel;
import com.aldatro.iiot.model.HotSaleModel;
import com.aldatro.iiot.model.KOTModel;
import com.aldatro.iiot.model.LoginUser;
import com.aldatro.iiot.model.OrganizationModel;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.model.TableModel;
import com.aldatro.iiot.model.TaxGroupModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.model.UserRightsModel;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.StringUtils;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, which calls onCreate the first time the file is opened and onUpgrade
 * when the version number passed in the constructor rises above the stored one. Some methods close
 * the database when they finish; the next getWritableDB call reopens it through the helper.
 */
public class DBHelper extends SQLiteOpenHelper {
    private final String tag = "DBHelper";

    /**
     * Opens or creates the file posoffline.db at schema version 1 with the default cursor factory.
     * Raising that number makes SQLiteOpenHelper run onUpgrade on the next open, and in this class
     * that drops and rebuilds every table.
     */
    public DBHelper(Context context) {
        super(context, "posoffline.db", null, 1);
    }

    /**
     * Runs once, when the file is first created, and builds all eleven tables. Master tables share
     * Active_Status (default 'Active'), Is_Deleted (default '0') and Created_Date/Modified_Date
     * columns, and the date columns hold the literal text '0000-00-00 00:00:00' when an insert
     * leaves them out. UNIQUE columns such as Product_Code, Employee_Code, User_Name and Mobile
     * make a duplicate insert fail, which SQLiteDatabase.insert reports by returning -1 instead of
     * throwing.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Prices are kept per price group, five columns with a matching discount column each;
        // updateProductPrice picks one of the five by its group label. Product_Image holds raw
        // image bytes, and Kitchen_Department holds a KOT_Name as plain text with no key, so
        // updateKOT and deleteKOT have to rewrite it here when a KOT is renamed or removed.
        sqLiteDatabase.execSQL("CREATE TABLE Product_Master (" +
                "Product_Master_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Organization_Code VARCHAR(30) NULL," +
                "Product_Code VARCHAR(30) UNIQUE NOT NULL," +
                "Product_Name VARCHAR(100) NOT NULL," +
                "EAN_UPC_Code VARCHAR(30) NULL," +
                "HSN_SAC_Code VARCHAR(30) NULL," +
                "Product_Category VARCHAR(100) NULL," +
                "UOM VARCHAR(100) NULL," +
                "Is_Weighable VARCHAR(1) DEFAULT '0'," +
                "Expiry_Days VARCHAR(5) NULL," +
                "Alert_Qty DECIMAL(10,3) DEFAULT 0," +
                "DineIn_NonAC_Price DECIMAL(7,2) DEFAULT 0," +
                "DineIn_AC_Price DECIMAL(7,2) DEFAULT 0," +
                "Takeaway_Price DECIMAL(7,2) DEFAULT 0," +
                "Delivery_Price DECIMAL(7,2) DEFAULT 0," +
                "Special_Price DECIMAL(7,2) DEFAULT 0," +
                "Discount_DineIn_NonAC DECIMAL(5,2) DEFAULT 0," +
                "Discount_DineIn_AC DECIMAL(5,2) DEFAULT 0," +
                "Discount_Takeaway DECIMAL(5,2) DEFAULT 0," +
                "Discount_Delivery DECIMAL(5,2) DEFAULT 0," +
                "Discount_Special_Price DECIMAL(5,2) DEFAULT 0," +
                "SGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "CGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "IGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "Remarks VARCHAR(100) NULL," +
                "Product_Image MEDIUMBLOB NULL," +
                "Print_KOT VARCHAR(1) DEFAULT '0' NULL," +
                "Kitchen_Department VARCHAR(100) NULL,"+
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // User_Name is UNIQUE but nullable; SQLite lets many rows hold NULL in a UNIQUE column,
        // which deleteEmployee relies on when it clears the name so it can be given out again.
        // Every method here that writes Password passes it through StringUtils.hashPassword first,
        // apart from deleteEmployee, which sets it to NULL.
        sqLiteDatabase.execSQL("CREATE TABLE Employee_Master(" +
                "Employee_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Branch_Code INT NULL," +
                "Employee_Code VARCHAR(30) UNIQUE NOT NULL," +
                "Employee_Name VARCHAR(100) NOT NULL," +
                "Date_Of_Birth DATE NULL," +
                "Gender VARCHAR(20) NULL," +
                "Blood_Group VARCHAR(5) NULL," +
                "Marital_Status VARCHAR(20) NULL," +
                "Mobile VARCHAR(30) NULL," +
                "Email VARCHAR(100) NULL," +
                "Emergency_Contact_Person VARCHAR(100) NULL," +
                "Emergency_Mobile VARCHAR(30) NULL," +
                "Employee_Image MEDIUMBLOB NULL," +
                "Department VARCHAR(100) NULL," +
                "Designation VARCHAR(100) NULL," +
                "Rights_Group VARCHAR(100) NULL," +
                "Date_Of_Join DATE NULL," +
                "User_Name VARCHAR(100) UNIQUE NULL," +
                "Password VARCHAR(100) NULL," +
                "Bank_Name VARCHAR(100) NULL," +
                "Bank_Branch VARCHAR(100) NULL," +
                "Bank_Account_Number VARCHAR(30) NULL," +
                "Bank_IFSC_Code VARCHAR(30) NULL," +
                "Bank_MICR_Code VARCHAR(30) NULL," +
                "Address_Line1 VARCHAR(100) NULL," +
                "Address_Line2 VARCHAR(100) NULL," +
                "Location VARCHAR(100) NULL," +
                "City_District VARCHAR(100) NULL," +
                "State VARCHAR(100) NULL," +
                "State_Code VARCHAR(10) NULL," +
                "Country VARCHAR(100) NULL," +
                "Pincode VARCHAR(10) NULL," +
                "Remarks VARCHAR(1000) NULL," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // Product_Category is unique here, and the same text is copied into
        // Product_Master.Product_Category with no key linking the two; updateCategory and
        // deleteCategory rewrite the product rows that carry the old name.
        sqLiteDatabase.execSQL("CREATE TABLE Category_Master(" +
                "Category_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Product_Category VARCHAR(100) UNIQUE NOT NULL," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // Rates are stored per group as three percentages. Products copy the rates into their own
        // columns instead of referencing a group, and getTaxGroupName finds a group again only by
        // matching all three values.
        sqLiteDatabase.execSQL("CREATE TABLE TaxGroup_Master(" +
                "TaxGroup_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "TaxGroup_Name VARCHAR(100) UNIQUE NOT NULL," +
                "SGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "CGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "IGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // KOT_Name is unique and is the text products store in Kitchen_Department; Printer_Ip and
        // Printer_Port are plain text and are read back together by retrieveKOT.
        sqLiteDatabase.execSQL("CREATE TABLE KOT_Master(" +
                "KOT_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "KOT_Name VARCHAR(50) UNIQUE NOT NULL," +
                "Printer_Ip VARCHAR(20) NULL," +
                "Printer_Port VARCHAR(5) NULL," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // Neither Floor_Name nor Table_Name has a uniqueness rule, so the same floor and table
        // pair can be stored more than once; insertDefaultTables fills this table with a 5 by 5
        // grid.
        sqLiteDatabase.execSQL("CREATE TABLE Table_Master(" +
                "Table_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Floor_Name VARCHAR(30) NOT NULL," +
                "Table_Name VARCHAR(30) NULL," +
                "Chairs VARCHAR(5) NULL," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // A single row is expected: insertOrganization seeds it, updateOrganization writes to
        // Organization_Master_Id 1, and the getters read only the first row they get back.
        sqLiteDatabase.execSQL("CREATE TABLE Organization_Master(" +
                "Organization_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Organization_Code VARCHAR(30) NOT NULL," +
                "Organization_Name VARCHAR(100) NOT NULL," +
                "Branch_Code VARCHAR(30) UNIQUE NOT NULL," +
                "Branch_Name VARCHAR(100) NOT NULL," +
                "Landline_Number VARCHAR(30) NULL," +
                "Website VARCHAR(50) NULL," +
                "GST_Number VARCHAR(30) NULL," +
                "GSTN_Type VARCHAR(30) NULL," +
                "CIN_Number VARCHAR(30) NULL," +
                "PAN_Number VARCHAR(30) NULL," +
                "Bank_Name VARCHAR(100) NULL," +
                "Bank_Branch VARCHAR(100) NULL," +
                "Bank_Account_Number VARCHAR(30) NULL," +
                "Bank_IFSC_Code VARCHAR(30) NULL," +
                "Bank_MICR_Code VARCHAR(30) NULL," +
                "Fiscal_Year VARCHAR(10) NULL," +
                "Time_Zone VARCHAR(10) NULL," +
                "Currency_Code VARCHAR(10) NULL," +
                "Remarks VARCHAR(1000) NULL," +
                "Organization_Image MEDIUMBLOB NULL," +
                "Contact_Person VARCHAR(100) NULL," +
                "Mobile VARCHAR(30) NULL," +
                "Email VARCHAR(100) NULL," +
                "Address_Line1 VARCHAR(100) NULL," +
                "Address_Line2 VARCHAR(100) NULL," +
                "Location VARCHAR(100) NULL," +
                "City_District VARCHAR(100) NULL," +
                "State VARCHAR(100) NULL," +
                "State_Code VARCHAR(10) NULL," +
                "Country VARCHAR(100) NULL," +
                "Pincode VARCHAR(10) NULL," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // Mobile is UNIQUE but nullable, so each number belongs to at most one customer;
        // deleteCustomer sets it to NULL so that a removed customer stops holding the number.
        // Codes written by the short insertCustomer overload come from getNextCustomerCode.
        sqLiteDatabase.execSQL("CREATE TABLE Customer_Master(" +
                "Customer_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Organization_Code VARCHAR(30) NOT NULL," +
                "Customer_Code VARCHAR(30) UNIQUE NOT NULL," +
                "Customer_Name VARCHAR(100) NOT NULL," +
                "GST_Number VARCHAR(30) NULL," +
                "GSTN_Type VARCHAR(30) NULL," +
                "Landline_Number VARCHAR(30) NULL," +
                "Currency_Code VARCHAR(10) NULL," +
                "Payment_Terms VARCHAR(100) NULL," +
                "Payment_Mode VARCHAR(100) NULL," +
                "Business_Type VARCHAR(100) NULL," +
                "Market_Type VARCHAR(100) NULL," +
                "Vertical_Type VARCHAR(100) NULL," +
                "Bank_Name VARCHAR(100) NULL," +
                "Bank_Branch VARCHAR(100) NULL," +
                "Bank_Account_Number VARCHAR(30) NULL," +
                "Bank_IFSC_Code VARCHAR(30) NULL," +
                "Bank_MICR_Code VARCHAR(30) NULL," +
                "Website VARCHAR(50) NULL," +
                "Remarks VARCHAR(1000) NULL," +
                "Contact_Person VARCHAR(100) NULL," +
                "Mobile VARCHAR(30) UNIQUE NULL," +
                "Email VARCHAR(100) NULL," +
                "Address_Line1 VARCHAR(100) NULL," +
                "Address_Line2 VARCHAR(100) NULL," +
                "Location VARCHAR(100) NULL," +
                "City_District VARCHAR(100) NULL," +
                "State VARCHAR(100) NULL," +
                "State_Code VARCHAR(10) NULL," +
                "Pincode VARCHAR(10) NULL," +
                "Country VARCHAR(100) NULL," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // Same columns as Customer_Master under Supplier_ names; the Mobile rule is the same, and
        // deleteSupplier clears it in the same way.
        sqLiteDatabase.execSQL("CREATE TABLE Supplier_Master(" +
                "Supplier_Master_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Organization_Code VARCHAR(30) NOT NULL," +
                "Supplier_Code VARCHAR(30) UNIQUE NOT NULL," +
                "Supplier_Name VARCHAR(100) NOT NULL," +
                "GST_Number VARCHAR(30) NULL," +
                "GSTN_Type VARCHAR(30) NULL," +
                "Landline_Number VARCHAR(30) NULL," +
                "Currency_Code VARCHAR(10) NULL," +
                "Payment_Terms VARCHAR(100) NULL," +
                "Payment_Mode VARCHAR(100) NULL," +
                "Business_Type VARCHAR(100) NULL," +
                "Market_Type VARCHAR(100) NULL," +
                "Vertical_Type VARCHAR(100) NULL," +
                "Bank_Name VARCHAR(100) NULL," +
                "Bank_Branch VARCHAR(100) NULL," +
                "Bank_Account_Number VARCHAR(30) NULL," +
                "Bank_IFSC_Code VARCHAR(30) NULL," +
                "Bank_MICR_Code VARCHAR(30) NULL," +
                "Website VARCHAR(50) NULL," +
                "Remarks VARCHAR(1000) NULL," +
                "Contact_Person VARCHAR(100) NULL," +
                "Mobile VARCHAR(30) UNIQUE NULL," +
                "Email VARCHAR(100) NULL," +
                "Address_Line1 VARCHAR(100) NULL," +
                "Address_Line2 VARCHAR(100) NULL," +
                "Location VARCHAR(100) NULL," +
                "City_District VARCHAR(100) NULL," +
                "State VARCHAR(100) NULL," +
                "State_Code VARCHAR(10) NULL," +
                "Pincode VARCHAR(10) NULL," +
                "Country VARCHAR(100) NULL," +
                "Active_Status VARCHAR(10) NOT NULL DEFAULT 'Active'," +
                "Is_Deleted VARCHAR(1) NOT NULL DEFAULT '0'," +
                "Created_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00'," +
                "Modified_Date TIMESTAMP NULL DEFAULT '0000-00-00 00:00:00')");

        // One row per bill. Bill_Date holds text, and most range queries pass it through strftime,
        // so it must be in a form SQLite's date functions accept; a value they cannot parse gives
        // NULL and that bill drops out of every such range. Reading code treats Tax_Type '1' as a
        // taxed bill, and getTaxSummary treats '0' as CGST plus SGST. Bill_Number has no
        // uniqueness rule.
        sqLiteDatabase.execSQL("CREATE TABLE Invoice(" +
                "Invoice_Table_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Bill_Number VARCHAR(20) NULL," +
                "Bill_Date DATE NULL," +
                "Employee_Code VARCHAR(30) NULL," +
                "Terminal_Number VARCHAR(10) NULL," +
                "Organization_Code VARCHAR(30) NULL," +
                "Branch_Code VARCHAR(30) NULL," +
                "Floor_Name VARCHAR(30) NULL," +
                "Table_Name VARCHAR(30) NULL," +
                "Bill_Type VARCHAR(20) NULL," +
                "Customer_Code VARCHAR(30) NULL," +
                "Tax_Type VARCHAR(1) NULL," +
                "Sub_Total DECIMAL(10,2) NULL," +
                "Round_Off DECIMAL(5,2) NULL," +
                "Grand_Total DECIMAL(10,2) NULL," +
                "Bill_Status VARCHAR(10) NULL," +
                "Amount_Received_Cash DECIMAL(10,2) NULL,"+
                "Amount_Received_Card DECIMAL(10,2) NULL,"+
                "Amount_Received_Upi DECIMAL(10,2) NULL,"+
                "Amount_Received_Others DECIMAL(10,2) NULL,"+
                "Balance_Amount DECIMAL(10,2) NULL,"+
                "Transaction_Ref_Number VARCHAR(100) NULL,"+
                "Payment_Status VARCHAR(20) NULL)");

        // One row per cart line, tied to Invoice through Invoice_Table_Id with no declared foreign
        // key, so removing an Invoice row does not remove its lines by itself; deleteTransactions
        // deletes from both tables. Base_Price and Taxable_Price are declared VARCHAR(10,2), which
        // gives them text affinity in SQLite, and the tax queries multiply Taxable_Price by
        // Quantity, relying on SQLite converting that text to a number.
        sqLiteDatabase.execSQL("CREATE TABLE Invoice_Products(" +
                "Invoice_Products_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Invoice_Table_Id INTEGER NOT NULL," +
                "Product_Code VARCHAR(30) NULL," +
                "HSN_SAC_Code VARCHAR(30) NULL," +
                "Product_Name VARCHAR(100) NULL," +
                "Product_Category VARCHAR(100) NULL," +
                "Base_Price VARCHAR(10,2) NULL," +
                "Taxable_Price VARCHAR(10,2) NULL," +
                "Unit_Price DECIMAL(10,2) NULL," +
                "Discount_Percentage DECIMAL(5,2) NULL," +
                "Discounted_Amount DECIMAL(10,2) NULL," +
                "Quantity DECIMAL(7,3) NULL," +
                "CGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "SGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "IGST_Percentage DECIMAL(5,2) DEFAULT 0," +
                "Total_Amount DECIMAL(10,2) NULL)");
    }

    /**
     * Drops all eleven tables and rebuilds them through onCreate whatever the old and new versions
     * are, so every stored product, employee, customer and bill is lost on an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Product_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Employee_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Category_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TaxGroup_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS KOT_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Table_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Organization_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Customer_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Supplier_Master");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Invoice");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Invoice_Products");
        onCreate(sqLiteDatabase);
    }

    /**
     * Common entry point for the other methods. The helper hands back its cached SQLiteDatabase,
     * or opens a new one if an earlier method closed it; synchronized covers only this call, not
     * the queries that follow it.
     */
    private synchronized SQLiteDatabase getWritableDB() {
        return this.getWritableDatabase();
    }

    /**
     * Opening the writable database first makes sure the file has been created before its path is
     * returned.
     */
    public String getPath() {
        SQLiteDatabase sdb = this.getWritableDatabase();
        return sdb.getPath();
    }

    //Product Master
    public long insertProduct(String productCode, String productName, String barcode, String hsnCode, String category, String uom, String isWeighable,
                              String printKOT, String kitchenDepartment, String expiryInDays, float alertQty, float dineNPrice, float dineAPrice,
                              float takeawayPrice, float deliveryPrice, float specialPrice, float dineNDiscount, float dineADiscount,
                              float takeawayDiscount, float deliveryDiscount, float specialDiscount, float cgst, float sgst, float igst, byte[] productImage) {
        // Inserts a product under the code from getOrganizationCode and stamps Created_Date.
        // Returns the new row id, or -1 when the insert fails, for example when Product_Code is
        // already present, since that column is UNIQUE. The parameter order here is cgst then
        // sgst, while updateProduct takes sgst then cgst; each value goes under its named column,
        // so callers must follow the order of the method they call.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Organization_Code", getOrganizationCode());
        cv.put("Product_Code", productCode);
        cv.put("Product_Name", productName);
        cv.put("EAN_UPC_Code", barcode);
        cv.put("HSN_SAC_Code", hsnCode);
        cv.put("Product_Category", category);
        cv.put("UOM", uom);
        cv.put("Is_Weighable", isWeighable);
        cv.put("Print_KOT", printKOT);
        cv.put("Kitchen_Department", kitchenDepartment);
        cv.put("Expiry_Days", expiryInDays);
        cv.put("Alert_Qty", alertQty);
        cv.put("DineIn_NonAC_Price", dineNPrice);
        cv.put("DineIn_AC_Price", dineAPrice);
        cv.put("Takeaway_Price", takeawayPrice);
        cv.put("Delivery_Price", deliveryPrice);
        cv.put("Special_Price", specialPrice);
        cv.put("Discount_DineIn_NonAC", dineNDiscount);
        cv.put("Discount_DineIn_AC", dineADiscount);
        cv.put("Discount_Takeaway", takeawayDiscount);
        cv.put("Discount_Delivery", deliveryDiscount);
        cv.put("Discount_Special_Price", specialDiscount);
        cv.put("SGST_Percentage", sgst);
        cv.put("CGST_Percentage", cgst);
        cv.put("IGST_Percentage", igst);
        cv.put("Product_Image", productImage);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("Product_Master", null, cv);
    }

    /**
     * Overwrites every editable field of one product by Product_Master_ID, leaving Product_Code,
     * Organization_Code, Active_Status and Is_Deleted as they are. Returns the number of rows
     * changed: 1 when the id exists, 0 otherwise. A null image is stored as NULL and replaces the
     * old picture.
     */
    public int updateProduct(String productId, String productName, String barcode, String hsnCode, String category, String uom, String isWeighable,
                             String printKOT, String kitchenDepartment, String expiryInDays, float alertQty, float dineNPrice, float dineAPrice,
                             float takeawayPrice, float deliveryPrice, float specialPrice, float dineNDiscount, float dineADiscount,
                             float takeawayDiscount, float deliveryDiscount, float specialDiscount, float sgst, float cgst, float igst, byte[] productImage) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Product_Name", productName);
        cv.put("EAN_UPC_Code", barcode);
        cv.put("HSN_SAC_Code", hsnCode);
        cv.put("Product_Category", category);
        cv.put("UOM", uom);
        cv.put("Is_Weighable", isWeighable);
        cv.put("Print_KOT", printKOT);
        cv.put("Kitchen_Department", kitchenDepartment);
        cv.put("Expiry_Days", expiryInDays);
        cv.put("Alert_Qty", alertQty);
        cv.put("DineIn_NonAC_Price", dineNPrice);
        cv.put("DineIn_AC_Price", dineAPrice);
        cv.put("Takeaway_Price", takeawayPrice);
        cv.put("Delivery_Price", deliveryPrice);
        cv.put("Special_Price", specialPrice);
        cv.put("Discount_DineIn_NonAC", dineNDiscount);
        cv.put("Discount_DineIn_AC", dineADiscount);
        cv.put("Discount_Takeaway", takeawayDiscount);
        cv.put("Discount_Delivery", deliveryDiscount);
        cv.put("Discount_Special_Price", specialDiscount);
        cv.put("SGST_Percentage", sgst);
        cv.put("CGST_Percentage", cgst);
        cv.put("IGST_Percentage", igst);
        cv.put("Product_Image", productImage);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Product_Master", cv, "Product_Master_ID=?", new String[]{productId});
    }

    /**
     * Soft delete: the row stays with Is_Deleted set to '1', so the readers that filter on
     * Is_Deleted='0' no longer show it, but its Product_Code still holds the UNIQUE slot.
     * getProductData does not check the flag and still finds the product.
     */
    public int deleteProduct(String productId) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Is_Deleted", "1");
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Product_Master", cv, "Product_Master_ID=?", new String[]{productId});
    }

    /**
     * Removes every product row and then deletes the AUTOINCREMENT counter for Product_Master from
     * SQLITE_SEQUENCE, so the next insert gets id 1 again. The database is closed afterwards, and
     * the next getWritableDB call reopens it.
     */
    public void deleteAllProducts() {
        SQLiteDatabase sdb = this.getWritableDB();
        sdb.execSQL("DELETE FROM Product_Master");
        sdb.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='Product_Master';");
        sdb.close();
    }

    /**
     * Writes the given text into Active_Status and stamps Modified_Date; the readers compare that
     * column with 'Active', so any other text hides the product from the active-only lists.
     * Returns 1 if the id exists, else 0.
     */
    public int updateProductStatus(String productId, String status) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Active_Status", status);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Product_Master", cv, "Product_Master_ID=?", new String[]{productId});
    }

    /**
     * Changes one price column chosen by its price group label. The first switch maps the label to
     * 0 to 4 and the second maps that number to a column, so 'Takeaway' gives 2 and writes
     * Takeaway_Price. A label outside the five leaves position at -1, no price is put, and the
     * update still runs, changing only Modified_Date. A null label throws inside the try; that and
     * any other exception is logged and 0 is returned.
     */
    public int updateProductPrice(String productId, String selectedPriceGroup, float price) {
        int result = 0;
        try {
            SQLiteDatabase sdb = this.getWritableDB();
            ContentValues cv = new ContentValues();
            int position = -1;
            switch (selectedPriceGroup) {
                case "DineIn (Non-AC)":
                    position = 0;
                    break;
                case "DineIn (AC)":
                    position = 1;
                    break;
                case "Takeaway":
                    position = 2;
                    break;
                case "Delivery":
                    position = 3;
                    break;
                case "Special":
                    position = 4;
                    break;
            }
            switch (position) {
                case 0:
                    cv.put("DineIn_NonAC_Price", price);
                    break;
                case 1:
                    cv.put("DineIn_AC_Price", price);
                    break;
                case 2:
                    cv.put("Takeaway_Price", price);
                    break;
                case 3:
                    cv.put("Delivery_Price", price);
                    break;
                case 4:
                    cv.put("Special_Price", price);
                    break;
            }
            cv.put("Modified_Date", CalenderUtils.getCurrentDate());
            result = sdb.update("Product_Master", cv, "Product_Master_ID=?", new String[]{productId});
            sdb.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return result;
    }

    /**
     * Returns an open Cursor over every non-deleted product, active or not; the caller owns it and
     * must close it.
     */
    public Cursor readProductTable() {
        return getWritableDB().rawQuery("SELECT * FROM Product_Master WHERE Is_Deleted='0'", null);
    }

    /**
     * Finds a product by exact Product_Code, including soft-deleted and inactive rows. Returns
     * null when nothing matches or when the query throws. String.valueOf turns a null code into
     * the text "null", so a null argument searches for that text instead of binding NULL.
     */
    public ProductModel getProductData(String searchCode) {
        ProductModel productModel = null;
        try {
            SQLiteDatabase sdb = this.getWritableDB();
            String query = "SELECT * FROM Product_Master WHERE Product_Code=?";
            Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(searchCode)});
            if (cursor.moveToFirst()) {
                productModel = getProduct(cursor);
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return productModel;
    }

    /**
     * Matches either Product_Code or EAN_UPC_Code against the two arguments, so one lookup serves
     * both kinds of code. Only the first row is turned into a model; if a code and a barcode match
     * different products, SQLite does not promise which one comes first. Deleted and inactive
     * products are included.
     */
    public ProductModel getProductData(String productCode, String barcode) {
        ProductModel productModel = null;
        try {
            SQLiteDatabase sdb = this.getWritableDB();
            String query = "SELECT * FROM Product_Master WHERE Product_Code=? OR EAN_UPC_Code=?";
            Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(productCode), String.valueOf(barcode)});
            if (cursor.moveToFirst()) {
                productModel = getProduct(cursor);
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return productModel;
    }

    /**
     * Wraps the key in % on both sides, so 'tea' matches 'Masala Tea' by name or any barcode
     * containing it, and SQLite's LIKE ignores case for ASCII letters. Only active, non-deleted
     * products are searched and at most 20 are returned. A % or _ in the key also acts as a
     * wildcard. If anything throws, the error is logged and the list built so far is returned.
     */
    public List<ProductModel> searchProductData(String searchKey) {
        List<ProductModel> productsList = new ArrayList<>();
        try {
            SQLiteDatabase sdb = this.getWritableDB();
            String query = "SELECT * FROM Product_Master WHERE Is_Deleted='0'" + " " +
                    " AND Active_Status='Active' AND (Product_Name LIKE ?" +
                    " OR EAN_UPC_Code LIKE ?) LIMIT 20";
            String pattern = "%" + searchKey + "%";
            Cursor cursor = sdb.rawQuery(query, new String[]{pattern, pattern});
            if (cursor.moveToFirst()) {
                do {
                    ProductModel productModel = getProduct(cursor);
                    productsList.add(productModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return productsList;
    }

    /**
     * Builds a ProductModel from the cursor's current row; the caller positions the cursor and
     * closes it afterwards. Columns are looked up by name, so the query must select all of them,
     * as SELECT * does. Expiry_Days is text in the table and is read with getInt, so SQLite
     * converts it and a non-numeric value becomes 0.
     */
    private ProductModel getProduct(Cursor cursor) {
        String productId = cursor.getString(cursor.getColumnIndex("Product_Master_ID"));
        String productCode = cursor.getString(cursor.getColumnIndex("Product_Code"));
        String productName = cursor.getString(cursor.getColumnIndex("Product_Name"));
        String barcode = cursor.getString(cursor.getColumnIndex("EAN_UPC_Code"));
        String hsnCode = cursor.getString(cursor.getColumnIndex("HSN_SAC_Code"));
        String category = cursor.getString(cursor.getColumnIndex("Product_Category"));
        String uom = cursor.getString(cursor.getColumnIndex("UOM"));
        String isWeighable = cursor.getString(cursor.getColumnIndex("Is_Weighable"));
        int expiryInDays = cursor.getInt(cursor.getColumnIndex("Expiry_Days"));
        float alertQty = cursor.getFloat(cursor.getColumnIndex("Alert_Qty"));
        float dineNPrice = cursor.getFloat(cursor.getColumnIndex("DineIn_NonAC_Price"));
        float dineAPrice = cursor.getFloat(cursor.getColumnIndex("DineIn_AC_Price"));
        float takeawayPrice = cursor.getFloat(cursor.getColumnIndex("Takeaway_Price"));
        float deliveryPrice = cursor.getFloat(cursor.getColumnIndex("Delivery_Price"));
        float specialPrice = cursor.getFloat(cursor.getColumnIndex("Special_Price"));
        float dineNDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_DineIn_NonAC"));
        float dineADiscount = cursor.getFloat(cursor.getColumnIndex("Discount_DineIn_AC"));
        float takeawayDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_Takeaway"));
        float deliveryDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_Delivery"));
        float specialDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_Special_Price"));
        float sgst = cursor.getFloat(cursor.getColumnIndex("SGST_Percentage"));
        float cgst = cursor.getFloat(cursor.getColumnIndex("CGST_Percentage"));
        float igst = cursor.getFloat(cursor.getColumnIndex("IGST_Percentage"));
        byte[] productImage = cursor.getBlob(cursor.getColumnIndex("Product_Image"));
        String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
        String printKOT = cursor.getString(cursor.getColumnIndex("Print_KOT"));
        String KOT = cursor.getString(cursor.getColumnIndex("Kitchen_Department"));

        return new ProductModel(productId, productCode, productName, barcode, hsnCode, category, uom, isWeighable, expiryInDays,
                alertQty, dineNPrice, dineAPrice, takeawayPrice, deliveryPrice, specialPrice, dineNDiscount, dineADiscount,
                takeawayDiscount, deliveryDiscount, specialDiscount, sgst, cgst, igst, productImage, activeStatus, printKOT, KOT);
    }

    /**
     * Returns an open Cursor for one product id, deleted or not, which the caller must close.
     */
    public Cursor retrieveProduct(String productId) {
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Product_Master WHERE Product_Master_ID=?";
        return sdb.rawQuery(query, new String[]{productId});
    }

    /**
     * Lists products of one category, or of every category when given the 'All Categories' label,
     * optionally only the active ones; soft-deleted products are excluded in every branch. Unlike
     * the other lookups, the category is written into the SQL text instead of being bound, which
     * is why single quotes are doubled first: Chef's Special becomes Chef''s Special inside the
     * quotes.
     */
    public ArrayList<ProductModel> getProductsList(String category, boolean activeStatus) {
        LogUtils.d("getting product list");
        ArrayList<ProductModel> productsList = new ArrayList<>();
        if (category != null && !category.isEmpty()) {
            category = category.replace("'", "''");
        }
        try {
            SQLiteDatabase sdb = this.getWritableDB();
            String query = "";
            // Four branches cover the two flags. A null category fails the first three tests and
            // reaches the last one, where string concatenation writes the word null into the
            // query, so it matches only a category stored as that literal text.
            if (category != null && category.equalsIgnoreCase("All Categories") && activeStatus) {
                query = "SELECT * FROM Product_Master WHERE Is_Deleted='0' AND Active_Status='Active'";
            } else if (category != null && category.equalsIgnoreCase("All Categories") && !activeStatus) {
                query = "SELECT * FROM Product_Master WHERE Is_Deleted='0'";
            } else if (category != null && !category.equalsIgnoreCase("All Categories") && activeStatus) {
                query = "SELECT * FROM Product_Master WHERE Is_Deleted='0'" + " " +
                        " AND Active_Status='Active' AND Product_Category='" + category + "'";
            } else {
                query = "SELECT * FROM Product_Master WHERE Is_Deleted='0' AND Product_Category='" + category + "'";
            }
            Cursor cursor = sdb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // Same column-to-model mapping as getProduct written out inline; a field added
                    // to ProductModel has to be read in both places.
                    String productId = cursor.getString(cursor.getColumnIndex("Product_Master_ID"));
                    String productCode = cursor.getString(cursor.getColumnIndex("Product_Code"));
                    String productName = cursor.getString(cursor.getColumnIndex("Product_Name"));
                    String barcode = cursor.getString(cursor.getColumnIndex("EAN_UPC_Code"));
                    String hsnCode = cursor.getString(cursor.getColumnIndex("HSN_SAC_Code"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("Product_Category"));
                    String uom = cursor.getString(cursor.getColumnIndex("UOM"));
                    String isWeighable = cursor.getString(cursor.getColumnIndex("Is_Weighable"));
                    int expiryInDays = cursor.getInt(cursor.getColumnIndex("Expiry_Days"));
                    float alertQty = cursor.getFloat(cursor.getColumnIndex("Alert_Qty"));
                    float dineNPrice = cursor.getFloat(cursor.getColumnIndex("DineIn_NonAC_Price"));
                    float dineAPrice = cursor.getFloat(cursor.getColumnIndex("DineIn_AC_Price"));
                    float takeawayPrice = cursor.getFloat(cursor.getColumnIndex("Takeaway_Price"));
                    float deliveryPrice = cursor.getFloat(cursor.getColumnIndex("Delivery_Price"));
                    float specialPrice = cursor.getFloat(cursor.getColumnIndex("Special_Price"));
                    float dineNDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_DineIn_NonAC"));
                    float dineADiscount = cursor.getFloat(cursor.getColumnIndex("Discount_DineIn_AC"));
                    float takeawayDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_Takeaway"));
                    float deliveryDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_Delivery"));
                    float specialDiscount = cursor.getFloat(cursor.getColumnIndex("Discount_Special_Price"));
                    float sgst = cursor.getFloat(cursor.getColumnIndex("SGST_Percentage"));
                    float cgst = cursor.getFloat(cursor.getColumnIndex("CGST_Percentage"));
                    float igst = cursor.getFloat(cursor.getColumnIndex("IGST_Percentage"));
                    byte[] productImage = cursor.getBlob(cursor.getColumnIndex("Product_Image"));
                    String status = cursor.getString(cursor.getColumnIndex("Active_Status"));
                    String printKOT = cursor.getString(cursor.getColumnIndex("Print_KOT"));
                    String KOT = cursor.getString(cursor.getColumnIndex("Kitchen_Department"));
                    ProductModel productModel = new ProductModel(productId, productCode, productName, barcode, hsnCode, categoryName, uom, isWeighable, expiryInDays,
                            alertQty, dineNPrice, dineAPrice, takeawayPrice, deliveryPrice, specialPrice, dineNDiscount, dineADiscount,
                            takeawayDiscount, deliveryDiscount, specialDiscount, sgst, cgst, igst, productImage, status, printKOT, KOT);
                    productsList.add(productModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return productsList;
    }

    /**
     * Takes category names from the products themselves, not from Category_Master, so categories
     * used only by deleted or inactive products are included, and a NULL Product_Category becomes
     * a null entry. The optional 'All Categories' label comes first. DISTINCT and GROUP BY both
     * merge duplicates, so each name appears once. The cursor is closed but the database is not.
     */
    public List<String> getCategories(boolean addAllCategories) {
        List<String> categories = new ArrayList<>();
        if (addAllCategories) {
            categories.add("All Categories");
        }
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT DISTINCT Product_Category FROM Product_Master GROUP BY Product_Category";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String category = cursor.getString(cursor.getColumnIndex("Product_Category"));
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    //Category Master
    public long insertCategory(String categoryName, String activeStatus) {
        // Inserts a new category; a duplicate name makes insert return -1 because Product_Category
        // is UNIQUE. The fallback below reuses the same ContentValues, which still holds the new
        // name, status and Created_Date, adds Is_Deleted='0' and updates the existing row. In that
        // case the method returns the update count, 1, rather than a row id; -1 means neither step
        // found or wrote a row.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Product_Category", categoryName);
        cv.put("Active_Status", activeStatus);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        long insertedRow = sdb.insert("Category_Master", null, cv);
        if (insertedRow <= 0) {
            // the category already exists (possibly soft-deleted), so revive it with the new values
            String categoryId = null;
            String query = "SELECT Category_Master_Id FROM Category_Master WHERE Product_Category =?";
            Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(categoryName)});
            if (cursor.moveToFirst()) {
                categoryId = cursor.getString(cursor.getColumnIndex("Category_Master_Id"));
                cv.put("Is_Deleted", "0");
                insertedRow = sdb.update("Category_Master", cv, "Category_Master_Id=?", new String[]{categoryId});
            }
            cursor.close();
        }
        return insertedRow;
    }

    /**
     * Changes one category's name and status and, when that row changed, renames the category on
     * every product that carried the old name taken from model.getCategoryName(). Returns
     * {productsChanged, categoryRowsChanged}: renaming a category used by 12 products gives {12,
     * 1}, and an unknown id gives {0, 0} with no product touched. The two updates are separate
     * statements.
     */
    public int[] updateCategory(CategoryModel model, String categoryName, String activeStatus) {
        int affectedProducts = 0;
        int updatedRow = 0;

        //updating category
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Product_Category", categoryName);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        cv.put("Active_Status", activeStatus);
        updatedRow = sdb.update("Category_Master", cv, "Category_Master_Id=?", new String[]{model.getId()});

        //Changing category names of existing products which have same category
        if (updatedRow > 0) {
            // Clearing is needed because the ContentValues still holds Active_Status from the
            // category update; without it the second update would also copy the category's status
            // onto every matching product.
            cv.clear();
            cv.put("Product_Category", categoryName);
            cv.put("Modified_Date", CalenderUtils.getCurrentDate());
            affectedProducts = sdb.update("Product_Master", cv, "Product_Category=?", new String[]{model.getCategoryName()});
        }
        return new int[]{affectedProducts, updatedRow};
    }

    /**
     * Returns the Active_Status of a non-deleted category with exactly this name, or null when
     * there is no such row.
     */
    public String getCategoryStatus(String categoryName) {
        SQLiteDatabase sdb = this.getWritableDB();
        String activeStatus = null;
        String query = "SELECT Active_Status FROM Category_Master WHERE Product_Category=? AND Is_Deleted ='0'";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(categoryName)});
        if (cursor.moveToFirst()) {
            activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
        }
        cursor.close();
        return activeStatus;
    }

    /**
     * Returns the id of a category with exactly this name, including soft-deleted rows, or null
     * when there is none.
     */
    public String getCategoryId(String categoryName) {
        SQLiteDatabase sdb = this.getWritableDB();
        String categoryId = null;
        String query = "SELECT Category_Master_Id FROM Category_Master WHERE Product_Category = ?";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(categoryName)});
        if (cursor.moveToFirst()) {
            categoryId = cursor.getString(cursor.getColumnIndex("Category_Master_Id"));
        }
        cursor.close();
        return categoryId;
    }

    /**
     * Removes the category row outright instead of flagging it, then moves its products to the
     * text 'Unspecified', which does not have to exist in Category_Master. Returns {productsMoved,
     * categoryRowsDeleted}; when the id is unknown nothing is deleted and products are left alone.
     */
    public int[] deleteCategory(CategoryModel model) {
        SQLiteDatabase sdb = this.getWritableDB();
        int deletedRow = sdb.delete("Category_Master", "Category_Master_Id=?", new String[]{model.getId()});
        int affectedProducts = 0;
        if (deletedRow > 0) {
            ContentValues cv = new ContentValues();
            cv.put("Product_Category", "Unspecified");
            cv.put("Modified_Date", CalenderUtils.getCurrentDate());
            affectedProducts = sdb.update("Product_Master", cv, "Product_Category=?", new String[]{model.getCategoryName()});
        }
        return new int[]{affectedProducts, deletedRow};
    }

    /**
     * Lists every non-deleted category, active or not, as id, name and status. A failed query is
     * logged and leaves the cursor null, so an empty list comes back. The database is closed
     * before returning.
     */
    public ArrayList<CategoryModel> getAllCategories() {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Category_Master WHERE Is_Deleted='0'";
        Cursor cursor = null;
        try {
            cursor = sdb.rawQuery(query, null);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("Category_Master_Id"));
                String category = cursor.getString(cursor.getColumnIndex("Product_Category"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                CategoryModel model = new CategoryModel(id, category, activeStatus);
                categories.add(model);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        sdb.close();
        return categories;
    }

    /**
     * Returns category names from Category_Master, optionally including inactive ones, with the
     * optional 'All Categories' label first. Any exception is swallowed without logging and
     * whatever was gathered is returned, which may be only the label.
     */
    public List<String> getMasterCategories(boolean addAllCategories, boolean includeInactive) {
        SQLiteDatabase sdb = this.getWritableDB();
        List<String> categories = new ArrayList<>();
        try {
            String query = "";
            if (includeInactive) {
                query = "SELECT Product_Category FROM Category_Master WHERE Is_Deleted='0'";
            } else {
                query = "SELECT Product_Category FROM Category_Master WHERE Is_Deleted='0' AND Active_Status='Active'";
            }
            Cursor cursor = sdb.rawQuery(query, null);
            if (addAllCategories) {
                categories.add("All Categories");
            }
            if (cursor.moveToFirst()) {
                do {
                    String category = cursor.getString(cursor.getColumnIndex("Product_Category"));
                    categories.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {

        }
        return categories;
    }

    /**
     * Same filter as getMasterCategories but returns the ids as text. Neither query has ORDER BY,
     * so SQLite does not promise that positions in the two lists match.
     */
    public List<String> getMasterCategoryIds(boolean includeInactive) {
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "";
        if (includeInactive) {
            query = "SELECT Category_Master_Id FROM Category_Master WHERE Is_Deleted='0'";
        } else {
            query = "SELECT Category_Master_Id FROM Category_Master WHERE Is_Deleted='0' AND Active_Status='Active'";
        }
        Cursor cursor = sdb.rawQuery(query, null);

        List<String> categories = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String category = cursor.getString(cursor.getColumnIndex("Category_Master_Id"));
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return categories;
    }

    // KOT Master
    public long insertKOT(String kotName, String printerIP, String printerPort, String activeStatus) {
        // Adds a KOT with its printer address and returns the new id, or -1 when KOT_Name already
        // exists.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("KOT_Name", kotName);
        cv.put("Printer_Ip", printerIP);
        cv.put("Printer_Port", printerPort);
        cv.put("Active_Status", activeStatus);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("KOT_Master", null, cv);
    }

    /**
     * Updates one KOT and, when that row changed, points every product whose Kitchen_Department
     * held the old name from kotModel at the new name, so retrieveKOT lookups by a product's
     * department keep finding the printer. Only the KOT row count is returned; the product count
     * goes to the log. The database is closed before returning.
     */
    public int updateKOT(KOTModel kotModel, String kotName, String printerIP, String printerPort, String activeStatus) {
        //updating KOT
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("KOT_Name", kotName);
        cv.put("Printer_Ip", printerIP);
        cv.put("Printer_Port", printerPort);
        cv.put("Active_Status", activeStatus);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        int result = sdb.update("KOT_Master", cv, "KOT_Master_Id=?", new String[]{kotModel.getId()});

        //Changing KOT names of existing products which use the same KOT
        if (result > 0) {
            // Clearing is required: the values still hold KOT_Name, Printer_Ip and Printer_Port,
            // columns Product_Master does not have, and the product update would fail on them.
            cv.clear();
            cv.put("Kitchen_Department", kotName);
            cv.put("Modified_Date", CalenderUtils.getCurrentDate());
            int affectedProducts = sdb.update("Product_Master", cv, "Kitchen_Department=?", new String[]{kotModel.getKOTName()});
            LogUtils.d(tag, "Product master KOT names changed as KOT updated : " + affectedProducts);
        }
        sdb.close();
        return result;
    }

    /**
     * Returns the Active_Status of a non-deleted KOT with this name, or null when there is none.
     */
    public String getKOTStatus(String kotName) {
        String activeStatus = null;
        String query = "SELECT Active_Status FROM KOT_Master WHERE KOT_Name=? AND Is_Deleted ='0'";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(kotName)});
        if (cursor.moveToFirst()) {
            activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
        }
        cursor.close();
        return activeStatus;
    }

    /**
     * Returns the id of a KOT with this name, deleted or not, or null when there is none.
     */
    public String getKOTId(String kotName) {
        SQLiteDatabase sdb = this.getWritableDB();
        String kotId = null;
        String query = "SELECT KOT_Master_Id FROM KOT_Master WHERE KOT_Name=?";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(kotName)});
        if (cursor.moveToFirst()) {
            kotId = cursor.getString(cursor.getColumnIndex("KOT_Master_Id"));
        }
        cursor.close();
        return kotId;
    }

    /**
     * Removes the KOT row outright and sets Kitchen_Department to NULL on the products that used
     * its name, so they no longer resolve to a printer through retrieveKOT. Returns the number of
     * KOT rows removed.
     */
    public int deleteKOT(KOTModel model) {
        SQLiteDatabase sdb = this.getWritableDB();
        int deletedRow = sdb.delete("KOT_Master", "KOT_Master_Id=?", new String[]{model.getId()});
        if (deletedRow > 0) {
            ContentValues cv = new ContentValues();
            cv.put("Kitchen_Department", (String) null);
            cv.put("Modified_Date", CalenderUtils.getCurrentDate());
            int affectedProducts = sdb.update("Product_Master", cv, "Kitchen_Department=?", new String[]{model.getKOTName()});
            LogUtils.d(tag, "Product master KOT names changed as KOT updated : " + affectedProducts);
        }
        return deletedRow;
    }

    /**
     * Returns full KOT records for every non-deleted row, inactive ones included, with printer
     * address and status.
     */
    public ArrayList<KOTModel> getKOTList() {
        ArrayList<KOTModel> kotList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM KOT_Master WHERE Is_Deleted='0'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("KOT_Master_Id"));
                String kotName = cursor.getString(cursor.getColumnIndex("KOT_Name"));
                String printerIp = cursor.getString(cursor.getColumnIndex("Printer_Ip"));
                String printerPort = cursor.getString(cursor.getColumnIndex("Printer_Port"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                KOTModel model = new KOTModel(id, kotName, printerIp, printerPort, activeStatus);
                kotList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return kotList;
    }

    /**
     * Returns the names of active, non-deleted KOTs, with an optional 'None' entry first.
     */
    public ArrayList<String> getKOTList(boolean addNone) {
        ArrayList<String> kotList = new ArrayList<>();
        if (addNone) {
            kotList.add("None");
        }
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM KOT_Master WHERE Is_Deleted='0' AND Active_Status='Active'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String kotName = cursor.getString(cursor.getColumnIndex("KOT_Name"));
                kotList.add(kotName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return kotList;
    }

    /**
     * Returns {Printer_Ip, Printer_Port} for a KOT name; both entries stay null when the name is
     * unknown. The row is matched whatever its status or delete flag.
     */
    public String[] retrieveKOT(String kot) {
        String[] printerSettings = new String[2];
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT Printer_Ip,Printer_Port FROM KOT_Master WHERE KOT_Name=?";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(kot)});
        if (cursor.moveToFirst()) {
            printerSettings[0] = cursor.getString(cursor.getColumnIndex("Printer_Ip"));
            printerSettings[1] = cursor.getString(cursor.getColumnIndex("Printer_Port"));
        }
        cursor.close();
        return printerSettings;
    }

    //Table Master
    public long insertDefaultTables() {
        // Seeds 25 tables: floors F1 to F5, each with tables T1 to T5 and 4 chairs, all active.
        // The inserts run inside one transaction and are committed together when it ends. Returns
        // the id of the last insert, the T5 row on F5.
        long insertedRow = 0;
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();

        sdb.beginTransaction();
        for (int floor = 0; floor < 5; floor++) {
            for (int table = 0; table < 5; table++) {
                // One ContentValues is reused; every key is put again on each pass, so each row
                // gets its own floor and table names.
                cv.put("Floor_Name", "F" + (floor + 1));
                cv.put("Table_Name", "T" + (table + 1));
                cv.put("Chairs", "4");
                cv.put("Active_Status", "Active");
                cv.put("Created_Date", CalenderUtils.getCurrentDate());
                insertedRow = sdb.insert("Table_Master", null, cv);
            }
        }
        sdb.setTransactionSuccessful();
        sdb.endTransaction();
        return insertedRow;
    }

    /**
     * Adds a table and returns its id; Floor_Name is NOT NULL in the schema, so a null floor makes
     * insert return -1.
     */
    public long insertTable(String floor, String table, String chairs, String activeStatus) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Floor_Name", floor);
        cv.put("Table_Name", table);
        cv.put("Chairs", chairs);
        cv.put("Active_Status", activeStatus);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("Table_Master", null, cv);
    }

    /**
     * Overwrites floor, table name, chairs and status of one table by id and returns the number of
     * rows changed.
     */
    public int updateTable(String id, String floor, String table, String chairs, String activeStatus) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Floor_Name", floor);
        cv.put("Table_Name", table);
        cv.put("Chairs", chairs);
        cv.put("Active_Status", activeStatus);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Table_Master", cv, "Table_Master_Id=?", new String[]{id});
    }

    /**
     * Soft delete: the row keeps its data, and Is_Deleted='1' hides it from getFloorList and
     * getTableList.
     */
    public int deleteTable(String id) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Is_Deleted", "1");
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Table_Master", cv, "Table_Master_Id=?", new String[]{id});
    }

    /**
     * Returns distinct floor names of non-deleted tables, optionally only floors that have an
     * active table, with an optional 'All Floors' label first. A floor is listed as long as at
     * least one of its tables passes the filter.
     */
    public ArrayList<String> getFloorList(boolean includeInactive, boolean addAllFloors) {
        ArrayList<String> floors = new ArrayList<>();
        if (addAllFloors) {
            floors.add("All Floors");
        }
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "";
        if (includeInactive) {
            query = "SELECT DISTINCT Floor_Name FROM Table_Master WHERE Is_Deleted='0' GROUP BY Floor_Name";
        } else {
            query = "SELECT DISTINCT Floor_Name FROM Table_Master WHERE Is_Deleted='0' AND Active_Status='Active' GROUP BY Floor_Name";
        }
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String floor = cursor.getString(cursor.getColumnIndex("Floor_Name"));
                floors.add(floor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return floors;
    }

    /**
     * floor must not be null, since equalsIgnoreCase is called on it. 'All Floors', in any letter
     * case, selects every floor; any other value is bound as a parameter and matched exactly.
     * Inactive tables are included only when includeInactive is true, and soft-deleted ones never
     * are.
     */
    public ArrayList<TableModel> getTableList(String floor, boolean includeInactive) {
        ArrayList<TableModel> tablesList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query;
        String[] args = null;
        if (floor.equalsIgnoreCase("All Floors") && includeInactive) {
            query = "SELECT * FROM Table_Master WHERE Is_Deleted='0'";
        } else if (floor.equalsIgnoreCase("All Floors") && !includeInactive) {
            query = "SELECT * FROM Table_Master WHERE Is_Deleted='0' AND Active_Status='Active'";
        } else if (!floor.equalsIgnoreCase("All Floors") && includeInactive) {
            query = "SELECT * FROM Table_Master WHERE Is_Deleted='0' AND Floor_Name=?";
            args = new String[]{floor};
        } else {
            query = "SELECT * FROM Table_Master WHERE Is_Deleted='0' AND Floor_Name=? AND Active_Status='Active'";
            args = new String[]{floor};
        }
        Cursor cursor = sdb.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                String tableId = cursor.getString(cursor.getColumnIndex("Table_Master_Id"));
                String floorName = cursor.getString(cursor.getColumnIndex("Floor_Name"));
                String tableName = cursor.getString(cursor.getColumnIndex("Table_Name"));
                String chairs = cursor.getString(cursor.getColumnIndex("Chairs"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                TableModel model = new TableModel(tableId, floorName, tableName, chairs, activeStatus);
                tablesList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tablesList;
    }

    //Tax Group Master
    public long insertTaxGroup(String taxGroupName, String cgst, String sgst, String igst, String status) {
        // Adds a tax group from percentage text; the DECIMAL columns have NUMERIC affinity, so
        // '2.5' is stored as the number 2.5. Returns -1 when the name already exists.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("TaxGroup_Name", taxGroupName);
        cv.put("CGST_Percentage", cgst);
        cv.put("SGST_Percentage", sgst);
        cv.put("IGST_Percentage", igst);
        cv.put("Active_Status", status);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("TaxGroup_Master", null, cv);
    }

    /**
     * Overwrites name, rates and status of one group by id. Products are not touched, since they
     * keep their own copies of the rates.
     */
    public int updateTaxGroup(String id, String taxGroupName, String cgst, String sgst, String igst, String status) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("TaxGroup_Name", taxGroupName);
        cv.put("CGST_Percentage", cgst);
        cv.put("SGST_Percentage", sgst);
        cv.put("IGST_Percentage", igst);
        cv.put("Active_Status", status);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("TaxGroup_Master", cv, "TaxGroup_Master_Id=?", new String[]{id});
    }

    /**
     * Returns the Active_Status of a non-deleted group with this name, or null when there is none.
     */
    public String getTaxGroupStatus(String taxGroupName) {
        String activeStatus = null;
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT Active_Status FROM TaxGroup_Master WHERE TaxGroup_Name=? AND Is_Deleted ='0'";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(taxGroupName)});
        if (cursor.moveToFirst()) {
            activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
        }
        cursor.close();
        return activeStatus;
    }

    /**
     * Returns the id of a group with this name, deleted or not, or null when there is none.
     */
    public String getTaxGroupId(String taxGroupName) {
        SQLiteDatabase db = getWritableDB();
        String query = "SELECT TaxGroup_Master_Id FROM TaxGroup_Master WHERE TaxGroup_Name=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(taxGroupName)});
        String taxGroupId = null;
        if (cursor != null && cursor.moveToFirst()) {
            taxGroupId = cursor.getString(cursor.getColumnIndex("TaxGroup_Master_Id"));
        }
        if (cursor != null) cursor.close();
        return taxGroupId;
    }

    /**
     * Removes the group row outright; products are unaffected because they hold rates, not a
     * reference to the group.
     */
    public int deleteTaxGroup(String taxGroupId) {
        return getWritableDB().delete("TaxGroup_Master", "TaxGroup_Master_Id=?", new String[]{taxGroupId});
    }

    /**
     * Returns every non-deleted group with its rates read back as text, then closes the database.
     */
    public ArrayList<TaxGroupModel> getTaxGroupList() {
        ArrayList<TaxGroupModel> taxGroupList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM TaxGroup_Master WHERE Is_Deleted='0'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String taxGroupId = cursor.getString(cursor.getColumnIndex("TaxGroup_Master_Id"));
                String taxGroupName = cursor.getString(cursor.getColumnIndex("TaxGroup_Name"));
                String cgst = cursor.getString(cursor.getColumnIndex("CGST_Percentage"));
                String sgst = cursor.getString(cursor.getColumnIndex("SGST_Percentage"));
                String igst = cursor.getString(cursor.getColumnIndex("IGST_Percentage"));
                String status = cursor.getString(cursor.getColumnIndex("Active_Status"));
                TaxGroupModel model = new TaxGroupModel(taxGroupId, taxGroupName, cgst, sgst, igst, status);
                taxGroupList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return taxGroupList;
    }

    /**
     * Returns the names of active, non-deleted tax groups.
     */
    public ArrayList<String> getTaxGroupNamesList() {
        ArrayList<String> taxGroupList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM TaxGroup_Master WHERE Is_Deleted='0' AND Active_Status='Active'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String taxGroupName = cursor.getString(cursor.getColumnIndex("TaxGroup_Name"));
                taxGroupList.add(taxGroupName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return taxGroupList;
    }

    /**
     * Finds the group whose three rates equal the given floats and returns "" when none does. The
     * floats are written into the SQL as quoted text, so cgst 2.5 gives CGST_Percentage='2.5'; the
     * columns' NUMERIC affinity turns that text into a number before comparing, so 9.0 still
     * matches a stored 9. Status and delete flag are not checked, and with several matches only
     * the first row is used.
     */
    public String getTaxGroupName(float cgst, float sgst, float igst) {
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM TaxGroup_Master WHERE CGST_Percentage='" + cgst + "' AND SGST_Percentage='" + sgst + "' AND IGST_Percentage='" + igst + "'";
        Cursor cursor = sdb.rawQuery(query, null);
        String taxGroupName = "";
        if (cursor.moveToFirst()) {
            taxGroupName = cursor.getString(cursor.getColumnIndex("TaxGroup_Name"));
        }
        cursor.close();
        return taxGroupName;
    }

    /**
     * Returns {cgst, sgst, igst} for a group name; all three stay 0 when the name is not found.
     */
    public float[] retrieveTaxDetails(String taxGroupName) {
        float[] taxDetails = new float[3];
        SQLiteDatabase db = this.getWritableDB();
        String query = "SELECT * FROM TaxGroup_Master WHERE TaxGroup_Name=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(taxGroupName)});
        if (cursor.moveToFirst()) {
            taxDetails[0] = cursor.getFloat(cursor.getColumnIndex("CGST_Percentage"));
            taxDetails[1] = cursor.getFloat(cursor.getColumnIndex("SGST_Percentage"));
            taxDetails[2] = cursor.getFloat(cursor.getColumnIndex("IGST_Percentage"));
        }
        cursor.close();
        return taxDetails;
    }

    // employee master
    public long insertEmployee(String empCode, String empName, String gender, String email, String mobile, String department, String designation,
                               String rightsGroup, String bloodGroup, String doj, String username, String password, String emergencyContactPerson,
                               String emergencyContactNumber, String remarks) {
        // Inserts an employee and stores StringUtils.hashPassword(password) instead of the typed
        // text. Returns -1 when Employee_Code, or a non-null User_Name, already exists, since both
        // are UNIQUE.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Employee_Code", empCode);
        cv.put("Employee_Name", empName);
        cv.put("Gender", gender);
        cv.put("Blood_Group", bloodGroup);
        cv.put("Email", email);
        cv.put("Mobile", mobile);
        cv.put("Department", department);
        cv.put("Designation", designation);
        cv.put("Rights_Group", rightsGroup);
        cv.put("Date_Of_Join", doj);
        cv.put("User_Name", username);
        cv.put("Password", StringUtils.hashPassword(password));
        cv.put("Emergency_Contact_Person", emergencyContactPerson);
        cv.put("Emergency_Mobile", emergencyContactNumber);
        cv.put("Remarks", remarks);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("Employee_Master", null, cv);
    }

    /**
     * Rewrites all editable fields of one employee by id. The password is hashed again here, so
     * callers must pass the plain password; passing the stored hash would save a hash of that
     * hash.
     */
    public int updateEmployee(String id, String empName, String gender, String email, String mobile, String department, String designation,
                              String rightsGroup, String bloodGroup, String doj, String username, String password, String emergencyContactPerson,
                              String emergencyContactNumber, String remarks) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Employee_Name", empName);
        cv.put("Gender", gender);
        cv.put("Blood_Group", bloodGroup);
        cv.put("Email", email);
        cv.put("Mobile", mobile);
        cv.put("Department", department);
        cv.put("Designation", designation);
        cv.put("Rights_Group", rightsGroup);
        cv.put("Date_Of_Join", doj);
        cv.put("User_Name", username);
        cv.put("Password", StringUtils.hashPassword(password));
        cv.put("Emergency_Contact_Person", emergencyContactPerson);
        cv.put("Emergency_Mobile", emergencyContactNumber);
        cv.put("Remarks", remarks);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Employee_Master", cv, "Employee_Master_Id=?", new String[]{id});
    }

    /**
     * Soft delete that also blanks User_Name and Password, so getEmployee can no longer find the
     * person by name and the username is free again under the UNIQUE rule.
     */
    public int deleteEmployee(String id) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Is_Deleted", "1");
        cv.put("User_Name", (String) null);
        cv.put("Password", (String) null);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Employee_Master", cv, "Employee_Master_Id=?", new String[]{id});
    }

    /**
     * Sets Active_Status; getEmployee turns it into the isActive flag by comparing with 'Active'
     * ignoring case.
     */
    public int updateEmployeeStatus(String id, String status) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Active_Status", status);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Employee_Master", cv, "Employee_Master_Id=?", new String[]{id});
    }

    /**
     * Stores only the new hash for the given id; unlike the other employee updates it does not
     * stamp Modified_Date.
     */
    public int changeEmployeePassword(String id, String password) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Password", StringUtils.hashPassword(password));
        return sdb.update("Employee_Master", cv, "Employee_Master_Id=?", new String[]{id});
    }

    /**
     * Returns an open Cursor over non-deleted employees; the caller closes it.
     */
    public Cursor readEmployeeTable() {
        return getWritableDB().rawQuery("SELECT * FROM Employee_Master WHERE Is_Deleted='0'", null);
    }

    /**
     * Looks an employee up by Employee_Code with no Is_Deleted filter, so removed employees come
     * back too, with null username and password. The loop overwrites the model on each row, but
     * Employee_Code is UNIQUE, so at most one row is read. Returns null when the code is unknown
     * and closes the database before returning.
     */
    public EmployeeModel retrieveEmployee(String empCode) {
        SQLiteDatabase sdb = this.getWritableDB();
        EmployeeModel employeeModel = null;
        String query = "SELECT * FROM Employee_Master WHERE Employee_Code=?";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(empCode)});
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("Employee_Master_Id"));
                String empCodeFromDB = cursor.getString(cursor.getColumnIndex("Employee_Code"));
                String empName = cursor.getString(cursor.getColumnIndex("Employee_Name"));
                String gender = cursor.getString(cursor.getColumnIndex("Gender"));
                String bloodGroup = cursor.getString(cursor.getColumnIndex("Blood_Group"));
                String email = cursor.getString(cursor.getColumnIndex("Email"));
                String mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
                String department = cursor.getString(cursor.getColumnIndex("Department"));
                String designation = cursor.getString(cursor.getColumnIndex("Designation"));
                String rightsGroup = cursor.getString(cursor.getColumnIndex("Rights_Group"));
                String doj = cursor.getString(cursor.getColumnIndex("Date_Of_Join"));
                String username = cursor.getString(cursor.getColumnIndex("User_Name"));
                String password = cursor.getString(cursor.getColumnIndex("Password"));
                String emergencyContactPerson = cursor.getString(cursor.getColumnIndex("Emergency_Contact_Person"));
                String emergencyContactNumber = cursor.getString(cursor.getColumnIndex("Emergency_Mobile"));
                String remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                employeeModel = new EmployeeModel(id, empCodeFromDB, empName, bloodGroup, gender, email, mobile, department, designation,
                        rightsGroup, doj, username, password, emergencyContactPerson, emergencyContactNumber, remarks, activeStatus);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return employeeModel;
    }

    /**
     * Loads the login record for a username among non-deleted employees, or returns null. The
     * password field carries the stored hash, so comparing it needs the typed text hashed with
     * StringUtils.hashPassword. User_Name is UNIQUE, so the loop reads at most one row.
     */
    public LoginUser getEmployee(String username) {
        SQLiteDatabase sdb = this.getWritableDB();
        LoginUser employeeModel = null;
        String query = "SELECT * FROM Employee_Master WHERE User_Name=? AND Is_Deleted='0'";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(username)});
        if (cursor.moveToFirst()) {
            do {
                String empCode = cursor.getString(cursor.getColumnIndex("Employee_Code"));
                String empName = cursor.getString(cursor.getColumnIndex("Employee_Name"));
                String department = cursor.getString(cursor.getColumnIndex("Department"));
                String designation = cursor.getString(cursor.getColumnIndex("Designation"));
                String rightsGroup = cursor.getString(cursor.getColumnIndex("Rights_Group"));
                String uname = cursor.getString(cursor.getColumnIndex("User_Name"));
                String password = cursor.getString(cursor.getColumnIndex("Password"));
                // isActive is true only when Active_Status equals 'Active' in any letter case; the
                // column is NOT NULL, so equalsIgnoreCase always has a string to work on.
                boolean isActive = cursor.getString(cursor.getColumnIndex("Active_Status")).equalsIgnoreCase("Active");
                employeeModel = new LoginUser(empCode, empName, department, designation, rightsGroup, uname, password, isActive);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return employeeModel;
    }

    /**
     * Returns every non-deleted employee with all stored fields, including the password hash.
     */
    public ArrayList<EmployeeModel> getEmployeeList() {
        ArrayList<EmployeeModel> employeeList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Employee_Master WHERE Is_Deleted='0'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("Employee_Master_Id"));
                String empCode = cursor.getString(cursor.getColumnIndex("Employee_Code"));
                String empName = cursor.getString(cursor.getColumnIndex("Employee_Name"));
                String gender = cursor.getString(cursor.getColumnIndex("Gender"));
                String bloodGroup = cursor.getString(cursor.getColumnIndex("Blood_Group"));
                String email = cursor.getString(cursor.getColumnIndex("Email"));
                String mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
                String department = cursor.getString(cursor.getColumnIndex("Department"));
                String designation = cursor.getString(cursor.getColumnIndex("Designation"));
                String rightsGroup = cursor.getString(cursor.getColumnIndex("Rights_Group"));
                String doj = cursor.getString(cursor.getColumnIndex("Date_Of_Join"));
                String username = cursor.getString(cursor.getColumnIndex("User_Name"));
                String password = cursor.getString(cursor.getColumnIndex("Password"));
                String emergencyContactPerson = cursor.getString(cursor.getColumnIndex("Emergency_Contact_Person"));
                String emergencyContactNumber = cursor.getString(cursor.getColumnIndex("Emergency_Mobile"));
                String remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                EmployeeModel employeeModel = new EmployeeModel(id, empCode, empName, bloodGroup, gender, email, mobile, department, designation,
                        rightsGroup, doj, username, password, emergencyContactPerson, emergencyContactNumber, remarks, activeStatus);
                employeeList.add(employeeModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return employeeList;
    }

    /**
     * Changes only the rights group of one employee by id and stamps Modified_Date.
     */
    public int updateRightsGroup(String id, String rightsGroup) {
        ContentValues cv = new ContentValues();
        cv.put("Rights_Group", rightsGroup);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return this.getWritableDB().update("Employee_Master", cv, "Employee_Master_Id=?", new String[]{id});
    }

    /**
     * Returns a reduced record for every non-deleted employee: id, code, name, department,
     * designation, rights group and status.
     */
    public ArrayList<UserRightsModel> getUserList() {
        ArrayList<UserRightsModel> employeeList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Employee_Master WHERE Is_Deleted='0'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("Employee_Master_Id"));
                String empCode = cursor.getString(cursor.getColumnIndex("Employee_Code"));
                String empName = cursor.getString(cursor.getColumnIndex("Employee_Name"));
                String rightsGroup = cursor.getString(cursor.getColumnIndex("Rights_Group"));
                String department = cursor.getString(cursor.getColumnIndex("Department"));
                String designation = cursor.getString(cursor.getColumnIndex("Designation"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                UserRightsModel employeeModel = new UserRightsModel(id, empCode, empName, department, designation, rightsGroup, activeStatus);
                employeeList.add(employeeModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return employeeList;
    }

    /**
     * Returns true when a non-deleted employee already uses this username; a query error is logged
     * and read as not taken. The comparison is exact, since SQLite's = is case-sensitive by
     * default, so names differing only in case count as different.
     */
    public boolean isUsernameExist(String uName) {
        SQLiteDatabase sdb = getWritableDB();
        Cursor cursor = null;
        boolean isDuplicate = false;
        try {
            String query = "SELECT Employee_Code FROM Employee_Master WHERE User_Name=? AND Is_Deleted = '0'";
            cursor = sdb.rawQuery(query, new String[]{String.valueOf(uName)});
            if (cursor.getCount() > 0) {
                isDuplicate = true;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isDuplicate;
    }

    //Organization
    public long insertOrganization() {
        // Seeds the single organization row with fixed demo values. As the first insert into an
        // empty AUTOINCREMENT table it gets id 1, which is the id updateOrganization writes to.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Organization_Code", "1001");
        cv.put("Organization_Name", "Demo Organization");
        cv.put("Branch_Code", "001");
        cv.put("Time_Zone", "330");
        cv.put("Branch_Name", "Chennai");
        cv.put("Fiscal_Year", "April");
        cv.put("Address_Line1", "1st main street");
        cv.put("Address_Line2", "Sample avenue");
        cv.put("Location", "Sample Nagar");
        cv.put("City_District", "Chennai");
        cv.put("State", "Tamil Nadu");
        cv.put("Pincode", "600000");
        cv.put("Country", "India");
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("Organization_Master", null, cv);
    }

    /**
     * Overwrites every field of the organization row with id 1 and returns 1 when that row exists,
     * 0 otherwise. No row is created here, so insertOrganization must have run before. A null
     * image clears the stored one.
     */
    public int updateOrganization(String organization_Code, String organization_Name, String branch_Code, String branch_Name, String landline_Number, String website,
                                  String gstn, String cin, String pan, String bankName, String bankBranch, String accountNumber, String ifscCode, String micrCode,
                                  String fiscalYear, int timeZone, String currencyCode, String contactPerson, String email, String mobile,
                                  String address1, String address2, String location, String cityDistrict, String state, String stateCode, String pincode, String country,
                                  byte[] orgImage) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Organization_Code", organization_Code);
        cv.put("Organization_Name", organization_Name);
        cv.put("Branch_Code", branch_Code);
        cv.put("Branch_Name", branch_Name);
        cv.put("Landline_Number", landline_Number);
        cv.put("Website", website);
        cv.put("GST_Number", gstn);
        cv.put("CIN_Number", cin);
        cv.put("PAN_Number", pan);
        cv.put("Bank_Name", bankName);
        cv.put("Bank_Branch", bankBranch);
        cv.put("Bank_Account_Number", accountNumber);
        cv.put("Bank_IFSC_Code", ifscCode);
        cv.put("Bank_MICR_Code", micrCode);
        cv.put("Fiscal_Year", fiscalYear);
        cv.put("Time_Zone", timeZone);
        cv.put("Currency_Code", currencyCode);
        cv.put("Contact_Person", contactPerson);
        cv.put("Email", email);
        cv.put("Mobile", mobile);
        cv.put("Address_Line1", address1);
        cv.put("Address_Line2", address2);
        cv.put("Location", location);
        cv.put("City_District", cityDistrict);
        cv.put("State", state);
        cv.put("State_Code", stateCode);
        cv.put("Pincode", pincode);
        cv.put("Country", country);
        cv.put("Organization_Image", orgImage);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Organization_Master", cv, "Organization_Master_Id=?", new String[]{"1"});
    }

    /**
     * Reads the first organization row into a model, or returns null when the table is empty, then
     * closes the database. Time_Zone is read with getInt.
     */
    public OrganizationModel getOrganizationDetails() {
        SQLiteDatabase sdb = this.getWritableDB();
        OrganizationModel model = null;
        String query = "SELECT * FROM Organization_Master";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String organization_Master_ID = cursor.getString(cursor.getColumnIndex("Organization_Master_Id"));
            String organization_Name = cursor.getString(cursor.getColumnIndex("Organization_Name"));
            String organization_Code = cursor.getString(cursor.getColumnIndex("Organization_Code"));
            String branch_Code = cursor.getString(cursor.getColumnIndex("Branch_Code"));
            String branch_Name = cursor.getString(cursor.getColumnIndex("Branch_Name"));

            String landline_Number = cursor.getString(cursor.getColumnIndex("Landline_Number"));
            String website = cursor.getString(cursor.getColumnIndex("Website"));
            String gstNumber = cursor.getString(cursor.getColumnIndex("GST_Number"));
            String cin = cursor.getString(cursor.getColumnIndex("CIN_Number"));
            String pan = cursor.getString(cursor.getColumnIndex("PAN_Number"));

            String bankName = cursor.getString(cursor.getColumnIndex("Bank_Name"));
            String bankBranch = cursor.getString(cursor.getColumnIndex("Bank_Branch"));
            String accountNo = cursor.getString(cursor.getColumnIndex("Bank_Account_Number"));
            String ifsc = cursor.getString(cursor.getColumnIndex("Bank_IFSC_Code"));
            String micr = cursor.getString(cursor.getColumnIndex("Bank_MICR_Code"));

            String fiscalYear = cursor.getString(cursor.getColumnIndex("Fiscal_Year"));
            int timeZone = cursor.getInt(cursor.getColumnIndex("Time_Zone"));
            String currencyCode = cursor.getString(cursor.getColumnIndex("Currency_Code"));

            String contactPerson = cursor.getString(cursor.getColumnIndex("Contact_Person"));
            String email = cursor.getString(cursor.getColumnIndex("Email"));
            String mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
            String address1 = cursor.getString(cursor.getColumnIndex("Address_Line1"));
            String address2 = cursor.getString(cursor.getColumnIndex("Address_Line2"));
            String location = cursor.getString(cursor.getColumnIndex("Location"));
            String cityDistrict = cursor.getString(cursor.getColumnIndex("City_District"));
            String state = cursor.getString(cursor.getColumnIndex("State"));
            String stateCode = cursor.getString(cursor.getColumnIndex("State_Code"));
            String pincode = cursor.getString(cursor.getColumnIndex("Pincode"));
            String country = cursor.getString(cursor.getColumnIndex("Country"));
            byte[] organizationImage = cursor.getBlob(cursor.getColumnIndex("Organization_Image"));

            model = new OrganizationModel(organization_Master_ID, organization_Code, organization_Name, branch_Code, branch_Name, landline_Number,
                    website, gstNumber, cin, pan, bankName, bankBranch, accountNo, ifsc, micr, fiscalYear, timeZone, currencyCode, contactPerson,
                    email, mobile, address1, address2, location, cityDistrict, state, stateCode, pincode, country, organizationImage);
        }
        cursor.close();
        sdb.close();
        return model;
    }

    //Customer master

    public long insertCustomer(String customerCode, String customerName, String gstNumber, String landlineNumber, String currencyCode,
                               String website, String remarks, String contactPerson, String mobile, String email, String address1,
                               String address2, String location, String cityDistrict, String state, String stateCode, String pincode, String country) {
        // Inserts a customer with every field, tagged with the code from getOrganizationCode; the
        // caller supplies Customer_Code. Returns -1 when that code or a non-null Mobile is already
        // taken.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Organization_Code", getOrganizationCode());
        cv.put("Customer_Code", customerCode);
        cv.put("Customer_Name", customerName);
        cv.put("GST_Number", gstNumber);
        cv.put("Landline_Number", landlineNumber);
        cv.put("Currency_Code", currencyCode);
        cv.put("Website", website);
        cv.put("Remarks", remarks);
        cv.put("Contact_Person", contactPerson);
        cv.put("Mobile", mobile);
        cv.put("Email", email);
        cv.put("Address_Line1", address1);
        cv.put("Address_Line2", address2);
        cv.put("Location", location);
        cv.put("City_District", cityDistrict);
        cv.put("State", state);
        cv.put("State_Code", stateCode);
        cv.put("Pincode", pincode);
        cv.put("Country", country);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("Customer_Master", null, cv);
    }

    /**
     * Short insert with name, GST number, mobile and state only; the code comes from
     * getNextCustomerCode. Returns that code, or null when the insert fails, for example because
     * the mobile number already belongs to another customer. The code is generated before the
     * insert, in a separate query.
     */
    public String insertCustomer(String customerName, String gstNumber, String mobile, String state, String stateCode) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        String customerCode = getNextCustomerCode();
        cv.put("Organization_Code", getOrganizationCode());
        cv.put("Customer_Code", customerCode);
        cv.put("Customer_Name", customerName);
        cv.put("GST_Number", gstNumber);
        cv.put("Mobile", mobile);
        cv.put("State", state);
        cv.put("State_Code", stateCode);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        long insertedRow = sdb.insert("Customer_Master", null, cv);
        if (insertedRow > 0) {
            return customerCode;
        } else {
            return null;
        }
    }

    /**
     * Updates a customer by id with CONFLICT_IGNORE, so a new Mobile already held by another
     * customer makes SQLite skip the row: nothing changes and 0 comes back instead of an
     * exception.
     */
    public int updateCustomer(String id, String customerName, String gstNumber, String landlineNumber, String currencyCode,
                              String website, String remarks, String contactPerson, String mobile, String email, String address1,
                              String address2, String location, String cityDistrict, String state, String stateCode, String pincode, String country) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Customer_Name", customerName);
        cv.put("GST_Number", gstNumber);
        cv.put("Landline_Number", landlineNumber);
        cv.put("Currency_Code", currencyCode);
        cv.put("Website", website);
        cv.put("Remarks", remarks);
        cv.put("Contact_Person", contactPerson);
        cv.put("Mobile", mobile);
        cv.put("Email", email);
        cv.put("Address_Line1", address1);
        cv.put("Address_Line2", address2);
        cv.put("Location", location);
        cv.put("City_District", cityDistrict);
        cv.put("State", state);
        cv.put("State_Code", stateCode);
        cv.put("Pincode", pincode);
        cv.put("Country", country);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.updateWithOnConflict("Customer_Master", cv, "Customer_Master_Id=?", new String[]{id}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Short update by Customer_Code of the fields the short insert sets. It uses plain update, not
     * CONFLICT_IGNORE, and does not stamp Modified_Date.
     */
    public int updateCustomer(String customerCode, String customerName, String mobile, String gstNumber, String state, String stateCode) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Customer_Name", customerName);
        cv.put("Mobile", mobile);
        cv.put("GST_Number", gstNumber);
        cv.put("State", state);
        cv.put("State_Code", stateCode);
        return sdb.update("Customer_Master", cv, "Customer_Code=?", new String[]{customerCode});
    }

    /**
     * Soft delete that also clears Mobile, freeing the UNIQUE number for another customer.
     */
    public int deleteCustomer(String id) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Is_Deleted", "1");
        cv.put("Mobile", (String) null);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Customer_Master", cv, "Customer_Master_Id=?", new String[]{id});
    }

    /**
     * Writes the given text into Active_Status; getCustomerNumbers lists only customers whose
     * status is exactly 'Active'.
     */
    public int changeCustomerStatus(String id, String status) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Active_Status", status);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Customer_Master", cv, "Customer_Master_Id=?", new String[]{id});
    }

    /**
     * Returns every non-deleted customer, active or not, as a ContactsModel with all stored
     * fields.
     */
    public ArrayList<ContactsModel> getCustomerList() {
        ArrayList<ContactsModel> contactsList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Customer_Master WHERE Is_Deleted='0'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("Customer_Master_Id"));
                String customerCode = cursor.getString(cursor.getColumnIndex("Customer_Code"));
                String customerName = cursor.getString(cursor.getColumnIndex("Customer_Name"));
                String gstNumber = cursor.getString(cursor.getColumnIndex("GST_Number"));
                String landlineNumber = cursor.getString(cursor.getColumnIndex("Landline_Number"));
                String currencyCode = cursor.getString(cursor.getColumnIndex("Currency_Code"));
                String website = cursor.getString(cursor.getColumnIndex("Website"));
                String remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
                String contactPerson = cursor.getString(cursor.getColumnIndex("Contact_Person"));
                String email = cursor.getString(cursor.getColumnIndex("Email"));
                String mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
                String address1 = cursor.getString(cursor.getColumnIndex("Address_Line1"));
                String address2 = cursor.getString(cursor.getColumnIndex("Address_Line2"));
                String location = cursor.getString(cursor.getColumnIndex("Location"));
                String cityDistrict = cursor.getString(cursor.getColumnIndex("City_District"));
                String state = cursor.getString(cursor.getColumnIndex("State"));
                String stateCode = cursor.getString(cursor.getColumnIndex("State_Code"));
                String pincode = cursor.getString(cursor.getColumnIndex("Pincode"));
                String country = cursor.getString(cursor.getColumnIndex("Country"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                ContactsModel contactsModel = new ContactsModel(id, customerCode, customerName, gstNumber, landlineNumber, currencyCode, website,
                        remarks, contactPerson, mobile, email, address1, address2, location, cityDistrict, state, stateCode, pincode, country, activeStatus);
                contactsList.add(contactsModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactsList;
    }

    /**
     * Finds a customer by exact mobile number, inactive and deleted rows included; deleted rows
     * have no mobile, so they cannot match a real number. Returns null when none matches.
     */
    public ContactsModel getCustomerByMobile(String customerNumber) {
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Customer_Master WHERE Mobile=?";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(customerNumber)});
        return getCustomer(cursor);
    }

    /**
     * Finds a customer by exact Customer_Code, deleted or not, or returns null.
     */
    public ContactsModel getCustomerByCode(String customerCode) {
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Customer_Master WHERE Customer_Code=?";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(customerCode)});
        return getCustomer(cursor);
    }

    /**
     * Returns the mobile numbers of active, non-deleted customers, skipping null and empty values.
     */
    public ArrayList<String> getCustomerNumbers() {
        ArrayList<String> customerNumbers = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT Mobile FROM Customer_Master WHERE Is_Deleted='0' AND Active_Status='Active'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String number = cursor.getString(cursor.getColumnIndex("Mobile"));
                if (number != null && !number.isEmpty()) {
                    customerNumbers.add(number);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return customerNumbers;
    }

    /**
     * Reads only the first row of the given customer query into a model and closes the cursor, so
     * the cursor cannot be used afterwards. Returns null for an empty result.
     */
    private ContactsModel getCustomer(Cursor cursor) {
        this.getWritableDB();
        ContactsModel contactsModel = null;
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex("Customer_Master_Id"));
            String customerCode = cursor.getString(cursor.getColumnIndex("Customer_Code"));
            String customerName = cursor.getString(cursor.getColumnIndex("Customer_Name"));
            String gstNumber = cursor.getString(cursor.getColumnIndex("GST_Number"));
            String landlineNumber = cursor.getString(cursor.getColumnIndex("Landline_Number"));
            String currencyCode = cursor.getString(cursor.getColumnIndex("Currency_Code"));
            String website = cursor.getString(cursor.getColumnIndex("Website"));
            String remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
            String contactPerson = cursor.getString(cursor.getColumnIndex("Contact_Person"));
            String email = cursor.getString(cursor.getColumnIndex("Email"));
            String mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
            String address1 = cursor.getString(cursor.getColumnIndex("Address_Line1"));
            String address2 = cursor.getString(cursor.getColumnIndex("Address_Line2"));
            String location = cursor.getString(cursor.getColumnIndex("Location"));
            String cityDistrict = cursor.getString(cursor.getColumnIndex("City_District"));
            String state = cursor.getString(cursor.getColumnIndex("State"));
            String stateCode = cursor.getString(cursor.getColumnIndex("State_Code"));
            String pincode = cursor.getString(cursor.getColumnIndex("Pincode"));
            String country = cursor.getString(cursor.getColumnIndex("Country"));
            String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));

            contactsModel = new ContactsModel(id, customerCode, customerName, gstNumber, landlineNumber, currencyCode, website,
                    remarks, contactPerson, mobile, email, address1, address2, location, cityDistrict, state, stateCode, pincode, country, activeStatus);
        }
        cursor.close();
        return contactsModel;
    }

    //Supplier master

    public long insertSupplier(String supplierCode, String supplierName, String gstNumber, String landlineNumber, String currencyCode,
                               String website, String remarks, String contactPerson, String mobile, String email, String address1,
                               String address2, String location, String cityDistrict, String state, String stateCode, String pincode, String country) {
        // Inserts a supplier with every field, tagged with the organization code; returns -1 when
        // Supplier_Code or a non-null Mobile is already taken.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Organization_Code", getOrganizationCode());
        cv.put("Supplier_Code", supplierCode);
        cv.put("Supplier_Name", supplierName);
        cv.put("GST_Number", gstNumber);
        cv.put("Landline_Number", landlineNumber);
        cv.put("Currency_Code", currencyCode);
        cv.put("Website", website);
        cv.put("Remarks", remarks);
        cv.put("Contact_Person", contactPerson);
        cv.put("Mobile", mobile);
        cv.put("Email", email);
        cv.put("Address_Line1", address1);
        cv.put("Address_Line2", address2);
        cv.put("Location", location);
        cv.put("City_District", cityDistrict);
        cv.put("State", state);
        cv.put("State_Code", stateCode);
        cv.put("Pincode", pincode);
        cv.put("Country", country);
        cv.put("Created_Date", CalenderUtils.getCurrentDate());
        return sdb.insert("Supplier_Master", null, cv);
    }

    /**
     * Updates a supplier by id with CONFLICT_IGNORE, so a Mobile held by another supplier leaves
     * the row unchanged and returns 0.
     */
    public int updateSupplier(String id, String supplierName, String gstNumber, String landlineNumber, String currencyCode,
                              String website, String remarks, String contactPerson, String mobile, String email, String address1,
                              String address2, String location, String cityDistrict, String state, String stateCode, String pincode, String country) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Supplier_Name", supplierName);
        cv.put("GST_Number", gstNumber);
        cv.put("Landline_Number", landlineNumber);
        cv.put("Currency_Code", currencyCode);
        cv.put("Website", website);
        cv.put("Remarks", remarks);
        cv.put("Contact_Person", contactPerson);
        cv.put("Mobile", mobile);
        cv.put("Email", email);
        cv.put("Address_Line1", address1);
        cv.put("Address_Line2", address2);
        cv.put("Location", location);
        cv.put("City_District", cityDistrict);
        cv.put("State", state);
        cv.put("State_Code", stateCode);
        cv.put("Pincode", pincode);
        cv.put("Country", country);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.updateWithOnConflict("Supplier_Master", cv, "Supplier_Master_Id=?", new String[]{id}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Soft delete that also clears Mobile, freeing the number under the UNIQUE rule.
     */
    public int deleteSupplier(String id) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Is_Deleted", "1");
        cv.put("Mobile", (String) null);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Supplier_Master", cv, "Supplier_Master_Id=?", new String[]{id});
    }

    /**
     * Writes the given text into Active_Status of one supplier and stamps Modified_Date.
     */
    public int changeSupplierStatus(String id, String status) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Active_Status", status);
        cv.put("Modified_Date", CalenderUtils.getCurrentDate());
        return sdb.update("Supplier_Master", cv, "Supplier_Master_Id=?", new String[]{id});
    }

    /**
     * Returns every non-deleted supplier, active or not, mapped into the same ContactsModel used
     * for customers.
     */
    public ArrayList<ContactsModel> getSupplierList() {
        ArrayList<ContactsModel> contactsList = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Supplier_Master WHERE Is_Deleted='0'";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("Supplier_Master_Id"));
                String supplierCode = cursor.getString(cursor.getColumnIndex("Supplier_Code"));
                String supplierName = cursor.getString(cursor.getColumnIndex("Supplier_Name"));
                String gstNumber = cursor.getString(cursor.getColumnIndex("GST_Number"));
                String landlineNumber = cursor.getString(cursor.getColumnIndex("Landline_Number"));
                String currencyCode = cursor.getString(cursor.getColumnIndex("Currency_Code"));
                String website = cursor.getString(cursor.getColumnIndex("Website"));
                String remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
                String contactPerson = cursor.getString(cursor.getColumnIndex("Contact_Person"));
                String email = cursor.getString(cursor.getColumnIndex("Email"));
                String mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
                String address1 = cursor.getString(cursor.getColumnIndex("Address_Line1"));
                String address2 = cursor.getString(cursor.getColumnIndex("Address_Line2"));
                String location = cursor.getString(cursor.getColumnIndex("Location"));
                String cityDistrict = cursor.getString(cursor.getColumnIndex("City_District"));
                String state = cursor.getString(cursor.getColumnIndex("State"));
                String stateCode = cursor.getString(cursor.getColumnIndex("State_Code"));
                String pincode = cursor.getString(cursor.getColumnIndex("Pincode"));
                String country = cursor.getString(cursor.getColumnIndex("Country"));
                String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
                ContactsModel contactsModel = new ContactsModel(id, supplierCode, supplierName, gstNumber, landlineNumber, currencyCode, website,
                        remarks, contactPerson, mobile, email, address1, address2, location, cityDistrict, state, stateCode, pincode, country, activeStatus);
                contactsList.add(contactsModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactsList;
    }

    /**
     * Finds a supplier by exact mobile number, whatever its status or delete flag, or returns
     * null.
     */
    public ContactsModel getSupplierByMobile(String number) {
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT * FROM Supplier_Master WHERE Mobile=?";
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(number)});
        return getSupplier(cursor);
    }

    /**
     * Reads only the first row of a supplier query into a model and closes the cursor; returns
     * null for an empty result.
     */
    private ContactsModel getSupplier(Cursor cursor) {
        this.getWritableDB();
        ContactsModel contactsModel = null;
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex("Supplier_Master_Id"));
            String supplierCode = cursor.getString(cursor.getColumnIndex("Supplier_Code"));
            String supplierName = cursor.getString(cursor.getColumnIndex("Supplier_Name"));
            String gstNumber = cursor.getString(cursor.getColumnIndex("GST_Number"));
            String landlineNumber = cursor.getString(cursor.getColumnIndex("Landline_Number"));
            String currencyCode = cursor.getString(cursor.getColumnIndex("Currency_Code"));
            String website = cursor.getString(cursor.getColumnIndex("Website"));
            String remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
            String contactPerson = cursor.getString(cursor.getColumnIndex("Contact_Person"));
            String email = cursor.getString(cursor.getColumnIndex("Email"));
            String mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
            String address1 = cursor.getString(cursor.getColumnIndex("Address_Line1"));
            String address2 = cursor.getString(cursor.getColumnIndex("Address_Line2"));
            String location = cursor.getString(cursor.getColumnIndex("Location"));
            String cityDistrict = cursor.getString(cursor.getColumnIndex("City_District"));
            String state = cursor.getString(cursor.getColumnIndex("State"));
            String stateCode = cursor.getString(cursor.getColumnIndex("State_Code"));
            String pincode = cursor.getString(cursor.getColumnIndex("Pincode"));
            String country = cursor.getString(cursor.getColumnIndex("Country"));
            String activeStatus = cursor.getString(cursor.getColumnIndex("Active_Status"));
            contactsModel = new ContactsModel(id, supplierCode, supplierName, gstNumber, landlineNumber, currencyCode, website,
                    remarks, contactPerson, mobile, email, address1, address2, location, cityDistrict, state, stateCode, pincode, country, activeStatus);
        }
        cursor.close();
        return contactsModel;
    }

    //Transaction
    public long insertTransaction(String billNo, String terminalNumber,
                                  String branchCode, String floorName, String tableName, String billType, String taxType,
                                  String subTotal, String roundOff, String grandTotal, String billStatus,
                                  String amountReceivedCash, String amountReceivedCard, String amountReceivedUpi, String amountReceivedOthers,
                                  String transactionRefNumber, String paymentStatus) {
        // Writes the header of a new bill and returns its Invoice_Table_Id, the key
        // insertTransactionProducts needs for the lines; -1 means the insert failed. Employee_Code
        // and Customer_Code are read from the static AppData fields, so those must hold the
        // current values before the call, and a null customer code is what getWalkInCustomersCount
        // counts as walk-in. Bill_Date is the current time from CalenderUtils, and Balance_Amount
        // is left NULL.
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Bill_Number", billNo);
        cv.put("Bill_Date", CalenderUtils.getCurrentDate());
        cv.put("Employee_Code", AppData.employeeCode);
        cv.put("Terminal_Number", terminalNumber);
        cv.put("Organization_Code", getOrganizationCode());
        cv.put("Branch_Code", branchCode);
        cv.put("Floor_Name", floorName);
        cv.put("Table_Name", tableName);
        cv.put("Bill_Type", billType);
        cv.put("Customer_Code", AppData.customerCode);
        cv.put("Tax_Type", taxType);
        cv.put("Sub_Total", subTotal);
        cv.put("Round_Off", roundOff);
        cv.put("Grand_Total", grandTotal);
        cv.put("Bill_Status", billStatus);
        cv.put("Amount_Received_Cash", amountReceivedCash);
        cv.put("Amount_Received_Card", amountReceivedCard);
        cv.put("Amount_Received_Upi", amountReceivedUpi);
        cv.put("Amount_Received_Others", amountReceivedOthers);
        cv.put("Transaction_Ref_Number", transactionRefNumber);
        cv.put("Payment_Status", paymentStatus);
        return sdb.insert("Invoice", null, cv);
    }

    /**
     * Inserts an invoice from a complete model, keeping the model's bill date instead of the
     * current time after converting it with CalenderUtils.getYearMonthDateWithTime. Unlike the
     * other overload it also stores Balance_Amount. Returns the new id or -1.
     */
    public long insertTransaction(TransactionModel model) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Bill_Number", model.getBillNumber());
        cv.put("Bill_Date", CalenderUtils.getYearMonthDateWithTime(model.getBillDate()));
        cv.put("Employee_Code", model.getEmployeeCode());
        cv.put("Terminal_Number", model.getTerminalNumber());
        cv.put("Organization_Code", model.getOrganizationCode());
        cv.put("Branch_Code", model.getBranchCode());
        cv.put("Floor_Name", model.getFloorName());
        cv.put("Table_Name", model.getTableName());
        cv.put("Bill_Type", model.getBillType());
        cv.put("Customer_Code", model.getCustomerCode());
        cv.put("Tax_Type", model.getTaxType());
        cv.put("Sub_Total", model.getSubTotal());
        cv.put("Round_Off", model.getRoundOff());
        cv.put("Grand_Total", model.getGrandTotal());
        cv.put("Bill_Status", model.getBillStatus());
        cv.put("Amount_Received_Cash", model.getAmountReceivedCash());
        cv.put("Amount_Received_Card", model.getAmountReceivedCard());
        cv.put("Amount_Received_Upi", model.getAmountReceivedUpi());
        cv.put("Amount_Received_Others", model.getAmountReceivedOthers());
        cv.put("Balance_Amount", model.getBalanceAmount());
        cv.put("Transaction_Ref_Number", model.getTransactionRefNumber());
        cv.put("Payment_Status", model.getPaymentStatus());
        return sdb.insert("Invoice", null, cv);
    }

    /**
     * Deletes only the Invoice row with this id; its Invoice_Products rows remain. Any exception
     * is swallowed and 0 returned.
     */
    public int deleteTransaction(String invoiceTableId) {
        int affectedRows = 0;
        SQLiteDatabase sdb = this.getWritableDB();
        try {
            affectedRows = sdb.delete("Invoice", "Invoice_Table_Id=?", new String[]{invoiceTableId});
        } catch (Exception e) {
        }
        return affectedRows;
    }

    /**
     * Writes all cart lines of one invoice inside a transaction. The transaction is marked
     * successful only after the loop, so an exception skips that step and endTransaction in
     * finally rolls back every line of this call. Each pass puts every column again into the
     * shared ContentValues, so no value leaks from one product to the next. Returns the id of the
     * last inserted line, or 0 for an empty list.
     */
    public long insertTransactionProducts(String invoiceId, ArrayList<CartModel> products) {
        long lastRowId = 0;
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        sdb.beginTransaction();
        try {
            for (CartModel model : products) {
                cv.put("Invoice_Table_Id", invoiceId);
                cv.put("Product_Code", model.getProductCode());
                cv.put("Product_Name", model.getProductName());
                cv.put("HSN_SAC_Code", model.getHsnCode());
                cv.put("Product_Category", model.getProductCategory());
                cv.put("Base_Price", model.getBasePrice());
                cv.put("Taxable_Price", model.getTaxablePrice());
                cv.put("Unit_Price", model.getUnitPrice());
                cv.put("Discount_Percentage", model.getDiscountPercentage());
                cv.put("Discounted_Amount", model.getSavedAmount());
                cv.put("Quantity", model.getQuantity());
                cv.put("CGST_Percentage", model.getCgstPercentage());
                cv.put("SGST_Percentage", model.getSgstPercentage());
                cv.put("IGST_Percentage", model.getIgstPercentage());
                cv.put("Total_Amount", model.getTotalPrice());
                lastRowId = sdb.insert("Invoice_Products", null, cv);
            }
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            sdb.endTransaction();
        }
        return lastRowId;
    }

    /**
     * Sets Bill_Status by invoice id; getBillWiseData reports bills whose status is 'Completed',
     * and getVoidData reports any other non-null status.
     */
    public int updateBillStatus(String id, String status) {
        SQLiteDatabase sdb = this.getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("Bill_Status", status);
        return sdb.update("Invoice", cv, "Invoice_Table_Id=?", new String[]{id});
    }

    /**
     * Returns every invoice with its lines, in the order SQLite returns the rows; see
     * getTransactions(Cursor).
     */
    public ArrayList<TransactionModel> getTransactions() {
        String query = "SELECT * FROM Invoice";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, null);
        return getTransactions(cursor);
    }

    /**
     * Returns invoices whose Bill_Date falls on a day from startDate to endDate inclusive, newest
     * id first. The bounds are compared as text with strftime('%Y-%m-%d', ...) output, so they
     * must use the same year-month-day form with dashes and leading zeros.
     */
    public ArrayList<TransactionModel> getTransactions(String startDate, String endDate) {
        String query = "SELECT * FROM Invoice WHERE strftime('%Y-%m-%d', Bill_Date) BETWEEN ? AND ? ORDER BY Invoice_Table_Id DESC";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{startDate, endDate});
        return getTransactions(cursor);
    }

    /**
     * Turns each invoice row into a TransactionModel and loads its lines with one extra query per
     * invoice. Bill_Date is reformatted with CalenderUtils.getDateMonthYearWithTime on the way
     * out. The cursor is closed at the end.
     */
    private ArrayList<TransactionModel> getTransactions(Cursor cursor) {
        ArrayList<TransactionModel> transactionList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String invoiceTableId = cursor.getString(cursor.getColumnIndex("Invoice_Table_Id"));
                String billNumber = cursor.getString(cursor.getColumnIndex("Bill_Number"));
                String billDate = CalenderUtils.getDateMonthYearWithTime(cursor.getString(cursor.getColumnIndex("Bill_Date")));
                String employeeCode = cursor.getString(cursor.getColumnIndex("Employee_Code"));
                String terminalNumber = cursor.getString(cursor.getColumnIndex("Terminal_Number"));
                String organizationCode = cursor.getString(cursor.getColumnIndex("Organization_Code"));
                String branchCode = cursor.getString(cursor.getColumnIndex("Branch_Code"));
                String floorName = cursor.getString(cursor.getColumnIndex("Floor_Name"));
                String tableName = cursor.getString(cursor.getColumnIndex("Table_Name"));
                String billType = cursor.getString(cursor.getColumnIndex("Bill_Type"));
                String customerCode = cursor.getString(cursor.getColumnIndex("Customer_Code"));
                String taxType = cursor.getString(cursor.getColumnIndex("Tax_Type"));
                String subTotal = cursor.getString(cursor.getColumnIndex("Sub_Total"));
                String roundOff = cursor.getString(cursor.getColumnIndex("Round_Off"));
                String grandTotal = cursor.getString(cursor.getColumnIndex("Grand_Total"));
                String billStatus = cursor.getString(cursor.getColumnIndex("Bill_Status"));
                String amountReceivedCash = cursor.getString(cursor.getColumnIndex("Amount_Received_Cash"));
                String amountReceivedCard = cursor.getString(cursor.getColumnIndex("Amount_Received_Card"));
                String amountReceivedUpi = cursor.getString(cursor.getColumnIndex("Amount_Received_Upi"));
                String amountReceivedOthers = cursor.getString(cursor.getColumnIndex("Amount_Received_Others"));
                String balanceAmount = cursor.getString(cursor.getColumnIndex("Balance_Amount"));
                String transactionRefNumber = cursor.getString(cursor.getColumnIndex("Transaction_Ref_Number"));
                String paymentStatus = cursor.getString(cursor.getColumnIndex("Payment_Status"));
                // Tax_Type '1', in any case, marks the lines as taxed for CartModel; a NULL
                // Tax_Type would throw at this call.
                boolean isTaxEnabled = taxType.equalsIgnoreCase("1");
                ArrayList<CartModel> products = getInvoiceProducts(invoiceTableId, isTaxEnabled);
                TransactionModel model = new TransactionModel(invoiceTableId, billNumber, billDate, employeeCode, terminalNumber, organizationCode,
                        branchCode, floorName, tableName, billType, customerCode, taxType, subTotal, roundOff, grandTotal, billStatus,
                        amountReceivedCash, amountReceivedCard, amountReceivedUpi, amountReceivedOthers, balanceAmount, transactionRefNumber, paymentStatus, products);
                transactionList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return transactionList;
    }

    /**
     * Rebuilds the CartModel lines of one invoice from stored codes, names, base and unit price,
     * discount percentage, quantity and the three rates. Taxable_Price, Discounted_Amount and
     * Total_Amount are not read; CartModel is built from the other values together with the
     * isTaxEnabled flag.
     */
    private ArrayList<CartModel> getInvoiceProducts(String invoiceId, boolean isTaxEnabled) {
        ArrayList<CartModel> invoiceProducts = new ArrayList<>();
        String query = "SELECT * FROM Invoice_Products WHERE Invoice_Table_Id=?";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{invoiceId});
        if (cursor.moveToFirst()) {
            do {
                String productCode = cursor.getString(cursor.getColumnIndex("Product_Code"));
                String productName = cursor.getString(cursor.getColumnIndex("Product_Name"));
                String hsnSacCode = cursor.getString(cursor.getColumnIndex("HSN_SAC_Code"));
                String productCategory = cursor.getString(cursor.getColumnIndex("Product_Category"));
                float basePrice = cursor.getFloat(cursor.getColumnIndex("Base_Price"));
                float unitPrice = cursor.getFloat(cursor.getColumnIndex("Unit_Price"));
                float discountPercentage = cursor.getFloat(cursor.getColumnIndex("Discount_Percentage"));
                float quantity = cursor.getFloat(cursor.getColumnIndex("Quantity"));
                float cgstPercentage = cursor.getFloat(cursor.getColumnIndex("CGST_Percentage"));
                float sgstPercentage = cursor.getFloat(cursor.getColumnIndex("SGST_Percentage"));
                float igstPercentage = cursor.getFloat(cursor.getColumnIndex("IGST_Percentage"));

                CartModel model = new CartModel(productCode, productName, hsnSacCode, productCategory, cgstPercentage,
                        sgstPercentage, igstPercentage, basePrice, unitPrice, discountPercentage, quantity, isTaxEnabled);
                invoiceProducts.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return invoiceProducts;
    }

    /**
     * Returns an open Cursor joining each invoice to its lines: one row per line, and one row with
     * NULL line columns for an invoice that has no lines. The caller closes it.
     */
    public Cursor getAllTransactions() {
        String query = "SELECT * FROM Invoice LEFT JOIN Invoice_Products ON Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id";
        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, null);
    }

    /**
     * Deletes invoices dated from startDate to endDate together with their lines. The ids are
     * gathered first and joined into an IN list such as IN (4,5,9), and the same list drives both
     * deletes, so their order does not matter. With no ids the list is empty, which SQLite accepts
     * and matches nothing. Returns the number of invoices removed and closes the database.
     */
    public int deleteTransactions(String startDate, String endDate) {
        SQLiteDatabase sdb = this.getWritableDB();
        ArrayList<Integer> ids = getTransactionIds(startDate, endDate);
        String criteria = "Invoice_Table_Id IN (" + TextUtils.join(",", ids) + ")";
        int affectedRows = sdb.delete("Invoice", criteria, null);
        sdb.delete("Invoice_Products", criteria, null);
        sdb.close();
        return affectedRows;
    }

    /**
     * Returns the ids of invoices whose day lies in the range, using the same yyyy-MM-dd text
     * comparison as getTransactions.
     */
    public ArrayList<Integer> getTransactionIds(String startDate, String endDate) {
        String query = "SELECT Invoice_Table_Id FROM Invoice WHERE " +
                "strftime('%Y-%m-%d', Bill_Date) BETWEEN ? AND ?";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{startDate, endDate});
        ArrayList<Integer> ids = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    // Dashboard Data
    public ArrayList<BarEntry> getHourlySales(String date) {
        // Sums Grand_Total per hour of one day, given as yyyy-MM-dd. strftime('%H') yields '00' to
        // '23', which getFloat reads as the hour, so the bar at x = 14 holds the total from 14:00
        // to 14:59. Hours without bills have no entry.
        ArrayList<BarEntry> salesData = new ArrayList<>();
        String query = "SELECT strftime('%H', Bill_Date) as Date,SUM(Grand_Total) " +
                "FROM Invoice WHERE strftime('%Y-%m-%d', Bill_Date) = ? " +
                "GROUP BY Date";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{date});

        if (cursor.moveToFirst()) {
            do {
                float hour = cursor.getFloat(0);
                float transactionAmount = cursor.getFloat(1);
                BarEntry barEntry = new BarEntry(hour, transactionAmount);
                salesData.add(barEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return salesData;
    }

    /**
     * One bar per day with bills, from the date CalenderUtils.addDay gives for 7 days before
     * tillDate up to tillDate. Here Bill_Date is compared as raw text, not through strftime, so
     * the bounds must be in the stored form; if tillDate has no time part, bills later on that day
     * sort after it and are left out. Bars get x = 1, 2, 3 in the order SQLite returns the groups,
     * and AppData.weekDays receives the matching dd-mm-yyyy labels, so label i-1 belongs to bar i.
     */
    public ArrayList<BarEntry> getWeeklySales(String tillDate) {
        ArrayList<BarEntry> salesData = new ArrayList<>();
        String query = "SELECT strftime('%d-%m-%Y', Bill_Date) as Date,SUM(Grand_Total)" +
                " FROM Invoice WHERE Bill_Date BETWEEN ? AND ?" +
                " GROUP BY strftime('%Y-%m-%d',Bill_Date)";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{CalenderUtils.addDay(tillDate, -7), tillDate});

        if (cursor.moveToFirst()) {
            float index = 0;
            // The shared label list is reset only when at least one row came back; with no rows it
            // keeps whatever an earlier call left there.
            AppData.weekDays.clear();
            do {
                index++;
                String date = cursor.getString(0);
                AppData.weekDays.add(date);
                float transactionAmount = cursor.getFloat(1);
                BarEntry barEntry = new BarEntry(index, transactionAmount);
                salesData.add(barEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return salesData;
    }

    /**
     * Same as getWeeklySales over the 30 days before tillDate, filling AppData.monthDays instead;
     * the same raw-text bounds and label pairing apply.
     */
    public ArrayList<BarEntry> getMonthlySales(String tillDate) {
        ArrayList<BarEntry> salesData = new ArrayList<>();
        String query = "SELECT strftime('%d-%m-%Y',Bill_Date) as Date,SUM(Grand_Total)" +
                " FROM Invoice WHERE Bill_Date BETWEEN ? AND ?" +
                " GROUP BY strftime('%Y-%m-%d',Bill_Date)";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{CalenderUtils.addDay(tillDate, -30), tillDate});

        if (cursor.moveToFirst()) {
            float index = 0;
            AppData.monthDays.clear();
            do {
                index++;
                String date = cursor.getString(0);
                AppData.monthDays.add(date);
                float transactionAmount = cursor.getFloat(1);
                BarEntry barEntry = new BarEntry(index, transactionAmount);
                salesData.add(barEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return salesData;
    }

    /**
     * Returns [total sales formatted by MathUtils.getStringWithRupees, bill count, percent change]
     * for fromDate to tillDate compared with the same span moved back lastSelectedDay days. Both
     * spans are compared with Bill_Date as raw text.
     */
    public ArrayList<String> getTodaySaleTrend(String fromDate, String tillDate, int lastSelectedDay) {
        SQLiteDatabase sdb = this.getWritableDB();
        ArrayList<String> salesSummary = new ArrayList<>();
        String previousTillDate = CalenderUtils.addDay(tillDate, -lastSelectedDay);
        String previousFromDate = CalenderUtils.addDay(fromDate, -lastSelectedDay);

        int totalTransaction = 0;
        float totalSale = 0;
        String query = "SELECT COUNT(Bill_Number), SUM(Grand_Total) as Grand_Total" +
                " FROM Invoice WHERE Bill_Date BETWEEN ? AND ?";
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            totalTransaction = cursor.getInt(0);
            totalSale = cursor.getFloat(1);
        }
        cursor.close();


        int lastTotalTransaction = 0;
        float lastTotalSale = 0;
        query = "SELECT COUNT(Bill_Number), SUM(Grand_Total) as Grand_Total" +
                " FROM Invoice WHERE Bill_Date BETWEEN ? AND ?";
        cursor = sdb.rawQuery(query, new String[]{previousFromDate, previousTillDate});
        if (cursor.moveToFirst()) {
            lastTotalTransaction = cursor.getInt(0);
            lastTotalSale = cursor.getFloat(1);
        }
        cursor.close();

        float percentChange = 0;
        // Example: 1500 now against 1200 before gives (1500 - 1200) / 1200 = 0.25, reported as 25.
        // When the earlier span sold nothing the change is set to 100, even if the current span
        // also sold nothing.
        if (lastTotalSale > 0) {
            float addition = totalSale - lastTotalSale;
            float result = (addition / lastTotalSale);
            percentChange = 100 * result;
        } else {
            percentChange = 100;
        }

        salesSummary.add(MathUtils.getStringWithRupees(totalSale));
        salesSummary.add(String.valueOf(totalTransaction));
        salesSummary.add(MathUtils.getDecimalString(percentChange));

        return salesSummary;
    }

    /**
     * Returns [new customers in the span, new customers in the span moved back lastSelectedDay
     * days, percent change], counting by Created_Date. Example: 6 against 4 gives (6 - 4) / 4 ×
     * 100 = 50; an earlier count of 0 gives 100.
     */
    public ArrayList<String> getNewCustomersTrend(String fromDate, String tillDate, int lastSelectedDay) {
        ArrayList<String> customersSummary = new ArrayList<>();

        int membersCount = getCustomersCount(fromDate, tillDate);
        int lastMembersCount = getCustomersCount(CalenderUtils.addDay(fromDate, -lastSelectedDay), CalenderUtils.addDay(tillDate, -lastSelectedDay));

        float percentChange = 0;
        if (lastMembersCount > 0) {
            float addition = membersCount - lastMembersCount;
            float result = (addition / lastMembersCount);
            percentChange = 100 * result;
        } else {
            percentChange = 100;
        }
        customersSummary.add(String.valueOf(membersCount));
        customersSummary.add(String.valueOf(lastMembersCount));
        customersSummary.add(MathUtils.getDecimalString(percentChange));
        return customersSummary;
    }

    /**
     * Returns [repeat bills now, repeat bills in the earlier span, percent change] with the same
     * rule as getNewCustomersTrend: 3 against 6 gives -50, and an earlier 0 gives 100.
     */
    public ArrayList<String> getRepeatCustomersTrend(String fromDate, String tillDate, int lastSelectedDay) {
        ArrayList<String> customersSummary = new ArrayList<>();

        int repeatCustomersCount = getRepeatCustomersCount(fromDate, tillDate);
        int lastRepeatCustomersCount = getRepeatCustomersCount(CalenderUtils.addDay(fromDate, -lastSelectedDay), CalenderUtils.addDay(tillDate, -lastSelectedDay));

        float percentChange = 0;
        if (lastRepeatCustomersCount > 0) {
            float addition = repeatCustomersCount - lastRepeatCustomersCount;
            float result = (addition / lastRepeatCustomersCount);
            percentChange = 100 * result;
        } else {
            percentChange = 100;
        }

        customersSummary.add(String.valueOf(repeatCustomersCount));
        customersSummary.add(String.valueOf(lastRepeatCustomersCount));
        customersSummary.add(MathUtils.getDecimalString(percentChange));

        return customersSummary;
    }

    /**
     * Returns [walk-in bills now, walk-in bills in the earlier span, percent change], computed the
     * same way as the other trend methods.
     */
    public ArrayList<String> getWalkInCustomersTrend(String fromDate, String tillDate, int lastSelectedDay) {
        ArrayList<String> customersSummary = new ArrayList<>();

        int walkInCustomersCount = getWalkInCustomersCount(fromDate, tillDate);
        int lastWalkInCustomersCount = getWalkInCustomersCount(CalenderUtils.addDay(fromDate, -lastSelectedDay), CalenderUtils.addDay(tillDate, -lastSelectedDay));

        float percentChange = 0;
        if (lastWalkInCustomersCount > 0) {
            float addition = walkInCustomersCount - lastWalkInCustomersCount;
            float result = (addition / lastWalkInCustomersCount);
            percentChange = 100 * result;
        } else {
            percentChange = 100;
        }

        customersSummary.add(String.valueOf(walkInCustomersCount));
        customersSummary.add(String.valueOf(lastWalkInCustomersCount));
        customersSummary.add(MathUtils.getDecimalString(percentChange));

        return customersSummary;
    }

    /**
     * Counts customers whose Created_Date lies in the range, deleted ones included. Created_Date
     * is compared as text, so the bounds must be in the stored date format.
     */
    private int getCustomersCount(String fromDate, String tillDate) {
        int count = 0;
        String query = "SELECT COUNT(Customer_Code) FROM Customer_Master WHERE Created_Date BETWEEN ? AND ?";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Counts bills, not distinct people, in the range that name a customer created outside the
     * range. A bill whose customer code has no Customer_Master row gets a NULL Created_Date from
     * the LEFT JOIN, NOT BETWEEN then yields NULL, and that bill is not counted.
     */
    private int getRepeatCustomersCount(String fromDate, String tillDate) {
        int count = 0;
        String query = "SELECT COUNT(Bill_Number) FROM Invoice LEFT JOIN Customer_Master ON" +
                " Invoice.Customer_Code=Customer_Master.Customer_Code WHERE Invoice.Customer_Code IS NOT NULL" +
                " AND (Bill_Date BETWEEN ? AND ?)" +
                " AND (Customer_Master.Created_Date NOT BETWEEN ? AND ?)";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate, fromDate, tillDate});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Counts bills in the range with no customer code, the case getWalkInCustomersTrend and
     * getCustomerCounts report as walk-in.
     */
    private int getWalkInCustomersCount(String fromDate, String tillDate) {
        int count = 0;
        String query = "SELECT COUNT(Bill_Number) FROM Invoice WHERE" +
                " Bill_Date BETWEEN ? AND ? AND Customer_Code IS NULL";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns {sum of Grand_Total, bill count} for days in the range, both as floats; a SUM over
     * no rows is NULL, which getFloat reads as 0.
     */
    public float[] getSaleValue(String fromDate, String tillDate) {
        float totalAmount = 0;
        float totalTransactions = 0;

        String query = "SELECT SUM(Grand_Total), COUNT(Bill_Number) FROM Invoice" +
                " WHERE strftime('%Y-%m-%d', Invoice.Bill_Date) BETWEEN ? AND ?";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            totalAmount = cursor.getFloat(0);
            totalTransactions = cursor.getFloat(1);
        }
        cursor.close();
        return new float[]{totalAmount, totalTransactions};
    }

    /**
     * Returns one HotSaleModel per Bill_Type with its total and bill count. Here the model's third
     * value is a count, while getHotSales and getHotCategories pass a percentage in that place.
     */
    public ArrayList<HotSaleModel> getPriceGroupWiseSales(String fromDate, String tillDate) {
        ArrayList<HotSaleModel> sales = new ArrayList<>();
        String query = "SELECT Bill_Type,SUM(Grand_Total), COUNT(Bill_Number) FROM Invoice" +
                " WHERE strftime('%Y-%m-%d', Invoice.Bill_Date) BETWEEN ? AND ?" +
                " GROUP BY Bill_Type";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            do {
                float totalAmount = cursor.getFloat(1);
                String billType = cursor.getString(0);
                float transactionCount = cursor.getFloat(2);
                HotSaleModel model = new HotSaleModel(billType, totalAmount, transactionCount);
                sales.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sales;
    }

    /**
     * Returns {cash, card, upi, others, balance} totals for the range. An aggregate without GROUP
     * BY returns exactly one row, so the loop runs once, and a column holding only NULLs sums to
     * NULL and reads as 0.
     */
    public float[] getPaymentWiseSales(String fromDate, String tillDate) {
        float cash = 0;
        float card = 0;
        float upi = 0;
        float others = 0;
        float balance = 0;

        String query = "SELECT SUM(Amount_Received_Cash) as Cash, SUM(Amount_Received_Card) as Card," +
                " SUM(Amount_Received_Upi) as Upi, SUM(Amount_Received_Others) as Others, SUM(Balance_Amount) as Balance" +
                " FROM Invoice WHERE Bill_Date BETWEEN ? AND ?";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            do {
                cash = cursor.getFloat(0);
                card = cursor.getFloat(1);
                upi = cursor.getFloat(2);
                others = cursor.getFloat(3);
                balance = cursor.getFloat(4);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return new float[]{cash, card, upi, others, balance};
    }

    /**
     * Returns {new, repeat, walk-in} counts for one range by calling the three private counters in
     * that order.
     */
    public int[] getCustomerCounts(String startDate, String endDate) {
        int newCustomers = getCustomersCount(startDate, endDate);
        int repeatCustomers = getRepeatCustomersCount(startDate, endDate);
        int walkinCustomers = getWalkInCustomersCount(startDate, endDate);

        return new int[]{newCustomers, repeatCustomers, walkinCustomers};
    }

    /**
     * Returns one category name per category sold on the given day. Invoices without lines join to
     * a NULL category, which shows up as a null entry. The summed amount is selected, but only the
     * name is kept.
     */
    public ArrayList<String> getCategoriesListFromInvoice(String date) {
        ArrayList<String> categories = new ArrayList<>();
        String query = "SELECT DISTINCT Product_Category,SUM(Total_Amount) FROM Invoice LEFT JOIN Invoice_Products ON " +
                "Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id WHERE strftime('%Y-%m-%d', Invoice.Bill_Date)=?" +
                " GROUP BY Product_Category";
        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{date});
        if (cursor.moveToFirst()) {
            do {
                String category = cursor.getString(0);
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    //To show hot sale of week or month
    public ArrayList<HotSaleModel> getHotSales(String fromDate, String tillDate, int lastSelectedDay) {
        // Returns the top ten products by summed line Total_Amount, each with its share of all
        // sales in the span from MathUtils.getPercentage(amount, totalSale). totalSale sums
        // invoice Grand_Total, not line totals. Both queries compare Bill_Date as raw text.
        ArrayList<HotSaleModel> topSellingItems = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();

        // For any lastSelectedDay other than 1, fromDate is moved back that many days first: 7
        // with a start day D covers D-7 to tillDate, while 1 keeps the span as given.
        if (lastSelectedDay != 1) {
            lastSelectedDay = -1 * lastSelectedDay;
            fromDate = CalenderUtils.addDay(fromDate, lastSelectedDay);
        }
        float totalSale = 0;
        String totalSaleQuery = "SELECT SUM(Grand_Total) FROM Invoice WHERE Bill_Date BETWEEN ? AND ?";
        Cursor totalSaleCursor = sdb.rawQuery(totalSaleQuery, new String[]{fromDate, tillDate});
        if (totalSaleCursor.moveToFirst()) {
            totalSale = totalSaleCursor.getFloat(0);
        }
        totalSaleCursor.close();

        String query = "SELECT DISTINCT Product_Name,SUM(Total_Amount) FROM Invoice LEFT JOIN Invoice_Products ON " +
                "Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id WHERE Bill_Date BETWEEN ?" +
                " AND ? GROUP BY Product_Name ORDER BY SUM(Total_Amount) DESC LIMIT 10";
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            do {
                String productsName = cursor.getString(0);
                float amount = cursor.getFloat(1);
                float ratio = MathUtils.getPercentage(amount, totalSale);
                HotSaleModel itemModel = new HotSaleModel(productsName, amount, ratio);
                topSellingItems.add(itemModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return topSellingItems;
    }

    /**
     * Same as getHotSales grouped by Product_Category; invoices without lines can add a NULL
     * category entry.
     */
    public ArrayList<HotSaleModel> getHotCategories(String fromDate, String tillDate, int lastSelectedDay) {
        ArrayList<HotSaleModel> topSellingItems = new ArrayList<>();
        SQLiteDatabase sdb = this.getWritableDB();

        if (lastSelectedDay != 1) {
            lastSelectedDay = -1 * lastSelectedDay;
            fromDate = CalenderUtils.addDay(fromDate, lastSelectedDay);
        }
        float totalSale = 0;
        String totalSaleQuery = "SELECT SUM(Grand_Total) FROM Invoice WHERE Bill_Date BETWEEN ? AND ?";
        Cursor totalSaleCursor = sdb.rawQuery(totalSaleQuery, new String[]{fromDate, tillDate});
        if (totalSaleCursor.moveToFirst()) {
            totalSale = totalSaleCursor.getFloat(0);
        }
        totalSaleCursor.close();

        String query = "SELECT DISTINCT Product_Category,SUM(Total_Amount) FROM Invoice LEFT JOIN Invoice_Products ON " +
                "Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id WHERE Bill_Date BETWEEN ?" +
                " AND ? GROUP BY Product_Category ORDER BY SUM(Total_Amount) DESC LIMIT 10";
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            do {
                String catName = cursor.getString(0);
                float amount = cursor.getFloat(1);
                float ratio = MathUtils.getPercentage(amount, totalSale);
                HotSaleModel itemModel = new HotSaleModel(catName, amount, ratio);
                topSellingItems.add(itemModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return topSellingItems;
    }

    //user wise sale
    public ArrayList<HotSaleModel> getUserWiseSummary(String fromDate, String tillDate) {
        // Reads getUserWiseData and builds one HotSaleModel per employee named 'code - name', with
        // amount and bill count. Amount arrives as PRINTF text such as '1234.50', which getFloat
        // converts. An employee code with no Employee_Master row gives 'null - null', since the
        // LEFT JOIN leaves both columns NULL. The cursor is closed here.
        ArrayList<HotSaleModel> topSellingItems = new ArrayList<>();
        Cursor cursor = this.getUserWiseData(fromDate, tillDate);
        if (cursor.moveToFirst()) {
            do {
                String empName = cursor.getString(0) + " - " + cursor.getString(1);
                float transactions = cursor.getFloat(2);
                float amount = cursor.getFloat(3);
                HotSaleModel itemModel = new HotSaleModel(empName, amount, transactions);
                topSellingItems.add(itemModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return topSellingItems;
    }

    //tax summary
    public float[] getTaxSummary(String fromDate, String tillDate) {
        // Totals taxable value and tax over the range, one row per bill: taxable is Taxable_Price
        // × Quantity, and each tax is taxable × rate / 100. Bills with Tax_Type '0' add to CGST
        // and SGST, and any other value adds to IGST only. Example: one line at 100 taxable,
        // quantity 2, CGST 2.5 and SGST 2.5 gives taxable 200 with 5 of each. Returns {taxable,
        // cgst, sgst, igst}.
        float taxableAmount = 0;
        float cgst = 0;
        float sgst = 0;
        float igst = 0;

        String query = "SELECT Bill_Number, SUM(Taxable_Price * Quantity), SUM((Taxable_Price *Quantity)*CGST_Percentage/100) as CGST_Amount," +
                " SUM((Taxable_Price * Quantity) * SGST_Percentage / 100)as SGST_Amount" +
                ", SUM((Taxable_Price * Quantity) * IGST_Percentage / 100)as IGST_Amount, Tax_Type FROM Invoice LEFT JOIN Invoice_Products ON " +
                "Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ?" +
                " GROUP BY Bill_Number ORDER BY Bill_Date";

        SQLiteDatabase sdb = this.getWritableDB();
        Cursor cursor = sdb.rawQuery(query, new String[]{fromDate, tillDate});
        if (cursor.moveToFirst()) {
            do {
                String taxType = cursor.getString(5);
                taxableAmount += cursor.getFloat(1);
                // Tax_Type must be non-null for every bill in the range, since equalsIgnoreCase is
                // called on it.
                if (taxType.equalsIgnoreCase("0")) { //CGST and SGST
                    cgst += cursor.getFloat(2);
                    sgst += cursor.getFloat(3);
                } else { //IGST
                    igst += cursor.getFloat(4);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return new float[]{taxableAmount, cgst, sgst, igst};
    }

    /**
     * Returns an open Cursor of completed bills with the date as dd-mm-yyyy HH:MM:SS and the
     * amount as two-decimal text, oldest first. A bill with NULL status appears neither here nor
     * in getVoidData, because both comparisons with NULL yield NULL.
     */
    public Cursor getBillWiseData(String fromDate, String tillDate) {
        String query = "SELECT Bill_Number, strftime('%d-%m-%Y %H:%M:%S',Bill_Date) as Bill_Date, PRINTF(\"%.2f\",Grand_Total) as Amount, Bill_Type" +
                " FROM Invoice WHERE strftime('%Y-%m-%d', Bill_Date) BETWEEN ? AND ?" +
                " AND Bill_Status='Completed' ORDER BY Invoice.Bill_Date ASC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    /**
     * Per product over the range: summed quantity and two-decimal amount text, largest amount
     * first. Grouping is by Product_Name, so two codes sharing a name are merged and Product_Code
     * comes from one of their rows.
     */
    public Cursor getProductWiseData(String fromDate, String tillDate) {
        String query = "SELECT DISTINCT Product_Code, Product_Name as Name, SUM(Quantity) as Quantity" +
                " ,PRINTF(\"%.2f\",(SUM(Total_Amount))) as Amount" +
                " FROM Invoice LEFT JOIN Invoice_Products ON Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id" +
                " WHERE strftime('%Y-%m-%d', Invoice.Bill_Date) BETWEEN ? AND ?" +
                " GROUP BY Product_Name ORDER BY SUM(Total_Amount) DESC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    /**
     * Per day totals for one product, matched by exact Product_Code, oldest day first.
     */
    public Cursor getProductDayWiseData(String fromDate, String tillDate, String productCode) {
        String query = "SELECT strftime('%d-%m-%Y',Bill_Date) as Date, SUM(Quantity) as Quantity" +
                " ,PRINTF(\"%.2f\",(SUM(Total_Amount))) as Amount" +
                " FROM Invoice LEFT JOIN Invoice_Products ON Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id" +
                " WHERE strftime('%Y-%m-%d', Invoice.Bill_Date) BETWEEN ? AND ?" +
                " AND Product_Code=? GROUP BY Date ORDER BY Invoice.Bill_Date ASC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate, String.valueOf(productCode)});
    }

    /**
     * Per category totals of quantity and amount over the range, largest amount first; lines
     * without a category form a NULL group.
     */
    public Cursor getCategoryWiseData(String fromDate, String tillDate) {
        String query = "SELECT DISTINCT Product_Category, SUM(Quantity) as Quantity" +
                " ,PRINTF(\"%.2f\",(SUM(Total_Amount))) as Amount" +
                " FROM Invoice LEFT JOIN Invoice_Products ON Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ?" +
                " GROUP BY Product_Category ORDER BY SUM(Total_Amount) DESC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    /**
     * Per day totals for one category. 'None', in any case, selects lines with a NULL category,
     * because = NULL never matches, and only two arguments are bound then. category must not be
     * null.
     */
    public Cursor getCategoryDayWiseData(String fromDate, String tillDate, String category) {
        boolean noCategory = category.equalsIgnoreCase("None");
        String query = "SELECT strftime('%d-%m-%Y',Bill_Date) as Date, SUM(Quantity) as Quantity" +
                " ,PRINTF(\"%.2f\",(SUM(Total_Amount))) as Amount" +
                " FROM Invoice LEFT JOIN Invoice_Products ON Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ?" +
                " AND " + (noCategory ? "Product_Category IS NULL" : "Product_Category=?") + " GROUP BY Date ORDER BY Invoice.Bill_Date ASC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, noCategory ? new String[]{fromDate, tillDate} : new String[]{fromDate, tillDate, category});
    }

    /**
     * Per employee over the range: code and name from Employee_Master, bill count and two-decimal
     * amount text, grouped and ordered by the invoice's employee code.
     */
    public Cursor getUserWiseData(String fromDate, String tillDate) {
        String query = "SELECT Employee_Master.Employee_Code, Employee_Master.Employee_Name," +
                " COUNT(Bill_Number) as Total_Invoice ,PRINTF(\"%.2f\",(SUM(Grand_Total))) as Amount" +
                " FROM Invoice LEFT JOIN Employee_Master ON Invoice.Employee_Code=Employee_Master.Employee_Code" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ?" +
                " GROUP BY Invoice.Employee_Code ORDER BY Invoice.Employee_Code ASC";
        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    /**
     * Per day bill count and amount for one employee code; the amount here is a plain SUM, not
     * PRINTF text.
     */
    public Cursor getUserDayWiseData(String fromDate, String tillDate, String employeeCode) {
        String query = "SELECT strftime('%d-%m-%Y',Bill_Date) as Date, COUNT(Bill_Number) as Bills" +
                " ,SUM(Grand_Total) as Amount" +
                " FROM Invoice LEFT JOIN Employee_Master ON Invoice.Employee_Code=Employee_Master.Employee_Code" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ? AND Invoice.Employee_Code=?" +
                " GROUP BY Date ORDER BY Invoice.Bill_Date ASC";
        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate, String.valueOf(employeeCode)});
    }

    /**
     * Per bill: day, two-decimal grand total and the three tax amounts worked out as in
     * getTaxSummary, plus Tax_Type so the caller can choose which tax columns apply.
     */
    public Cursor getTaxData(String fromDate, String tillDate) {
        String query = "SELECT Bill_Number, strftime('%d-%m-%Y',Bill_Date) as Bill_Date," +
                " PRINTF(\"%.2f\",Grand_Total) as Grand_Total" +
                ", SUM((Taxable_Price *Quantity)*CGST_Percentage/100) as CGST_Amount," +
                " SUM((Taxable_Price * Quantity) * SGST_Percentage / 100)as SGST_Amount" +
                ", SUM((Taxable_Price * Quantity) * IGST_Percentage / 100)as IGST_Amount, Tax_Type" +
                " FROM Invoice LEFT JOIN Invoice_Products ON Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ?" +
                " GROUP BY Bill_Number, strftime('%d-%m-%Y',Bill_Date) ORDER BY Invoice.Bill_Date";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    /**
     * Per product average discount percentage and summed discount amount, for lines whose
     * Discounted_Amount is above 0, largest discount first.
     */
    public Cursor getDiscountData(String fromDate, String tillDate) {
        String query = "SELECT Product_Name, AVG(Discount_Percentage) as Avg_Discount_Percentage," +
                " PRINTF(\"%.2f\",(SUM(Discounted_Amount))) as Discounted_Amount" +
                " FROM Invoice LEFT JOIN Invoice_Products ON Invoice.Invoice_Table_Id=Invoice_Products.Invoice_Table_Id" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ?" +
                " AND Discounted_Amount > 0 GROUP BY Product_Name ORDER BY SUM(Discounted_Amount) DESC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    /**
     * Per customer bill count and amount, largest amount first. Bills with no matching customer
     * row get the name 'WalkIn Customer', and their NULL names fall into one group, so all such
     * bills form a single entry.
     */
    public Cursor getCustomerWiseData(String fromDate, String tillDate) {
        String query = "SELECT CASE WHEN Customer_Name IS NULL THEN 'WalkIn Customer' ELSE Customer_Name END as Customer_Name," +
                " COUNT(Bill_Number) as Bills, PRINTF(\"%.2f\",(SUM(Grand_Total))) as Amount" +
                " FROM Invoice LEFT JOIN Customer_Master ON Invoice.Customer_Code=Customer_Master.Customer_Code" +
                " WHERE strftime('%Y-%m-%d',Invoice.Bill_Date) BETWEEN ? AND ?" +
                " GROUP BY Customer_Name ORDER BY SUM(Grand_Total) DESC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    /**
     * Bills whose status is set and is not 'Completed', ordered by status so bills of each status
     * sit together.
     */
    public Cursor getVoidData(String fromDate, String tillDate) {
        String query = "SELECT strftime('%d-%m-%Y', Bill_Date) as Bill_Date, Bill_Number, " +
                "PRINTF(\"%.2f\",Grand_Total) as Amount, Bill_Status, Bill_Type" +
                " FROM Invoice WHERE strftime('%Y-%m-%d', Bill_Date) BETWEEN ? AND ?" +
                " AND Bill_Status !='Completed' ORDER BY Bill_Status ASC";

        SQLiteDatabase sdb = this.getWritableDB();
        return sdb.rawQuery(query, new String[]{fromDate, tillDate});
    }

    //to get organization data
    public String getOrganizationCode() {
        // Returns the first organization's code, or "" when the table is empty or the query fails.
        // The insert methods stamp this onto new products, customers, suppliers and invoices.
        String organizationCode = "";
        try {
            SQLiteDatabase sdb = this.getWritableDB();
            String query = "SELECT Organization_Code FROM Organization_Master LIMIT 1";
            Cursor cursor = sdb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                organizationCode = cursor.getString(cursor.getColumnIndex("Organization_Code"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return organizationCode;
    }

    /**
     * Returns the State of the first organization row, "" when there is none, or null when the
     * stored value is NULL.
     */
    public String getOrganizationState() {
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT State FROM Organization_Master LIMIT 1";
        Cursor cursor = sdb.rawQuery(query, null);
        String state = "";
        if (cursor.moveToFirst()) {
            state = cursor.getString(cursor.getColumnIndex("State"));
        }
        cursor.close();
        return state;
    }

    /**
     * Builds a sign-prefixed text from AppData.timeZone; a positive value such as 5 gives '+5'.
     */
    private String getOrganizationTimeZone() {
        int timeZone = AppData.timeZone;
        String timeZoneValue = "";
        if (timeZone > 0) {
            timeZoneValue = "+" + timeZone;
        } else {
            timeZoneValue = "-" + timeZone;
        }
        return timeZoneValue;
    }

    /**
     * Derives the next customer code from the highest stored one. Ordering is by text, so this
     * finds the highest number only while every code has the same width. The part after the first
     * '-' is passed to MathUtils.getInt, incremented and padded by MathUtils.addLeadingZero to
     * width 4, so if getInt reads '0041' as 41 the result is built from 42, giving CC-0042. An
     * empty table, or an unexpected error, starts at a padded 1.
     */
    public String getNextCustomerCode() {
        String number = "";
        String customerCode = "";
        String[] splitValues = null;
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT Customer_Code FROM Customer_Master ORDER BY Customer_Code DESC LIMIT 1";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            try {
                String dbValue = cursor.getString(cursor.getColumnIndex("Customer_Code"));
                String splitChar = "-";
                // For a value without '-', split returns one piece and reading index 1 throws; the
                // catch then increments the whole value as the number.
                splitValues = dbValue.split(splitChar);
                int dbNumber = MathUtils.getInt(splitValues[1]);
                number = MathUtils.addLeadingZero(dbNumber + 1, 4);
            } catch (ArrayIndexOutOfBoundsException e) {
                // the code has no "-" separator, so the whole value is the number
                if (splitValues != null)
                    number = MathUtils.addLeadingZero(MathUtils.getInt(splitValues[0]) + 1, 4);
                else
                    number = MathUtils.addLeadingZero(1, 4);
                LogUtils.e(e);
            } catch (Exception e) {
                number = MathUtils.addLeadingZero(1, 4);
                LogUtils.e(e);
            }
        } else {
            number = MathUtils.addLeadingZero(1, 4);
        }
        customerCode = ("CC-" + number);
        cursor.close();
        return customerCode;
    }

    /**
     * Same scheme as getNextCustomerCode for suppliers, with prefix SC- and width 4, including the
     * fallback for a value without '-'.
     */
    public String getNextSupplierCode() {
        String number = "";
        String supplierCode = "";
        String[] splitValues = null;
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT Supplier_Code FROM Supplier_Master ORDER BY Supplier_Code DESC LIMIT 1";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            try {
                String dbValue = cursor.getString(cursor.getColumnIndex("Supplier_Code"));
                String splitChar = "-";
                splitValues = dbValue.split(splitChar);
                int dbNumber = MathUtils.getInt(splitValues[1]);
                number = MathUtils.addLeadingZero(dbNumber + 1, 4);
            } catch (ArrayIndexOutOfBoundsException e) {
                if (splitValues != null)
                    number = MathUtils.addLeadingZero(MathUtils.getInt(splitValues[0]) + 1, 4);
                else
                    number = MathUtils.addLeadingZero(1, 4);
                LogUtils.e(e);
            } catch (Exception e) {
                number = MathUtils.addLeadingZero(1, 4);
                LogUtils.e(e);
            }
        } else {
            number = MathUtils.addLeadingZero(1, 4);
        }
        supplierCode = ("SC-" + number);
        cursor.close();
        return supplierCode;
    }

    /**
     * Same scheme for products, with prefix PC- and width 4; after deleteAllProducts the table is
     * empty and numbering starts again at 1.
     */
    public String getNextProductCode() {
        String number = "";
        String productCode = "";
        String[] splitValues = null;
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT Product_Code FROM Product_Master ORDER BY Product_Code DESC LIMIT 1";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            try {
                String dbValue = cursor.getString(cursor.getColumnIndex("Product_Code"));
                String splitChar = "-";
                splitValues = dbValue.split(splitChar);
                int dbNumber = MathUtils.getInt(splitValues[1]);
                number = MathUtils.addLeadingZero(dbNumber + 1, 4);
            } catch (ArrayIndexOutOfBoundsException e) {
                if (splitValues != null)
                    number = MathUtils.addLeadingZero(MathUtils.getInt(splitValues[0]) + 1, 4);
                else
                    number = MathUtils.addLeadingZero(1, 4);
                LogUtils.e(e);
            } catch (Exception e) {
                number = MathUtils.addLeadingZero(1, 4);
                LogUtils.e(e);
            }
        } else {
            number = MathUtils.addLeadingZero(1, 4);
        }
        productCode = ("PC-" + number);
        cursor.close();
        return productCode;
    }

    /**
     * Same scheme for employees with prefix EC- and width 3, so text order matches number order
     * only while codes stay at three digits; deleted employees keep their codes and still count as
     * the highest.
     */
    public String getNextEmployeeCode() {
        String number = "";
        String employeeCode = "";
        String[] splitValues = null;
        SQLiteDatabase sdb = this.getWritableDB();
        String query = "SELECT Employee_Code FROM Employee_Master ORDER BY Employee_Code DESC LIMIT 1";
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            try {
                String dbValue = cursor.getString(cursor.getColumnIndex("Employee_Code"));
                String splitChar = "-";
                splitValues = dbValue.split(splitChar);
                int dbNumber = MathUtils.getInt(splitValues[1]);
                number = MathUtils.addLeadingZero(dbNumber + 1, 3);
            } catch (ArrayIndexOutOfBoundsException e) {
                if (splitValues != null)
                    number = MathUtils.addLeadingZero(MathUtils.getInt(splitValues[0]) + 1, 3);
                else
                    number = MathUtils.addLeadingZero(1, 3);
                LogUtils.e(e);
            } catch (Exception e) {
                number = MathUtils.addLeadingZero(1, 3);
                LogUtils.e(e);
            }
        } else {
            number = MathUtils.addLeadingZero(1, 3);
        }
        employeeCode = ("EC-" + number);
        cursor.close();
        return employeeCode;
    }

    /**
     * Builds the next bill number for today as terminal + '-' + a 4-wide sequence. Only bills
     * whose Bill_Date falls on today's yyyy-MM-dd are looked at, so the sequence restarts each
     * day. Example: terminal 2 with today's highest bill 2-0014 gives 2-0015. The highest bill is
     * chosen by text over all terminals, so its number part is used whichever terminal wrote it.
     */
    public String getBillNumber(String terminalNumber) {
        String number = "";
        try {
            // A null terminal becomes "", so the result starts with '-'.
            if (terminalNumber == null) terminalNumber = "";
            String lastCreateDate = CalenderUtils.getCurrentDate("yyyy-MM-dd");
            SQLiteDatabase sdb = this.getWritableDB();
            String query = "SELECT Bill_Number FROM Invoice WHERE strftime('%Y-%m-%d', Bill_Date) = ? ORDER BY Bill_Number DESC LIMIT 1";
            String[] splitValues = null;
            Cursor cursor = sdb.rawQuery(query, new String[]{lastCreateDate});
            if (cursor.moveToFirst()) {
                try {
                    String dbValue = cursor.getString(cursor.getColumnIndex("Bill_Number"));
                    String splitChar = "-";
                    splitValues = dbValue.split(splitChar);
                    int dbNumber = MathUtils.getInt(splitValues[1]);
                    number = MathUtils.addLeadingZero(dbNumber + 1, 4);
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (splitValues != null)
                        number = MathUtils.addLeadingZero(MathUtils.getInt(splitValues[0]) + 1, 4);
                    else
                        number = MathUtils.addLeadingZero(1, 4);
                    LogUtils.e(e);
                } catch (Exception e) {
                    number = MathUtils.addLeadingZero(1, 4);
                    LogUtils.e(e);
                }
            } else {
                number = MathUtils.addLeadingZero(1, 4);
            }
            cursor.close();
        } catch (Exception e) {

        }
        // If the outer try failed before a sequence was set, number is still "" here and the
        // result is only the terminal followed by '-'.
        number = terminalNumber + "-" + number;
        return number;
    }

    void test() {
    }

}
