/*
 * Holds one bill: number, date, the employee and terminal, organization and branch, floor and
 * table, bill and tax type, customer, totals, status, the amount received by each payment method,
 * the balance, a reference number, payment status and the cart lines. Money values are kept as
 * text, and getReceivedAmount adds the four received amounts into one float. Only the four
 * received amounts and the balance have setters, so payment can be recorded on an existing bill
 * while every other field stays as the constructor set it.
 */
package com.aldatro.iiot.model;

import com.aldatro.iiot.utils.MathUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One bill. billDate is day first, "dd-MM-yyyy HH:mm:ss"; the database keeps it year first.
 */
public class TransactionModel implements Serializable {
    private String invoiceTableId;
    private String billNumber;
    private String billDate;
    private String employeeCode;
    private String terminalNumber;
    private String organizationCode;
    private String branchCode;
    private String floorName;
    private String tableName;
    private String billType;
    private String customerCode;
    private String taxType;
    /**
     * Totals are Strings, so any sum over them, as in getReceivedAmount, has to parse them first.
     */
    private String subTotal;
    private String roundOff;
    private String grandTotal;
    private String billStatus;
    private String amountReceivedCash;
    private String amountReceivedCard;
    private String amountReceivedUpi;
    private String amountReceivedOthers;
    private String balanceAmount;
    private String transactionRefNumber;
    private String paymentStatus;
    /**
     * Because the class is Serializable, writing a bill out also writes this list, and that works
     * only if CartModel is serializable too.
     */
    private ArrayList<CartModel> cartItems;

    /**
     * Takes twenty-three Strings and then the cart list, all by position. Strings swapped with
     * each other still compile, so the arguments have to follow the field order.
     */
    public TransactionModel(String invoiceTableId, String billNumber, String billDate, String employeeCode,
                            String terminalNumber, String organizationCode, String branchCode,
                            String floorName, String tableName, String billType, String customerCode,
                            String taxType, String subTotal, String roundOff, String grandTotal,
                            String billStatus, String amountReceivedCash, String amountReceivedCard,
                            String amountReceivedUpi, String amountReceivedOthers, String balanceAmount,
                            String transactionRefNumber, String paymentStatus,
                            ArrayList<CartModel> cartItems) {
        this.invoiceTableId = invoiceTableId;
        this.billNumber = billNumber;
        this.billDate = billDate;
        this.employeeCode = employeeCode;
        this.terminalNumber = terminalNumber;
        this.organizationCode = organizationCode;
        this.branchCode = branchCode;
        this.floorName = floorName;
        this.tableName = tableName;
        this.billType = billType;
        this.customerCode = customerCode;
        this.taxType = taxType;
        this.subTotal = subTotal;
        this.roundOff = roundOff;
        this.grandTotal = grandTotal;
        this.billStatus = billStatus;
        this.amountReceivedCash = amountReceivedCash;
        this.amountReceivedCard = amountReceivedCard;
        this.amountReceivedUpi = amountReceivedUpi;
        this.amountReceivedOthers = amountReceivedOthers;
        this.balanceAmount = balanceAmount;
        this.transactionRefNumber = transactionRefNumber;
        this.paymentStatus = paymentStatus;
        this.cartItems = cartItems;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getBillType() {
        return billType;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getTaxType() {
        return taxType;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getRoundOff() {
        return roundOff;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getAmountReceivedCash() {
        return amountReceivedCash;
    }

    public String getAmountReceivedCard() {
        return amountReceivedCard;
    }

    public String getAmountReceivedUpi() {
        return amountReceivedUpi;
    }

    public String getAmountReceivedOthers() {
        return amountReceivedOthers;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public String getTransactionRefNumber() {
        return transactionRefNumber;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this bill
     * and the count from getTotalRecords.
     */
    public ArrayList<CartModel> getCartItems() {
        return cartItems;
    }

    public void setAmountReceivedCash(String amountReceivedCash) {
        this.amountReceivedCash = amountReceivedCash;
    }

    public void setAmountReceivedCard(String amountReceivedCard) {
        this.amountReceivedCard = amountReceivedCard;
    }

    public void setAmountReceivedUpi(String amountReceivedUpi) {
        this.amountReceivedUpi = amountReceivedUpi;
    }

    public void setAmountReceivedOthers(String amountReceivedOthers) {
        this.amountReceivedOthers = amountReceivedOthers;
    }

    /**
     * Stored as given, and the class does not derive it from grandTotal or the received amounts,
     * so a caller that changes a payment has to set it separately.
     */
    public void setBalanceAmount(String balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    // Cash, card, UPI and others together; an amount not yet set counts as 0.
    public float getReceivedAmount() {
        // For example, cash "100", card "50.5", UPI "0" and others "0" give 150.5, returned as a
        // float with no rounding here.
        return MathUtils.getFloat(amountReceivedCash) + MathUtils.getFloat(amountReceivedCard)
                + MathUtils.getFloat(amountReceivedUpi) + MathUtils.getFloat(amountReceivedOthers);
    }

    // Number of product lines on the bill.
    public int getTotalRecords() {
        // A null list gives 0 instead of an exception, and otherwise each CartModel entry counts
        // once, whatever it holds.
        return cartItems == null ? 0 : cartItems.size();
    }
}
