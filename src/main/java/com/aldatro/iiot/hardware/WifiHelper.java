package com.aldatro.iiot.hardware;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP connections to network printers and scales.
 */
public class WifiHelper {
    private static final int CONNECT_TIMEOUT = 5000;
    private static WifiHelper instance;

    private WifiHelper() {
    }

    public static WifiHelper getInstance(Context context) {
        if (instance == null)
            instance = new WifiHelper();
        return instance;
    }

    // Must not run on the main thread. The caller closes the socket.
    public Socket connect(String address, int port) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
