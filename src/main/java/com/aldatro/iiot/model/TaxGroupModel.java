/*
 * Holds a tax group's name, its CGST, SGST and IGST rates as text, and its status as a yes/no
 * flag.
 */
package com.aldatro.iiot.model;

public class TaxGroupModel {
    private String taxGroupId;
    private String taxGroupName;
    /**
     * The rates stay Strings, and each getter returns the text, so any arithmetic on a rate needs
     * a parse first.
     */
    private String cgstPercentage;
    private String sgstPercentage;
    private String igstPercentage;
    private String activeStatus;

    public TaxGroupModel(String taxGroupId, String taxGroupName, String cgstPercentage, String sgstPercentage, String igstPercentage, String activeStatus) {
        this.taxGroupId = taxGroupId;
        this.taxGroupName = taxGroupName;
        this.cgstPercentage = cgstPercentage;
        this.sgstPercentage = sgstPercentage;
        this.igstPercentage = igstPercentage;
        this.activeStatus = activeStatus;
    }

    public String getTaxGroupName() {
        return taxGroupName;
    }

    public String getCgstPercentage() {
        return cgstPercentage;
    }

    public String getSgstPercentage() {
        return sgstPercentage;
    }

    public String getIgstPercentage() {
        return igstPercentage;
    }

    /**
     * True only for "Active" in any letter case, and null or any other text counts as inactive.
     */
    public boolean getActiveStatus() {
        return "Active".equalsIgnoreCase(activeStatus);
    }
}
