/*
 * Holds one KOT entry with its id, its name, a printer address and port as text, and a status, and
 * its getters return the id and the name.
 */
package com.aldatro.iiot.model;

public class KOTModel {
    private String id;
    private String kotName;
    private String printerIp;
    private String printerPort;
    private String activeStatus;

    public KOTModel(String id, String kotName, String printerIp, String printerPort, String activeStatus) {
        this.id = id;
        this.kotName = kotName;
        this.printerIp = printerIp;
        this.printerPort = printerPort;
        this.activeStatus = activeStatus;
    }

    public String getId() {
        return id;
    }

    public String getKOTName() {
        return kotName;
    }
}
