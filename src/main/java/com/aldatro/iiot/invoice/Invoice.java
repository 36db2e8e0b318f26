/*
 * Turns a TransactionModel into ESC/POS byte arrays for the bill and the token. Layout uses a
 * fixed column count set once in the constructor. line, pair, padRight and padLeft build
 * fixed-width text; number and inWords format values; writeGSTSummary and qrCode add optional
 * sections. Each job is written into a ByteArrayOutputStream inside a try block, so an exception
 * is logged and whatever was written before it is still returned.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;
import android.text.TextUtils;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.constants.PrinterCommands;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.model.EmployeeModel;
import com.aldatro.iiot.model.OrganizationModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.MathUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the bill and the token print jobs as one byte array each, honouring the bill settings in
 * AppData. "2 Inch" paper has 32 columns and prints each item on two lines; "3 Inch" and "4 Inch"
 * have 48 columns and print one line per item.
 */
public class Invoice {
    /**
     * Indexed by value. ONES covers 0 to 19 and TENS is indexed by the tens digit; the empty
     * entries stand for zero.
     */
    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    private DBHelper dbHelper;
    private int columns;
    private String splitLine;

    public Invoice(Activity activity, String width) {
        dbHelper = new DBHelper(activity);
        // Any width other than "2 Inch" (case ignored) gets 48 columns, including unknown values.
        boolean twoInch = width.equalsIgnoreCase("2 Inch");
        columns = twoInch ? 32 : 48;
        splitLine = twoInch ? PrinterCommands.splitLine2Inch : PrinterCommands.splitLine;
    }

