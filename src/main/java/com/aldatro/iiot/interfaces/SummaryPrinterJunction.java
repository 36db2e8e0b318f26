package com.aldatro.iiot.interfaces;

import android.app.Activity;

import com.aldatro.iiot.constants.AppData;

/**
 * Prints bytes built by the caller (the summary) on the saved printer.
 */
public class SummaryPrinterJunction {
    private final PrinterJunction printerJunction;

    public SummaryPrinterJunction(Activity activity) {
        printerJunction = new PrinterJunction(activity);
    }

    public void print(PrinterInterface printerInterface, byte[] data) {
        printerInterface.onStart();
        printerJunction.send(AppData.defaultPrinterConnection, PrinterJunction.getSavedDevice(), AppData.wifiPrinterPort, data, printerInterface);
    }
}
