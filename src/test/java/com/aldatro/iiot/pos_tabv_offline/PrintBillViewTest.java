/*
 * Tests reprinting a saved bill from the bill detail screen, using Robolectric. Setup seeds saved
 * bills, logs in and points AppData at a Wi-Fi printer on the local host. Each test opens a
 * BillViewActivity for a bill found in the database, then checks one of three things: the bytes a
 * local test printer receives, the USB path after a permission broadcast, or whether the print
 * button is shown for a given rights group and bill.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.PrintSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.invoice.Invoice;
import com.aldatro.iiot.model.TransactionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Reprint of a saved bill from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PrintBillViewTest {

    @Before
    public void setUp() {
        SummarySeed.seed();
        PrintSupport.logIn("printToken");
        // These AppData values are set after logIn because logging in loads stored settings into
        // AppData, which would otherwise overwrite them.
        AppData.employeeRightsGroup = "Admin";
        AppData.defaultPrinterConnection = "Wi-Fi";
        AppData.wifiPrinter = "127.0.0.1";
        AppData.defaultPrinterWidth = "2 Inch";
    }

    /**
     * Scans every stored transaction for the bill number and passes the match as the
     * "transactionModel" extra; setup() takes the activity through its creation lifecycle, and an
     * unknown number fails the test with that number.
     */
    private BillViewActivity open(String billNumber) {
        for (TransactionModel model : new DBHelper(RuntimeEnvironment.getApplication()).getTransactions())
            if (model.getBillNumber().equals(billNumber))
                return Robolectric.buildActivity(BillViewActivity.class,
                        new Intent().putExtra("transactionModel", model)).setup().get();
        throw new AssertionError(billNumber);
    }

    @Test
    public void printSendsSavedBillMarkedAsReprint() throws Exception {
        BillViewActivity activity = open("B1");
        try (PrintSupport printer = new PrintSupport()) {
            // The port is set before the click because the print reads AppData.wifiPrinterPort
            // when it starts.
            AppData.wifiPrinterPort = printer.port();
            activity.printBillButton.performClick();
            // The true flag builds the reprint form of the invoice; the billing-screen tests build
            // it with false.
            byte[] received = printer.received();
            // Only the invoice: a reprint prints no token.
            assertArrayEquals(new Invoice(activity, "2 Inch").getBytes(activity.transactionModel, true), received);
            String text = new String(received);
            assertTrue(text, text.contains("REPRINT\n") && text.contains("Bill No: B1\n") && text.contains("Tea\n  2 x 59.00"));
        }
        // With nothing listening on the port, the failure is reported later by a toast, so the
        // test polls rather than asserting at once.
        AppData.wifiPrinterPort = PrintSupport.closedPort();
        activity.printBillButton.performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error connecting printer (Wi-Fi : Wi-Fi printer"));
    }

    @Test
    public void usbReprintGoesOnOncePermissionIsGranted() throws Exception {
        UsbDevice printer = LabelPrintTest.attachPrinter(false);
        AppData.defaultPrinterConnection = "USB";
        AppData.usbPrinter = "Label Printer";
        BillViewActivity activity = open("B1");
        // This click only leads to a permission request, and printing resumes after the broadcast
        // below.
        activity.printBillButton.performClick();
        USBHelper usbHelper = USBHelper.getInstance(activity);
        // The system's answer to the permission request.
        activity.getSystemService(UsbManager.class).grantPermission(printer);
        activity.sendBroadcast(new Intent(USBHelper.usbPermission).setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The connection is made after the broadcast is handled, so the test polls until it
        // exists.
        waitFor(usbHelper::isConnected);
        byte[] expected = new Invoice(activity, "2 Inch").getBytes(activity.transactionModel, true);
        // The private connection field is read by reflection, and its shadow's outgoing stream is
        // read for exactly the expected length.
        UsbDeviceConnection connection = ReflectionHelpers.getField(usbHelper, "connection");
        assertArrayEquals(expected, PrintSupport.read(shadowOf(connection).getOutgoingDataStream(), expected.length));
    }

    @Test
    public void cashierL1AndCancelledBillsHaveNoPrintButton() {
        assertEquals(View.VISIBLE, open("B1").printBillButton.getVisibility());
        AppData.employeeRightsGroup = "Cashier L1";
        // Admin is restored before B3 is opened, so only the bill changes; B3 hides the button
        // even for Admin.
        assertEquals(View.GONE, open("B1").printBillButton.getVisibility());
        AppData.employeeRightsGroup = "Admin";
        assertEquals(View.GONE, open("B3").printBillButton.getVisibility());
    }
}
