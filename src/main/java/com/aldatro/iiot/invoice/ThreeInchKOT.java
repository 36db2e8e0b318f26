/*
 * Builds a kitchen ticket as one byte array of printer command bytes and text, meant to be sent to
 * a printer in a single write. getBytes fetches the employee name through DBHelper, writes the
 * lead feed, a large bold centred "KOT" title and a header. The header holds the bill number, the
 * date, the bill type, the user and the till, padded to fixed widths. Then it writes a normal-font
 * separator, the items in large bold text as "quantity x description", a CRLF, the trailing feed
 * and a cut.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.constants.PrinterCommands;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.model.EmployeeModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.MathUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ThreeInchKOT {
    /**
     * getBytes uses this to look up the employee name printed after "User:".
     */
    private DBHelper dbHelper;
    private MySharedPrefs sharedPrefs;

    public ThreeInchKOT(Activity activity) {
        sharedPrefs = new MySharedPrefs(activity);
        dbHelper = new DBHelper(activity);
    }

    /**
     * Returns whatever was written before any exception, so a failure partway through gives a
     * ticket without the feed and cut.
     */
    public byte[] getBytes(ArrayList<String[]> itemArray, TransactionModel model) {

        int beforeFeed = MathUtils.getInt(AppData.beforeFeed);
        int afterFeed = MathUtils.getInt(AppData.afterFeed);
        float itemQuantity;
        int wholePart;

        String employeeName = "";
        String columnFeed = "\r\n";
        String quantityInString;

        int spaceTillBillNumberKot;
        int spaceTillTypeKot;
        int spaceTillUserKot;

        StringBuilder itemLine;
        StringBuilder stringBuilder;
        StringBuilder userPadding;

        // If no employee is found, the name stays empty and prints as eleven spaces of padding.
        EmployeeModel employee = dbHelper.retrieveEmployee(model.getEmployeeCode());
        if (employee != null) {
            employeeName = employee.getEmployeeName();
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {

            byteArrayOutputStream.write(TestPrints.feed(beforeFeed));

            // KOT
            byteArrayOutputStream.write(PrinterCommands.middleAlign);
            byteArrayOutputStream.write(PrinterCommands.bigAndBold);

            byteArrayOutputStream.write("KOT\n".getBytes());
            byteArrayOutputStream.write(PrinterCommands.leftAlign);
            byteArrayOutputStream.write(PrinterCommands.bold);

            // bill number
            byteArrayOutputStream.write("Bill No : ".getBytes());
            byteArrayOutputStream.write(model.getBillNumber().getBytes());

            // Pads the bill number to 15 characters so "Date" lines up; for example, a 6-character
            // number gets 9 spaces. Longer numbers are not cut.
            if (model.getBillNumber().length() < 15) {
                stringBuilder = new StringBuilder();
                spaceTillBillNumberKot = 15 - model.getBillNumber().length();
                for (int i = 0; i < spaceTillBillNumberKot; i++) {
                    stringBuilder.append(" ");
                }
                byteArrayOutputStream.write(stringBuilder.toString().getBytes());
            }

            // bill date
            byteArrayOutputStream.write(PrinterCommands.bold);
            byteArrayOutputStream.write("Date : ".getBytes());
            // Needs a date string of at least 16 characters. A shorter one throws here, and the
            // ticket ends after "Date : ".
            byteArrayOutputStream.write((model.getBillDate().substring(0, 16) + "\n").getBytes());

            byteArrayOutputStream.write(PrinterCommands.bold);
            byteArrayOutputStream.write("Type:".getBytes());
            byteArrayOutputStream.write(model.getBillType().getBytes());

            // Pads the type to 15 characters so "User" starts at the same column; longer types are
            // written whole.
            if (model.getBillType().length() < 15) {
                stringBuilder = new StringBuilder();
                spaceTillTypeKot = 15 - model.getBillType().length();
                for (int i = 0; i < spaceTillTypeKot; i++) {
                    stringBuilder.append(" ");
                }
                byteArrayOutputStream.write(stringBuilder.toString().getBytes());
            }

            byteArrayOutputStream.write(PrinterCommands.bold);
            byteArrayOutputStream.write(" User:".getBytes());
            // Fixes the user field at 11 characters by padding shorter names and cutting longer
            // ones. An 11-character name passes through substring unchanged.
            if (employeeName.length() < 11) {
                byteArrayOutputStream.write(employeeName.getBytes());
                userPadding = new StringBuilder();
                spaceTillUserKot = 11 - employeeName.length();
                for (int i = 0; i < spaceTillUserKot; i++) {
                    userPadding.append(" ");
                }
                byteArrayOutputStream.write(userPadding.toString().getBytes());
            } else {
                byteArrayOutputStream.write(employeeName.substring(0, 11).getBytes());
            }


            byteArrayOutputStream.write(PrinterCommands.bold);
            byteArrayOutputStream.write(" TILL:".getBytes());
            byteArrayOutputStream.write((model.getTerminalNumber() + "\n").getBytes());

            // The separator is printed in normal font, and big bold is then set for every item row
            // that follows.
            byteArrayOutputStream.write(PrinterCommands.normalFont);
            byteArrayOutputStream.write(PrinterCommands.splitLine.getBytes());
            byteArrayOutputStream.write(PrinterCommands.bigAndBold);

            // Rows have no indent, no quantity padding and no description limit, so a long
            // description runs on as the printer lays it out. For example, {"Tea", "2"} prints "2
            // x Tea".
            for (int i = 0; i < itemArray.size(); i++) {
                itemLine = new StringBuilder();
                String[] singleItem = itemArray.get(i);
                itemQuantity = MathUtils.getFloat(singleItem[1]);
                wholePart = MathUtils.getInt(itemQuantity);
                // Drops ".0" from whole quantities: "3" prints as "3", while "1.5" keeps its
                // fraction.
                if ((itemQuantity - wholePart) > 0) {
                    quantityInString = String.valueOf(itemQuantity);
                } else {
                    quantityInString = String.valueOf(wholePart);
                }
                byteArrayOutputStream.write(itemLine.append(quantityInString).append(" x ").append(singleItem[0]).append("\n").toString().getBytes());
            }


            // No separator follows the items; a CRLF and the configured trailing feed precede the
            // cut command.
            byteArrayOutputStream.write(columnFeed.getBytes());
            byteArrayOutputStream.write(TestPrints.feed(afterFeed));

            byteArrayOutputStream.write(PrinterCommands.cut);

        } catch (Exception ex) {
            LogUtils.e(ex);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
