/*
 * Tests printing from the billing screen with Robolectric. Setup resets POSActivity statics,
 * stores bill settings as preferences and inserts three products: Tea (KOT, Kitchen), Beer (KOT,
 * Bar) and Water (no KOT). Each test logs in with chosen switches, opens POSActivity, taps
 * products and presses print. It then compares the bytes received by local PrintSupport printers
 * with Invoice, token or ThreeInchKOT bytes built from the same transactionModel. Invoice-table
 * row counts show whether the bill was saved, and dialogs and toasts show the failure paths.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.PrintSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.widget.EditText;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.invoice.Invoice;
import com.aldatro.iiot.invoice.ThreeInchKOT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Printing from the billing screen: invoice and token, then KOT per kitchen department. */
@RunWith(RobolectricTestRunner.class)
public class PrintPosTest {
    private DBHelper db;
    private POSActivity pos;

    @Before
    public void setUp() {
        // These statics outlive a single test, so without this reset the previous test's cart,
        // price group or tax mode would carry over.
        POSActivity.cartModelArrayList = null;
        POSActivity.selectedPriceGroup = null;
        POSActivity.selectedCategory = "All Categories";
        POSActivity.isIGST = false;
        AppData.customerCode = AppData.customerName = AppData.floorName = AppData.tableName = "";
        // Stored as the settings screens store them; open() logs in, which loads them.
        MySharedPrefs prefs = new MySharedPrefs(RuntimeEnvironment.getApplication());
        prefs.putString("billPrefix", "1");
        prefs.putString("defaultPrinterConnection", "Wi-Fi");
        prefs.putString("wifiPrinter", "127.0.0.1");
        prefs.putString("headerText1", "Welcome");
        prefs.putString("footerText1", "Thank you");
        // These switches add the organization name, header, footer, tax column, GST summary,
        // amount in words and QR code, which the first test searches for in the printed text.
        for (String key : new String[]{"isPrintHeader1", "isPrintFooter1", "isPrintTaxColumn", "isPrintGSTSummary",
                "isPrintAmountWords", "isPrintQRCode", "isPrintOrganization"})
            prefs.putBoolean(key, true);

        db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertCategory("Menu", "Active");
        product("P1", "Tea", "1", "Kitchen", 10);
        product("P2", "Beer", "1", "Bar", 150);
        // Water has KOT flag "0" and no kitchen, so it never reaches a KOT printer; Tea costs 10
        // and Beer 150.
        product("P3", "Water", "0", "", 20);
    }

