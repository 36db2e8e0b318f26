/*
 * Drives the printer settings screen under Robolectric for each printer connection. The open
 * helper stores the connection in shared preferences before building the activity, so the screen
 * starts on that choice. Each test then fills the fields and clicks Test Print or Save. It checks
 * the status text and the exact bytes that reached a loopback socket or Robolectric's Bluetooth or
 * USB shadows. Status changes arrive as tasks on the main looper, so the tests poll them with
 * PrintSupport.waitFor. AppData's static fields carry over between tests, so setUp puts the scale
 * on Internal Port and the printer on Bluetooth before each one.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.PrintSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ListView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.invoice.TestPrints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/** Printer settings: the device lists, Save, and a test print over Wi-Fi, Bluetooth and USB. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrinterSettingsActivity activity;

    @Before
    public void setUp() {
        AppData.defaultScaleConnection = "Internal Port";
        AppData.defaultPrinterConnection = "Bluetooth";
    }

    @After
    public void tearDown() {
        // The screen installs a handler that ends the process on any uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * The screen opens on the connection stored under this key, so the preference has to be
     * written before the activity is built; setup() then runs create, start and resume.
     */
    private void open(String connection) {
        new MySharedPrefs(app).putString("defaultPrinterConnection", connection);
        activity = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
    }

    /**
     * Reads the status label's current text; callers poll it because the print job updates it
     * later, from the main looper.
     */
    private String status() {
        return activity.connectionStatus.getText().toString();
    }

    @Test
    public void wifiTestPrintSendsTestPageAndSaveStoresAddress() throws Exception {
        // With the scale on Bluetooth, the printer screen disables its own Bluetooth option. The
        // Wi-Fi layout checked next shows the port field and hides the device list.
        AppData.defaultScaleConnection = "Bluetooth";
        open("Wi-Fi");
        assertFalse(activity.connectionBluetooth.isEnabled());
        assertEquals(View.VISIBLE, activity.portNumber.getVisibility());
        assertEquals(View.GONE, activity.devicesListView.getVisibility());
        try (PrintSupport printer = new PrintSupport()) {
            activity.deviceName.setText("127.0.0.1");
            activity.portNumber.setText(printer.port());
            // The four-inch choice selects the "4 Inch" Wi-Fi test page that is compared below.
            activity.fourInch.setChecked(true);
            activity.testPrintButton.performClick();
            // Connecting is already shown when the click returns, before the page has been
            // received.
            assertEquals("Connecting", status());
            // received() returns only after the app closes its socket, because the loopback
            // printer reads to end of stream; it fails after 10 seconds.
            assertArrayEquals(TestPrints.getBytes("4 Inch", "Wi-Fi"), printer.received());
            // Connected is set by a later main-looper task, so it is polled rather than asserted
            // at once.
            waitFor(() -> status().equals("Connected"));
            // Nothing was saved by the test print.
            assertNull(new MySharedPrefs(app).getString("wifiPrinterPort"));

            activity.saveButton.performClick();
            // The three saved AppData fields are joined with | so that one assertion compares
            // connection, address and port together.
            assertEquals("Wi-Fi|127.0.0.1|" + printer.port(), AppData.defaultPrinterConnection + "|" + AppData.wifiPrinter + "|" + AppData.wifiPrinterPort);
            assertEquals(printer.port(), new MySharedPrefs(app).getString("wifiPrinterPort"));
        }
    }

    @Test
    public void wifiTestPrintWithNothingListeningShowsError() throws Exception {
        open("Wi-Fi");
        // closedPort yields a loopback port that nothing listens on. The expected status is the
        // host and port followed by the error message, here a refused connection.
        String port = PrintSupport.closedPort();
        activity.deviceName.setText("127.0.0.1");
        activity.portNumber.setText(port);
        activity.testPrintButton.performClick();
        waitFor(() -> status().startsWith("Wi-Fi printer 127.0.0.1:" + port + ": "));
        assertTrue(status(), status().contains("refused"));
    }

    @Test
    public void bluetoothListsBondedDevicesAndPrintsOverRfcomm() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // With the adapter off, opening the screen asks the system to turn Bluetooth on, through
        // an activity started for a result.
        shadowOf(adapter).setEnabled(false);
        open("Bluetooth");
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Receipt-BT");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device)));
        shadowOf(adapter).setEnabled(true);
        // Switching to Wi-Fi and back to Bluetooth after the adapter is enabled and the bonded set
        // is filled makes the screen rebuild its device list from the adapter.
        activity.connectionWifi.setChecked(true);
        activity.connectionBluetooth.setChecked(true);
        ListView list = activity.devicesListView;
        assertEquals("Receipt-BT", list.getAdapter().getItem(0));
        // Clicking row 0 copies that device's name into the device name field, which the print
        // then uses.
        list.performItemClick(null, 0, 0);
        assertEquals("Receipt-BT", activity.deviceName.getText().toString());

        // The two-inch choice selects the "2 Inch" Bluetooth test page.
        activity.twoInch.setChecked(true);
        activity.testPrintButton.performClick();
        // The shadow hands out one RFCOMM socket per device; this is the one the app wrote to.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        byte[] expected = TestPrints.getBytes("2 Inch", "Bluetooth");
        // The sink stays open after the write, so exactly the expected number of bytes is read
        // instead of reading to end of stream.
        assertArrayEquals(expected, PrintSupport.read(shadowOf(socket).getOutputStreamSink(), expected.length));
        waitFor(() -> status().equals("Connected"));
    }

    @Test
    public void usbListsDevicesAsksPermissionAndPrintsToBulkOutEndpoint() throws Exception {
        // Address 0x81 has the USB direction bit set, so it is an IN endpoint, and 0x02 is an OUT
        // endpoint. Attribute 2 makes both bulk endpoints with 64-byte packets, so the print must
        // go to the OUT one.
        UsbEndpoint in = new UsbEndpoint(0x81, 2, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, 2, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        // The device carries one configuration with the single printer interface; the serial
        // reader stub answers with the same serial that was given to the builder.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "Maker",
                "Receipt-USB", "1.0", new UsbConfiguration[]{configuration}, "S1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "S1";
                    }
                });
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        // The device is added without permission, so the test print stops at Connecting until a
        // permission answer arrives.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);

        open("USB");
        assertEquals("Receipt-USB", activity.devicesListView.getAdapter().getItem(0));
        activity.devicesListView.performItemClick(null, 0, 0);
        activity.testPrintButton.performClick();
        assertEquals("Connecting", status());

        // The system's answer to the permission request.
        usbManager.grantPermission(device);
        // Granting in the manager and then broadcasting a positive answer under USBHelper's action
        // lets the helper's receiver carry on with the print.
        app.sendBroadcast(new Intent(USBHelper.usbPermission).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitFor(() -> status().equals("Connected"));
        // USBHelper is fetched per application; its private connection field is the shadow
        // connection that the page was written to.
        UsbDeviceConnection connection = ReflectionHelpers.getField(USBHelper.getInstance(app), "connection");
        // No width was checked on this screen, so the expected page is the "3 Inch" one.
        byte[] expected = TestPrints.getBytes("3 Inch", "USB");
        assertArrayEquals(expected, PrintSupport.read(shadowOf(connection).getOutgoingDataStream(), expected.length));
    }
}
