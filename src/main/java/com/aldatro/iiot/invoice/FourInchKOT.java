/*
 * Builds a kitchen ticket as one byte array of printer command bytes and ASCII-style text, ready
 * to send to a printer. getBytes looks up the employee name through DBHelper, then writes the
 * parts in order: the configured lead feed, a centred "KOT" title, then a header. The header holds
 * the bill number, the date, the bill type, the user and the till, padded to fixed widths. A
 * separator-framed "Description" block follows with one right-aligned quantity and description per
 * item, then a closing separator, the trailing feed and a cut command. Nothing is kept between
 * calls except the two helpers built in the constructor.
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

public class FourInchKOT {

    /**
     * getBytes uses this to find the employee whose name fills the User column.
     */
    private DBHelper dbHelper;
    private MySharedPrefs sharedPrefs;

    /**
     * Both helpers are built from the given activity's context when the object is created.
     */
    public FourInchKOT(Activity activity) {
        sharedPrefs = new MySharedPrefs(activity);
        dbHelper = new DBHelper(activity);
    }

    public byte[] getBytes(ArrayList<String[]> itemArray, TransactionModel model) {

        // Feed counts are stored as strings in AppData and parsed here. The lead feed is written
        // first and the trailing feed just before the cut.
        int beforeFeed = MathUtils.getInt(AppData.beforeFeed);
        int afterFeed = MathUtils.getInt(AppData.afterFeed);
        float itemQuantity;

        StringBuilder itemLine;
        StringBuilder stringBuilder;
        StringBuilder userPadding;

        int spaceTillBillNumberKot;
        int spaceTillTypeKot;
        int spaceTillUserKot;
        int wholePart;

        String employeeName = "";
        String columnFeed = "\r\n";
        String quantityInString;

        // If no employee matches the code, employeeName stays empty and the User column prints as
        // eleven spaces.
        EmployeeModel employee = dbHelper.retrieveEmployee(model.getEmployeeCode());
        if (employee != null) {
            employeeName = employee.getEmployeeName();
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Any exception inside, such as one from a null or too-short model field, is logged. The
        // bytes written so far are still returned, without the trailing feed or cut.
        try {

            byteArrayOutputStream.write(TestPrints.feed(beforeFeed));

            // KOT
            byteArrayOutputStream.write(PrinterCommands.middleAlign);
            byteArrayOutputStream.write(PrinterCommands.bold);

            byteArrayOutputStream.write("KOT\n".getBytes());
            byteArrayOutputStream.write(PrinterCommands.leftAlign);
            byteArrayOutputStream.write(PrinterCommands.bold);

            // bill number
            byteArrayOutputStream.write("Bill No : ".getBytes());
            byteArrayOutputStream.write(model.getBillNumber().getBytes());

            // Pads the bill number to 15 characters so "Date" starts at a fixed column; for
            // example, "A123" gets 11 spaces. Longer numbers are written whole and push "Date" to
            // the right.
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
            // Keeps the first 16 characters of the date string. A shorter string throws here, so
            // the output ends after "Date : ".
            byteArrayOutputStream.write((model.getBillDate().substring(0, 16) + "\n").getBytes());

            byteArrayOutputStream.write(PrinterCommands.bold);
            byteArrayOutputStream.write("Type:".getBytes());
            byteArrayOutputStream.write(model.getBillType().getBytes());

            // Uses the same 15-character padding as the bill number, so "User" starts at a fixed
            // column after any type up to 15 characters.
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
            // The User column is fixed at 11 characters: shorter names are padded and longer ones
            // are cut. A name of exactly 11 characters takes the else branch, where substring
            // returns it unchanged.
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

            byteArrayOutputStream.write(PrinterCommands.splitLine.getBytes());
            byteArrayOutputStream.write(PrinterCommands.bold);
            byteArrayOutputStream.write("  Description\n".getBytes());
            byteArrayOutputStream.write(PrinterCommands.normalFont);
            byteArrayOutputStream.write(PrinterCommands.splitLine.getBytes());
            byteArrayOutputStream.write(PrinterCommands.bold);

            // Each entry holds the description at index 0 and the quantity text at index 1. An
            // entry with fewer elements throws, and no later items are printed.
            for (int i = 0; i < itemArray.size(); i++) {
                itemLine = new StringBuilder();
                String[] singleItem = itemArray.get(i);
                itemLine.append("  ");
                itemQuantity = MathUtils.getFloat(singleItem[1]);
                wholePart = MathUtils.getInt(itemQuantity);
                // A fractional quantity prints as a float and a whole one as an integer. So 2.5
                // prints "2.5", while 3 prints "3" rather than "3.0".
                if ((itemQuantity - wholePart) > 0) {
                    quantityInString = String.valueOf(itemQuantity);
                } else {
                    quantityInString = String.valueOf(wholePart);
                }
                // Right-aligns the quantity in five characters after the two-space indent; for
                // example, "2" gets four spaces. A quantity longer than five characters gets no
                // padding and shifts its description right.
                if (quantityInString.length() <= 5) {
                    int spaceTillQuantity = 5 - quantityInString.length();
                    for (int j = 0; j < spaceTillQuantity; j++) {
                        itemLine.append(" ");
                    }
                }

                itemLine.append(quantityInString).append(" x ");
                // Descriptions longer than 38 characters are cut to their first 38, which bounds
                // each item row's length.
                if (singleItem[0].length() > 38) {
                    itemLine.append(singleItem[0].substring(0, 38));
                } else {
                    itemLine.append(singleItem[0]);
                }
                byteArrayOutputStream.write(itemLine.append("\n").toString().getBytes());
            }


            // The closing separator and a CRLF come before the trailing feed, and the cut command
            // is the last thing written.
            byteArrayOutputStream.write(PrinterCommands.splitLine.getBytes());
            byteArrayOutputStream.write(columnFeed.getBytes());
            byteArrayOutputStream.write(TestPrints.feed(afterFeed));

            byteArrayOutputStream.write(PrinterCommands.cut);

        } catch (Exception ex) {
            LogUtils.e(ex);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
