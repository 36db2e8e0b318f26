package com.aldatro.iiot.interfaces;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.invoice.Invoice;
import com.aldatro.iiot.invoice.TestPrints;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.MathUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends ESC/POS print jobs to the printer over "Bluetooth", "Wi-Fi" or "USB". Bluetooth and Wi-Fi
 * run on a worker thread; USB goes on from the permission answer when it has to ask first. Progress
 * comes back through PrinterInterface, possibly off the main thread.
 */
public class PrinterJunction {
    private final Activity activity;

    public PrinterJunction(Activity activity) {
        this.activity = activity;
    }

    /**
     * Prints the bill with the saved printer settings: the invoice when invoice printing is on or
     * for a reprint, then the token when token printing is on (not for a reprint).
     */
    public void print(PrinterInterface printerInterface, TransactionModel model, boolean isReprint) {
        printerInterface.onStart();
        Invoice invoice = new Invoice(activity, AppData.defaultPrinterWidth);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (AppData.printInvoice || isReprint)
            bytes.writeBytes(invoice.getBytes(model, isReprint));
        if (AppData.printToken && !isReprint)
            bytes.writeBytes(invoice.getTokenBytes(model));
        send(AppData.defaultPrinterConnection, getSavedDevice(), AppData.wifiPrinterPort, bytes.toByteArray(), printerInterface);
    }

    // Test print with the typed, unsaved values.
    public void print(String connection, String device, String port, PrinterInterface printerInterface, String width) {
        printerInterface.onStart();
        send(connection, device, port, TestPrints.getBytes(width, connection), printerInterface);
    }

    static String getSavedDevice() {
        switch (AppData.defaultPrinterConnection) {
            case "Bluetooth":
                return AppData.bluetoothPrinter;
            case "Wi-Fi":
                return AppData.wifiPrinter;
            case "USB":
                return AppData.usbPrinter;
        }
        return "";
    }

    /**
     * Connects, writes the bytes and closes, then reports onCompleted, or onError with the
     * connection, device and error.
     */
    void send(String connection, String device, String port, byte[] data, PrinterInterface printerInterface) {
        printerInterface.onConnectingPrinter();
        if (connection.equals("USB")) {
            sendUsb(device, data, printerInterface);
            return;
        }
        new Thread(() -> {
            try {
                write(connection, device, port, data);
                printerInterface.onCompleted();
            } catch (Exception e) {
                LogUtils.e(e);
                String address = connection.equals("Wi-Fi") ? device + ":" + port : device;
                printerInterface.onError(connection + " printer " + address + ": " + e.getMessage());
            }
        }).start();
    }

    // Blocking write over Bluetooth or Wi-Fi; call it off the main thread.
    void write(String connection, String device, String port, byte[] data) throws IOException {
        switch (connection) {
            case "Bluetooth":
                BluetoothSocket bluetoothSocket = BTHelper.getInstance(activity).connect(device);
                try {
                    writeAll(bluetoothSocket.getOutputStream(), data);
                } finally {
                    bluetoothSocket.close();
                }
                break;
            case "Wi-Fi":
                try (Socket socket = WifiHelper.getInstance(activity).connect(device, MathUtils.getInt(port))) {
                    writeAll(socket.getOutputStream(), data);
                }
                break;
            default:
                throw new IOException("no printer connection chosen");
        }
    }

    private static void writeAll(OutputStream outputStream, byte[] data) throws IOException {
        outputStream.write(data);
        outputStream.flush();
    }

    private void sendUsb(String device, byte[] data, PrinterInterface printerInterface) {
        USBHelper usbHelper = USBHelper.getInstance(activity);
        usbHelper.connectToDisplayName(device, new ConnectionInterface() {
            @Override
            public void onStart() {
            }

            @Override
            public void onConnected() {
                new Thread(() -> {
                    usbHelper.send(data);
                    if (usbHelper.isConnected())
                        printerInterface.onCompleted();
                }).start();
            }

            @Override
            public void onData(String s) {
            }

            @Override
            public void onError(String message) {
                printerInterface.onError("USB printer " + device + ": " + message);
            }

            @Override
            public void onDisconnect(String s) {
            }
        });
    }
}
