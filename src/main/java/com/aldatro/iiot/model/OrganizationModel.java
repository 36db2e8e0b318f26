/*
 * Holds an organization and branch profile: codes and names, tax, company and bank identifiers,
 * fiscal year, time zone, currency, contact details, a full address and an image as bytes. The
 * constructor sets every value once. The getters return the codes, name, time zone, state and
 * state code, tax number, mobile, both address lines and the location.
 */
package com.aldatro.iiot.model;

public class OrganizationModel {
    private String organizationMasterID;
    private String organizationCode;
    private String organizationName;
    private String branchCode;
    private String branchName;
    private String landlineNumber;
    private String website;
    private String gstNumber;
    private String cin;
    private String pan;
    private String bankName;
    private String bankBranch;
    private String accountNumber;
    private String ifsc;
    private String micr;
    /**
     * Kept as text, and nothing here parses it.
     */
    private String fiscalYear;
    /**
     * The one int field, so the constructor needs a number that is already parsed, and nothing
     * here converts or checks it.
     */
    private int timeZone;
    private String currencyCode;
    private String contactPerson;
    private String email;
    private String mobile;
    private String address1;
    private String address2;
    private String location;
    private String cityDistrict;
    /**
     * State name and state code are stored as separate fields, so both have to be passed, and the
     * caller keeps them in step.
     */
    private String state;
    private String stateCode;
    private String pincode;
    private String country;
    /**
     * Raw image bytes, stored as given with no format check.
     */
    private byte[] organizationImage;

    /**
     * Takes thirty arguments by position: sixteen Strings, the int time zone, twelve more Strings,
     * then the image bytes. The Strings share one type, so swapping two of them compiles and puts
     * data in the wrong field.
     */
    public OrganizationModel(String organizationMasterID, String organizationCode, String organizationName,
                             String branchCode, String branchName, String landlineNumber, String website,
                             String gstNumber, String cin, String pan, String bankName, String bankBranch,
                             String accountNumber, String ifsc, String micr, String fiscalYear, int timeZone,
                             String currencyCode, String contactPerson, String email, String mobile,
                             String address1, String address2, String location, String cityDistrict,
                             String state, String stateCode, String pincode, String country,
                             byte[] organizationImage) {
        this.organizationMasterID = organizationMasterID;
        this.organizationCode = organizationCode;
        this.organizationName = organizationName;
        this.branchCode = branchCode;
        this.branchName = branchName;
        this.landlineNumber = landlineNumber;
        this.website = website;
        this.gstNumber = gstNumber;
        this.cin = cin;
        this.pan = pan;
        this.bankName = bankName;
        this.bankBranch = bankBranch;
        this.accountNumber = accountNumber;
        this.ifsc = ifsc;
        this.micr = micr;
        this.fiscalYear = fiscalYear;
        this.timeZone = timeZone;
        this.currencyCode = currencyCode;
        this.contactPerson = contactPerson;
        this.email = email;
        this.mobile = mobile;
        this.address1 = address1;
        this.address2 = address2;
        this.location = location;
        this.cityDistrict = cityDistrict;
        this.state = state;
        this.stateCode = stateCode;
        this.pincode = pincode;
        this.country = country;
        this.organizationImage = organizationImage;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public String getState() {
        return state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Address1, address2 and location come back separately, and joining them into one address is
     * left to the caller.
     */
    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLocation() {
        return location;
    }
}
