/*
 * Every path starts from a display name: getUsbDisplayNames offers the names, connectToDisplayName
 * finds the device, and onPermissionGranted opens it, claims the interface holding the first bulk
 * OUT endpoint and reports onConnected. The single instance holds the device, connection, claimed
 * interface, endpoint and current callback, so send is meant for after onConnected. Each connect
 * call first drops the earlier connection through close. A failure at a step releases what was
 * opened and goes to onError of the callback set by the latest connect call.
 */
package com.aldatro.iiot.hardware;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.aldatro.iiot.interfaces.ConnectionInterface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * USB printers: lists the attached devices by display name (product name, else device name),
 * asks for permission with the broadcast action usbPermission, and writes to the device's bulk
 * OUT endpoint. The answer to the permission request is taken by a receiver registered while
 * the request is open: yes connects, no reports the refusal through onError.
 */
public class USBHelper {
    /**
     * The permission intent is limited to this app's package with setPackage, and the receiver
     * filters on this same action.
     */
    public static String usbPermission = "com.aldatro.iiot.USB_PERMISSION";
    /**
     * Milliseconds one bulk transfer of a chunk may take before it counts as failed.
     */
    private static final int TIMEOUT = 5000;
    private static USBHelper instance;
    private final Context context;
    private UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private ConnectionInterface connectionInterface;

    private USBHelper(Context context) {
        this.context = context;
    }

    public static USBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed to the application context so the instance holds no activity; a different
        // application context gets a fresh instance with no connection.
        if (instance == null || instance.context != appContext)
            instance = new USBHelper(appContext);
        return instance;
    }

    private UsbManager getUsbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    static String getDisplayName(UsbDevice device) {
        String productName = device.getProductName();
        return productName == null || productName.isEmpty() ? device.getDeviceName() : productName;
    }

    // The interface's first bulk endpoint in the given direction (UsbConstants.USB_DIR_IN or _OUT).
    static UsbEndpoint getBulkEndpoint(UsbInterface usbInterface, int direction) {
        // Scans endpoints in index order; null means the interface has none of that kind, which
        // callers treat as unusable.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    public ArrayList<String> getUsbDisplayNames() {
        ArrayList<String> names = new ArrayList<>();
        for (UsbDevice device : getUsbManager().getDeviceList().values()) {
            names.add(getDisplayName(device));
        }
        return names;
    }

    /**
     * Connects at once when permission is already held; otherwise asks for it and goes on when
     * the answer comes. The result comes through connectionInterface.
     */
    public void connectToDisplayName(String displayName, ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
        connectionInterface.onStart();
        // Drops any earlier connection first, so a failed lookup leaves the helper disconnected.
        close();
        usbDevice = null;
        // No break: when two attached devices share a display name, the last one the device list
        // yields is used.
        for (UsbDevice device : getUsbManager().getDeviceList().values()) {
            if (getDisplayName(device).equals(displayName))
                usbDevice = device;
        }
        if (usbDevice == null) {
            connectionInterface.onError("USB device " + displayName + " not found");
        } else if (getUsbManager().hasPermission(usbDevice)) {
            onPermissionGranted();
        } else {
            // The refusal lambda reads the field when the answer arrives, so it reports to the
            // callback of the most recent connect call.
            registerAnswerReceiver(context, usbPermission, this::onPermissionGranted,
                    () -> this.connectionInterface.onError("Usb permission denied!"));
            Intent intent = new Intent(usbPermission).setPackage(context.getPackageName());
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            getUsbManager().requestPermission(usbDevice, permissionIntent);
        }
    }

    /**
     * Takes the next permission answer broadcast with the given action, runs whenGranted or
     * whenRefused on the main thread, and unregisters itself.
     */
    static void registerAnswerReceiver(Context context, String action, Runnable whenGranted, Runnable whenRefused) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Unregistering first makes the receiver one-shot; a later answer needs the new
                // registration that the next request makes.
                context.unregisterReceiver(this);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    whenGranted.run();
                else
                    whenRefused.run();
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // From Android 13 a receiver of app broadcasts must state whether other apps may send to
        // it; this one takes none from them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    private void onPermissionGranted() {
        // Clearing leaves outEndpoint null, which the search loop below needs as its start
        // condition.
        close();
        connection = getUsbManager().openDevice(usbDevice);
        if (connection == null) {
            connectionInterface.onError("Can't open USB device " + getDisplayName(usbDevice));
            return;
        }
        // Stops at the first interface that has a bulk OUT endpoint and keeps that interface for
        // the claim.
        for (int i = 0; i < usbDevice.getInterfaceCount() && outEndpoint == null; i++) {
            outEndpoint = getBulkEndpoint(usbDevice.getInterface(i), UsbConstants.USB_DIR_OUT);
            if (outEndpoint != null)
                usbInterface = usbDevice.getInterface(i);
        }
        // Forcing the claim detaches a kernel driver bound to the interface; if the claim is
        // refused the opened connection is closed so isConnected stays false.
        if (outEndpoint == null || !connection.claimInterface(usbInterface, true)) {
            close();
            connectionInterface.onError("USB device " + getDisplayName(usbDevice) + " has no usable bulk OUT endpoint");
            return;
        }
        connectionInterface.onConnected();
    }

    public boolean isConnected() {
        // Non-null only after open and claim both succeed, since each failure path in this class
        // calls close.
        return connection != null;
    }

    public void send(String data) {
        // Encodes with the platform default charset.
        send(data.getBytes());
    }

    // A failed transfer closes the connection and is reported through onError.
    public void send(byte[] data) {
        // The chunk is the larger of the packet size and 16384 bytes: with 64-byte packets, 40000
        // bytes go as chunks of 16384, 16384 and 7232.
        int chunkSize = Math.max(outEndpoint.getMaxPacketSize(), 16384);
        for (int offset = 0; offset < data.length; offset += chunkSize) {
            byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + chunkSize));
            // bulkTransfer returns a negative count on error or timeout; the remaining chunks are
            // then not sent.
            if (connection.bulkTransfer(outEndpoint, chunk, chunk.length, TIMEOUT) < 0) {
                close();
                connectionInterface.onError("USB write failed");
                return;
            }
        }
    }

    private void close() {
        if (connection != null) {
            if (usbInterface != null)
                connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        outEndpoint = null;
    }
}
