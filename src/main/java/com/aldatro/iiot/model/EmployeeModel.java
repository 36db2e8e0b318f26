/*
 * Holds one employee record as text: codes and name, personal details, department, designation,
 * rights group, joining date, login name and password, emergency contact and status. The
 * constructor fills every field and the getters return values unchanged. Nothing here changes a
 * field afterwards, and unlike ContactsModel the class is not Serializable.
 */
package com.aldatro.iiot.model;

public class EmployeeModel {
    private String employeeMasterID;
    private String employeeCode;
    private String employeeName;
    private String bloodGroup;
    private String gender;
    private String email;
    private String mobile;
    private String department;
    private String designation;
    private String rightsGroup;
    /**
     * A date kept as text, and nothing here parses it or checks its format.
     */
    private String dateOfJoin;
    private String username;
    private String password;
    private String emergencyContactPerson;
    private String emergencyMobile;
    private String remarks;
    private String activeStatus;

    /**
     * Takes seventeen Strings by position, so a swapped pair still compiles, and the arguments
     * have to follow the order of the fields.
     */
    public EmployeeModel(String employeeMasterID, String employeeCode, String employeeName,
                         String bloodGroup, String gender, String email, String mobile, String department,
                         String designation, String rightsGroup, String dateOfJoin, String username,
                         String password, String emergencyContactPerson, String emergencyMobile,
                         String remarks, String activeStatus) {
        this.employeeMasterID = employeeMasterID;
        this.employeeCode = employeeCode;
        this.employeeName = employeeName;
        this.bloodGroup = bloodGroup;
        this.gender = gender;
        this.email = email;
        this.mobile = mobile;
        this.department = department;
        this.designation = designation;
        this.rightsGroup = rightsGroup;
        this.dateOfJoin = dateOfJoin;
        this.username = username;
        this.password = password;
        this.emergencyContactPerson = emergencyContactPerson;
        this.emergencyMobile = emergencyMobile;
        this.remarks = remarks;
        this.activeStatus = activeStatus;
    }

    public String getEmployeeMasterID() {
        return employeeMasterID;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDateOfJoin() {
        return dateOfJoin;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the value exactly as it was passed to the constructor.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns emergencyContactPerson even though the getter name drops the word Person, so look
     * for both names when renaming.
     */
    public String getEmergencyContact() {
        return emergencyContactPerson;
    }

    public String getEmergencyMobile() {
        return emergencyMobile;
    }
}