    /**
     * Writes in a fixed order: feed, heading, bill details, items, totals, tenders, GST summary,
     * amount in words, QR code, footer, feed and cut. If a step throws, the cut and everything
     * after that step are missing from the returned bytes.
     */
    public byte[] getBytes(TransactionModel model, boolean isReprint) {
        // Read once so the header row and the item rows agree on whether the tax column is shown.
        boolean taxColumn = AppData.isPrintTaxColumn;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(TestPrints.feed(MathUtils.getInt(AppData.beforeFeed)));
            bos.write(PrinterCommands.middleAlign);

            if (AppData.isPrintOrganization) {
                bos.write(PrinterCommands.bigAndBold);
                // The name comes from AppData, loaded at startup, while the address lines are read
                // fresh from the database.
                bos.write((AppData.organizationName + "\n").getBytes());
                bos.write(PrinterCommands.normalFont);
                OrganizationModel organization = dbHelper.getOrganizationDetails();
                if (organization != null) {
                    writeIfSet(bos, "", organization.getAddress1());
                    writeIfSet(bos, "", organization.getAddress2());
                    writeIfSet(bos, "", organization.getLocation());
                    writeIfSet(bos, "Ph: ", organization.getMobile());
                    writeIfSet(bos, "GSTIN: ", organization.getGstNumber());
                }
            }
            // Resets the font even when the organization block was skipped.
            bos.write(PrinterCommands.normalFont);
            if (AppData.isPrintHeader1)
                writeIfSet(bos, "", AppData.headerText1);
            if (AppData.isPrintHeader2)
                writeIfSet(bos, "", AppData.headerText2);

            bos.write(PrinterCommands.bold);
            if (isReprint)
                bos.write("REPRINT\n".getBytes());
            if (AppData.isPrintBillType)
                writeIfSet(bos, "", model.getBillType());

            // bill details
            bos.write(PrinterCommands.leftAlign);
            bos.write(PrinterCommands.normalFont);
            bos.write(splitLine.getBytes());
            // Keeps only the first 16 characters of the date. A shorter date throws and truncates
            // the job.
            bos.write(pair("Bill No: " + model.getBillNumber(), "Date: " + model.getBillDate().substring(0, 16)).getBytes());
            EmployeeModel employee = dbHelper.retrieveEmployee(model.getEmployeeCode());
            // An unknown employee code prints "User: " with nothing after it.
            String user = employee != null ? employee.getEmployeeName() : "";
            bos.write(pair("User: " + user, "Till: " + model.getTerminalNumber()).getBytes());
            if (!TextUtils.isEmpty(model.getTableName())) {
                String floor = TextUtils.isEmpty(model.getFloorName()) ? "" : " (" + model.getFloorName() + ")";
                bos.write(("Table: " + model.getTableName() + floor + "\n").getBytes());
            }
            // Customer lines need both the setting and a customer code.
            if (AppData.isPrintCustomerDetails && !TextUtils.isEmpty(model.getCustomerCode())) {
                ContactsModel customer = dbHelper.getCustomerByCode(model.getCustomerCode());
                if (customer != null) {
                    writeIfSet(bos, "Customer: ", customer.getName());
                    writeIfSet(bos, "Mobile: ", customer.getMobile());
                    writeIfSet(bos, "GSTIN: ", customer.getGstNumber());
                }
            }

            // items
            bos.write(splitLine.getBytes());
            bos.write(PrinterCommands.bold);
            // The header row goes through the same itemRow as the items so the columns line up.
            bos.write(itemRow("Item", "Qty", "Rate", taxColumn ? "Tax%" : null, "Amount").getBytes());
            bos.write(PrinterCommands.normalFont);
            bos.write(splitLine.getBytes());
            for (CartModel item : model.getCartItems()) {
                // Shows the IGST rate, or CGST plus SGST. For example, 9 plus 9 shows as "18".
                String tax = taxColumn ? number(item.isIGST() ? item.getIgstPercentage() : item.getCgstPercentage() + item.getSgstPercentage()) : null;
                bos.write(itemRow(item.getProductName(), number(item.getQuantity()), MathUtils.getDecimalString(item.getUnitPrice()),
                        tax, MathUtils.getDecimalString(item.getTotalPrice())).getBytes());
                // The discount line appears only when the item's discount is above zero.
                if (item.getDiscountPercentage() > 0)
                    bos.write(("  Disc " + number(item.getDiscountPercentage()) + "%, saved " + MathUtils.getDecimalString(item.getSavedAmount()) + "\n").getBytes());
            }
            bos.write(splitLine.getBytes());

            // totals
            bos.write(line("Items: " + model.getCartItems().size(), "Sub Total: " + amount(model.getSubTotal())).getBytes());
            bos.write(line("", "Round Off: " + amount(model.getRoundOff())).getBytes());
            bos.write(PrinterCommands.bigAndBold);
            // Lays out over half the column count (24 on 48-column paper), since this line prints
            // in bigAndBold.
            bos.write(line("TOTAL", amount(model.getGrandTotal()), columns / 2).getBytes());
            bos.write(PrinterCommands.normalFont);
            // writeAmount skips zero amounts, so only the tenders actually used appear.
            writeAmount(bos, "Cash", model.getAmountReceivedCash());
            writeAmount(bos, "Card", model.getAmountReceivedCard());
            writeAmount(bos, "UPI", model.getAmountReceivedUpi());
            writeAmount(bos, "Others", model.getAmountReceivedOthers());
            writeAmount(bos, "Balance", model.getBalanceAmount());

            if (AppData.isPrintGSTSummary) {
                bos.write(splitLine.getBytes());
                writeGSTSummary(bos, model);
            }
            if (AppData.isPrintAmountWords) {
                bos.write(splitLine.getBytes());
                // Rounds the grand total to whole rupees first. For example, 1234.5 becomes 1235,
                // which prints as "One Thousand Two Hundred Thirty Five".
                bos.write(("Rupees " + inWords(Math.round(MathUtils.getFloat(model.getGrandTotal()))) + " Only\n").getBytes());
            }
            bos.write(splitLine.getBytes());

            bos.write(PrinterCommands.middleAlign);
            if (AppData.isPrintQRCode)
                bos.write(qrCode("Bill No: " + model.getBillNumber() + "\nDate: " + model.getBillDate() + "\nAmount: " + model.getGrandTotal()));
            if (AppData.isPrintFooter1)
                writeIfSet(bos, "", AppData.footerText1);
            if (AppData.isPrintFooter2)
                writeIfSet(bos, "", AppData.footerText2);
            bos.write(PrinterCommands.leftAlign);

            bos.write(TestPrints.feed(MathUtils.getInt(AppData.afterFeed)));
            bos.write(PrinterCommands.cut);
        } catch (Exception ex) {
            LogUtils.e(ex);
        }
        // After an exception this still returns the bytes written so far.
        return bos.toByteArray();
    }

    /**
     * The token carries the day's running number, the last part of the bill number ("0007" of
     * "1-0007"), and the items with their quantities.
     */
    public byte[] getTokenBytes(TransactionModel model) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String billNumber = model.getBillNumber();
            bos.write(TestPrints.feed(MathUtils.getInt(AppData.beforeFeed)));
            bos.write(PrinterCommands.middleAlign);
            bos.write(PrinterCommands.bold);
            bos.write("TOKEN\n".getBytes());
            bos.write(PrinterCommands.bigAndBold);
            // With no '-' in the bill number, lastIndexOf returns -1 and the whole number prints.
            bos.write((billNumber.substring(billNumber.lastIndexOf('-') + 1) + "\n").getBytes());
            bos.write(PrinterCommands.normalFont);
            bos.write((model.getBillType() + "  " + model.getBillDate().substring(0, 16) + "\n").getBytes());
            bos.write(PrinterCommands.leftAlign);
            bos.write(splitLine.getBytes());
            bos.write(PrinterCommands.bold);
            for (CartModel item : model.getCartItems()) {
                bos.write((number(item.getQuantity()) + " x " + item.getProductName() + "\n").getBytes());
            }
            bos.write(PrinterCommands.normalFont);
            bos.write(splitLine.getBytes());
            bos.write(TestPrints.feed(MathUtils.getInt(AppData.afterFeed)));
            bos.write(PrinterCommands.cut);
        } catch (Exception ex) {
            LogUtils.e(ex);
        }
        return bos.toByteArray();
    }

    // Tax rate, taxable value and tax per rate; CGST and SGST columns, or IGST for IGST bills.
    private void writeGSTSummary(ByteArrayOutputStream bos, TransactionModel model) throws Exception {
        // The bill's tax type picks the column headings, while each item's own isIGST flag picks
        // which of its rates are summed.
        boolean igst = model.getTaxType().equals("1");
        // TreeMap gives one row per distinct combined rate, in ascending order, for example 5
        // before 18.
        TreeMap<Float, float[]> rates = new TreeMap<>();
        for (CartModel item : model.getCartItems()) {
            float rate = item.isIGST() ? item.getIgstPercentage() : item.getCgstPercentage() + item.getSgstPercentage();
            // Taxable value is the per-unit taxable price times the quantity.
            float taxable = item.getTaxablePrice() * item.getQuantity();
            float[] values = rates.get(rate);
            if (values == null)
                rates.put(rate, values = new float[3]);
            values[0] += taxable;
            // values[1] accumulates CGST, or IGST for IGST items, and values[2] accumulates SGST,
            // which is zero for IGST items.
            values[1] += MathUtils.getPercentageValue(taxable, item.isIGST() ? item.getIgstPercentage() : item.getCgstPercentage());
            values[2] += MathUtils.getPercentageValue(taxable, item.isIGST() ? 0 : item.getSgstPercentage());
        }
        // Column width: (48 - 6) / 3 = 14, or (32 - 6) / 3 = 8. IGST bills use only two of the
        // three columns.
        int width = (columns - 6) / 3;
        bos.write(PrinterCommands.bold);
        bos.write((padRight("Tax%", 6) + padLeft("Taxable", width) + (igst ? padLeft("IGST", width) : padLeft("CGST", width) + padLeft("SGST", width)) + "\n").getBytes());
        bos.write(PrinterCommands.normalFont);
        for (Map.Entry<Float, float[]> entry : rates.entrySet()) {
            float[] values = entry.getValue();
            String taxes = igst ? padLeft(MathUtils.getDecimalString(values[1]), width)
                    : padLeft(MathUtils.getDecimalString(values[1]), width) + padLeft(MathUtils.getDecimalString(values[2]), width);
            bos.write((padRight(number(entry.getKey()), 6) + padLeft(MathUtils.getDecimalString(values[0]), width) + taxes + "\n").getBytes());
        }
    }

    // One item: name, quantity, rate, tax (null leaves the column out) and amount.
    private String itemRow(String name, String quantity, String rate, String tax, String amount) {
        String taxText = tax == null ? "" : " @" + tax;
        if (columns == 32)
            return name + "\n" + line("  " + quantity + " x " + rate + taxText, amount);
        int quantityWidth = tax == null ? 7 : 6;
        // On 48 columns the name gets 48 - 7 - 9 - 10 = 22 characters without the tax column, or
        // 48 - 6 - 9 - 6 - 10 = 17 with it. padRight cuts longer names.
        int nameWidth = columns - quantityWidth - 9 - (tax == null ? 0 : 6) - 10;
        return padRight(name, nameWidth) + padLeft(quantity, quantityWidth) + padLeft(rate, 9)
                + (tax == null ? "" : padLeft(tax, 6)) + padLeft(amount, 10) + "\n";
    }

    private void writeAmount(ByteArrayOutputStream bos, String label, String amount) throws Exception {
        // Amount text is parsed with MathUtils.getFloat, and zero values are not printed.
        if (MathUtils.getFloat(amount) != 0)
            bos.write(line(label, amount(amount)).getBytes());
    }

    private static String amount(String value) {
        return MathUtils.getDecimalString(MathUtils.getFloat(value));
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so unset values print nothing, label
     * included.
     */
    private static void writeIfSet(ByteArrayOutputStream bos, String label, String value) throws Exception {
        if (!TextUtils.isEmpty(value))
            bos.write((label + value + "\n").getBytes());
    }

    // Left and right text on one line when they fit, else on two.
    private String pair(String left, String right) {
        // The strict less-than keeps at least one space between the two texts. On 48 columns, 20 +
        // 28 = 48 fails the test and falls back to two lines.
        if (left.length() + right.length() < columns)
            return line(left, right);
        return left + "\n" + right + "\n";
    }

    private String line(String left, String right) {
        return line(left, right, columns);
    }

    private static String line(String left, String right, int width) {
        // The right text is kept whole and the left text is padded or cut to fill the rest of the
        // width. If the right text is wider than the line, the left text becomes "".
        return padRight(left, width - right.length()) + right + "\n";
    }

    private static String padRight(String text, int width) {
        if (text.length() >= width)
            return text.substring(0, Math.max(width, 0));
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < width)
            builder.append(" ");
        return builder.toString();
    }

    /**
     * Never truncates, so text wider than the width overruns its column.
     */
    private static String padLeft(String text, int width) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() + text.length() < width)
            builder.append(" ");
        return builder.append(text).toString();
    }

    // Whole numbers without a decimal point, others as they are: 2, 2.5, 18.
    private static String number(float value) {
        // Whole values lose the decimal: 2.0 becomes "2", while 2.5 stays "2.5".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    // Indian numbering: 123456 gives "One Lakh Twenty Three Thousand Four Hundred Fifty Six".
    static String inWords(long value) {
        if (value == 0)
            return "Zero";
        if (value < 20)
            return ONES[(int) value];
        if (value < 100)
            return TENS[(int) value / 10] + (value % 10 != 0 ? " " + ONES[(int) value % 10] : "");
        if (value < 1000)
            return ONES[(int) value / 100] + " Hundred" + rest(value % 100);
        // Groups recurse through inWords, and rest adds a space only for a non-zero remainder. For
        // example, 2005000 becomes "Twenty Lakh" plus "Five Thousand".
        if (value < 100000)
            return inWords(value / 1000) + " Thousand" + rest(value % 1000);
        if (value < 10000000)
            return inWords(value / 100000) + " Lakh" + rest(value % 100000);
        // The crore count itself recurses, so values of 100 crore and above are still spelled out.
        return inWords(value / 10000000) + " Crore" + rest(value % 10000000);
    }

    private static String rest(long value) {
        return value == 0 ? "" : " " + inWords(value);
    }

    // ESC/POS QR code (GS ( k): model 2, module size 6, error correction M, store, print.
    private static byte[] qrCode(String data) {
        byte[] text = data.getBytes();
        // The store command's length counts the data plus its three leading bytes 0x31 0x50 0x30.
        int length = text.length + 3;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.writeBytes(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00});
        bos.writeBytes(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06});
        bos.writeBytes(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31});
        // The length goes low byte first. For example, 97 data bytes give 100, sent as 0x64 then
        // 0x00.
        bos.writeBytes(new byte[]{0x1D, 0x28, 0x6B, (byte) (length % 256), (byte) (length / 256), 0x31, 0x50, 0x30});
        bos.writeBytes(text);
        bos.writeBytes(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30, 0x0A});
        return bos.toByteArray();
    }
}
