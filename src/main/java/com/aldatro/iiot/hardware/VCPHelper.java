package com.aldatro.iiot.hardware;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * USB serial (virtual COM port) devices for the weighing scale. A device is listed when it has a
 * bulk IN endpoint; its text is read from that endpoint. Permission is asked with the broadcast
 * action vcpPermission, whose answer is taken by a receiver registered while the request is open.
 */
public class VCPHelper {

    public static String vcpPermission = "com.aldatro.iiot.VCP_PERMISSION";

    private static VCPHelper vcpHelper;

    private Activity activity;
    private UsbManager usbManager;
    private UsbDeviceConnection deviceConnection;
    private UsbInterface usbInterface;
    private UsbRequest usbRequest;

    public static VCPHelper getInstance(Activity activity) {
        if (vcpHelper == null) {
            vcpHelper = new VCPHelper();
        }
        vcpHelper.activity = activity;
        vcpHelper.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        return vcpHelper;
    }

    public ArrayList<String> getVcpDisplayNames() {
        ArrayList<String> displayNames = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (getSerialInterface(device) != null) {
                displayNames.add(USBHelper.getDisplayName(device));
            }
        }
        return displayNames;
    }

    /**
     * Opens the device and returns a stream of what its bulk IN endpoint receives. Without
     * permission it asks for it and returns null; the answer then runs whenPermitted or
     * whenRefused.
     */
    public InputStream open(String displayName, Runnable whenPermitted, Runnable whenRefused) throws IOException {
        UsbDevice device = null;
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (USBHelper.getDisplayName(usbDevice).equals(displayName) && getSerialInterface(usbDevice) != null) {
                device = usbDevice;
            }
        }
        if (device == null) {
            throw new IOException("No USB serial device " + displayName);
        }
        if (!usbManager.hasPermission(device)) {
            USBHelper.registerAnswerReceiver(activity.getApplicationContext(), vcpPermission, whenPermitted, whenRefused);
            Intent intent = new Intent(vcpPermission).setPackage(activity.getPackageName());
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            usbManager.requestPermission(device, PendingIntent.getBroadcast(activity, 0, intent, flags));
            return null;
        }
        close();
        usbInterface = getSerialInterface(device);
        UsbEndpoint endpoint = USBHelper.getBulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN);
        deviceConnection = usbManager.openDevice(device);
        if (deviceConnection == null) {
            throw new IOException("Cannot open " + displayName);
        }
        deviceConnection.claimInterface(usbInterface, true);
        usbRequest = new UsbRequest();
        usbRequest.initialize(deviceConnection, endpoint);
        UsbDeviceConnection connection = deviceConnection;
        UsbRequest request = usbRequest;
        ByteBuffer buffer = ByteBuffer.allocate(endpoint.getMaxPacketSize());
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
            }

            // One bulk IN transfer of at most a packet; the buffer's position gives the count.
            @Override
            public int read(byte[] bytes, int offset, int length) throws IOException {
                buffer.clear();
                if (!request.queue(buffer, Math.min(length, buffer.capacity())) || connection.requestWait() != request) {
                    throw new IOException("USB device disconnected");
                }
                System.arraycopy(buffer.array(), 0, bytes, offset, buffer.position());
                return buffer.position();
            }
        };
    }

    public void close() {
        if (deviceConnection != null) {
            usbRequest.close();
            deviceConnection.releaseInterface(usbInterface);
            deviceConnection.close();
            deviceConnection = null;
        }
    }

    // The first interface with a bulk IN endpoint carries the serial data.
    private UsbInterface getSerialInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (USBHelper.getBulkEndpoint(device.getInterface(i), UsbConstants.USB_DIR_IN) != null) {
                return device.getInterface(i);
            }
        }
        return null;
    }
}
