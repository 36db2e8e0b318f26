/*
 * Holds an employee's codes, name, department, designation, rights group and status. The rights
 * group is the one field that can change after construction.
 */
package com.aldatro.iiot.model;

public class UserRightsModel {
    private String employeeMasterID;
    private String employeeCode;
    private String employeeName;
    private String department;
    private String designation;
    private String rightsGroup;
    private String activeStatus;

    /**
     * Takes seven Strings by position, so a swapped pair still compiles.
     */
    public UserRightsModel(String employeeMasterID, String employeeCode, String employeeName, String department,
                           String designation, String rightsGroup, String activeStatus) {
        this.employeeMasterID = employeeMasterID;
        this.employeeCode = employeeCode;
        this.employeeName = employeeName;
        this.department = department;
        this.designation = designation;
        this.rightsGroup = rightsGroup;
        this.activeStatus = activeStatus;
    }

    public String getEmployeeMasterID() {
        return employeeMasterID;
    }

    /**
     * Replaces the group on this object, so anyone holding it sees the new value, and nothing here
     * checks the text.
     */
    public void setRightsGroup(String rightsGroup) {
        this.rightsGroup = rightsGroup;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }

    public String getRightsGroup() {
        return rightsGroup;
    }
}
