/*
 * Tests the weighing scale settings screen for each scale connection. Each test builds the screen
 * with open(), fills the device and port fields, clicks Read, and polls with waitFor until the
 * status and received text show READING. The test itself writes that reading from the scale's
 * side. setUp puts the printer on Bluetooth and empties the scale fields in the shared AppData.
 * tearDown closes the scale held by ScaleJunction, so no open reader outlives its test.
 * ScalePosTest reuses this class's waitFor.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.hardware.VCPHelper;
import com.aldatro.iiot.interfaces.ScaleJunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The scale settings screen: each connection's fields and devices, Save, and Read against a scale
 * standing in on this machine (a pipe, a loopback socket, Robolectric's Bluetooth and USB shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleSettingsTest {

    /**
     * Twelve US-ASCII bytes: two spaces, 1.250, a space, kg and CR LF. The screen shows them as
     * 1.25.
     */
    private static final byte[] READING = "  1.250 kg\r\n".getBytes(StandardCharsets.US_ASCII);

    private ActivityController<WeighingScaleSettingsActivity> controller;
    private WeighingScaleSettingsActivity activity;

    @Before
    public void setUp() {
        // With the printer on Bluetooth, the screen disables its own Bluetooth option, as the
        // first test checks; the Bluetooth test moves the printer to Wi-Fi instead.
        AppData.defaultPrinterConnection = "Bluetooth";
        AppData.defaultScaleConnection = "Internal Port";
        AppData.wifiScale = AppData.wifiScalePort = AppData.internalPort = "";
    }

    @After
    public void tearDown() {
        // ScaleJunction keeps the open scale beyond the activity, so it is closed after every
        // test.
        ScaleJunction.getInstance(activity).closeScale();
    }

    private void open() {
        controller = Robolectric.buildActivity(WeighingScaleSettingsActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Checks first, then runs up to 250 rounds of a 20 ms real sleep followed by idle(). idle()
     * runs tasks already posted to the main looper without moving its clock, so the wait fails
     * with "timed out" after about 5 seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) fail("timed out");
    }

    /**
     * The Internal Port cases pass an empty port, because that connection hides the port field.
     */
    private void read(String device, String port) {
        activity.deviceName.setText(device);
        activity.portNumber.setText(port);
        activity.readButton.performClick();
    }

    private void waitForText(TextView view, String text) throws InterruptedException {
        waitFor(() -> view.getText().toString().equals(text));
    }

    /**
     * A reading counts as shown when the received text is 1.25, the status is Connected and the
     * progress bar is gone.
     */
    private void assertReadingShown() throws InterruptedException {
        waitForText(activity.receivedData, "1.25");
        assertEquals("Connected", activity.connectionStatus.getText().toString());
        assertEquals(View.GONE, activity.loadingProgressbar.getVisibility());
    }

    @Test
    public void opensOnInternalPort_readsThePortDevice_andShowsTheDisconnect() throws Exception {
        open();
        assertTrue(activity.connectionInternal.isChecked());
        assertFalse(activity.connectionBluetooth.isEnabled()); // the printer's connection
        assertEquals(View.GONE, activity.portNumber.getVisibility());
        // The list holds one entry for each ttyS file in the host's /dev, so the expected count
        // depends on the machine that runs the test.
        File[] ports = new File("/dev").listFiles((dir, name) -> name.startsWith("ttyS"));
        assertEquals(ports.length, activity.devicesListView.getAdapter().getCount());

        // A named pipe stands for the serial port's device file.
        File port = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ttyS9");
        // mkfifo has to exist on the host; Process.waitFor blocks until the pipe has been made, so
        // Read finds it.
        new ProcessBuilder("mkfifo", port.getPath()).start().waitFor();
        read(port.getPath(), "");
        // Connecting is shown as soon as Read is clicked, before any reading arrives.
        assertEquals("Connecting", activity.connectionStatus.getText().toString());
        // Opening a FIFO for writing blocks until a reader opens it, so this line also waits for
        // the screen's reader thread.
        try (OutputStream scale = new FileOutputStream(port)) {
            scale.write(READING);
            scale.flush();
            assertReadingShown();
        }
        // Closing the writer gives the reader end of stream, which the screen reports as "Scale
        // disconnected", clearing the received text.
        waitForText(activity.connectionStatus, "Scale disconnected");
        assertEquals("", activity.receivedData.getText().toString());
    }

    @Test
    public void wifi_savesAddressAndPort_andReadsTheTypedScale() throws Exception {
        open();
        activity.connectionWifi.setChecked(true);
        assertEquals(View.VISIBLE, activity.portNumber.getVisibility());
        assertEquals(View.GONE, activity.devicesListView.getVisibility());
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String port = String.valueOf(server.getLocalPort());
            activity.deviceName.setText("127.0.0.1");
            activity.portNumber.setText(port);
            // Save puts the connection and address in AppData and the port in preferences, and
            // leaves the Internal Port setting empty.
            activity.saveButton.performClick();
            assertEquals("Wi-Fi", AppData.defaultScaleConnection);
            assertEquals("127.0.0.1", AppData.wifiScale);
            assertEquals(port, new MySharedPrefs(activity).getString("wifiScalePort"));
            assertEquals("", AppData.internalPort);

            // accept returns only once Read has made the screen connect to the server.
            activity.readButton.performClick();
            try (Socket client = server.accept()) {
                client.getOutputStream().write(READING);
                assertReadingShown();
                // Leaving the screen closes the connection: the scale sees end of stream.
                activity.onBackPressed();
                assertEquals(-1, client.getInputStream().read());
            }
        }
    }

    @Test
    public void readErrors_showTheirText() throws Exception {
        open();
        // A missing device file makes the status read "Internal Port : " followed by the error,
        // and hides the progress bar again.
        read(new File(activity.getCacheDir(), "missing").getPath(), "");
        waitFor(() -> activity.connectionStatus.getText().toString().startsWith("Internal Port : "));
        assertEquals(View.GONE, activity.loadingProgressbar.getVisibility());

        activity.connectionWifi.setChecked(true);
        int closedPort;
        // Binding to a free port and closing it at once leaves a port that refuses connections;
        // that Wi-Fi error status begins with "Wi-Fi : ".
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = server.getLocalPort();
        }
        read("127.0.0.1", String.valueOf(closedPort));
        waitFor(() -> activity.connectionStatus.getText().toString().startsWith("Wi-Fi : "));
    }

    @Test
    public void bluetooth_listsPairedScales_andReadsTheChosenOne() throws Exception {
        // With the printer on Wi-Fi, Bluetooth is free for the scale and Wi-Fi is disabled on this
        // screen, as asserted after open.
        AppData.defaultPrinterConnection = "Wi-Fi";
        // BLUETOOTH_CONNECT is granted so that the screen may list bonded devices and connect to
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BT Scale");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        open();
        assertFalse(activity.connectionWifi.isEnabled());
        activity.connectionBluetooth.setChecked(true);
        ListView list = activity.devicesListView;
        assertEquals("BT Scale", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        activity.readButton.performClick();
        // Connected shows before any data arrives; the reading is only fed after that.
        waitForText(activity.connectionStatus, "Connected");
        // The shadow hands out one RFCOMM socket per device; its feeder is the scale's side.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().write(READING);
        assertReadingShown();
    }

    @Test
    public void vcp_asksPermission_thenReadsTheBulkInEndpoint() throws Exception {
        // Address 0x81 has the USB direction bit set, making this an IN endpoint, and attribute 2
        // makes it bulk. Its packet size equals the 12 bytes of READING, so one transfer carries a
        // whole reading.
        UsbEndpoint bulkIn = new UsbEndpoint(0x81, 2, READING.length, 0);
        UsbInterface serial = new UsbInterface(0, 0, "CDC Data", 10, 0, 0);
        serial.setEndpoints(new Parcelable[]{bulkIn});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 50);
        configuration.setInterfaces(new Parcelable[]{serial});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0, 0, 0, "QinHeng",
                "USB Scale", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // The device is added without permission, so each Read has to request it and wait for an
        // answer broadcast.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        open();
        activity.connectionVcp.setChecked(true);
        assertEquals("USB Scale", activity.devicesListView.getAdapter().getItem(0));
        read("USB Scale", "");

        // The first answer refuses permission; the same intent is reused later with the extra
        // flipped.
        Intent answer = new Intent(VCPHelper.vcpPermission).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        // The worker thread's request registers VCPHelper's answer receiver beside the screen's.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).size() == 2);
        activity.sendBroadcast(answer);
        waitForText(activity.connectionStatus, "Usb permission denied!");

        // Reading again sends a new request, and waiting again for two receivers keeps the next
        // broadcast from arriving before VCPHelper listens.
        read("USB Scale", "");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).size() == 2);
        // The manager is updated to hold permission before the positive answer is sent, so that
        // opening the device succeeds.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        activity.sendBroadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitForText(activity.connectionStatus, "Connected");
        // VCPHelper's instance keeps the open connection in a private field; data written into its
        // shadow is what the screen's bulk-in read returns.
        UsbDeviceConnection connection = ReflectionHelpers.getField(VCPHelper.getInstance(activity), "deviceConnection");
        shadowOf(connection).writeIncomingData(READING);
        assertReadingShown();
    }
}
