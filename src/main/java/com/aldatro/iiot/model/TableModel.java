/*
 * Holds one table's floor, name, seat count as text and status, and reads the status as a yes/no
 * flag.
 */
package com.aldatro.iiot.model;

public class TableModel {
    private String tableId;
    private String floorName;
    private String tableName;
    private String chairs;
    private String activeStatus;

    public TableModel(String tableId, String floorName, String tableName, String chairs, String activeStatus) {
        this.tableId = tableId;
        this.floorName = floorName;
        this.tableName = tableName;
        this.chairs = chairs;
        this.activeStatus = activeStatus;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the seat count as text, so callers have to parse it before doing any arithmetic.
     */
    public String getChairs() {
        return chairs;
    }

    /**
     * Returns a boolean despite the name: true only for "Active" in any letter case, and false for
     * null or any other text.
     */
    public boolean getActiveStatus() {
        return "Active".equalsIgnoreCase(activeStatus);
    }
}
