/*
 * Holds one category's id and name, and turns its stored status text into a yes/no test.
 */
package com.aldatro.iiot.model;

public class CategoryModel {
    private String id;
    private String categoryName;
    private String activeStatus;

    public CategoryModel(String id, String categoryName, String activeStatus) {
        this.id = id;
        this.categoryName = categoryName;
        this.activeStatus = activeStatus;
    }

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * True only for "Active" in any letter case, and null or any other text gives false.
     */
    public boolean isActive() {
        return "Active".equalsIgnoreCase(activeStatus);
    }
}
