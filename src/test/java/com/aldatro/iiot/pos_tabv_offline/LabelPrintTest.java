/*
 * Exercises label printing with a template stored through PRNFile and three products in two
 * categories. A printer-class USB device is registered with Robolectric's USB manager. Tests build
 * BarcodePrintActivity, filter or click a row through clickRow, and check either the refusal
 * message or the bytes sent to the printer. Printing needs a copy count above zero, a default
 * design and a printer. Without USB permission the print waits for the permission broadcast, then
 * sends the filled template once per copy. setUp resets the static AppData label fields before
 * each test.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.helper.PRNFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.InputStream;
import java.lang.reflect.Field;

/** Label printing (BarcodePrintActivity): filters, refusals, printing to a USB label printer, the menu. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {
    private static final String TEMPLATE = "N\nA10,10,0,3,1,1,N,\"@shop@ @name@ @uom@ x@qty@\"\n"
            + "B10,40,0,1,2,4,60,B,\"@code@\"\nA10,110,0,2,1,1,N,\"Rs @price@ MFG @mfg@ EXP @exp@ (@expday@ days)\"\nP1\n";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppData.isCustomDesign = false;
        AppData.customPRNPath = "";
        AppData.defaultLabelDesign = "Label 50x25";
        AppData.shopName = "Corner Shop";
        // The template is stored before any screen reads it, since the print path fills this text.
        PRNFile.writePRNData(context, TEMPLATE);
        DBHelper db = new DBHelper(context);
        db.insertCategory("Bakery", "Active");
        db.insertCategory("Dairy", "Active");
        product(db, "P001", "Brown Bread", "8901234567890", "Bakery", 45.5f);
        product(db, "P002", "Bun", "8901234567891", "Bakery", 10f);
        product(db, "P003", "Milk", "8901234567892", "Dairy", 30f);
    }

    /**
     * The "3" passed here is the value that prints as "(3 days)" and moves the expiry three days
     * past the packing date.
     */
    private static void product(DBHelper db, String code, String name, String ean, String category, float price) {
        db.insertProduct(code, name, ean, "", category, "Nos", "0", "0", "", "3", 0, price, price, price, price, price,
                0, 0, 0, 0, 0, 0, 0, 0, null);
    }

    static UsbDevice attachPrinter(boolean hasPermission) {
        // One printer-class interface holds a bulk IN endpoint (0x81, direction bit set) and a
        // bulk OUT endpoint (0x01), each with 64-byte packets, inside a single configuration.
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker",
                "Label Printer", "1.0", new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        // Calling this again for the same device updates its permission, which the printing test
        // uses to grant access after the request.
        ShadowUsbManager usbManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
        usbManager.addOrUpdateUsbDevice(device, hasPermission);
        return device;
    }

    private static void clickRow(BarcodePrintActivity activity, int position) {
        // The row view is created through the adapter and clicked, so the listener on the row view
        // itself runs; idling lets any posted work finish.
        activity.productsList.getAdapter().getView(position, null, activity.productsList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryAndSearchFilterTheProducts() {
        BarcodePrintActivity activity = Robolectric.buildActivity(BarcodePrintActivity.class).setup().get();
        // Three spinner entries for two categories; index 1 leaves the two Bakery items, and the
        // upper-case "BUN" still finds Bun, so the search ignores case.
        assertEquals(3, activity.categorySpinner.getCount());
        assertEquals(3, activity.productsList.getAdapter().getCount());
        activity.categorySpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.productsList.getAdapter().getCount());
        activity.searchProduct.setText("BUN");
        assertEquals(1, activity.productsList.getAdapter().getCount());
        assertEquals("Bun", activity.productArrayAdapter.getItem(0).getProductName());
        // Index 2 is Dairy, whose only product is Milk.
        activity.categorySpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Milk", activity.productArrayAdapter.getItem(0).getProductName());
    }

    @Test
    public void zeroCopiesAndMissingPrinterAreRefused() {
        BarcodePrintActivity activity = Robolectric.buildActivity(BarcodePrintActivity.class).setup().get();
        // A count of 0 is refused on the field itself, before any toast, so getLatestToast stays
        // null.
        activity.noOfPrint.setText("0");
        clickRow(activity, 0);
        assertEquals("Enter quantity greater than 1", activity.noOfPrint.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        activity.noOfPrint.setText("2");
        // With a valid count but no USB device attached, the printer check answers.
        clickRow(activity, 0);
        assertEquals("Select printer", ShadowToast.getTextOfLatestToast());

        // Clearing the default design gives its own message.
        AppData.defaultLabelDesign = "";
        clickRow(activity, 0);
        assertEquals("Choose default design file in Barcode Settings!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printsTheFilledTemplateOncePerCopyAfterUsbPermission() throws Exception {
        // Attached without permission, so the row click can only request access and nothing is
        // connected yet.
        UsbDevice printer = attachPrinter(false);
        BarcodePrintActivity activity = Robolectric.buildActivity(BarcodePrintActivity.class).setup().get();
        assertEquals("Label Printer", activity.usbDevicesSpinner.getSelectedItem());
        // "bread" leaves Brown Bread as row 0; the two copies and the packing date feed the
        // template.
        activity.searchProduct.setText("bread");
        activity.noOfPrint.setText("2");
        activity.packingDate.setText("28-02-2024");
        clickRow(activity, 0);
        USBHelper usbHelper = USBHelper.getInstance(activity);
        assertFalse(usbHelper.isConnected());

        // Granting permission in the USB manager and sending the broadcast with the device lets
        // USBHelper connect and finish the waiting print.
        attachPrinter(true);
        activity.sendBroadcast(new Intent(USBHelper.usbPermission).setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(usbHelper.isConnected());
        assertEquals("Printed", ShadowToast.getTextOfLatestToast());

        // The helper keeps its connection in a private field, read by reflection here to reach the
        // shadow's record of outgoing bytes.
        Field field = USBHelper.class.getDeclaredField("connection");
        field.setAccessible(true);
        InputStream sent = shadowOf((UsbDeviceConnection) field.get(usbHelper)).getOutgoingDataStream();
        byte[] bytes = new byte[sent.available()];
        assertEquals(bytes.length, sent.read(bytes));
        // Worked fill: 45.5 prints as 45.50; 28-02-2024 plus 3 days passes 29 February, since 2024
        // is a leap year, giving 02-03-2024; @code@ becomes 8901234567890; the whole label appears
        // twice for two copies.
        String label = "N\nA10,10,0,3,1,1,N,\"Corner Shop Brown Bread Nos x1\"\nB10,40,0,1,2,4,60,B,\"8901234567890\"\n"
                + "A10,110,0,2,1,1,N,\"Rs 45.50 MFG 28-02-2024 EXP 02-03-2024 (3 days)\"\nP1\n";
        assertEquals(label + label, new String(bytes));
    }

    @Test
    public void deniedUsbPermissionShowsTheError() {
        attachPrinter(false);
        BarcodePrintActivity activity = Robolectric.buildActivity(BarcodePrintActivity.class).setup().get();
        clickRow(activity, 0);
        // This denial carries no device extra; the granted flag alone decides the message.
        activity.sendBroadcast(new Intent(USBHelper.usbPermission).setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error connecting printer :Usb permission denied!", ShadowToast.getTextOfLatestToast());
        assertFalse(USBHelper.getInstance(activity).isConnected());
    }

    @Test
    public void menuOpensBarcodeSettingsAndHomeGoesBack() {
        ActivityController<BarcodePrintActivity> controller = Robolectric.buildActivity(BarcodePrintActivity.class).setup();
        BarcodePrintActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.barcodeSettings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeSettingsActivity.class.getName(), next.getComponent().getClassName());
        // Home in the action bar finishes the activity rather than starting another.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        BarcodeSettingsActivity settings = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
