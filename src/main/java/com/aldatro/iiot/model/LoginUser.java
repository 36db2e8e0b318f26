/*
 * Holds the signed-in employee's codes, name, department, designation, rights group, login name,
 * password and an active flag.
 */
package com.aldatro.iiot.model;

public class LoginUser {
    private String employeeCode;
    private String employeeName;
    private String department;
    private String designation;
    private String rightsGroup;
    private String username;
    private String password;
    /**
     * Already a boolean when the object is built, unlike the models that test an "Active" text, so
     * whoever constructs it decides the flag.
     */
    private boolean isActive;

    /**
     * Takes seven Strings and then the flag, all by position, and a swapped pair of Strings still
     * compiles.
     */
    public LoginUser(String employeeCode, String employeeName, String department, String designation,
                     String rightsGroup, String username, String password, boolean isActive) {
        this.employeeCode = employeeCode;
        this.employeeName = employeeName;
        this.department = department;
        this.designation = designation;
        this.rightsGroup = rightsGroup;
        this.username = username;
        this.password = password;
        this.isActive = isActive;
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

    public String getPassword() {
        return password;
    }

    public boolean isActive() {
        return isActive;
    }
}
