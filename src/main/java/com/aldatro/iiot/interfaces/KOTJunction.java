package com.aldatro.iiot.interfaces;

import android.app.Activity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.invoice.FourInchKOT;
import com.aldatro.iiot.invoice.ThreeInchKOT;
import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.model.TransactionModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prints the bill's KOT items, one ticket per kitchen department, each on the Wi-Fi printer stored
 * for that department. Ends with onCompleted, or with onError naming the KOT printer.
 */
public class KOTJunction {
    private final Activity activity;
    private final PrinterJunction printerJunction;

    public KOTJunction(Activity activity) {
        this.activity = activity;
        printerJunction = new PrinterJunction(activity);
    }

    public void printKOT(TransactionModel model, PrinterInterface printerInterface) {
        printerInterface.onStart();
        // Departments in the order their first item was added; each item as {name, quantity}.
        LinkedHashMap<String, ArrayList<String[]>> departments = new LinkedHashMap<>();
        for (CartModel item : model.getCartItems()) {
            if (item.isPrintKOT()) {
                if (!departments.containsKey(item.getKitchenDepartment()))
                    departments.put(item.getKitchenDepartment(), new ArrayList<>());
                departments.get(item.getKitchenDepartment()).add(new String[]{item.getProductName(), String.valueOf(item.getQuantity())});
            }
        }
        // Tickets and printer addresses are read here; only the sending runs on the worker thread.
        DBHelper dbHelper = new DBHelper(activity);
        ArrayList<String> names = new ArrayList<>(departments.keySet());
        ArrayList<String[]> printers = new ArrayList<>();
        ArrayList<byte[]> tickets = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String[]>> entry : departments.entrySet()) {
            printers.add(dbHelper.retrieveKOT(entry.getKey()));
            tickets.add(AppData.defaultPrinterWidth.equals("4 Inch")
                    ? new FourInchKOT(activity).getBytes(entry.getValue(), model)
                    : new ThreeInchKOT(activity).getBytes(entry.getValue(), model));
        }
        new Thread(() -> {
            String department = "";
            try {
                for (int i = 0; i < names.size(); i++) {
                    department = names.get(i);
                    String[] printer = printers.get(i);
                    if (printer[0] == null)
                        throw new Exception("no printer set");
                    printerInterface.onConnectingPrinter();
                    printerJunction.write("Wi-Fi", printer[0], printer[1], tickets.get(i));
                }
                printerInterface.onCompleted();
            } catch (Exception e) {
                LogUtils.e(e);
                printerInterface.onError("KOT printer " + department + ": " + e.getMessage());
            }
        }).start();
    }
}
