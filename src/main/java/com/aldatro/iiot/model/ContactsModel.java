/*
 * Carries one customer or supplier record as plain text: codes, tax number, phone, mail, web,
 * remarks, the person to ask for, a two-line address with location, district, state, state code,
 * pincode and country, and a status. Every field is a String that the constructor sets and a
 * getter reads back. There are no setters, and because every field is a String, Serializable can
 * write the whole object.
 */
package com.aldatro.iiot.model;

import java.io.Serializable;

/**
 * A customer or a supplier; code is the customer or supplier code.
 */
public class ContactsModel implements Serializable {
    private String masterID;
    private String code;
    private String name;
    private String gstNumber;
    private String landlineNumber;
    private String currencyCode;
    private String website;
    private String remarks;
    private String contactPerson;
    private String mobile;
    private String email;
    private String address1;
    private String address2;
    private String location;
    private String cityDistrict;
    private String state;
    private String stateCode;
    private String pincode;
    private String country;
    /**
     * Kept as raw text, since this class has no Active test like CategoryModel's, so a caller
     * reading getActiveStatus has to compare the text itself.
     */
    private String activeStatus;

    /**
     * Takes twenty Strings by position. Because they all share one type, swapping two arguments
     * still compiles and puts a value in the wrong field, so follow the order of the field list.
     */
    public ContactsModel(String masterID, String code, String name, String gstNumber, String landlineNumber,
                         String currencyCode, String website, String remarks, String contactPerson,
                         String mobile, String email, String address1, String address2, String location,
                         String cityDistrict, String state, String stateCode, String pincode, String country,
                         String activeStatus) {
        // Values are stored as given, with no trimming, checking or replacement of nulls.
        this.masterID = masterID;
        this.code = code;
        this.name = name;
        this.gstNumber = gstNumber;
        this.landlineNumber = landlineNumber;
        this.currencyCode = currencyCode;
        this.website = website;
        this.remarks = remarks;
        this.contactPerson = contactPerson;
        this.mobile = mobile;
        this.email = email;
        this.address1 = address1;
        this.address2 = address2;
        this.location = location;
        this.cityDistrict = cityDistrict;
        this.state = state;
        this.stateCode = stateCode;
        this.pincode = pincode;
        this.country = country;
        this.activeStatus = activeStatus;
    }

    public String getMasterID() {
        return masterID;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public String getLandlineNumber() {
        return landlineNumber;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getWebsite() {
        return website;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLocation() {
        return location;
    }

    public String getCityDistrict() {
        return cityDistrict;
    }

    public String getState() {
        return state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getPincode() {
        return pincode;
    }

    public String getCountry() {
        return country;
    }
}
