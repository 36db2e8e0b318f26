/*
 * Keeps at most one ScaleReader alive, inside a static singleton. Each connect closes the previous
 * reader and then starts a new one on its own thread. Each reader owns a closed flag and the
 * Closeable that ends its stream, and both are guarded by the reader's own lock. As a result, a
 * reader that has been replaced or closed stops calling back even if its blocking open or read
 * returns later. The reader opens the stream for its connection type, reports
 * onConnectionAvailable, and then splits the incoming bytes into lines.
 */
package com.aldatro.iiot.interfaces;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.VCPHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.utils.MathUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The weighing scale connection, one at a time. The scale's text stream is read on a background
 * thread and each line (ended by CR or LF) is handed to ScaleInterface.onData; the callbacks
 * arrive on that thread.
 * Connections: "Internal Port" (the serial port's device file, e.g. /dev/ttyS1), "Bluetooth"
 * (RFCOMM to the paired device of that name), "Wi-Fi" (TCP to address:port) and "VCP" (a USB
 * serial device by display name).
 */
public class ScaleJunction {

    /**
     * The instance outlives activities, and getInstance swaps in the newest Activity each time.
     * That Activity is the one handed to the hardware helpers when a reader opens.
     */
    private static ScaleJunction scaleJunction;

    private Activity activity;
    private ScaleReader scaleReader;

    public static ScaleJunction getInstance(Activity activity) {
        if (scaleJunction == null) {
            scaleJunction = new ScaleJunction();
        }
        scaleJunction.activity = activity;
        return scaleJunction;
    }

    /**
     * Connects to the scale saved in the settings.
     */
    public void connect(ScaleInterface scaleInterface) {
        String device;
        // Any value other than these three, including "Internal Port", selects internalPort.
        switch (AppData.defaultScaleConnection) {
            case "Bluetooth":
                device = AppData.bluetoothScale;
                break;
            case "Wi-Fi":
                device = AppData.wifiScale;
                break;
            case "VCP":
                device = AppData.vcpScale;
                break;
            default:
                device = AppData.internalPort;
                break;
        }
        // wifiScalePort is always passed, but only the Wi-Fi connection reads it.
        connect(AppData.defaultScaleConnection, device, AppData.wifiScalePort, scaleInterface);
    }

    /**
     * Closes the open connection and connects to the given one; port is used by Wi-Fi only.
     */
    public synchronized void connect(String connection, String device, String port, ScaleInterface scaleInterface) {
        // Closing first sets the old reader's closed flag, so its thread stops reporting before
        // the new reader starts.
        closeScale();
        scaleReader = new ScaleReader(connection, device, port, scaleInterface);
        scaleInterface.onStart();
        // Opening a socket or serial port can block, so the whole reader runs off the calling
        // thread.
        new Thread(scaleReader).start();
    }

    /**
     * Closes the open connection. A closed connection makes no more callbacks.
     */
    public synchronized void closeScale() {
        if (scaleReader != null) {
            scaleReader.close();
            scaleReader = null;
        }
    }

    private class ScaleReader implements Runnable {
        final String connection, device, port;
        final ScaleInterface scaleInterface;
        Closeable closeable;
        /**
         * Set only by close and never cleared, so once a reader is closed it stays silent.
         */
        boolean closed;

        ScaleReader(String connection, String device, String port, ScaleInterface scaleInterface) {
            this.connection = connection;
            this.device = device;
            this.port = port;
            this.scaleInterface = scaleInterface;
        }

        @Override
        public void run() {
            InputStream inputStream;
            try {
                inputStream = open();
            } catch (Exception e) {
                // Errors caused by closeScale interrupting a blocking connect are dropped, because
                // the reader is already closed.
                if (!isClosed()) {
                    scaleInterface.onError(connection + " : " + e.getMessage());
                }
                return;
            }
            // null: VCP waits for the USB permission and runs this again once it is granted, or
            // reports the refusal.
            if (inputStream == null) {
                return;
            }
            // close may have run after open returned but before the Closeable was stored, in which
            // case it found nothing to close. This check closes the newly opened stream instead of
            // reading from it.
            synchronized (this) {
                if (closed) {
                    closeQuietly();
                    return;
                }
            }
            scaleInterface.onConnectionAvailable();
            try {
                StringBuilder line = new StringBuilder();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    for (int i = 0; i < count; i++) {
                        // Each byte becomes one char from 0 to 255, so multi-byte text is not
                        // decoded.
                        char c = (char) (buffer[i] & 0xFF);
                        // Both CR and LF end a line, and empty lines are skipped. For example,
                        // "12.345\r\n" produces onData("12.345") only once.
                        if (c != '\r' && c != '\n') {
                            line.append(c);
                        } else if (line.length() > 0) {
                            // Stops partway through the buffer as soon as the reader is closed, so
                            // no line is delivered after closing.
                            if (isClosed()) {
                                return;
                            }
                            scaleInterface.onData(line.toString());
                            line.setLength(0);
                        }
                    }
                }
                // End of stream drops any trailing text that has no line ending.
                if (!isClosed()) {
                    scaleInterface.onDisconnect("Scale disconnected");
                }
            } catch (IOException e) {
                // Closing the socket from another thread typically makes the blocked read throw.
                // That case is kept quiet because closed is already set.
                if (!isClosed()) {
                    scaleInterface.onDisconnect("Scale disconnected : " + e.getMessage());
                }
            }
            // Runs after both a normal end and an I/O failure, releasing the connection.
            closeQuietly();
        }

        private InputStream open() throws IOException {
            InputStream inputStream;
            switch (connection) {
                case "Internal Port":
                    FileInputStream fileInputStream = new FileInputStream(device);
                    inputStream = fileInputStream;
                    // The Closeable is stored as soon as the stream exists, so close can end a
                    // blocked read.
                    setCloseable(fileInputStream);
                    break;
                case "Bluetooth":
                    BluetoothSocket bluetoothSocket = BTHelper.getInstance(activity).connect(device);
                    // Stored before getInputStream is called, so the Bluetooth socket can be
                    // closed even if getting the stream fails.
                    setCloseable(bluetoothSocket);
                    inputStream = bluetoothSocket.getInputStream();
                    break;
                case "Wi-Fi":
                    Socket socket = WifiHelper.getInstance(activity).connect(device, MathUtils.getInt(port));
                    setCloseable(socket);
                    inputStream = socket.getInputStream();
                    break;
                case "VCP":
                    // open can return null while the USB permission is pending. The granted
                    // callback starts this same reader again on a new thread, which repeats open;
                    // the denied callback reports the refusal unless the reader has been closed.
                    VCPHelper vcpHelper = VCPHelper.getInstance(activity);
                    inputStream = vcpHelper.open(device, () -> {
                        if (!isClosed()) {
                            new Thread(this).start();
                        }
                    }, () -> {
                        if (!isClosed()) {
                            scaleInterface.onError("Usb permission denied!");
                        }
                    });
                    if (inputStream != null) {
                        // Closing the reader closes the VCPHelper connection itself.
                        setCloseable(vcpHelper::close);
                    }
                    break;
                default:
                    // run reports this as onError("<connection> : Unknown connection").
                    throw new IOException("Unknown connection");
            }
            return inputStream;
        }

        private synchronized boolean isClosed() {
            return closed;
        }

        private synchronized void setCloseable(Closeable closeable) {
            this.closeable = closeable;
        }

        /**
         * The flag is set before the resource is closed, so any check made after this call returns
         * sees closed as true.
         */
        synchronized void close() {
            closed = true;
            closeQuietly();
        }

        private synchronized void closeQuietly() {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                    // already closed
                }
                // Cleared so that a second close does nothing.
                closeable = null;
            }
        }
    }
}