    /** Logs in with the named Bill Settings switches on, then opens billing. */
    private void open(String... switches) {
        PrintSupport.logIn(switches);
        pos = Robolectric.buildActivity(POSActivity.class).setup().get();
        // Runs work posted to the main thread so the product grid is filled before tap() looks at
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void product(String code, String name, String printKOT, String kitchen, float price) {
        // All five price arguments get the same value, so whichever one billing uses, the amount
        // is the same; the rates 2.5, 2.5 and 5 give the tax figures checked below.
        db.insertProduct(code, name, code, "", "Menu", "Nos", "0", printKOT, kitchen, "0", 0,
                price, price, price, price, price, 0, 0, 0, 0, 0, 2.5f, 2.5f, 5, null);
    }

    /**
     * Clicks every grid item whose name matches, once per name given; repeating a name adds the
     * product again, so "Tea", "Tea" gives quantity 2.
     */
    private void tap(String... names) {
        for (String name : names)
            for (int i = 0; i < pos.productsGridView.getCount(); i++)
                if (pos.productsGridAdapter.getItem(i).getProductName().equals(name))
                    pos.productsGridView.performItemClick(null, i, i);
    }

    private long invoices() {
        // The number of saved bills, used to tell whether a print led to a save.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "Invoice");
    }

    private int icon() {
        // The resource id the status icon's drawable came from, compared with the connected and
        // disconnected icons.
        return shadowOf(pos.printerStatusIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void invoiceAndTokenGoToWifiPrinterThenBillIsSaved() throws Exception {
        open("printInvoice", "printToken");
        try (PrintSupport printer = new PrintSupport()) {
            AppData.wifiPrinterPort = printer.port();
            tap("Tea", "Tea", "Water");
            pos.printButton.performClick();
            byte[] received = printer.received();
            // The callbacks wait on the main thread, so the bill is still the one printed.
            Invoice invoice = new Invoice(pos, "3 Inch");
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.writeBytes(invoice.getBytes(pos.transactionModel, false));
            expected.writeBytes(invoice.getTokenBytes(pos.transactionModel));
            assertArrayEquals(expected.toByteArray(), received);
            String text = new String(received);
            // Worked numbers: Tea 2 × 10 plus Water 20 gives 40.00 taxable; each 2.5 rate gives
            // 1.00, so the total is 42 ("Rupees Forty Two Only"), and Tea's unit price with 5% is
            // 10.50, giving a line total of 21.00.
            for (String part : new String[]{"Demo Organization\n", "Welcome", "DineIn (Non-AC)\n", "Bill No: 1-0001", "Tea                   2    10.50     5     21.00",
                    "TOTAL", "Rupees Forty Two Only", "5              40.00          1.00          1.00", "Thank you", "TOKEN", "2 x Tea"})
                assertTrue(part + "\n" + text, text.contains(part));

            // Saving happens after printing finishes, so the test polls. The next number 1-0002
            // comes from the stored prefix "1", and the cart is emptied.
            waitFor(() -> invoices() == 1);
            assertEquals(R.drawable.ic_printer_connected, icon());
            assertEquals("1-0002", pos.billNumber.getText().toString());
            assertEquals(0, POSActivity.cartModelArrayList.size());
        }
    }

    @Test
    public void billSettingsSwitchesTurnOnTenderThenInvoice() throws Exception {
        BillSettingsActivity settings = Robolectric.buildActivity(BillSettingsActivity.class).setup().get();
        settings.findViewById(R.id.printInvoice).performClick();
        settings.findViewById(R.id.cashReception).performClick();
        settings.findViewById(R.id.saveButton).performClick();
        try (PrintSupport printer = new PrintSupport()) {
            PrinterSettingsActivity printerSettings = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
            Thread.setDefaultUncaughtExceptionHandler(null); // the screen's handler would end the run
            printerSettings.deviceName.setText("127.0.0.1");
            printerSettings.portNumber.setText(printer.port());
            printerSettings.saveButton.performClick();
            open();
            tap("Tea", "Water");
            pos.printButton.performClick();
            Dialog tender = ShadowDialog.getLatestDialog();
            // With the tender dialog open, no print job has finished and no bill is saved; both
            // wait for the cash to be confirmed.
            assertFalse(printer.job.isDone());
            assertEquals(0, invoices());
            ((EditText) tender.findViewById(R.id.amountCash)).setText("100");
            tender.findViewById(R.id.confirmButton).performClick();
            // Confirming the tender prints the invoice alone, without a token, because only the
            // invoice switch was turned on.
            assertArrayEquals(new Invoice(pos, "3 Inch").getBytes(pos.transactionModel, false), printer.received());
            waitFor(() -> invoices() == 1);
        }
    }

    @Test
    public void invoiceFailureNamesConnectionAndKeepsBill() throws Exception {
        // Only invoice printing is on, and the port has no listener, so the connection fails.
        open("printInvoice");
        AppData.wifiPrinterPort = PrintSupport.closedPort();
        tap("Tea");
        pos.printButton.performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(
                "Error connecting printer (Wi-Fi : Wi-Fi printer 127.0.0.1:" + AppData.wifiPrinterPort));
        assertEquals(R.drawable.ic_printer_disconnected, icon());
        // On failure nothing is saved and the Tea line stays in the cart, so the bill can be
        // printed again.
        assertEquals(0, invoices());
        assertEquals(1, POSActivity.cartModelArrayList.size());
    }

    @Test
    public void kotGoesPerKitchenDepartmentThenInvoiceFollows() throws Exception {
        open("printKOT");
        try (PrintSupport kitchen = new PrintSupport(); PrintSupport bar = new PrintSupport()) {
            // The KOT printers are stored after login but before the print, since each
            // department's host and port are looked up when the KOT is sent.
            db.insertKOT("Kitchen", "127.0.0.1", kitchen.port(), "Active");
            db.insertKOT("Bar", "127.0.0.1", bar.port(), "Active");
            tap("Tea", "Water", "Beer", "Tea");
            pos.printButton.performClick();
            ThreeInchKOT kot = new ThreeInchKOT(pos);
            // The two Tea taps merge into one line of quantity "2.0" for Kitchen, Beer goes alone
            // to Bar, and Water goes to neither.
            assertArrayEquals(kot.getBytes(new ArrayList<>(Arrays.asList(new String[][]{{"Tea", "2.0"}})), pos.transactionModel), kitchen.received());
            assertArrayEquals(kot.getBytes(new ArrayList<>(Arrays.asList(new String[][]{{"Beer", "1.0"}})), pos.transactionModel), bar.received());
            // Invoice printing is off, so the bill is saved straight after the KOT.
            waitFor(() -> invoices() == 1);
        }
    }

    @Test
    public void kotFailureOffersRetryAndContinue() throws Exception {
        open("printKOT");
        // The Kitchen KOT printer points at a closed port, so the first KOT send fails and an
        // error dialog opens.
        db.insertKOT("Kitchen", "127.0.0.1", PrintSupport.closedPort(), "Active");
        tap("Tea");
        pos.printButton.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("KOT Printing Error!", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("KOT printer Kitchen: "));

        // The negative button tries again; the port is still closed, so a new error dialog
        // replaces the first and no bill is saved.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(0, invoices());

        // The positive button on the new dialog goes on past the failed KOT, and the bill is then
        // saved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> invoices() == 1);
    }
}
